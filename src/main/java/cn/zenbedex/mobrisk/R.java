package cn.zenbedex.mobrisk;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int anim_in = 2130772009;
        public static final int anim_out = 2130772010;

        private anim() {
        }
    }

    public static final class drawable {
        public static final int background = 2131166128;

        private drawable() {
        }
    }

    public static final class id {
        public static final int container = 2131231335;

        private id() {
        }
    }

    public static final class layout {
        public static final int main_layout = 2131427892;

        private layout() {
        }
    }

    public static final class style {
        public static final int theme = 2131755582;
        public static final int animation_style = 2131755583;

        private style() {
        }
    }
}
