package com.volcengine.vegame;

public final class R {
  private R() {}

  public static final class attr {
    public static int circleColor = 0x7f0300aa;

    public static int circleColorN = 0x7f0300ab;

    public static int circleRadius = 0x7f0300ad;

    public static int circleShadowColor = 0x7f0300ae;

    public static int circleShadowColorN = 0x7f0300af;

    public static int isDrag = 0x7f0301b6;

    public static int progressBackgroundColor = 0x7f0302a9;

    public static int progressColor = 0x7f0302ac;

    public static int progressColorN = 0x7f0302ad;

    public static int progressHeight = 0x7f0302ae;

    public static int segmentation = 0x7f0302cd;

    private attr() {}
  }

  public static final class color {
    public static int blue = 0x7f050021;

    public static int btn_default_color = 0x7f05002c;

    public static int btn_delete_color = 0x7f05002d;

    public static int btn_select_color = 0x7f05002e;

    public static int btn_sure_border_color = 0x7f05002f;

    public static int btn_sure_color = 0x7f050030;

    public static int press_color = 0x7f0500c7;

    public static int progress_bg_color = 0x7f0500d0;

    public static int progress_color = 0x7f0500d1;

    public static int progress_segment_default_color = 0x7f0500d2;

    public static int text_color_light_select = 0x7f0500e2;

    public static int text_color_no_select = 0x7f0500e3;

    public static int text_colorc = 0x7f0500e4;

    public static int text_default_color = 0x7f0500e5;

    public static int text_press_color = 0x7f0500e6;

    public static int text_select_color = 0x7f0500e7;

    public static int toolbar_background = 0x7f0500e9;

    public static int transparent_color = 0x7f0500ec;

    public static int white = 0x7f0500ed;

    public static int yellow = 0x7f0500ee;

    private color() {}
  }

  public static final class drawable {
    public static int bar_icon = 0x7f0700c0;

    public static int bg_bar_4_radio = 0x7f0700c1;

    public static int bg_bar_down = 0x7f0700c2;

    public static int bg_bar_drag = 0x7f0700c3;

    public static int bg_bar_up = 0x7f0700c4;

    public static int bg_button = 0x7f0700c5;

    public static int bg_button_blue = 0x7f0700c6;

    public static int bg_button_left = 0x7f0700c7;

    public static int bg_button_left_select = 0x7f0700c8;

    public static int bg_button_right = 0x7f0700c9;

    public static int bg_button_right_select = 0x7f0700ca;

    public static int bg_ed_key_name = 0x7f0700cb;

    public static int bg_red = 0x7f0700cc;

    public static int bg_select_index = 0x7f0700cd;

    public static int bg_sure = 0x7f0700ce;

    public static int combine_shape = 0x7f0700d7;

    public static int combine_shape_select = 0x7f0700d8;

    public static int contrast = 0x7f0700ec;

    public static int cross_a = 0x7f0700ed;

    public static int cross_d = 0x7f0700ee;

    public static int cross_down = 0x7f0700ef;

    public static int cross_key_normal = 0x7f0700f0;

    public static int cross_left = 0x7f0700f1;

    public static int cross_normal_direction = 0x7f0700f2;

    public static int cross_right = 0x7f0700f3;

    public static int cross_s = 0x7f0700f4;

    public static int cross_up = 0x7f0700f5;

    public static int cross_w = 0x7f0700f6;

    public static int delete_default = 0x7f0700f7;

    public static int delete_press = 0x7f0700f8;

    public static int direction_normal = 0x7f070100;

    public static int forground_color_shape = 0x7f070102;

    public static int forground_combination_shape = 0x7f070103;

    public static int game_pad_rocker_l = 0x7f070104;

    public static int game_pad_rocker_normal = 0x7f070105;

    public static int game_pad_rocker_r = 0x7f070106;

    public static int gamepad_d_down = 0x7f070107;

    public static int gamepad_d_left = 0x7f070108;

    public static int gamepad_d_right = 0x7f070109;

    public static int gamepad_d_up = 0x7f07010a;

    public static int gamepad_setting_shape_ = 0x7f07010b;

