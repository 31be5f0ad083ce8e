package cn.privilin.cloudfm;

public final class R {


    public static final class id {
        public static final int msg_count=0x7f0d0419;
        public static final int msg_status=0x7f0d04ca;
        public static final int myCity=0x7f0d00cc;

        public static final int mymsg_list=0x7f0d00ca;
        public static final int name=0x7f0d01d7;
        public static final int name2=0x7f0d01dd;
        public static final int name_activity_tv=0x7f0d033a;
        public static final int needIntegrationText=0x7f0d0587;
        public static final int next=0x7f0d052a;
        public static final int nickName_et=0x7f0d00e1;
        public static final int nickname=0x7f0d0565;
        public static final int nickname1=0x7f0d0578;
        public static final int no1Btn=0x7f0d059c;
        public static final int noBtn=0x7f0d059b;
        public static final int no_result=0x7f0d03c8;
        public static final int normalbottombar=0x7f0d0432;

        public static final int normaltoolspanel=0x7f0d045d;
        public static final int nothing=0x7f0d0290;
        public static final int notificationClick=0x7f0d0481;
        public static final int notificationClickLogo=0x7f0d01fc;
        public static final int notificationLogo=0x7f0d0482;
        public static final int notificationSub=0x7f0d0484;
        public static final int notificationTitle=0x7f0d0483;
        public static final int notification_icon=0x7f0d01fd;
        public static final int notify_info=0x7f0d01ff;

        public static final int notify_name=0x7f0d01fe;
        public static final int nums=0x7f0d016e;
        public static final int occupation=0x7f0d0580;
        public static final int okBtn=0x7f0d00e4;

        public static final int okLayout=0x7f0d01ea;
        public static final int onDown=0x7f0d0006;

        public static final int onLongPress=0x7f0d0007;
        public static final int onMove=0x7f0d0008;
        public static final int orderLayout=0x7f0d018c;
        public static final int orderText=0x7f0d01ed;
        public static final int order_bar=0x7f0d01e9;

        public static final int order_image=0x7f0d018d;
        public static final int order_text=0x7f0d018e;
        public static final int page_indicator=0x7f0d0240;
        public static final int pager=0x7f0d01b5;
        public static final int password=0x7f0d00bd;

        public static final int password1=0x7f0d00d7;
        public static final int password2=0x7f0d00d8;
        public static final int pb_sending=0x7f0d04b6;
        public static final int percentage=0x7f0d0342;

        public static final int phoneSearchLocalLayout=0x7f0d0354;
        public static final int play=0x7f0d01ab;
        public static final int playBar=0x7f0d0464;
        public static final int playBtn=0x7f0d00c7;
        public static final int playContor=0x7f0d0529;

        public static final int playLayout=0x7f0d016d;
        public static final int playState=0x7f0d0518;
        public static final int play_author_img=0x7f0d0327;
        public static final int play_back_view=0x7f0d00ac;
        public static final int play_btn=0x7f0d024a;

        public static final int play_btn_layout=0x7f0d00b3;
        public static final int play_btn_real=0x7f0d0426;
        public static final int play_buffer_biaoti=0x7f0d0450;
        public static final int play_buffer_progress_bar=0x7f0d0454;

        public static final int play_buffer_seekbar_main=0x7f0d0452;
        public static final int play_buffer_tanhao=0x7f0d044f;
        public static final int play_buffer_warningId=0x7f0d044e;
        public static final int play_buffer_whiteline=0x7f0d0451;
        public static final int play_count=0x7f0d01a4;

        public static final int play_img_layout=0x7f0d00ab;
        public static final int play_layout=0x7f0d00a8;
        public static final int play_list=0x7f0d044d;
        public static final int play_live_anim=0x7f0d0471;

        public static final int play_live_play_author=0x7f0d0328;
        public static final int play_live_play_time=0x7f0d0326;
        public static final int play_live_program_name=0x7f0d0323;
        public static final int play_live_replay_order=0x7f0d0324;
        public static final int play_logo=0x7f0d00ad;
        public static final int play_main_frame=0x7f0d042d;
        public static final int play_state_iv=0x7f0d005e;
        public static final int play_time=0x7f0d046f;
        public static final int play_type=0x7f0d046e;

