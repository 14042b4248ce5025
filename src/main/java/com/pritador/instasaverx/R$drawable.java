package com.pritador.instasaverx;

/**
 * Each constant holds a packed resource ID for one drawable, laid out as 0xPPTTEEEE: a package
 * byte, a type byte, then a 16-bit entry index. Every value in this class starts with 0x7f07, so
 * the package is 0x7f and the type is 0x07, and only the low 16 bits differ between fields. These
 * are static final ints with constant initialisers, so Java inlines them into every class that
 * reads them at compile time. A value changed here reaches those callers only after they are
 * recompiled too.
 */
public final class R$drawable {
  /**
   * Each ID must match the entry the packaged resource table holds under this name. Otherwise a
   * lookup loads a different drawable or throws Resources.NotFoundException. For example,
   * 0x7f070012 splits into package 0x7f, type 0x07 and entry 0x0012, which is index 18.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070012;

  public static final int abc_action_bar_item_background_material = 0x7f070013;

  public static final int abc_btn_borderless_material = 0x7f070014;

  public static final int abc_btn_check_material = 0x7f070015;

  public static final int abc_btn_check_material_anim = 0x7f070016;

  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070017;

  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070018;

  public static final int abc_btn_colored_material = 0x7f070019;

  public static final int abc_btn_default_mtrl_shape = 0x7f07001a;

  public static final int abc_btn_radio_material = 0x7f07001b;

  public static final int abc_btn_radio_material_anim = 0x7f07001c;

  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07001d;

  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07001e;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07001f;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070020;

  public static final int abc_cab_background_internal_bg = 0x7f070021;

  public static final int abc_cab_background_top_material = 0x7f070022;

  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070023;

  public static final int abc_control_background_material = 0x7f070024;

  public static final int abc_dialog_material_background = 0x7f070025;

  public static final int abc_edit_text_material = 0x7f070026;

  public static final int abc_ic_ab_back_material = 0x7f070027;

  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f070028;

  public static final int abc_ic_clear_material = 0x7f070029;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07002a;

  public static final int abc_ic_go_search_api_material = 0x7f07002b;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07002c;

  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07002d;

  public static final int abc_ic_menu_overflow_material = 0x7f07002e;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07002f;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070030;

  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070031;

  public static final int abc_ic_search_api_material = 0x7f070032;

  public static final int abc_ic_star_black_16dp = 0x7f070033;

  public static final int abc_ic_star_black_36dp = 0x7f070034;

  public static final int abc_ic_star_black_48dp = 0x7f070035;

  public static final int abc_ic_star_half_black_16dp = 0x7f070036;

  public static final int abc_ic_star_half_black_36dp = 0x7f070037;

  public static final int abc_ic_star_half_black_48dp = 0x7f070038;

  public static final int abc_ic_voice_search_api_material = 0x7f070039;

  public static final int abc_item_background_holo_dark = 0x7f07003a;

  public static final int abc_item_background_holo_light = 0x7f07003b;

  public static final int abc_list_divider_material = 0x7f07003c;

  public static final int abc_list_divider_mtrl_alpha = 0x7f07003d;

  public static final int abc_list_focused_holo = 0x7f07003e;

  public static final int abc_list_longpressed_holo = 0x7f07003f;

  public static final int abc_list_pressed_holo_dark = 0x7f070040;

  public static final int abc_list_pressed_holo_light = 0x7f070041;

  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070042;

  public static final int abc_list_selector_background_transition_holo_light = 0x7f070043;

  public static final int abc_list_selector_disabled_holo_dark = 0x7f070044;

  public static final int abc_list_selector_disabled_holo_light = 0x7f070045;

  public static final int abc_list_selector_holo_dark = 0x7f070046;

  public static final int abc_list_selector_holo_light = 0x7f070047;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070048;

  public static final int abc_popup_background_mtrl_mult = 0x7f070049;

  public static final int abc_ratingbar_indicator_material = 0x7f07004a;

  public static final int abc_ratingbar_material = 0x7f07004b;

  public static final int abc_ratingbar_small_material = 0x7f07004c;

  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07004d;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07004e;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07004f;

  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070050;

  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070051;

  public static final int abc_seekbar_thumb_material = 0x7f070052;

  public static final int abc_seekbar_tick_mark_material = 0x7f070053;

  public static final int abc_seekbar_track_material = 0x7f070054;

  public static final int abc_spinner_mtrl_am_alpha = 0x7f070055;

  public static final int abc_spinner_textfield_background_material = 0x7f070056;

  public static final int abc_switch_thumb_material = 0x7f070057;

  public static final int abc_switch_track_mtrl_alpha = 0x7f070058;

  public static final int abc_tab_indicator_material = 0x7f070059;

  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07005a;

  public static final int abc_text_cursor_material = 0x7f07005b;

  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f07005c;

  public static final int abc_text_select_handle_left_mtrl_light = 0x7f07005d;

  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f07005e;

  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f07005f;

  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070060;

  public static final int abc_text_select_handle_right_mtrl_light = 0x7f070061;

  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070062;

  public static final int abc_textfield_default_mtrl_alpha = 0x7f070063;

  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070064;

  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070065;

  public static final int abc_textfield_search_material = 0x7f070066;

  public static final int abc_vector_test = 0x7f070067;

  /**
   * Entry indices are not contiguous. Here they jump from 0x0067 to 0x006a, index 103 to 106, so
   * an ID cannot be worked out by adding one to its neighbour or by counting fields.
   */
  public static final int ads_bg = 0x7f07006a;

