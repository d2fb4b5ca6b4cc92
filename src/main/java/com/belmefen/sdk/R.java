package com.belmefen.sdk;

public final class R {

  private R() {}

  public static final class attr {
    public static int alpha = 2130968629;
    public static int coordinatorLayoutStyle = 2130968929;
    public static int font = 2130969121;
    public static int fontProviderAuthority = 2130969123;
    public static int fontProviderCerts = 2130969124;
    public static int fontProviderFetchStrategy = 2130969126;
    public static int fontProviderFetchTimeout = 2130969127;
    public static int fontProviderPackage = 2130969128;
    public static int fontProviderQuery = 2130969129;
    public static int fontStyle = 2130969131;
    public static int fontVariationSettings = 2130969132;
    public static int fontWeight = 2130969133;
    public static int keylines = 2130969238;
    public static int layout_anchor = 2130969253;
    public static int layout_anchorGravity = 2130969254;
    public static int layout_behavior = 2130969255;
    public static int layout_dodgeInsetEdges = 2130969304;
    public static int layout_insetEdge = 2130969314;
    public static int layout_keyline = 2130969315;
    public static int statusBarBackground = 2130969695;
    public static int ttcIndex = 2130969904;

    private attr() {}
  }

  public static final class color {
    public static int notification_action_color_filter = 2131100422;
    public static int notification_icon_bg_color = 2131100423;
    public static int ripple_material_light = 2131100435;
    public static int secondary_text_default_material_light = 2131100437;
    public static int st_action_bar = 2131100441;
    public static int st_status_bar = 2131100442;

    private color() {}
  }

  public static final class dimen {
    public static int compat_button_inset_horizontal_material = 2131165307;
    public static int compat_button_inset_vertical_material = 2131165308;
    public static int compat_button_padding_horizontal_material = 2131165309;
    public static int compat_button_padding_vertical_material = 2131165310;
    public static int compat_control_corner_material = 2131165311;
    public static int compat_notification_large_icon_max_height = 2131165312;
    public static int compat_notification_large_icon_max_width = 2131165313;
    public static int notification_action_icon_size = 2131166008;
    public static int notification_action_text_size = 2131166009;
    public static int notification_big_circle_margin = 2131166010;
    public static int notification_content_margin_start = 2131166011;
    public static int notification_large_icon_height = 2131166012;
    public static int notification_large_icon_width = 2131166013;
    public static int notification_main_column_padding_top = 2131166014;
    public static int notification_media_narrow_margin = 2131166015;
    public static int notification_right_icon_size = 2131166016;
    public static int notification_right_side_padding_top = 2131166017;
    public static int notification_small_icon_background_padding = 2131166018;
    public static int notification_small_icon_size_as_large = 2131166019;
    public static int notification_subtext_size = 2131166020;
    public static int notification_top_pad = 2131166021;
    public static int notification_top_pad_large_text = 2131166022;

    private dimen() {}
  }

  public static final class drawable {
    public static int bg_notification = 2131230845;
    public static int ic_refresh = 2131231000;
    public static int notification_action_background = 2131231062;
    public static int notification_bg = 2131231063;
    public static int notification_bg_low = 2131231064;
    public static int notification_bg_low_normal = 2131231065;
    public static int notification_bg_low_pressed = 2131231066;
    public static int notification_bg_normal = 2131231067;
    public static int notification_bg_normal_pressed = 2131231068;
    public static int notification_icon_background = 2131231069;
    public static int notification_template_icon_bg = 2131231071;
    public static int notification_template_icon_low_bg = 2131231072;
    public static int notification_tile_bg = 2131231073;
    public static int notify_panel_notification_icon_bg = 2131231074;
    public static int shadow = 2131231076;

    private drawable() {}
  }