        public static final int play_volum_big=0x7f0d00b2;
        public static final int play_volum_layout=0x7f0d00af;
        public static final int play_volum_small=0x7f0d00b0;
        public static final int playbackmore=0x7f0d0321;

        public static final int playbar_layout=0x7f0d0013;
        public static final int playlivelayout=0x7f0d046a;
        public static final int playlivelayoutnba=0x7f0d046c;
        public static final int playstatebar=0x7f0d020b;
        public static final int playviewpager=0x7f0d045c;

        public static final int playviewpagerlayout=0x7f0d045b;
        public static final int popText=0x7f0d03f3;
        public static final int position_set_SD_img=0x7f0d025b;
        public static final int position_set_SD_size=0x7f0d025a;
        public static final int position_set_SD_title=0x7f0d0259;
        public static final int position_set_shoujiSD_img=0x7f0d0257;
        public static final int position_set_shoujiSD_size=0x7f0d0256;

        public static final int position_set_shoujiSD_title=0x7f0d0255;
        public static final int ppt_pager=0x7f0d02cd;
        public static final int praise=0x7f0d01a0;
        public static final int praise_count=0x7f0d0170;

        public static final int praise_image=0x7f0d016f;

        public static final int praise_text=0x7f0d01a1;
        public static final int preference_guide=0x7f0d00cf;
        public static final int preference_list=0x7f0d00cd;
        public static final int previous=0x7f0d0528;
        public static final int programName=0x7f0d0434;

        public static final int progress=0x7f0d0087;
        public static final int progressBar=0x7f0d0341;
        public static final int progressBar1=0x7f0d0532;
        public static final int progressTxt=0x7f0d008a;

        public static final int progress_horizontal=0x7f0d021b;
        public static final int prompt=0x7f0d0209;
        public static final int prompt_title=0x7f0d0208;
        public static final int pullDownList=0x7f0d0027;

        public static final int pwdStateBtn=0x7f0d002d;
        public static final int pwd_et=0x7f0d002e;
        public static final int qq_login=0x7f0d020f;
        public static final int question=0x7f0d00bf;
        public static final int r=0x7f0d04ef;

        public static final int r1=0x7f0d04fa;
        public static final int r2=0x7f0d04f9;
        public static final int r3=0x7f0d04f0;
        public static final int r4=0x7f0d04f5;

        public static final int r44=0x7f0d050b;
        public static final int rLayout=0x7f0d03d0;
        public static final int radGroup=0x7f0d0504;

        public static final int rad_man=0x7f0d057a;
        public static final int rad_secret=0x7f0d0579;
        public static final int rad_woman=0x7f0d057b;
        public static final int radbtn1=0x7f0d0505;
        public static final int radbtn2=0x7f0d0506;
        public static final int radbtn3=0x7f0d0507;
        public static final int radbtn4=0x7f0d0508;
        public static final int radbtn5=0x7f0d0509;
        public static final int radbtn6=0x7f0d050a;
        public static final int radbtn_age0=0x7f0d056f;
        public static final int radbtn_age1=0x7f0d0570;
        public static final int radbtn_age2=0x7f0d0571;
        public static final int radbtn_age3=0x7f0d0572;
        public static final int radbtn_age4=0x7f0d0573;

        public static final int radioGroup=0x7f0d0185;
        public static final int radioName=0x7f0d0512;
        public static final int radioText=0x7f0d04f2;

        public static final int radio_enable=0x7f0d0345;
        public static final int radio_name=0x7f0d01e7;
        public static final int radio_wifi_info=0x7f0d0333;

        public static final int radioaddress_id=0x7f0d0205;
        public static final int radiobutton1=0x7f0d052f;
        public static final int radiobutton2=0x7f0d0530;
        public static final int radiobutton3=0x7f0d0531;

        public static final int radiogroup1=0x7f0d052e;
        public static final int radioname_id=0x7f0d0204;