  public static final int avd_hide_password = 0x7f07008b;

  public static final int avd_show_password = 0x7f07008c;

  public static final int back = 0x7f07008d;

  public static final int background_btn = 0x7f07008e;

  public static final int background_continue = 0x7f07008f;

  public static final int background_login_button = 0x7f070090;

  public static final int background_navigation_drawer = 0x7f070091;

  public static final int background_sub_controls = 0x7f070092;

  public static final int background_sugg_request_inner = 0x7f070093;

  /**
   * Another jump happens here, from 0x0093 to 0x00a1, index 147 to 161. Throughout this class the
   * IDs rise in the same order as the alphabetical order of the field names, so a field added or
   * renamed out of that order breaks the pattern readers may rely on when scanning for an ID.
   */
  public static final int btn_checkbox_checked_mtrl = 0x7f0700a1;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0700a2;

  public static final int btn_checkbox_unchecked_mtrl = 0x7f0700a3;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0700a4;

  public static final int btn_radio_off_mtrl = 0x7f0700a5;

  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0700a6;

  public static final int btn_radio_on_mtrl = 0x7f0700a7;

  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0700a8;

  public static final int close_btn = 0x7f0700af;

  public static final int contact = 0x7f0700c3;

  public static final int crown = 0x7f0700c5;

  public static final int default_img = 0x7f0700c8;

  public static final int design_bottom_navigation_item_background = 0x7f0700ca;

  public static final int design_fab_background = 0x7f0700cb;

  public static final int design_ic_visibility = 0x7f0700cc;

  public static final int design_ic_visibility_off = 0x7f0700cd;

  public static final int design_password_eye = 0x7f0700ce;

  public static final int design_snackbar_background = 0x7f0700cf;

  public static final int divider_menu_list = 0x7f0700d1;

  public static final int download_highlight = 0x7f0700d2;

  public static final int download_normal = 0x7f0700d3;

  /**
   * The exo_controls_, exo_edit_mode_, exo_icon_ and exo_notification_ fields run without gaps
   * from 0x00d4 to 0x00fa, index 212 to 250. Even so, each ID should be read from its own field
   * rather than computed as an offset from the first one, because a single added or removed entry
   * shifts everything after it.
   */
  public static final int exo_controls_fastforward = 0x7f0700d4;

  public static final int exo_controls_fullscreen_enter = 0x7f0700d5;

  public static final int exo_controls_fullscreen_exit = 0x7f0700d6;

  public static final int exo_controls_next = 0x7f0700d7;

  public static final int exo_controls_pause = 0x7f0700d8;

  public static final int exo_controls_play = 0x7f0700d9;

  public static final int exo_controls_previous = 0x7f0700da;

  public static final int exo_controls_repeat_all = 0x7f0700db;

  public static final int exo_controls_repeat_off = 0x7f0700dc;

  public static final int exo_controls_repeat_one = 0x7f0700dd;

  public static final int exo_controls_rewind = 0x7f0700de;

  public static final int exo_controls_shuffle_off = 0x7f0700df;

  public static final int exo_controls_shuffle_on = 0x7f0700e0;

  public static final int exo_controls_vr = 0x7f0700e1;

