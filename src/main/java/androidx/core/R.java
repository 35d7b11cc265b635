package androidx.core;

public final class R
{
    public static final class attr
    {
        public static final int alpha;
        public static final int font = 0x7f020002;
        public static final int fontProviderAuthority = 0x7f020003;
        public static final int fontProviderCerts = 0x7f020004;
        public static final int fontProviderFetchStrategy = 0x7f020005;
        public static final int fontProviderFetchTimeout = 0x7f020006;
        public static final int fontProviderPackage = 0x7f020007;
        public static final int fontProviderQuery = 0x7f020008;
        public static final int fontStyle = 0x7f020009;
        public static final int fontVariationSettings = 0x7f02000a;
        public static final int fontWeight = 0x7f02000b;
        public static final int ttcIndex = 0x7f02002f;

        static {
            alpha = 0x7f020000;
        }
        
        public attr() {
        }
    }
    
    public static final class color
    {
        public static final int notification_action_color_filter;
        public static final int notification_icon_bg_color = 0x7f040010;
        public static final int ripple_material_light = 0x7f040015;
        public static final int secondary_text_default_material_light = 0x7f040017;

        static {
            notification_action_color_filter = 0x7f04000f;
        }
        
        public color() {
        }
    }
    
    public static final class dimen
    {
        public static final int compat_button_inset_horizontal_material = 0x7f050000;
        public static final int compat_button_inset_vertical_material = 0x7f050001;
        public static final int compat_button_padding_horizontal_material = 0x7f050002;
        public static final int compat_button_padding_vertical_material = 0x7f050003;
        public static final int compat_control_corner_material = 0x7f050004;
        public static final int compat_notification_large_icon_max_height;
        public static final int compat_notification_large_icon_max_width;
        public static final int notification_action_icon_size = 0x7f050007;
        public static final int notification_action_text_size = 0x7f050008;
        public static final int notification_big_circle_margin;
        public static final int notification_content_margin_start = 0x7f05000a;
        public static final int notification_large_icon_height = 0x7f05000b;
        public static final int notification_large_icon_width;
        public static final int notification_main_column_padding_top = 0x7f05000d;
        public static final int notification_media_narrow_margin = 0x7f05000e;
        public static final int notification_right_icon_size;
        public static final int notification_right_side_padding_top = 0x7f050010;
        public static final int notification_small_icon_background_padding;
        public static final int notification_small_icon_size_as_large;
        public static final int notification_subtext_size;
        public static final int notification_top_pad;
        public static final int notification_top_pad_large_text;

        static {
            compat_notification_large_icon_max_height = 0x7f050005;
            compat_notification_large_icon_max_width = 0x7f050006;
            notification_big_circle_margin = 0x7f050009;
            notification_large_icon_width = 0x7f05000c;
            notification_right_icon_size = 0x7f05000f;
            notification_small_icon_background_padding = 0x7f050011;
            notification_small_icon_size_as_large = 0x7f050012;
            notification_subtext_size = 0x7f050013;
            notification_top_pad = 0x7f050014;
            notification_top_pad_large_text = 0x7f050015;
        }
        
        public dimen() {
        }
    }
    
    public static final class drawable
    {
        public static final int notification_action_background = 0x7f060018;
        public static final int notification_bg;
        public static final int notification_bg_low;
        public static final int notification_bg_low_normal = 0x7f06001b;
        public static final int notification_bg_low_pressed = 0x7f06001c;
        public static final int notification_bg_normal = 0x7f06001d;
        public static final int notification_bg_normal_pressed = 0x7f06001e;
        public static final int notification_icon_background;
        public static final int notification_template_icon_bg;
        public static final int notification_template_icon_low_bg;
        public static final int notification_tile_bg = 0x7f060022;
        public static final int notify_panel_notification_icon_bg = 0x7f060023;

        static {
            notification_bg = 0x7f060019;
            notification_bg_low = 0x7f06001a;
            notification_icon_background = 0x7f06001f;
            notification_template_icon_bg = 0x7f060020;
            notification_template_icon_low_bg = 0x7f060021;
        }
        
        public drawable() {
        }
    }
    
    public static final class id
    {
        public static final int action_container;
        public static final int action_divider;
        public static final int action_image;
        public static final int action_text;
        public static final int actions;
        public static final int async = 0x7f070011;
        public static final int blocking = 0x7f070012;
        public static final int chronometer;
        public static final int forever = 0x7f070027;
        public static final int icon;
        public static final int icon_group = 0x7f07002a;
        public static final int info;
        public static final int italic = 0x7f070033;
        public static final int line1;
        public static final int line3;
        public static final int normal = 0x7f070044;
        public static final int notification_background;
        public static final int notification_main_column;
        public static final int notification_main_column_container;
        public static final int right_icon;
        public static final int right_side;
        public static final int tag_transition_group;
        public static final int tag_unhandled_key_event_manager;
        public static final int tag_unhandled_key_listeners;
        public static final int text;
        public static final int text2;
        public static final int time;
        public static final int title;

        static {
            action_container = 0x7f070004;
            action_divider = 0x7f070005;
            action_image = 0x7f070006;
            action_text = 0x7f07000b;
            actions = 0x7f07000e;
            chronometer = 0x7f07001d;
            icon = 0x7f070029;
            info = 0x7f07002b;
            line1 = 0x7f070040;
            line3 = 0x7f070041;
            notification_background = 0x7f070045;
            notification_main_column = 0x7f070046;
            notification_main_column_container = 0x7f070047;
            right_icon = 0x7f070050;
            right_side = 0x7f070051;
            tag_transition_group = 0x7f07005c;
            tag_unhandled_key_event_manager = 0x7f07005d;
            tag_unhandled_key_listeners = 0x7f07005e;
            text = 0x7f07005f;
            text2 = 0x7f070060;
            time = 0x7f070061;
            title = 0x7f070062;
        }
        
