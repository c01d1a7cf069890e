package com.braletor.fire.common;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int shape_agree_btn = 0x7f0800f6;
        public static final int shape_bottom_corner = 0x7f0800f8;
        public static final int shape_disagree_btn = 0x7f0800f9;
        public static final int shape_privacy_dialog = 0x7f0800fb;
        public static final int shape_top_corner = 0x7f0800fc;
    }
    public static final class id {
        private id() {}
        public static final int message = 0x7f0900d8;
        public static final int negative = 0x7f0900f3;
        public static final int positive = 0x7f090103;
        public static final int privacy_webview = 0x7f090104;
        public static final int title = 0x7f090143;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_privacy_contract = 0x7f0b001d;
        public static final int layout_privacy_dialog = 0x7f0b003b;
    }
    public static final class string {
        private string() {}
        public static final int XIAOMI_APP_ID = 0x7f0e0009;
        public static final int XIAOMI_APP_KEY = 0x7f0e000a;
        public static final int dummy_button = 0x7f0e0051;
        public static final int dummy_content = 0x7f0e0052;
        public static final int load_image = 0x7f0e005d;
    }
    public static final class style {
        private style() {}
        public static final int Assist_Style = 0x7f0f0007;
        public static final int MainThemeSplashNoBg = 0x7f0f00ae;
        public static final int PrivacyDialog = 0x7f0f00c7;
        public static final int alert_message = 0x7f0f0183;
    }
}
