package com.alnelin.view;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int backgroundColor = 2130968630;
        public static final int font = 2130968764;
        public static final int fontProviderAuthority = 2130968766;
        public static final int fontProviderCerts = 2130968767;
        public static final int fontProviderFetchStrategy = 2130968768;
        public static final int fontProviderFetchTimeout = 2130968769;
        public static final int fontProviderPackage = 2130968770;
        public static final int fontProviderQuery = 2130968771;
        public static final int fontStyle = 2130968772;
        public static final int fontWeight = 2130968773;
        public static final int highlightColor = 2130968788;
        public static final int highlightLineWidth = 2130968789;
        public static final int lineColor = 2130968891;
        public static final int lineWidth = 2130968898;
        public static final int lines = 2130968899;
        public static final int longLine = 2130968913;
        public static final int markerColor = 2130968914;
        public static final int markerSize = 2130968915;
        public static final int markerSpace = 2130968916;
        public static final int orientation = 2130968940;
        public static final int ratio = 2130969001;
        public static final int shortLine = 2130969053;
        public static final int startLineValue = 2130969070;
        public static final int textColor = 2130969118;
        public static final int textSize = 2130969124;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099940;
        public static final int notification_icon_bg_color = 2131099941;
        public static final int notification_material_background_media_default_color = 2131099942;
        public static final int primary_text_default_material_dark = 2131099950;
        public static final int ripple_material_light = 2131099972;
        public static final int secondary_text_default_material_dark = 2131099974;
        public static final int secondary_text_default_material_light = 2131099975;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165308;
        public static final int compat_button_inset_vertical_material = 2131165309;
        public static final int compat_button_padding_horizontal_material = 2131165310;
        public static final int compat_button_padding_vertical_material = 2131165311;
        public static final int compat_control_corner_material = 2131165312;
        public static final int notification_action_icon_size = 2131165410;
        public static final int notification_action_text_size = 2131165411;
        public static final int notification_big_circle_margin = 2131165412;
        public static final int notification_content_margin_start = 2131165413;
        public static final int notification_large_icon_height = 2131165414;
        public static final int notification_large_icon_width = 2131165415;
        public static final int notification_main_column_padding_top = 2131165416;
        public static final int notification_media_narrow_margin = 2131165417;
        public static final int notification_right_icon_size = 2131165418;
        public static final int notification_right_side_padding_top = 2131165419;
        public static final int notification_small_icon_background_padding = 2131165420;
        public static final int notification_small_icon_size_as_large = 2131165421;
        public static final int notification_subtext_size = 2131165422;
        public static final int notification_top_pad = 2131165423;
        public static final int notification_top_pad_large_text = 2131165424;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131231754;
        public static final int notification_bg = 2131231755;
        public static final int notification_bg_low = 2131231756;
        public static final int notification_bg_low_normal = 2131231757;
        public static final int notification_bg_low_pressed = 2131231758;
        public static final int notification_bg_normal = 2131231759;
        public static final int notification_bg_normal_pressed = 2131231760;
        public static final int notification_icon_background = 2131231761;
        public static final int notification_template_icon_bg = 2131231762;
        public static final int notification_template_icon_low_bg = 2131231763;
        public static final int notification_tile_bg = 2131231764;
        public static final int notify_panel_notification_icon_bg = 2131231765;

        private drawable() {
        }
    }

    public static final class id {
        public static final int HORIZONTAL = 2131296264;
        public static final int VERTICAL = 2131296269;
        public static final int action0 = 2131296272;
        public static final int action_container = 2131296280;
        public static final int action_divider = 2131296282;
        public static final int action_image = 2131296283;
        public static final int action_text = 2131296290;
        public static final int actions = 2131296291;
        public static final int async = 2131296327;
        public static final int blocking = 2131296340;
        public static final int cancel_action = 2131296476;
        public static final int chronometer = 2131296514;
        public static final int end_padder = 2131296590;
        public static final int forever = 2131296707;
        public static final int icon = 2131296762;
        public static final int icon_group = 2131296773;
        public static final int info = 2131296807;
        public static final int italic = 2131296812;
        public static final int line1 = 2131297427;
        public static final int line3 = 2131297428;
        public static final int media_actions = 2131297532;
        public static final int normal = 2131297562;
        public static final int notification_background = 2131297563;
        public static final int notification_main_column = 2131297564;
        public static final int notification_main_column_container = 2131297565;
        public static final int right_icon = 2131297713;
        public static final int right_side = 2131297716;
        public static final int status_bar_latest_event_content = 2131297816;
        public static final int text = 2131297849;
        public static final int text2 = 2131297850;
        public static final int time = 2131297869;
        public static final int title = 2131297876;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361811;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131428030;
        public static final int notification_action_tombstone = 2131428031;
        public static final int notification_media_action = 2131428032;
        public static final int notification_media_cancel_action = 2131428033;
        public static final int notification_template_big_media = 2131428034;
        public static final int notification_template_big_media_custom = 2131428035;
        public static final int notification_template_big_media_narrow = 2131428036;
        public static final int notification_template_big_media_narrow_custom = 2131428037;
        public static final int notification_template_custom_big = 2131428038;
        public static final int notification_template_icon_group = 2131428039;
        public static final int notification_template_lines_media = 2131428040;
        public static final int notification_template_media = 2131428041;
        public static final int notification_template_media_custom = 2131428042;
        public static final int notification_template_part_chronometer = 2131428043;
        public static final int notification_template_part_time = 2131428044;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689622;
        public static final int status_bar_notification_info_overflow = 2131689992;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755290;
        public static final int TextAppearance_Compat_Notification_Info = 2131755291;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755292;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755293;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755294;
        public static final int TextAppearance_Compat_Notification_Media = 2131755295;
        public static final int TextAppearance_Compat_Notification_Time = 2131755296;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755297;
        public static final int TextAppearance_Compat_Notification_Title = 2131755298;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755299;
        public static final int Widget_Compat_NotificationActionContainer = 2131755422;
        public static final int Widget_Compat_NotificationActionText = 2131755423;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] FontFamily = 
                new int[] {
                2130968766,
                2130968767,
                2130968768,
                2130968769,
                2130968770,
                2130968771 
        };
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] FontFamilyFont 
                = new int[] {
                2130968764,
                2130968772,
                2130968773
        };
        public static final int HeightView_backgroundColor = 0;
        public static final int HeightView_highlightColor = 1;
        public static final int HeightView_highlightLineWidth = 2;
        public static final int HeightView_lineColor = 3;
        public static final int HeightView_lineWidth = 4;
        public static final int HeightView_lines = 5;
        public static final int HeightView_longLine = 6;
        public static final int HeightView_markerColor = 7;
        public static final int HeightView_markerSize = 8;
        public static final int HeightView_markerSpace = 9;
        public static final int HeightView_orientation = 10;
        public static final int HeightView_ratio = 11;
        public static final int HeightView_shortLine = 12;
        public static final int HeightView_startLineValue = 13;
        public static final int HeightView_textColor = 14;
        public static final int HeightView_textSize = 15;

        public static final int[] HeightView = {
                2130968630,
                2130968788,
                2130968789,
                2130968891,
                2130968898,
                2130968899,
                2130968913,
                2130968914,
                2130968915,
                2130968916,
                2130968940,
                2130969001,
                2130969053,
                2130969070,
                2130969118,
                2130969124
        };

        private styleable() {
        }
    }
}
