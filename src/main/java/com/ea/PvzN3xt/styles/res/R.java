package com.ea.PvzN3xt.styles.res;

public final class R {
    private R() {}
    public static final class style {
        private style() {}

        public static final int AppTheme = 2131689478;
    }
}
