package com.britevel.cloudapp;

public final class R {
    private R() {}

    public static final class drawable {
        public static int dialog_bg = 2131165439;
        public static int launch_background = 2131165482;
        public static int login_background = 2131165483;
        public static int login_banner = 2131165484;
        public static int login_button_sms = 2131165485;

        private drawable() {}
    }

    public static final class id {
        public static int flvirtualGamepad = 2131230925;
        public static int flvirtualInputSuite = 2131230926;
        public static int flvirtualkeyboard = 2131230927;
        public static int frameLayout = 2131230930;

        private id() {}
    }

    public static final class layout {
        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;
        public static int ic_launcher_background = 2131558401;
        public static int ic_launcher_foreground = 2131558402;
        public static int ic_launcher_monochrome = 2131558403;

        private mipmap() {}
    }

    public static final class style {
        public static int ActivityDialogStyle = 2131820544;
        public static int LaunchTheme = 2131820777;
        public static int NormalTheme = 2131820788;

        private style() {}
    }

    public static final class xml {
        public static int network_security_config = 2131951620;

        private xml() {}
    }
}