        public static final int rank=0x7f0d010c;
        public static final int rank_layout=0x7f0d010b;
        public static final int rb1=0x7f0d02b0;
        public static final int rb2=0x7f0d02b1;
        public static final int rb3=0x7f0d02b2;
        public static final int rb4=0x7f0d02b3;
        public static final int re_RecordBtn=0x7f0d00c6;
        public static final int reason1=0x7f0d0266;
        public static final int reason2=0x7f0d0267;
        public static final int reason3=0x7f0d0268;
        public static final int reason4=0x7f0d0269;
        public static final int reason5=0x7f0d026a;
        public static final int recommend_container=0x7f0d04aa;
        public static final int recommend_indicator=0x7f0d04ab;
        public static final int recommend_item_close=0x7f0d04af;
        public static final int recommend_item_image=0x7f0d04ac;
        public static final int recommend_item_loadfail=0x7f0d04ad;
        public static final int recommend_item_progress=0x7f0d04ae;
        public static final int recommend_item_subtitle=0x7f0d04b1;
        public static final int recommend_item_title=0x7f0d04b0;
        public static final int record_icon=0x7f0d0347;
        public static final int record_len=0x7f0d034b;

        public static final int record_name=0x7f0d0349;
        public static final int record_time=0x7f0d034a;
        public static final int recording_container=0x7f0d0050;
        public static final int recording_hint=0x7f0d0052;
        public static final int ref=0x7f0d0486;
        public static final int refbar=0x7f0d0485;
        public static final int refresh=0x7f0d042a;

        public static final int refreshLayout=0x7f0d004e;
        public static final int registerBtn=0x7f0d0031;
        public static final int relativeLayout1=0x7f0d052d;
        public static final int replay_count=0x7f0d0359;
        public static final int reply=0x7f0d01fb;
        public static final int resetPwdBtn=0x7f0d0032;

        public static final int resultText=0x7f0d00ed;
        public static final int rightToLeft=0x7f0d0002;
        public static final int right_arrow=0x7f0d00b9;
        public static final int right_layout=0x7f0d043f;

        public static final int right_txt=0x7f0d00b8;
        public static final int rlTotal=0x7f0d00f5;
        public static final int rl_bottom=0x7f0d0036;
        public static final int rl_close=0x7f0d001c;
        public static final int rl_content=0x7f0d03ae;
        public static final int rl_delete=0x7f0d0248;
        public static final int rl_inner=0x7f0d01f4;
        public static final int rl_name_time=0x7f0d01f6;

        public static final int rl_picture=0x7f0d04ce;
        public static final int rl_send_message=0x7f0d03b2;
        public static final int rl_ulhelp_layout=0x7f0d02cc;
        public static final int rootView=0x7f0d007d;

        public static final int root_layout=0x7f0d0033;
        public static final int root_tab_1=0x7f0d02c6;
        public static final int root_tab_2=0x7f0d02c7;

        public static final int root_tab_3=0x7f0d02c8;
        public static final int root_tab_4=0x7f0d02c9;
        public static final int root_tab_layout=0x7f0d02c5;
        public static final int round_progress=0x7f0d0478;
        public static final int roundbar_isloading=0x7f0d00ae;
        public static final int row_rec_location=0x7f0d04ba;
        public static final int row_recv_pic=0x7f0d033d;
        public static final int saveBtn=0x7f0d00c8;

        public static final int sayHello=0x7f0d0054;
        public static final int sb_progress_indicator=0x7f0d0089;
        public static final int scrollView=0x7f0d0276;
        public static final int scrollview=0x7f0d0196;
        public static final int sdLayout=0x7f0d0258;

        public static final int searchImage=0x7f0d04d0;
        public static final int searchLayout=0x7f0d047b;

        public static final int search_edit=0x7f0d04d1;
        public static final int search_edit_pop=0x7f0d047f;
        public static final int search_go_Image=0x7f0d04dc;
        public static final int search_key_id=0x7f0d0595;
        public static final int search_space=0x7f0d04d6;

        public static final int search_space0=0x7f0d04d5;
        public static final int search_space1=0x7f0d04d7;
        public static final int search_space9=0x7f0d0329;

        public static final int sec_title_layout=0x7f0d00d0;
        public static final int sec_title_tv=0x7f0d00d2;

        public static final int secret_image=0x7f0d056d;
        public static final int secret_layout=0x7f0d056c;
        public static final int secret_text=0x7f0d056e;

