package lorreno.app.install;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int drawable_padding_10=0x7f060000;
        public static final int drawable_padding_7=0x7f060001;
        public static final int height_120=0x7f060002;
        public static final int height_50=0x7f060003;
        public static final int height_90=0x7f060004;
        public static final int margin_12=0x7f060005;
        public static final int margin_27=0x7f060006;
        public static final int margin_33=0x7f060007;
        public static final int margin_5=0x7f060008;
        public static final int margin_80=0x7f060009;
        public static final int margin_86=0x7f06000a;
        public static final int padding_20=0x7f06000b;
        public static final int padding_3=0x7f06000c;
        public static final int padding_40=0x7f06000d;
        public static final int text_15=0x7f06000e;
        public static final int text_17=0x7f06000f;
        public static final int text_22=0x7f060010;
    }
    public static final class color {
        public static final int color_background=0x7f050000;
        public static final int color_text_black=0x7f050001;
        public static final int color_text_blue=0x7f050002;
        public static final int color_text_blue_pre=0x7f050003;
        public static final int color_text_gray=0x7f050004;
        public static final int color_text_yellow=0x7f050005;
        public static final int color_translucence=0x7f050006;
        public static final int color_transparent=0x7f050007;
        public static final int color_transparent_deep=0x7f050008;
        public static final int color_transparent_light=0x7f050009;
        public static final int color_white=0x7f05000a;
    }
    public static final class drawable {
        public static final int arrow_yellow=0x7f020000;
        public static final int drawable_selector_blue=0x7f020001;
        public static final int drawable_selector_transparent=0x7f020002;
        public static final int game_icon=0x7f020003;
        public static final int icon_bg=0x7f020004;
        public static final int logo=0x7f020005;
        public static final int point_blue=0x7f020006;
        public static final int point_yellow=0x7f020007;
        public static final int shader=0x7f020008;
        public static final int shape_blue=0x7f020009;
        public static final int shape_blue_pre=0x7f02000a;
    }
    public static final class id {
        public static final int activity_item_notice=0x7f080001;
        public static final int activity_item_title=0x7f080000;
        public static final int activity_main_adapter=0x7f080008;
        public static final int activity_main_game_bg=0x7f080002;
        public static final int activity_main_game_icon=0x7f080003;
        public static final int activity_main_game_name=0x7f080004;
        public static final int activity_main_install=0x7f08000a;
        public static final int activity_main_notice=0x7f080005;
        public static final int activity_main_permission=0x7f080006;
        public static final int activity_main_qq=0x7f08000b;
        public static final int activity_main_store=0x7f080007;
        public static final int activity_main_version=0x7f080009;
    }
    public static final class layout {
        public static final int activity_item=0x7f040000;
        public static final int activity_main=0x7f040001;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
    }
}
