package com.ea.nimble.res;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int pn_icon = 0x7f0800ed;
    }
    public static final class string {
        private string() {}
        public static final int NimbleDefaultTrackingPostFlag = 0x7f0e0005;
        public static final int NimbleIdentityUseJWT = 0x7f0e0006;
        public static final int NimblePinLintLevel = 0x7f0e0007;
        public static final int ReleaseType = 0x7f0e0008;
        public static final int app_name = 0x7f0e0026;
        public static final int gcm_defaultSenderId = 0x7f0e0057;
        public static final int google_games_app_id = 0x7f0e005b;
        public static final int nimble_configuration = 0x7f0e006b;
        public static final int nimble_default_channel_name = 0x7f0e006c;
        public static final int nimble_google_server_client_id = 0x7f0e006d;
        public static final int nimble_mtx_enableReporting = 0x7f0e006e;
        public static final int nimble_mtx_enableVerification = 0x7f0e006f;
        public static final int nimble_trackingEnableFlag = 0x7f0e0070;
        public static final int pushtng_auth_api_key = 0x7f0e0072;
        public static final int pushtng_auth_api_secret = 0x7f0e0073;
        public static final int title_activity_html_ad = 0x7f0e0083;
    }
    public static final class xml {
        private xml() {}
        public static final int nimble_log = 0x7f110002;
    }
}
