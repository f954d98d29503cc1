package com.example.localfunction;

/**
 * 自動的に生成されるファイルです。編集しないでください。
 */
public final class R {
    private R() {}

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 2131165265;

        public static int activity_vertical_margin = 2131165266;
    }

    public static final class id {
        private id() {}

        public static int action_settings = 2131296592;
    }

    public static final class menu {
        private menu() {}

        public static int main = 2131623946;
    }

    public static final class string {
        private string() {}

        public static int action_settings = 2131886108;

        public static int app_name = 2131886110;

        public static int back = 2131886120;

        public static int broadcast = 2131886136;
    }

    public static final class style {
        private style() {}

        public static int AppBaseTheme = 2131951628;

        public static int AppTheme = 2131951629;
    }
}