  public static final class id {
    public static int accessibility_action_clickable_span = 2131361807;
    public static int accessibility_custom_action_0 = 2131361808;
    public static int accessibility_custom_action_1 = 2131361809;
    public static int accessibility_custom_action_10 = 2131361810;
    public static int accessibility_custom_action_11 = 2131361811;
    public static int accessibility_custom_action_12 = 2131361812;
    public static int accessibility_custom_action_13 = 2131361813;
    public static int accessibility_custom_action_14 = 2131361814;
    public static int accessibility_custom_action_15 = 2131361815;
    public static int accessibility_custom_action_16 = 2131361816;
    public static int accessibility_custom_action_17 = 2131361817;
    public static int accessibility_custom_action_18 = 2131361818;
    public static int accessibility_custom_action_19 = 2131361819;
    public static int accessibility_custom_action_2 = 2131361820;
    public static int accessibility_custom_action_20 = 2131361821;
    public static int accessibility_custom_action_21 = 2131361822;
    public static int accessibility_custom_action_22 = 2131361823;
    public static int accessibility_custom_action_23 = 2131361824;
    public static int accessibility_custom_action_24 = 2131361825;
    public static int accessibility_custom_action_25 = 2131361826;
    public static int accessibility_custom_action_26 = 2131361827;
    public static int accessibility_custom_action_27 = 2131361828;
    public static int accessibility_custom_action_28 = 2131361829;
    public static int accessibility_custom_action_29 = 2131361830;
    public static int accessibility_custom_action_3 = 2131361831;
    public static int accessibility_custom_action_30 = 2131361832;
    public static int accessibility_custom_action_31 = 2131361833;
    public static int accessibility_custom_action_4 = 2131361834;
    public static int accessibility_custom_action_5 = 2131361835;
    public static int accessibility_custom_action_6 = 2131361836;
    public static int accessibility_custom_action_7 = 2131361837;
    public static int accessibility_custom_action_8 = 2131361838;
    public static int accessibility_custom_action_9 = 2131361839;
    public static int action_container = 2131361852;
    public static int action_divider = 2131361854;
    public static int action_image = 2131361857;
    public static int action_text = 2131361865;
    public static int actions = 2131361866;
    public static int async = 2131361887;
    public static int blocking = 2131361897;
    public static int bodyTextView = 2131361898;
    public static int bottom = 2131361899;
    public static int chronometer = 2131361928;
    public static int dialog_button = 2131362050;
    public static int end = 2131362076;
    public static int errorLayout = 2131362081;
    public static int forever = 2131362152;
    public static int icon = 2131362173;
    public static int icon_group = 2131362175;
    public static int info = 2131362185;
    public static int interactionButton = 2131362186;
    public static int italic = 2131362189;
    public static int left = 2131362196;
    public static int line1 = 2131362200;
    public static int line3 = 2131362201;
    public static int menu_item_share = 2131362253;
    public static int message_activity = 2131362256;
    public static int none = 2131362302;
    public static int normal = 2131362303;
    public static int notification_background = 2131362305;
    public static int notification_main_column = 2131362306;
    public static int notification_main_column_container = 2131362307;
    public static int right = 2131362344;
    public static int right_icon = 2131362346;
    public static int right_side = 2131362347;
    public static int start = 2131362421;
    public static int tag_accessibility_actions = 2131362436;
    public static int tag_accessibility_clickable_spans = 2131362437;
    public static int tag_accessibility_heading = 2131362438;
    public static int tag_accessibility_pane_title = 2131362439;
    public static int tag_screen_reader_focusable = 2131362443;
    public static int tag_transition_group = 2131362445;
    public static int tag_unhandled_key_event_manager = 2131362446;
    public static int tag_unhandled_key_listeners = 2131362447;
    public static int text = 2131362459;
    public static int text2 = 2131362460;
    public static int thumbnailImageView = 2131362479;
    public static int time = 2131362480;
    public static int title = 2131362481;
    public static int titleTextView = 2131362483;
    public static int top = 2131362487;
    public static int view_tree_lifecycle_owner = 2131362510;
    public static int view_tree_view_model_store_owner = 2131362513;
    public static int webView = 2131362516;

    private id() {}
  }

  public static final class integer {
    public static int google_play_services_version = 2131427338;
    public static int status_bar_notification_info_maxnum = 2131427399;

    private integer() {}
  }

  public static final class layout {
    public static int activity_stream = 2131558428;
    public static int custom_dialog = 2131558455;
    public static int notification_action = 2131558543;
    public static int notification_action_tombstone = 2131558544;
    public static int notification_template_custom_big = 2131558551;
    public static int notification_template_icon_group = 2131558552;
    public static int notification_template_part_chronometer = 2131558556;
    public static int notification_template_part_time = 2131558557;
    public static int view_message = 2131558578;

    private layout() {}
  }

  public static final class menu {
    public static int message = 2131689473;

    private menu() {}
  }

  public static final class raw {
    public static int firebase_common_keep = 2131886080;

    private raw() {}
  }