        public static final int sectionlist=0x7f0d04d3;
        public static final int seek_back=0x7f0d0453;
        public static final int seleck_item=0x7f0d0515;

        public static final int selectCheck=0x7f0d01e5;
        public static final int select_button=0x7f0d0244;
        public static final int select_check=0x7f0d025e;
        public static final int select_count=0x7f0d0264;

        public static final int select_layout=0x7f0d020d;
        public static final int send=0x7f0d0286;
        public static final int send_collect_layout=0x7f0d004b;
        public static final int send_collect_line=0x7f0d004a;
        public static final int send_location_layout=0x7f0d0048;
        public static final int send_my_collection=0x7f0d004c;

        public static final int send_song_layout=0x7f0d0046;
        public static final int serch_tab_bt_1=0x7f0d04de;
        public static final int serch_tab_bt_2=0x7f0d04df;

        public static final int serch_tab_bt_3=0x7f0d04e0;
        public static final int serch_tab_bt_4=0x7f0d04e1;
        public static final int serch_tab_bt_5=0x7f0d04e2;
        public static final int serch_tab_bt_6=0x7f0d04e3;

        public static final int set_alarm_layout=0x7f0d04ec;
        public static final int setting_listView=0x7f0d00f0;
        public static final int sexImage=0x7f0d04bd;

        public static final int sex_img=0x7f0d01f8;
        public static final int share=0x7f0d019e;
        public static final int shareButtonTool=0x7f0d0449;

        public static final int shareLayout=0x7f0d01a9;
        public static final int shareToQQWeibo=0x7f0d00fa;
        public static final int shareToQQZone=0x7f0d05a0;
        public static final int shareToWeibo=0x7f0d00f9;
        public static final int shoujiLayout=0x7f0d0254;

        public static final int showImage=0x7f0d0599;
        public static final int showText=0x7f0d0083;
        public static final int showUserDetail=0x7f0d01d1;

        public static final int signButton=0x7f0d0057;
        public static final int signed_text=0x7f0d057c;
        public static final int sina_login=0x7f0d020e;

        public static final int size_img=0x7f0d0305;
        public static final int skip=0x7f0d0397;

        public static final int sort=0x7f0d00be;
        public static final int special_divid_view=0x7f0d04a1;
        public static final int special_duration_image=0x7f0d049c;

        public static final int special_duration_time=0x7f0d049d;
        public static final int special_good_image=0x7f0d049e;
        public static final int special_good_number=0x7f0d049f;
        public static final int special_headImage=0x7f0d0497;

        public static final int special_more=0x7f0d04a0;
        public static final int special_playLayout=0x7f0d0496;
        public static final int special_praise_count=0x7f0d049b;
        public static final int special_praise_image=0x7f0d049a;
        public static final int special_text_download=0x7f0d0495;

        public static final int special_text_error=0x7f0d0492;
        public static final int special_text_pointgood=0x7f0d0494;
        public static final int special_text_share=0x7f0d0493;
        public static final int special_textlayout=0x7f0d0491;

        public static final int special_title=0x7f0d0498;
        public static final int special_up_time=0x7f0d0499;
        public static final int startMain=0x7f0d02cf;
        public static final int start_test=0x7f0d0396;
        public static final int stateControlImage=0x7f0d0476;
        public static final int stateControlImagelayout=0x7f0d0475;
        public static final int stateLayout=0x7f0d0473;
        public static final int stateTip=0x7f0d00c5;
        public static final int state_roundbar_loading=0x7f0d0477;
        public static final int status_application=0x7f0d0524;
        public static final int status_button_exit=0x7f0d0522;
        public static final int status_button_next=0x7f0d0521;
        public static final int status_button_play=0x7f0d0520;
        public static final int status_icon=0x7f0d051f;
        public static final int status_info=0x7f0d0525;

        public static final int sterocontrlBtn=0x7f0d044c;
        public static final int sterocontrlLayout=0x7f0d044b;
        public static final int stickyView=0x7f0d007f;
        public static final int stopTimeText=0x7f0d0448;
        public static final int subLine1=0x7f0d0113;
        public static final int subLine2=0x7f0d0115;
        public static final int subTitle=0x7f0d010f;
        public static final int subTitleName=0x7f0d045e;
        public static final int sub_ll=0x7f0d02db;
        public static final int subtitle=0x7f0d01e4;
        public static final int subtitlelayout=0x7f0d0465;
        public static final int sv=0x7f0d00bb;
        public static final int tabBtn0=0x7f0d0085;
        public static final int tabBtn1=0x7f0d0086;
        public static final int tabBtn2=0x7f0d0186;
        public static final int tabGroup=0x7f0d0084;

