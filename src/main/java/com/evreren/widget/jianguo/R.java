package com.evreren.widget.jianguo;

public final class R {
  private R() {}

  public static final class anim {
    public static final int anim_background_in=0x7f01000c;
    public static final int anim_scale_in=0x7f01000d;
    public static final int anim_toolbar_in=0x7f01000e;

    private anim() {}
  }
  public static final class color {
    public static final int black=0x7f050021;
    public static final int colorAccent=0x7f05002f;
    public static final int colorPrimary=0x7f050030;
    public static final int colorPrimaryDark=0x7f050031;
    public static final int purple_200=0x7f0500c1;
    public static final int purple_500=0x7f0500c2;
    public static final int purple_700=0x7f0500c3;
    public static final int teal_200=0x7f0500d1;
    public static final int teal_700=0x7f0500d2;
    public static final int white=0x7f0500d7;

    private color() {}
  }
  public static final class dimen {
    public static final int color_change_bar_height=0x7f060057;

    private dimen() {}
  }
  public static final class drawable {
    public static final int app_icon=0x7f070056;
    public static final int app_icon_background=0x7f070057;
    public static final int background_1=0x7f07005a;
    public static final int bg_trans_01=0x7f07005b;
    public static final int bg_trans_02=0x7f07005c;
    public static final int circle_corner_background=0x7f070065;
    public static final int eeee=0x7f07006b;
    public static final int ic_app_http=0x7f07006c;
    public static final int ic_info=0x7f07006e;
    public static final int ic_launcher_background=0x7f070070;
    public static final int ic_launcher_foreground=0x7f070071;
    public static final int ic_refresh=0x7f070076;
    public static final int ic_sign_in=0x7f070077;
    public static final int images2_5=0x7f070078;
    public static final int images2_chun=0x7f070079;
    public static final int images2_dong=0x7f07007a;
    public static final int images2_qiu=0x7f07007b;
    public static final int images2_xia=0x7f07007c;
    public static final int images_1=0x7f07007d;
    public static final int images_2=0x7f07007e;
    public static final int images_3=0x7f07007f;
    public static final int images_4=0x7f070080;
    public static final int images_5=0x7f070081;
    public static final int qrcode_1638957785911=0x7f0700a3;
    public static final int shape_black_gradually_trans=0x7f0700a4;
    public static final int shape_blue_red_01=0x7f0700a5;
    public static final int shape_blue_red_02=0x7f0700a6;
    public static final int shape_color_pick_bar=0x7f0700a7;
    public static final int shape_gradually=0x7f0700a8;
    public static final int shape_green_blue_01=0x7f0700a9;
    public static final int shape_green_blue_02=0x7f0700aa;
    public static final int shape_red_green_01=0x7f0700ab;
    public static final int shape_red_green_02=0x7f0700ac;
    public static final int shape_stroke_dot=0x7f0700ad;
    public static final int shape_white_gradually_trans=0x7f0700ae;

