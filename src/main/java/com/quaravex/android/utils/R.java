package com.quaravex.android.utils;

public final class R {
    public static final class attr {
        public static final int border_color=0x7f0100ca;
        public static final int border_width=0x7f0100c9;
        public static final int radius=0x7f010122;
    }
    public static final class drawable {
        public static final int bg_progress_dialog=0x7f02005d;
        public static final int btn_error=0x7f020066;
        public static final int loading_1=0x7f0200c0;
        public static final int loading_2=0x7f0200c1;
        public static final int loading_3=0x7f0200c2;
        public static final int loading_4=0x7f0200c3;
        public static final int loading_5=0x7f0200c4;
        public static final int loading_6=0x7f0200c5;
        public static final int loading_7=0x7f0200c6;
        public static final int loading_8=0x7f0200c7;
        public static final int progress_spinner_white=0x7f0200d3;
        public static final int shaple=0x7f0200d8;
        public static final int spinner_48_outer_holo=0x7f0200d9;
        public static final int wheel_bg=0x7f0200e6;
        public static final int wheel_val=0x7f0200e7;
    }
    public static final class layout {
        public static final int progress_hud=0x7f0400cd;
        public static final int view_progress_dialog_anim=0x7f0400d5;
    }
    public static final class anim {
        public static final int alpha=0x7f05000a;
        public static final int alpha_in=0x7f05000b;
        public static final int alpha_out=0x7f05000c;
        public static final int appear=0x7f05000d;
        public static final int disappear=0x7f050014;
        public static final int fade_in=0x7f050015;
        public static final int fade_in_scale=0x7f050016;
        public static final int fade_out=0x7f050017;
        public static final int keep=0x7f050018;
        public static final int mainuiin=0x7f050019;
        public static final int mainuiout=0x7f05001a;
        public static final int out=0x7f05001b;
        public static final int popup_enter=0x7f05001e;
        public static final int popup_exit=0x7f05001f;
        public static final int push_left_in=0x7f050020;
        public static final int push_left_out=0x7f050021;
        public static final int push_right_in=0x7f050022;
        public static final int push_right_out=0x7f050023;
        public static final int push_top_in=0x7f050024;
        public static final int push_top_out=0x7f050025;
        public static final int scale_down=0x7f050026;
        public static final int scale_in=0x7f050027;
        public static final int scale_out=0x7f050028;
        public static final int scale_up=0x7f050029;
        public static final int slide_down_out=0x7f05002a;
        public static final int slide_left=0x7f05002b;
        public static final int slide_left_in=0x7f05002c;
        public static final int slide_left_out=0x7f05002d;
        public static final int slide_right=0x7f05002e;
        public static final int slide_right_in=0x7f05002f;
        public static final int slide_right_out=0x7f050030;
        public static final int slide_up_in=0x7f050031;
        public static final int spinner=0x7f050032;
        public static final int v5_0_1_guide_welcome_fade_in_scale=0x7f050033;
        public static final int zoom_enter=0x7f050034;
        public static final int zoom_exit=0x7f050035;
    }
    public static final class color {
        public static final int backColor=0x7f0d0007;
        public static final int black=0x7f0d000c;
        public static final int blue=0x7f0d000d;
        public static final int border_gray=0x7f0d000e;
        public static final int c_0a999999=0x7f0d0017;
        public static final int c_333333=0x7f0d0018;
        public static final int c_999999=0x7f0d0019;
        public static final int c_f5f5f5=0x7f0d001d;
        public static final int c_ff346a=0x7f0d001e;
        public static final int color_cihei=0x7f0d0027;
        public static final int color_hei=0x7f0d0028;
        public static final int color_hei_8=0x7f0d0029;
        public static final int color_shenhui=0x7f0d002a;
        public static final int color_zhonghui=0x7f0d002b;
        public static final int dark=0x7f0d002c;
        public static final int dark_ff222222=0x7f0d002d;
        public static final int dark_white=0x7f0d002e;
        public static final int defaultTextColor=0x7f0d002f;
        public static final int detail_bgColor=0x7f0d003a;
        public static final int details_panel_separator=0x7f0d003b;
        public static final int gray=0x7f0d0045;
        public static final int gray_bg=0x7f0d0046;
        public static final int gray_dark=0x7f0d0047;
        public static final int green=0x7f0d0048;
        public static final int light=0x7f0d0053;
        public static final int main_blue_light=0x7f0d0055;
        public static final int red=0x7f0d006a;
        public static final int translucent=0x7f0d0075;
        public static final int transparent=0x7f0d0076;
        public static final int transparent_=0x7f0d0077;
        public static final int white=0x7f0d0078;
    }
    public static final class dimen {
        public static final int ad_height=0x7f09004d;
        public static final int behind_list_height=0x7f09004e;
        public static final int behind_list_text_size=0x7f09004f;
        public static final int bottom_button_height=0x7f090051;
        public static final int details_bottom_height=0x7f090069;
        public static final int dialog_bottom_margin=0x7f09006a;
        public static final int dialog_btn_close_right_margin=0x7f09006b;
        public static final int dialog_btn_close_top_margin=0x7f09006c;
        public static final int dialog_left_margin=0x7f09006d;
        public static final int dialog_right_margin=0x7f09006e;
        public static final int dialog_title_height=0x7f09006f;
        public static final int dialog_title_logo_left_margin=0x7f090070;
        public static final int dialog_top_margin=0x7f090071;
        public static final int dp2=0x7f090074;
        public static final int font_size_extra_large=0x7f090076;
        public static final int font_size_extra_small=0x7f090077;
        public static final int font_size_large=0x7f090078;
        public static final int font_size_middle=0x7f090079;
        public static final int font_size_small=0x7f09007a;
        public static final int list_item_sub_title=0x7f090089;
        public static final int list_item_title=0x7f09008a;
        public static final int list_margin_height=0x7f09008b;
        public static final int list_padding=0x7f09008c;
        public static final int popupWindow_margin=0x7f090097;
        public static final int popupWindow_width=0x7f090098;
        public static final int shadow_width=0x7f090099;
        public static final int slidingmenu_offset=0x7f09009a;
        public static final int sp14=0x7f0900a2;
        public static final int text_size_large_button=0x7f0900a3;
        public static final int title_button_height=0x7f0900ac;
        public static final int title_height=0x7f0900ad;
        public static final int title_rightButton_padding=0x7f0900ae;
        public static final int title_text_size=0x7f0900af;
        public static final int user_alert_size=0x7f0900b0;
        public static final int user_bind_height=0x7f0900b1;
        public static final int user_icon_height=0x7f0900b2;
        public static final int user_linear_height=0x7f0900b3;
        public static final int user_title_size=0x7f0900b4;
    }
    public static final class id {
        public static final int image_spinner=0x7f0e02c7;
        public static final int loading_process_dialog_progressBar=0x7f0e02cc;
        public static final int text_message=0x7f0e02c8;
        public static final int tv_info=0x7f0e02cd;
    }
    public static final class integer {
        public static final int num_cols=0x7f0b0006;
    }
    public static final class string {
        public static final int album=0x7f0701b0;
        public static final int app_icon_tip=0x7f0701b1;
        public static final int app_name=0x7f070026;
        public static final int app_upgrade_download_fail=0x7f0701b2;
        public static final int app_upgrade_download_sucess=0x7f0701b3;
        public static final int cancel=0x7f070038;
        public static final int httpError=0x7f0701bb;
        public static final int photograph=0x7f0701d2;
        public static final int press_again_exit=0x7f0701d3;
        public static final int sdcard_not_available=0x7f0701d6;
    }
    public static final class style {
        public static final int ProgressHUD=0x7f0a00c6;
        public static final int progressBackground=0x7f0a0180;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleImageView.
           @see #CircleImageView_border_color
           @see #CircleImageView_border_width
         */
        public static final int[] CircleImageView = {
            0x7f0100c9, 0x7f0100ca
        };
        /** Offset of {@link R.attr#border_color} in the {@link #CircleImageView} array. */
        public static final int CircleImageView_border_color = 1;
        /** Offset of {@link R.attr#border_width} in the {@link #CircleImageView} array. */
        public static final int CircleImageView_border_width = 0;
        /** Attributes that can be used with a RoundImage.
           @see #RoundImage_radius
         */
        public static final int[] RoundImage = {
            0x7f010122
        };
        /** Offset of {@link R.attr#radius} in the {@link #RoundImage} array. */
        public static final int RoundImage_radius = 0;
    };
}