        public static final int tab_bg_view=0x7f0d007b;
        public static final int tab_bt_1=0x7f0d02a0;
        public static final int tab_bt_2=0x7f0d02a1;
        public static final int tab_bt_3=0x7f0d02a2;
        public static final int tab_container=0x7f0d005b;

        public static final int tab_item_container=0x7f0d029f;
        public static final int tab_line=0x7f0d006c;
        public static final int tab_line2=0x7f0d006e;
        public static final int task_count=0x7f0d0234;
        public static final int task_des=0x7f0d0233;

        public static final int task_finish_times=0x7f0d0538;
        public static final int task_intro=0x7f0d0539;
        public static final int task_points=0x7f0d0537;
        public static final int task_prompt=0x7f0d0533;

        public static final int task_property=0x7f0d0536;
        public static final int task_state=0x7f0d0535;
        public static final int task_title=0x7f0d0534;
        public static final int temp=0x7f0d0189;
        public static final int text=0x7f0d008d;

        public static final int text1=0x7f0d030d;
        public static final int text2=0x7f0d030e;
        public static final int text3=0x7f0d030f;
        public static final int text4=0x7f0d0310;
        public static final int text5=0x7f0d0311;
        public static final int text6=0x7f0d0312;
        public static final int text7=0x7f0d0313;
        public static final int text8=0x7f0d0314;
        public static final int textView=0x7f0d0102;
        public static final int textView01=0x7f0d03c9;

        public static final int textView1=0x7f0d0029;
        public static final int textView2=0x7f0d002c;
        public static final int textView3=0x7f0d00dc;
        public static final int textView4=0x7f0d00e0;

        public static final int text_bottom=0x7f0d048f;
        public static final int text_channel=0x7f0d04f3;

        public static final int text_daysOfWeek=0x7f0d04fb;
        public static final int text_download=0x7f0d016b;

        public static final int text_error=0x7f0d0168;
        public static final int text_h=0x7f0d0501;
        public static final int text_his=0x7f0d032b;

        public static final int text_isopenalarm=0x7f0d050c;
        public static final int text_isopenrecord=0x7f0d04f7;

        public static final int text_notuse=0x7f0d0064;
        public static final int text_play=0x7f0d032c;
        public static final int text_pointgood=0x7f0d016a;
        public static final int text_select=0x7f0d001f;
        public static final int text_share=0x7f0d0169;
        public static final int text_time=0x7f0d04fd;
        public static final int textlayout=0x7f0d0165;
        public static final int thirdLayout=0x7f0d00f6;

        public static final int time=0x7f0d00c4;

        public static final int timeDisplay=0x7f0d0157;

        public static final int timeStopLayout=0x7f0d022e;
        public static final int time_img=0x7f0d0303;
        public static final int time_layout=0x7f0d046d;
        public static final int time_mark=0x7f0d02c2;
        public static final int time_text_layout=0x7f0d00a5;
        public static final int timestamp=0x7f0d04b3;
        public static final int tip=0x7f0d00c9;
        public static final int tips=0x7f0d0334;
        public static final int title=0x7f0d00d6;
        public static final int title1=0x7f0d02ea;
        public static final int title2=0x7f0d02eb;
        public static final int titleLayout=0x7f0d0462;
        public static final int titleName=0x7f0d00a0;
        public static final int titleText=0x7f0d04e8;
        public static final int title_layout=0x7f0d0011;
        public static final int title_layout1=0x7f0d02a3;
        public static final int title_left_img=0x7f0d00d1;
        public static final int title_line=0x7f0d0593;
        public static final int title_menu_account=0x7f0d0553;
        public static final int title_menu_head_iv=0x7f0d0551;
        public static final int title_menu_text_logout=0x7f0d0552;
        public static final int title_num=0x7f0d0111;
        public static final int title_right_enter_group=0x7f0d0034;
        public static final int title_right_icon_1=0x7f0d00d4;
        public static final int title_right_icon_2=0x7f0d00d3;
        public static final int title_right_img_1=0x7f0d04e6;
        public static final int title_right_img_2=0x7f0d02cb;
        public static final int title_right_tv=0x7f0d04e7;
        public static final int title_tag=0x7f0d010e;
        public static final int titleall=0x7f0d034e;
        public static final int titlelayout=0x7f0d009f;
        public static final int titlelogo=0x7f0d0330;
        public static final int toThird=0x7f0d059e;
        public static final int today=0x7f0d0467;
        public static final int tomorrow=0x7f0d0468;

