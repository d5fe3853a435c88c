package eu.branebex.labs.android.d3s;

public final class R {

    public static final class layout {
        public static final int dialog_3ds = 2130968663;
    }

    public static final class id {
        public static final int authenticator = 2131689724;
        public static final int edit_query = 2131689562;
        public static final int listMode = 2131689510;
        public static final int message = 2131689730;
        public static final int none = 2131689497;
        public static final int normal = 2131689499;
        public static final int progressBar = 2131689725;
        public static final int search_button = 2131690957;
        public static final int tabMode = 2131689511;
        public static final int title = 2131689729;
        public static final int wrap_content = 2131689518;
    }
}