    private drawable() {}
  }
  public static final class id {
    public static final int BUJV=0x7f080003;
    public static final int BUJV1=0x7f080004;
    public static final int BUJV2=0x7f080005;
    public static final int EWImageView1=0x7f080007;
    public static final int EWTextView1=0x7f080008;
    public static final int activity_CardView1=0x7f080047;
    public static final int activity_CardView2=0x7f080048;
    public static final int activity_CardView3=0x7f080049;
    public static final int activity_CardView4=0x7f08004a;
    public static final int activity_CardView5=0x7f08004b;
    public static final int activity_main2FrameLayout=0x7f08004d;
    public static final int activitymain2CoordinatorLayout1=0x7f08004e;
    public static final int activitysplashButton1=0x7f08004f;
    public static final int activitysplashButton2=0x7f080050;
    public static final int activitysplashImageView1=0x7f080051;
    public static final int activitysplashTextView1=0x7f080052;
    public static final int activitysplashTextView2=0x7f080053;
    public static final int app_http=0x7f08005b;
    public static final int app_http_info=0x7f08005c;
    public static final int btnMan=0x7f08006b;
    public static final int btnWoman=0x7f08006c;
    public static final int button=0x7f08006d;
    public static final int color_picker=0x7f080084;
    public static final int cpv_color_preview=0x7f08008d;
    public static final int defult_open_app_http=0x7f080096;
    public static final int drawer_layout=0x7f0800ab;
    public static final int e_setting_fab=0x7f0800ad;
    public static final int electricitywidget2LinearLayout1=0x7f0800b3;
    public static final int esettingButton1=0x7f0800b8;
    public static final int esettingButton2=0x7f0800b9;
    public static final int esettingButton3=0x7f0800ba;
    public static final int esettingButton4=0x7f0800bb;
    public static final int esettingButton5=0x7f0800bc;
    public static final int esettingEditText1=0x7f0800bd;
    public static final int esettingEditText2=0x7f0800be;
    public static final int esettingSeekBar1=0x7f0800bf;
    public static final int esettingSeekBarsound=0x7f0800c0;
    public static final int esettingSwitch1=0x7f0800c1;
    public static final int esettingSwitch2=0x7f0800c2;
    public static final int esettingSwitch3=0x7f0800c3;
    public static final int esettingTextView1=0x7f0800c4;
    public static final int esettingTextView2=0x7f0800c5;
    public static final int esettingTextView3=0x7f0800c6;
    public static final int esettingTextView4=0x7f0800c7;
    public static final int etool=0x7f0800c8;
    public static final int fab=0x7f0800cc;
    public static final int fl_color=0x7f0800d4;
    public static final int fragment1RecyclerView2=0x7f0800d8;
    public static final int fragment_clockinclude=0x7f0800d9;
    public static final int fragmentclockButton1=0x7f0800db;
    public static final int fragmentclockButton2=0x7f0800dc;
    public static final int fragmentclockButton3=0x7f0800dd;
    public static final int fragmentclockButton4=0x7f0800de;
    public static final int fragmentclockEditText1=0x7f0800df;
    public static final int fragmentclockEditText2=0x7f0800e0;
    public static final int fragmentclockEditText3=0x7f0800e1;
    public static final int fragmentclockEditText4=0x7f0800e2;
    public static final int fragmentclockSeekBar1=0x7f0800e3;
    public static final int fragmentclockSeekBar2=0x7f0800e4;
    public static final int fragmentclockSeekBar3=0x7f0800e5;
    public static final int fragmentclockSeekBar4=0x7f0800e6;
    public static final int fragmentclockTM=0x7f0800e7;
    public static final int fragmentelectricityButton1=0x7f0800e8;
    public static final int fragmentelectricityButton2=0x7f0800e9;
    public static final int fragmentelectricityButton3=0x7f0800ea;
    public static final int fragmentelectricityButton4=0x7f0800eb;
    public static final int fragmentelectricityButton5=0x7f0800ec;
    public static final int fragmentelectricityImageView1=0x7f0800ed;
    public static final int fragmentelectricityImageView2=0x7f0800ee;
    public static final int fragmentelectricityImageView3=0x7f0800ef;
    public static final int fragmentelectricityImageView4=0x7f0800f0;
    public static final int fragmentelectricityImageView5=0x7f0800f1;
    public static final int fragmentelectricityTextView1=0x7f0800f2;
    public static final int fruit_name=0x7f0800f3;
    public static final int guanyvImageView1=0x7f0800fd;
    public static final int guanyvListView1=0x7f0800fe;
    public static final int guanyvTextView1=0x7f0800ff;
    public static final int guanyvTextView2=0x7f080100;
    public static final int guanyvtoolbar=0x7f080101;
    public static final int head_imageView=0x7f080103;
    public static final int iconImage=0x7f08010a;
    public static final int last=0x7f08011c;
    public static final int ll_color_progress=0x7f080125;
    public static final int ll_progress=0x7f080126;
    public static final int mailText=0x7f080127;
    public static final int navView=0x7f08015e;
    public static final int navmenu1=0x7f080164;
    public static final int navmenu2=0x7f080165;
    public static final int navmenu3=0x7f080166;
    public static final int navmenu4=0x7f080167;
    public static final int navmenu5=0x7f080168;
    public static final int navmenu6=0x7f080169;
    public static final int navmenu_group1=0x7f08016a;
    public static final int navmenu_group2=0x7f08016b;
    public static final int navmenu_group3=0x7f08016c;
    public static final int next=0x7f08016e;
    public static final int progressBar=0x7f080187;
    public static final int radioGroup=0x7f08018b;
    public static final int recommended=0x7f08018d;
    public static final int refresh=0x7f08018f;
    public static final int rl_color_bar=0x7f080195;
    public static final int rl_trans_bar=0x7f080196;
    public static final int setting_e=0x7f0801b0;
    public static final int setting_e_max_in=0x7f0801b1;
    public static final int setting_e_max_out=0x7f0801b2;
    public static final int sign_http=0x7f0801b7;
    public static final int textView=0x7f0801ed;
    public static final int time_layout=0x7f0801f8;
    public static final int timewidgetlayoutImageView1=0x7f0801f9;
    public static final int timewidgetlayoutLinearLayout1=0x7f0801fa;
    public static final int tm1=0x7f0801fe;
    public static final int tm2=0x7f0801ff;
    public static final int tm3=0x7f080200;
    public static final int tm4=0x7f080201;
    public static final int tm5=0x7f080202;
    public static final int toolbar2=0x7f080204;
    public static final int view_color_bar=0x7f080215;
    public static final int view_location=0x7f080216;
    public static final int view_trans_bar=0x7f080218;
    public static final int view_trans_preview=0x7f080219;
    public static final int webview=0x7f08021f;
    public static final int widgetlayoutTextView1=0x7f080220;
    public static final int widgetlayoutTextView2=0x7f080221;

