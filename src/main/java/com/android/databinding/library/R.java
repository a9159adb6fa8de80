package com.android.databinding.library;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int font = 2130968828;
        public static final int fontProviderAuthority = 2130968830;
        public static final int fontProviderCerts = 2130968831;
        public static final int fontProviderFetchStrategy = 2130968832;
        public static final int fontProviderFetchTimeout = 2130968833;
        public static final int fontProviderPackage = 2130968834;
        public static final int fontProviderQuery = 2130968835;
        public static final int fontStyle = 2130968836;
        public static final int fontWeight = 2130968838;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099951;
        public static final int notification_icon_bg_color = 2131099952;
        public static final int ripple_material_light = 2131099991;
        public static final int secondary_text_default_material_light = 2131099995;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165310;
        public static final int compat_button_inset_vertical_material = 2131165311;
        public static final int compat_button_padding_horizontal_material = 2131165312;
        public static final int compat_button_padding_vertical_material = 2131165313;
        public static final int compat_control_corner_material = 2131165314;
        public static final int notification_action_icon_size = 2131165554;
        public static final int notification_action_text_size = 2131165555;
        public static final int notification_big_circle_margin = 2131165556;
        public static final int notification_content_margin_start = 2131165557;
        public static final int notification_large_icon_height = 2131165558;
        public static final int notification_large_icon_width = 2131165559;
        public static final int notification_main_column_padding_top = 2131165560;
        public static final int notification_media_narrow_margin = 2131165561;
        public static final int notification_right_icon_size = 2131165562;
        public static final int notification_right_side_padding_top = 2131165563;
        public static final int notification_small_icon_background_padding = 2131165564;
        public static final int notification_small_icon_size_as_large = 2131165565;
        public static final int notification_subtext_size = 2131165566;
        public static final int notification_top_pad = 2131165567;
        public static final int notification_top_pad_large_text = 2131165568;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231183;
        public static final int notification_bg = 2131231184;
        public static final int notification_bg_low = 2131231185;
        public static final int notification_bg_low_normal = 2131231186;
        public static final int notification_bg_low_pressed = 2131231187;
        public static final int notification_bg_normal = 2131231188;
        public static final int notification_bg_normal_pressed = 2131231189;
        public static final int notification_icon_background = 2131231190;
        public static final int notification_template_icon_bg = 2131231191;
        public static final int notification_template_icon_low_bg = 2131231192;
        public static final int notification_tile_bg = 2131231193;
        public static final int notify_panel_notification_icon_bg = 2131231194;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296278;
        public static final int action_divider = 2131296280;
        public static final int action_image = 2131296281;
        public static final int action_text = 2131296289;
        public static final int actions = 2131296290;
        public static final int async = 2131296330;
        public static final int blocking = 2131296348;
        public static final int chronometer = 2131296383;
        public static final int dataBinding = 2131296427;
        public static final int forever = 2131296563;
        public static final int icon = 2131296601;
        public static final int icon_group = 2131296602;
        public static final int info = 2131296616;
        public static final int italic = 2131296620;
        public static final int line1 = 2131296647;
        public static final int line3 = 2131296649;
        public static final int normal = 2131296730;
        public static final int notification_background = 2131296732;
        public static final int notification_main_column = 2131296733;
        public static final int notification_main_column_container = 2131296734;
        public static final int right_icon = 2131296814;
        public static final int right_side = 2131296815;
        public static final int text = 2131296961;
        public static final int text2 = 2131296962;
        public static final int time = 2131296980;
        public static final int title = 2131296986;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131361827;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493041;
        public static final int notification_action_tombstone = 2131493042;
        public static final int notification_template_custom_big = 2131493049;
        public static final int notification_template_icon_group = 2131493050;
        public static final int notification_template_part_chronometer = 2131493054;
        public static final int notification_template_part_time = 2131493055;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131821331;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131886433;
        public static final int TextAppearance_Compat_Notification_Info = 2131886434;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131886436;
        public static final int TextAppearance_Compat_Notification_Time = 2131886439;
        public static final int TextAppearance_Compat_Notification_Title = 2131886441;
        public static final int Widget_Compat_NotificationActionContainer = 2131886613;
        public static final int Widget_Compat_NotificationActionText = 2131886614;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = new int[]{R.attr.fontProviderAuthority, R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy, R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage, R.attr.fontProviderQuery};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, R.attr.font, R.attr.fontStyle, 2130968837, R.attr.fontWeight, 2130969162};
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        private styleable() {
        }
    }
}
