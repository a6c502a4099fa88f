package com.telledor.gemmatest;

public final class R {
    private R() {
    }

    public static final class color {
        public static int ic_launcher_background = 0x7f020004;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_foreground = 0x7f040008;
        public static int logo_illuminated = 0x7f04000a;
        public static int logo_monochrome = 0x7f04000b;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {
        }
    }

    public static final class style {
        public static int Theme_GemmaTest = 0x7f0a000f;
        public static int Theme_Nova_Splash = 0x7f0a0010;

        private style() {
        }
    }
}