    public static int gray_overlay = 0x7f07010e;

    public static int ic_delete = 0x7f070116;

    public static int ic_left = 0x7f070117;

    public static int ic_pluss = 0x7f07011c;

    public static int key_down = 0x7f07011e;

    public static int key_down_press = 0x7f07011f;

    public static int key_left = 0x7f070120;

    public static int key_left_press = 0x7f070121;

    public static int key_right = 0x7f070122;

    public static int key_right_press = 0x7f070123;

    public static int key_up = 0x7f070124;

    public static int key_up_press = 0x7f070125;

    public static int keyboard_bg_default = 0x7f070126;

    public static int keyboard_bg_presss = 0x7f070127;

    public static int keycode_bg = 0x7f070128;

    public static int keycode_bottom_bg = 0x7f070129;

    public static int mouse_down = 0x7f070135;

    public static int mouse_left = 0x7f070136;

    public static int mouse_medium = 0x7f070137;

    public static int mouse_right = 0x7f070138;

    public static int mouse_up = 0x7f070139;

    public static int plus = 0x7f070151;

    public static int rocker_center = 0x7f070153;

    public static int rocker_direction = 0x7f070154;

    public static int rocker_left_complete = 0x7f070155;

    public static int rocker_mouse = 0x7f070156;

    public static int rocker_mouse_center = 0x7f070157;

    public static int rocker_mouse_complete = 0x7f070158;

    public static int rocker_right_complete = 0x7f070159;

    public static int rocker_wasd = 0x7f07015a;

    public static int save_file = 0x7f07015b;

    public static int single_shape = 0x7f07015c;

    public static int single_shape_select = 0x7f07015d;

    public static int wasd_normal = 0x7f070176;

    private drawable() {}
  }

  public static final class id {
    public static int bg_delete = 0x7f08005f;

    public static int bg_select_sure = 0x7f080060;

    public static int btn_LB = 0x7f08006a;

    public static int btn_LT = 0x7f08006b;

    public static int btn_RB = 0x7f08006c;

    public static int btn_RT = 0x7f08006d;

    public static int btn_X = 0x7f08006e;

    public static int btn_a = 0x7f08006f;

    public static int btn_add_back = 0x7f080070;

    public static int btn_b = 0x7f080071;

    public static int btn_ls = 0x7f080072;

    public static int btn_rs = 0x7f080073;

    public static int btn_select = 0x7f080074;

    public static int btn_select_delete = 0x7f080075;

    public static int btn_select_sure = 0x7f080076;

    public static int btn_start = 0x7f080077;

    public static int btn_y = 0x7f080078;

    public static int cl_add_cache = 0x7f080088;

    public static int cl_edit_view = 0x7f080089;

    public static int cl_extra_widget = 0x7f08008a;

    public static int cl_gamepad_select = 0x7f08008b;

    public static int cl_keyboard = 0x7f08008c;

    public static int cl_mouse_rocker_select = 0x7f08008d;

    public static int cl_small_keyboard = 0x7f08008e;

    public static int dragBar_trainsParent = 0x7f0800ae;

    public static int edit_menu = 0x7f0800b9;

    public static int et_key_name = 0x7f0800bf;

    public static int fl_bg = 0x7f0800ca;

    public static int image_mouse_down = 0x7f0800e7;

    public static int image_mouse_left = 0x7f0800e8;

    public static int image_mouse_medium = 0x7f0800e9;

    public static int image_mouse_right = 0x7f0800ea;

    public static int image_mouse_up = 0x7f0800eb;

    public static int img_code = 0x7f0800ec;

    public static int img_content = 0x7f0800ed;

    public static int img_delete = 0x7f0800ee;

    public static int img_direction_cross = 0x7f0800ef;

    public static int img_direction_rocker = 0x7f0800f0;

    public static int img_gamepad_d_down = 0x7f0800f1;

    public static int img_gamepad_d_left = 0x7f0800f2;

    public static int img_gamepad_d_right = 0x7f0800f3;

    public static int img_gamepad_d_up = 0x7f0800f4;

    public static int img_gamepad_direction = 0x7f0800f5;

    public static int img_gamepad_left_rocker = 0x7f0800f6;