        public id() {
        }
    }
    
    public static final class integer
    {
        public static final int status_bar_notification_info_maxnum;

        static {
            status_bar_notification_info_maxnum = 0x7f080003;
        }
        
        public integer() {
        }
    }
    
    public static final class layout
    {
        public static final int notification_action;
        public static final int notification_action_tombstone;
        public static final int notification_template_custom_big;
        public static final int notification_template_icon_group = 0x7f090064;
        public static final int notification_template_part_chronometer = 0x7f090068;
        public static final int notification_template_part_time = 0x7f090069;

        static {
            notification_action = 0x7f09005b;
            notification_action_tombstone = 0x7f09005c;
            notification_template_custom_big = 0x7f090063;
        }
        
        public layout() {
        }
    }
    
    public static final class string
    {
        public static final int status_bar_notification_info_overflow;

        static {
            status_bar_notification_info_overflow = 0x7f0b0010;
        }
        
        public string() {
        }
    }
    
    public static final class style
    {
        public static final int TextAppearance_Compat_Notification = 0x7f0c0002;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0c0003;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0c0005;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0c0008;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0c000a;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0c000d;
        public static final int Widget_Compat_NotificationActionText = 0x7f0c000e;
        
        public style() {
        }
    }
    
    public static final class styleable
    {
        public static final int ColorStateListItem_alpha;
        public static final int ColorStateListItem_android_alpha;
        public static final int ColorStateListItem_android_color;
        public static final int FontFamilyFont_android_font;
        public static final int FontFamilyFont_android_fontStyle;
        public static final int FontFamilyFont_android_fontVariationSettings;
        public static final int FontFamilyFont_android_fontWeight;
        public static final int FontFamilyFont_android_ttcIndex;
        public static final int FontFamilyFont_font;
        public static final int FontFamilyFont_fontStyle;
        public static final int FontFamilyFont_fontVariationSettings;
        public static final int FontFamilyFont_fontWeight;
        public static final int FontFamilyFont_ttcIndex;
        public static final int FontFamily_fontProviderAuthority;
        public static final int FontFamily_fontProviderCerts;
        public static final int FontFamily_fontProviderFetchStrategy;
        public static final int FontFamily_fontProviderFetchTimeout;
        public static final int FontFamily_fontProviderPackage;
        public static final int FontFamily_fontProviderQuery;
        public static final int GradientColorItem_android_color;
        public static final int GradientColorItem_android_offset;
        public static final int GradientColor_android_centerColor;
        public static final int GradientColor_android_centerX;
        public static final int GradientColor_android_centerY;
        public static final int GradientColor_android_endColor;
        public static final int GradientColor_android_endX;
        public static final int GradientColor_android_endY;
        public static final int GradientColor_android_gradientRadius;
        public static final int GradientColor_android_startColor;
        public static final int GradientColor_android_startX;
        public static final int GradientColor_android_startY;
        public static final int GradientColor_android_tileMode;
        public static final int GradientColor_android_type;
        public static final int[] ColorStateListItem;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
        
        static {
            ColorStateListItem_alpha = 2;
            ColorStateListItem_android_alpha = 1;
            ColorStateListItem_android_color = 0;
            FontFamilyFont_android_font = 0;
            FontFamilyFont_android_fontStyle = 2;
            FontFamilyFont_android_fontVariationSettings = 4;
            FontFamilyFont_android_fontWeight = 1;
            FontFamilyFont_android_ttcIndex = 3;
            FontFamilyFont_font = 5;
            FontFamilyFont_fontStyle = 6;
            FontFamilyFont_fontVariationSettings = 7;
            FontFamilyFont_fontWeight = 8;
            FontFamilyFont_ttcIndex = 9;
            FontFamily_fontProviderAuthority = 0;
            FontFamily_fontProviderCerts = 1;
            FontFamily_fontProviderFetchStrategy = 2;
            FontFamily_fontProviderFetchTimeout = 3;
            FontFamily_fontProviderPackage = 4;
            FontFamily_fontProviderQuery = 5;
            GradientColorItem_android_color = 0;
            GradientColorItem_android_offset = 1;
            GradientColor_android_centerColor = 7;
            GradientColor_android_centerX = 3;
            GradientColor_android_centerY = 4;
            GradientColor_android_endColor = 1;
            GradientColor_android_endX = 10;
            GradientColor_android_endY = 11;
            GradientColor_android_gradientRadius = 5;
            GradientColor_android_startColor = 0;
            GradientColor_android_startX = 8;
            GradientColor_android_startY = 9;
            GradientColor_android_tileMode = 6;
            GradientColor_android_type = 2;
            ColorStateListItem = new int[] { 16843173, 16843551, 2130837504 };
            FontFamily = new int[] { 2130837507, 2130837508, 2130837509, 2130837510, 2130837511, 2130837512 };
            FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130837506, 2130837513, 2130837514, 2130837515, 2130837551 };
            GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
            GradientColorItem = new int[] { 16843173, 16844052 };
        }
        
        public styleable() {
        }
    }
}
