/*
 * Holds one series row: its names, ids, icon URL and the icon itself, with an ordering used by
 * Collections.sort in the list screen. Each item starts with the nocatpic drawable as its icon and
 * with name ordering; sortBy switches the ordering.
 */
package eu.pelvetia.android;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

public class SeriesListItem implements Comparable {
		private String seriesName;
		private String rageId;
		private String sid;
		private String seriesNameHun;
		private Drawable icon;
		private String url;
		/**
		 * Chooses which comparison compareTo uses; set per item, so this item's setting decides
		 * each comparison.
		 */
		SortTypes sort;
		private int pos;
		
		
		private enum SortTypes {name, pos, lastChecked}
		
		public SeriesListItem(Context context) {
			icon = context.getApplicationContext().getResources().
			getDrawable(R.drawable.nocatpic);

			
			this.pos = 0;
			
			this.sort = SortTypes.name;
		}
		
		public void sortBy(SortTypes what) {
			this.sort = what;
		}
		
		public String getSeriesName() {
			return seriesName;
		}
		public void setSeriesName(String seriesName) {
			this.seriesName = seriesName;
		}
		public String getSeriesNameHun() {
			return seriesNameHun;
		}
		public void setSeriesNameHun(String seriesNameHun) {
			this.seriesNameHun = seriesNameHun;
		}
		public String getRageId() {
			return rageId;
		}
		public void setRageId(String rageId) {
			this.rageId = rageId;
		}
		public String getSid() {
			return sid;
		}
		public void setSid(String sid) {
			this.sid = sid;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public Drawable getIcon() {
			return icon;
		}
		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
		public int getPos() {
			return pos;
		}
		public void setPos(int pos) {
			this.pos = pos;
		}
		@Override
		public int compareTo(Object other) {
			if(other instanceof SeriesListItem) {
				SeriesListItem sli = (SeriesListItem) other;
				
				switch(this.sort) {

				case pos:
					// Position order compares pos numerically, e.g. 2 against 5 gives -1.
					if(this.pos < sli.pos) 			return -1;
					else if(this.pos > sli.pos)		return 1;
					else							return 0;
					
				// lastChecked is ordered by name as well
				case name:
					 
				default:
					 
					// The two names are sorted as a pair, and this item is -1 if its name comes
					// first. For example, Alpha against Beta sorts to [Alpha, Beta] and gives -1,
					// and equal names give 0.
					String[] names=new String[] { 
							this.seriesName, sli.seriesName};
					Arrays.sort(names);
					if(this.seriesName.equals(sli.seriesName))
						return 0;
					else
						if(this.seriesName.equals(names[0]))
							return -1;
						else if(this.seriesName.equals(names[1]))
							return 1;
				}
					
			}
			return 0;
		}
	}