    public static int img_gamepad_right_rocker = 0x7f0800f7;

    public static int img_rocker_mouse = 0x7f0800f8;

    public static int img_wasd_cross = 0x7f0800f9;

    public static int img_wasd_rocker = 0x7f0800fa;

    public static int kb_line0 = 0x7f080101;

    public static int kb_line1 = 0x7f080102;

    public static int kb_line2 = 0x7f080103;

    public static int kb_line3 = 0x7f080104;

    public static int kb_line4 = 0x7f080105;

    public static int kb_line5 = 0x7f080106;

    public static int kb_select = 0x7f080107;

    public static int kb_v_line_left = 0x7f080108;

    public static int kb_v_line_right = 0x7f080109;

    public static int ll_addCombBtn = 0x7f080114;

    public static int ll_addSingleBtn = 0x7f080115;

    public static int ll_container_add_btn = 0x7f080116;

    public static int ll_edit_menu_normal = 0x7f080117;

    public static int ll_menu = 0x7f080118;

    public static int ll_menu_chose = 0x7f080119;

    public static int ll_rest_config = 0x7f08011a;

    public static int ll_save = 0x7f08011b;

    public static int ll_seleact_add = 0x7f08011c;

    public static int ll_setAlpha = 0x7f08011d;

    public static int progress_size = 0x7f080161;

    public static int show_raw_name = 0x7f08018b;

    public static int show_raw_name_text = 0x7f08018c;

    public static int small_keyboard = 0x7f080191;

    public static int transparent_bar = 0x7f0801e2;

    public static int tv_add_hint = 0x7f0801e4;

    public static int tv_cancel = 0x7f0801e5;

    public static int tv_code = 0x7f0801e6;

    public static int tv_content = 0x7f0801e7;

    public static int tv_key_code = 0x7f0801e8;

    public static int tv_key_name = 0x7f0801e9;

    public static int tv_key_size = 0x7f0801ea;

    public static int tv_menu_extra_widget = 0x7f0801eb;

    public static int tv_menu_gamepad_choose = 0x7f0801ec;

    public static int tv_menu_keyboard = 0x7f0801ed;

    public static int tv_menu_mouse = 0x7f0801ee;

    public static int tv_menu_small_keyboard = 0x7f0801ef;

    public static int tv_select_clear = 0x7f0801f0;

    public static int tv_transparent_100 = 0x7f0801f1;

    public static int tv_transparent_20 = 0x7f0801f2;

    public static int tv_transparent_40 = 0x7f0801f3;

    public static int tv_transparent_60 = 0x7f0801f4;

    public static int tv_transparent_80 = 0x7f0801f5;

    private id() {}
  }

  public static final class layout {
    public static int layout_edit = 0x7f0b0037;

    public static int layout_keyboard = 0x7f0b0038;

    public static int layout_keycode_image = 0x7f0b0039;

    public static int layout_keycode_text = 0x7f0b003a;

    public static int layout_normal_view = 0x7f0b003b;

    public static int layout_select_item = 0x7f0b003c;

    public static int layout_small_keyboard = 0x7f0b003d;

    private layout() {}
  }

  public static final class styleable {
    public static int[] dragProgressView = {
      0x7f0300aa, 0x7f0300ab, 0x7f0300ad, 0x7f0300ae, 0x7f0300af, 0x7f0301b6, 0x7f0302a9,
      0x7f0302ac, 0x7f0302ad, 0x7f0302ae, 0x7f0302cd
    };

    public static int dragProgressView_circleColor = 0;

    public static int dragProgressView_circleColorN = 1;

    public static int dragProgressView_circleRadius = 2;

    public static int dragProgressView_circleShadowColor = 3;

    public static int dragProgressView_circleShadowColorN = 4;

    public static int dragProgressView_isDrag = 5;

    public static int dragProgressView_progressBackgroundColor = 6;

    public static int dragProgressView_progressColor = 7;

    public static int dragProgressView_progressColorN = 8;

    public static int dragProgressView_progressHeight = 9;

    public static int dragProgressView_segmentation = 10;

    private styleable() {}
  }
}
