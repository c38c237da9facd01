package com.syleto.sali;

/** Application resources. */
public final class R {
    private R() {}

    /** Attribute resources. */
    public static final class attr {
        /** Background color for full screen mode. */
        public static final int fullscreenBackgroundColor = 2130903574;
        /** Text color for full screen mode. */
        public static final int fullscreenTextColor = 2130903575;

        private attr() {}
    }

    /** View ids. */
    public static final class id {
        public static final int First2Fragment = 2131230725;
        public static final int FirstFragment = 2131230726;
        public static final int Second2Fragment = 2131230734;
        public static final int SecondFragment = 2131230735;
        public static final int action_First2Fragment_to_Second2Fragment = 2131230775;
        public static final int action_FirstFragment_to_SecondFragment = 2131230776;
        public static final int action_Second2Fragment_to_First2Fragment = 2131230777;
        public static final int action_SecondFragment_to_FirstFragment = 2131230778;
        public static final int action_settings = 2131230795;
        public static final int adView = 2131230799;
        public static final int button_first = 2131230837;
        public static final int button_second = 2131230838;
        public static final int dummy_button = 2131230907;
        public static final int fab = 2131230923;
        public static final int fullscreen_content = 2131230940;
        public static final int fullscreen_content_controls = 2131230941;
        public static final int minutes = 2131231016;
        public static final int nav_graph = 2131231049;
        public static final int nav_graph2 = 2131231050;
        public static final int nav_host_fragment_content_boot = 2131231052;
        public static final int nav_host_fragment_content_main = 2131231053;
        public static final int progressBar = 2131231093;
        public static final int seekBar = 2131231141;
        public static final int textView = 2131231206;
        public static final int textView2 = 2131231207;
        public static final int textview_first = 2131231217;
        public static final int textview_second = 2131231218;
        public static final int toolbar = 2131231224;

        private id() {}
    }

    /** Menus. */
    public static final class menu {
        public static final int menu_main = 2131558400;

        private menu() {}
    }

    /** Single raw data. */
    public static final class raw {
        public static final int mshari_sali = 2131820544;
        public static final int sali = 2131820545;

        private raw() {}
    }

    public static final class navigation {
        public static final int nav_graph = 2131689472;
        public static final int nav_graph2 = 2131689473;

        private navigation() {}
    }

    /** Layout resources. */
    public static final class layout {
        public static final int activity_boot = 2131427356;
        public static final int activity_fullscreen = 2131427357;
        public static final int activity_main = 2131427358;
        public static final int activity_splash_screen = 2131427359;
        public static final int content_boot = 2131427363;
        public static final int content_main = 2131427364;
        public static final int fragment_first = 2131427381;
        public static final int fragment_first2 = 2131427382;
        public static final int fragment_second = 2131427383;
        public static final int fragment_second2 = 2131427384;

        private layout() {}
    }

    /** XML resources. */
    public static final class xml {
        public static final int backup_rules = 2132082688;
        public static final int data_extraction_rules = 2132082689;

        private xml() {}
    }

    /** Color resources. */
    public static final class color {
        public static final int black = 2131034145;
        public static final int black_overlay = 2131034146;
        public static final int light_blue_600 = 2131034222;
        public static final int light_blue_900 = 2131034223;
        public static final int light_blue_A200 = 2131034224;
        public static final int light_blue_A400 = 2131034225;
        public static final int lolo = 2131034226;
        public static final int loloText = 2131034227;
        public static final int purple_200 = 2131034861;
        public static final int purple_500 = 2131034862;
        public static final int purple_700 = 2131034863;
        public static final int teal_200 = 2131034876;
        public static final int teal_700 = 2131034877;
        public static final int white = 2131034880;

        private color() {}
    }

    /** Dimension resources. */
    public static final class dimen {
        public static final int fab_margin = 2131099794;

        private dimen() {}
    }

    /** Drawable resources. */
    public static final class drawable {
        public static final int bell = 2131165307;
        public static final int ic_launcher = 2131165346;
        public static final int ic_launcher_round = 2131165347;

        private drawable() {}
    }

    /** Launcher icon resources. */
    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_round = 2131623937;

        private mipmap() {}
    }

    /** String resources. */
    public static final class string {
        public static final int Activated = 2131886080;
        public static final int InterstitialAdUnitID = 2131886081;
        public static final int NotificationContent = 2131886082;
        public static final int NotificationTitle = 2131886083;
        public static final int action_settings = 2131886111;
        public static final int admobAppID = 2131886112;
        public static final int admobBNRID = 2131886113;
        public static final int admobOpenAppUnitID = 2131886114;
        public static final int app_name = 2131886116;
        public static final int channel_description = 2131886124;
        public static final int channel_name = 2131886125;
        public static final int default_notification_channel_id = 2131886149;
        public static final int default_notification_channel_title = 2131886150;
        public static final int dummy_button = 2131886152;
        public static final int dummy_content = 2131886153;
        public static final int first_fragment_label = 2131886162;
        public static final int hello_first_fragment = 2131886163;
        public static final int hello_second_fragment = 2131886164;
        public static final int loading = 2131886168;
        public static final int needToOpenSliApp = 2131886273;
        public static final int next = 2131886274;
        public static final int previous = 2131886290;
        public static final int second_fragment_label = 2131886302;
        public static final int serviceDeActivated = 2131886303;
        public static final int title_activity_boot = 2131886307;
        public static final int title_activity_fullscreen = 2131886308;
        public static final int working = 2131886310;

        private string() {}
    }

    /** Style resources. */
    public static final class style {
        public static final int AlertDialogTheme = 2131951618;
        public static final int ThemeOverlay_Sali_FullscreenContainer = 2131952350;
        public static final int Theme_Sali = 2131952234;
        public static final int Theme_Sali_AppBarOverlay = 2131952235;
        public static final int Theme_Sali_Fullscreen = 2131952236;
        public static final int Theme_Sali_NoActionBar = 2131952237;
        public static final int Theme_Sali_PopupOverlay = 2131952238;
        public static final int Widget_Theme_Sali_ActionBar_Fullscreen = 2131952725;
        public static final int Widget_Theme_Sali_ButtonBar_Fullscreen = 2131952726;

        private style() {}
    }

    /** Styleable attribute sets. */
    public static final class styleable {
        public static final int[] FullscreenAttrs = { 2130903574, 2130903575 };
        public static final int FullscreenAttrs_fullscreenBackgroundColor = 0;
        public static final int FullscreenAttrs_fullscreenTextColor = 1;

        private styleable() {}
    }
}
