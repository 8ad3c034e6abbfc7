package eu.pelvetia.android;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int nocatpic=0x7f020001;
    }
    public static final class id {
        public static final int bottomtext=0x7f05000a;
        public static final int button1=0x7f050006;
        public static final int editText1=0x7f050003;
        public static final int editText2=0x7f050005;
        public static final int groupSelectSpinner=0x7f050007;
        public static final int icon=0x7f050008;
        public static final int linearLayout1=0x7f050000;
        public static final int text=0x7f050001;
        public static final int textView1=0x7f050002;
        public static final int textView2=0x7f050004;
        public static final int toptext=0x7f050009;
    }
    public static final class layout {
        public static final int groups_list_item=0x7f030000;
        public static final int login=0x7f030001;
        public static final int main=0x7f030002;
        public static final int series=0x7f030003;
        public static final int series_list_item=0x7f030004;
    }
    public static final class string {
        public static final int addNewUserButton=0x7f040008;
        public static final int app_name=0x7f040001;
        public static final int hello=0x7f040000;
        public static final int loginButton=0x7f040004;
        public static final int myseries=0x7f040005;
        public static final int newUserActLabel=0x7f040007;
        public static final int password=0x7f040003;
        public static final int series_no_items=0x7f040009;
        public static final int successfulLogin=0x7f040006;
        public static final int username=0x7f040002;
    }
}