    private id() {}
  }
  public static final class layout {
    public static final int activity_login2=0x7f0b001c;
    public static final int activity_main2=0x7f0b001d;
    public static final int activity_sign_http=0x7f0b001e;
    public static final int activity_splash=0x7f0b001f;
    public static final int color_dialog=0x7f0b0020;
    public static final int e_setting=0x7f0b0031;
    public static final int electricity_widget2=0x7f0b0032;
    public static final int erweima=0x7f0b0033;
    public static final int fragment1_item=0x7f0b0034;
    public static final int fragment_clock=0x7f0b0035;
    public static final int fragment_clock2=0x7f0b0036;
    public static final int fragment_electricity=0x7f0b0037;
    public static final int guanyv=0x7f0b0038;
    public static final int nav_header=0x7f0b0064;
    public static final int time_widget_layout=0x7f0b007e;
    public static final int time_widget_layout2=0x7f0b007f;
    public static final int view_color_picker=0x7f0b0080;

    private layout() {}
  }
  public static final class menu {
    public static final int app_http_toolbar=0x7f0c0000;
    public static final int nav_menu=0x7f0c0003;
    public static final int toolbar=0x7f0c0004;
    public static final int toolbar_2=0x7f0c0005;
    public static final int toolbar_esetting=0x7f0c0006;

    private menu() {}
  }
  public static final class mipmap {
    public static final int app_icon=0x7f0d0000;
    public static final int app_icon_foreground=0x7f0d0001;
    public static final int app_icon_round=0x7f0d0002;
    public static final int evreren_head=0x7f0d0003;
    public static final int ic_access_time=0x7f0d0004;
    public static final int ic_battery_charging_full=0x7f0d0005;
    public static final int ic_book=0x7f0d0006;
    public static final int ic_chevron_left_white_24dp=0x7f0d0007;
    public static final int ic_chevron_right_white_24dp=0x7f0d0008;
    public static final int ic_done=0x7f0d0009;
    public static final int ic_guanyv=0x7f0d000a;
    public static final int ic_help_outline=0x7f0d000b;
    public static final int ic_launcher=0x7f0d000c;
    public static final int ic_launcher_round=0x7f0d000d;
    public static final int ic_menu=0x7f0d000e;
    public static final int ic_settings_white_24dp=0x7f0d000f;
    public static final int material13=0x7f0d0010;
    public static final int nav_friends=0x7f0d0011;
    public static final int widget_img=0x7f0d0012;

    private mipmap() {}
  }
  public static final class string {
    public static final int app_name=0x7f0f001b;

    private string() {}
  }
  public static final class style {
    public static final int Theme_Hanser桌面小部件=0x7f1001a1;

    private style() {}
  }
  public static final class xml {
    public static final int backup_rules=0x7f120000;
    public static final int clock_widget_config=0x7f120001;
    public static final int data_extraction_rules=0x7f120002;
    public static final int electricity_widget_config=0x7f120003;
    public static final int file_paths=0x7f120004;

    private xml() {}
  }
}