  public static final int exo_edit_mode_logo = 0x7f0700e2;

  public static final int exo_icon_circular_play = 0x7f0700e3;

  public static final int exo_icon_fastforward = 0x7f0700e4;

  public static final int exo_icon_fullscreen_enter = 0x7f0700e5;

  public static final int exo_icon_fullscreen_exit = 0x7f0700e6;

  public static final int exo_icon_next = 0x7f0700e7;

  public static final int exo_icon_pause = 0x7f0700e8;

  public static final int exo_icon_play = 0x7f0700e9;

  public static final int exo_icon_previous = 0x7f0700ea;

  public static final int exo_icon_repeat_all = 0x7f0700eb;

  public static final int exo_icon_repeat_off = 0x7f0700ec;

  public static final int exo_icon_repeat_one = 0x7f0700ed;

  public static final int exo_icon_rewind = 0x7f0700ee;

  public static final int exo_icon_shuffle_off = 0x7f0700ef;

  public static final int exo_icon_shuffle_on = 0x7f0700f0;

  public static final int exo_icon_stop = 0x7f0700f1;

  public static final int exo_icon_vr = 0x7f0700f2;

  public static final int exo_notification_fastforward = 0x7f0700f3;

  public static final int exo_notification_next = 0x7f0700f4;

  public static final int exo_notification_pause = 0x7f0700f5;

  public static final int exo_notification_play = 0x7f0700f6;

  public static final int exo_notification_previous = 0x7f0700f7;

  public static final int exo_notification_rewind = 0x7f0700f8;

  public static final int exo_notification_small_icon = 0x7f0700f9;

  public static final int exo_notification_stop = 0x7f0700fa;

  public static final int ez = 0x7f0700fb;

  public static final int f0 = 0x7f0700fc;

  public static final int f1 = 0x7f0700fd;

  public static final int feed_index_bg = 0x7f0700fe;

  public static final int fetch_notification_cancel = 0x7f0700ff;

  public static final int fetch_notification_pause = 0x7f070100;

  public static final int fetch_notification_resume = 0x7f070101;

  public static final int fetch_notification_retry = 0x7f070102;

  public static final int friends_highlight = 0x7f070104;

  /**
   * Field names are kept exactly as spelled, because a resource reference resolves by the exact
   * name string. A field here can only be renamed together with the resource it is generated from,
   * and every reference to it must change in the same step.
   */
  public static final int friends_nomral = 0x7f070105;

  public static final int gnt_outline_shape = 0x7f070107;

  public static final int gnt_rounded_corners_shape = 0x7f070108;

  public static final int go_btn = 0x7f070109;

  public static final int home_bg = 0x7f07010f;

  public static final int home_img = 0x7f070110;

  public static final int ic_arrow_back_black_24dp = 0x7f070111;

  public static final int ic_back_24 = 0x7f070112;

  public static final int ic_bin = 0x7f070113;

  public static final int ic_check = 0x7f070114;

  public static final int ic_close_black_24dp = 0x7f070116;

  public static final int ic_connector = 0x7f070117;

  public static final int ic_dialog_close = 0x7f070118;

  public static final int ic_expand_less_white_24dp = 0x7f070119;

  public static final int ic_expand_more_white_24dp = 0x7f07011a;

  public static final int ic_favorite_border_black_18dp = 0x7f07011b;

  public static final int ic_file_download_black_24dp = 0x7f07011c;

  public static final int ic_file_download_red_24dp = 0x7f07011d;

  public static final int ic_film = 0x7f07011e;

  public static final int ic_icon_download = 0x7f07011f;

  public static final int ic_icon_profile_placeholder = 0x7f070120;

  public static final int ic_instagram_sketched = 0x7f070121;

  public static final int ic_launcher = 0x7f070122;

  public static final int ic_launcher_background = 0x7f070123;

  public static final int ic_launcher_foreground = 0x7f070124;

  public static final int ic_more = 0x7f070125;

  public static final int ic_mtrl_checked_circle = 0x7f070126;

  public static final int ic_mtrl_chip_checked_black = 0x7f070127;

  public static final int ic_mtrl_chip_checked_circle = 0x7f070128;

  public static final int ic_mtrl_chip_close_circle = 0x7f070129;

  public static final int ic_post_list_white_24dp = 0x7f07012a;

  public static final int ic_refresh_black_24dp = 0x7f07012b;

