package com.ixvora.basicwifilocalmultiplayerplugin;

public final class R {
    private R() {}

    public static final class color {
        private color() {}
        public static final int colorAccent=0x7f010000;
        public static final int colorPrimary=0x7f010001;
        public static final int colorPrimaryDark=0x7f010002;
    }
    public static final class id {
        private id() {}
        public static final int image=0x7f030006;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher=0x7f050002;
    }
    public static final class string {
        private string() {}
        public static final int app_name=0x7f060000;
    }
}
