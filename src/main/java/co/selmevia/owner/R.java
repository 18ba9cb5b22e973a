package co.selmevia.owner;

public final class R {
    private R() {}

    public static final class drawable {
        public static int owner_app_icon = 2131165312; /* 0x7f070080 */
        public static int ic_notify_proof = 2131165298; /* 0x7f070072 */
        private drawable() {}
    }

    public static final class string {
        public static int app_name = 2131492892; /* 0x7f0c001c */
        private string() {}
    }

    public static final class xml {
        public static int network_security_config = 2131689472; /* 0x7f0f0000 */
        private xml() {}
    }

    public static final class style {
        public static int AppTheme = 2131558405; /* 0x7f0d0005 */
        private style() {}
    }
}
