package eu.pelvetia.android;

public class GroupsListItem {
		private String groupName;
		private int groupId;
		private int color;
		
		public GroupsListItem(String groupName, int groupId, int color) {
			this.groupName = groupName;
			this.groupId = groupId;
			this.color = color;
		}
		
		public String getGroupName() {
			return groupName;
		}
		public int getGroupId() {
			return groupId;
		}
		public int getColor() {
			return color;
		}
	}
