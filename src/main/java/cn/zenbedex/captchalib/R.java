package cn.zenbedex.captchalib;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int captcha_bg = 2131166128;

        private drawable() {
        }
    }

    public static final class id {
        public static final int captcha_container = 2131231335;

        private id() {
        }
    }

    public static final class layout {
        public static final int captcha_layout = 2131427892;

        private layout() {
        }
    }

    public static final class style {
        public static final int captcha_dialog_style = 2131755582;
        public static final int captcha_animation_style = 2131755583;

        private style() {
        }
    }

    public static final class anim {
        public static final int captcha_in = 2130772009;
        public static final int captcha_out = 2130772010;

        private anim() {
        }
    }
}