        public static final int topToBottom=0x7f0d0003;
        public static final int traffic_key_id=0x7f0d0558;
        public static final int traffic_seekbar=0x7f0d055f;

        public static final int tt_count=0x7f0d029c;

        public static final int tv0=0x7f0d04a8;
        public static final int tv1=0x7f0d04a9;
        public static final int tv2=0x7f0d0384;

        public static final int tv_ack=0x7f0d04cb;
        public static final int tv_active_name=0x7f0d0364;
        public static final int tv_album=0x7f0d041b;
        public static final int tv_album_fans=0x7f0d0018;

        public static final int tv_album_name=0x7f0d0017;
        public static final int tv_author=0x7f0d017d;
        public static final int tv_chatcontent=0x7f0d02ef;
        public static final int tv_content=0x7f0d01fa;

        public static final int tv_create_time=0x7f0d01f9;
        public static final int tv_danmu_num=0x7f0d01bd;
        public static final int tv_delivered=0x7f0d04cc;

        public static final int tv_dj_introduction=0x7f0d04da;

        public static final int tv_dj_name=0x7f0d0386;
        public static final int tv_durTime=0x7f0d03c3;
        public static final int tv_file_name=0x7f0d04b7;
        public static final int tv_file_size=0x7f0d04b8;
        public static final int tv_file_state=0x7f0d04b9;

        public static final int tv_focus=0x7f0d02ff;
        public static final int tv_focus_count=0x7f0d0300;
        public static final int tv_fragment_des=0x7f0d005c;

        public static final int tv_intergral=0x7f0d0420;
        public static final int tv_introduce=0x7f0d02e5;
        public static final int tv_length=0x7f0d04c7;
        public static final int tv_listend=0x7f0d03ab;
        public static final int tv_live=0x7f0d0112;

        public static final int tv_live_time=0x7f0d0199;
        public static final int tv_live_title=0x7f0d0383;
        public static final int tv_location=0x7f0d04bb;
        public static final int tv_money=0x7f0d02fc;

        public static final int tv_name=0x7f0d02e4;
        public static final int tv_name1=0x7f0d03d3;
        public static final int tv_name2=0x7f0d03d4;
        public static final int tv_name3=0x7f0d03d5;
        public static final int tv_nickname=0x7f0d01f7;
        public static final int tv_notCur_time=0x7f0d03a7;
        public static final int tv_notCur_tip=0x7f0d03aa;

        public static final int tv_notCur_title=0x7f0d03a6;

        public static final int tv_notCur_title2=0x7f0d03a8;
        public static final int tv_person_num=0x7f0d03c1;
        public static final int tv_play_dur=0x7f0d043b;
        public static final int tv_play_length=0x7f0d03bf;

        public static final int tv_play_live=0x7f0d043a;
        public static final int tv_play_time_mid=0x7f0d03be;
        public static final int tv_points=0x7f0d0317;
        public static final int tv_privateletter=0x7f0d0418;

        public static final int tv_rank=0x7f0d02fa;
        public static final int tv_send_message=0x7f0d03b0;
        public static final int tv_send_pic=0x7f0d03b1;
        public static final int tv_shared=0x7f0d03bb;
        public static final int tv_shenfen=0x7f0d02e6;

        public static final int tv_show_sendMsg=0x7f0d005f;
        public static final int tv_state=0x7f0d0352;

        public static final int tv_subTitle=0x7f0d03c2;
        public static final int tv_taskDes=0x7f0d0351;
    }


}