  public static final int ic_repeat_black_24dp = 0x7f07012c;

  public static final int ic_repeat_white_24dp = 0x7f07012d;

  public static final int ic_repost = 0x7f07012e;

  public static final int ic_search_black_24dp = 0x7f070130;

  public static final int ic_share_white_24dp = 0x7f070131;

  public static final int ic_undraw_empty_xc = 0x7f070132;

  public static final int ic_videocam_black_24dp = 0x7f070133;

  public static final int ic_voice_search_black_24dp = 0x7f070134;

  public static final int insta_illustration = 0x7f070135;

  public static final int instagram_icon = 0x7f070136;

  public static final int instagram_other_illus = 0x7f070137;

  public static final int login_bg_img = 0x7f07013c;

  public static final int login_btn_bg = 0x7f07013d;

  public static final int login_img = 0x7f07013e;

  public static final int login_know_more = 0x7f07013f;

  public static final int login_title = 0x7f070140;

  public static final int logout = 0x7f070141;

  public static final int logout_icon = 0x7f070142;

  public static final int material_ic_calendar_black_24dp = 0x7f070146;

  public static final int material_ic_clear_black_24dp = 0x7f070147;

  public static final int material_ic_edit_black_24dp = 0x7f070148;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f070149;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f07014a;

  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f07014b;

  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f07014c;

  public static final int mtrl_dialog_background = 0x7f07014d;

  public static final int mtrl_dropdown_arrow = 0x7f07014e;

  public static final int mtrl_ic_arrow_drop_down = 0x7f07014f;

  public static final int mtrl_ic_arrow_drop_up = 0x7f070150;

  public static final int mtrl_ic_cancel = 0x7f070151;

  public static final int mtrl_ic_error = 0x7f070152;

  public static final int mtrl_popupmenu_background = 0x7f070153;

  public static final int mtrl_popupmenu_background_dark = 0x7f070154;

  public static final int mtrl_tabs_default_indicator = 0x7f070155;

  public static final int navigation_empty_icon = 0x7f070157;

  public static final int not_exist = 0x7f07015a;

  public static final int notification_action_background = 0x7f07015b;

  public static final int notification_bg = 0x7f07015c;

  public static final int notification_bg_low = 0x7f07015d;

  public static final int notification_bg_low_normal = 0x7f07015e;

  public static final int notification_bg_low_pressed = 0x7f07015f;

  public static final int notification_bg_normal = 0x7f070160;

  public static final int notification_bg_normal_pressed = 0x7f070161;

  public static final int notification_icon_background = 0x7f070162;

  public static final int notification_template_icon_bg = 0x7f070163;

  public static final int notification_template_icon_low_bg = 0x7f070164;

  public static final int notification_tile_bg = 0x7f070165;

  public static final int notify_panel_notification_icon_bg = 0x7f070166;

  public static final int private_lock = 0x7f070171;

  public static final int purchase_bg = 0x7f070173;

  public static final int rate_icon = 0x7f070175;

  public static final int rate_us = 0x7f070176;

  public static final int removead_icon = 0x7f07017a;

  /**
   * Like the field above, this name stays exactly as spelled. It is a separate entry from the two
   * shape_retry_round fields that follow, each with its own index.
   */
  public static final int rety_selector = 0x7f07017d;

  public static final int shape_retry_round = 0x7f070187;

  public static final int shape_retry_round_selected = 0x7f070188;

  public static final int tab_bg = 0x7f070193;

  public static final int tab_down_selector = 0x7f070194;

  public static final int tab_friends_selector = 0x7f070195;

  public static final int tab_timeline_selector = 0x7f070197;

  public static final int test_custom_background = 0x7f07019b;

  public static final int text_bg = 0x7f07019c;

  public static final int text_bg_selector = 0x7f07019d;

  public static final int timeline_hightlight = 0x7f07019e;

  public static final int timeline_normal = 0x7f07019f;

  public static final int tooltip_frame_dark = 0x7f0701a0;

  public static final int tooltip_frame_light = 0x7f0701a1;

  /**
   * This is the last field and the highest drawable index in this class: 0x7f0701a3 has entry
   * 0x01a3, which is index 419. With the top 16 bits fixed at 0x7f07, entry indices for this type
   * can go up to 0xffff.
   */
  public static final int white_corner_bg = 0x7f0701a3;
}