  public static final class string {
    public static int androidx_startup = 2131951648;
    public static int cancel = 2131951664;
    public static int common_google_play_services_unknown_issue = 2131951693;
    public static int delete_message = 2131951708;
    public static int delete_message_failed = 2131951709;
    public static int delete_message_question = 2131951710;
    public static int deleting_message = 2131951711;
    public static int error_not_started = 2131951714;
    public static int fcm_fallback_notification_channel_label = 2131951775;
    public static int message = 2131951822;
    public static int message_image = 2131951823;
    public static int messages = 2131951824;
    public static int new_messages_from_marigold_will_appear_up_here_tap_a_message_to_read_more_or_view_it_later_in_the_stream = 2131951887;
    public static int ok = 2131951889;
    public static int refresh_button = 2131951897;
    public static int share = 2131951902;
    public static int something_went_wrong = 2131951905;
    public static int status_bar_notification_info_overflow = 2131951906;
    public static int try_again = 2131951908;
    public static int your_first_engaging_message = 2131951911;

    private string() {}
  }

  public static final class style {
    public static int Marigold = 2132017631;
    public static int TextAppearance_Compat_Notification = 2132017822;
    public static int TextAppearance_Compat_Notification_Info = 2132017823;
    public static int TextAppearance_Compat_Notification_Line2 = 2132017825;
    public static int TextAppearance_Compat_Notification_Time = 2132017828;
    public static int TextAppearance_Compat_Notification_Title = 2132017830;
    public static int Theme_Transparent = 2132018002;
    public static int Widget_Compat_NotificationActionContainer = 2132018188;
    public static int Widget_Compat_NotificationActionText = 2132018189;
    public static int Widget_Support_CoordinatorLayout = 2132018488;

    private style() {}
  }

  public static final class styleable {
    public static int ColorStateListItem_alpha = 3;
    public static int ColorStateListItem_android_alpha = 1;
    public static int ColorStateListItem_android_color = 0;
    public static int ColorStateListItem_android_lStar = 2;
    public static int ColorStateListItem_lStar = 4;
    public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
    public static int CoordinatorLayout_Layout_layout_anchor = 1;
    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
    public static int CoordinatorLayout_Layout_layout_behavior = 3;
    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
    public static int CoordinatorLayout_Layout_layout_keyline = 6;
    public static int CoordinatorLayout_keylines = 0;
    public static int CoordinatorLayout_statusBarBackground = 1;
    public static int FontFamilyFont_android_font = 0;
    public static int FontFamilyFont_android_fontStyle = 2;
    public static int FontFamilyFont_android_fontVariationSettings = 4;
    public static int FontFamilyFont_android_fontWeight = 1;
    public static int FontFamilyFont_android_ttcIndex = 3;
    public static int FontFamilyFont_font = 5;
    public static int FontFamilyFont_fontStyle = 6;
    public static int FontFamilyFont_fontVariationSettings = 7;
    public static int FontFamilyFont_fontWeight = 8;
    public static int FontFamilyFont_ttcIndex = 9;
    public static int FontFamily_fontProviderAuthority = 0;
    public static int FontFamily_fontProviderCerts = 1;
    public static int FontFamily_fontProviderFallbackQuery = 2;
    public static int FontFamily_fontProviderFetchStrategy = 3;
    public static int FontFamily_fontProviderFetchTimeout = 4;
    public static int FontFamily_fontProviderPackage = 5;
    public static int FontFamily_fontProviderQuery = 6;
    public static int FontFamily_fontProviderSystemFontFamily = 7;
    public static int GradientColorItem_android_color = 0;
    public static int GradientColorItem_android_offset = 1;
    public static int GradientColor_android_centerColor = 7;
    public static int GradientColor_android_centerX = 3;
    public static int GradientColor_android_centerY = 4;
    public static int GradientColor_android_endColor = 1;
    public static int GradientColor_android_endX = 10;
    public static int GradientColor_android_endY = 11;
    public static int GradientColor_android_gradientRadius = 5;
    public static int GradientColor_android_startColor = 0;
    public static int GradientColor_android_startX = 8;
    public static int GradientColor_android_startY = 9;
    public static int GradientColor_android_tileMode = 6;
    public static int GradientColor_android_type = 2;
    public static int[] ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968629, 2130969239 };
    public static int[] CoordinatorLayout = new int[] { 2130969238, 2130969695 };
    public static int[] CoordinatorLayout_Layout = new int[] { 16842931, 2130969253, 2130969254, 2130969255, 2130969304, 2130969314, 2130969315 };
    public static int[] FontFamily = new int[] { 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130 };
    public static int[] FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969121, 2130969131, 2130969132, 2130969133, 2130969904 };
    public static int[] GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public static int[] GradientColorItem = new int[] { 16843173, 16844052 };

    private styleable() {}
  }
}
