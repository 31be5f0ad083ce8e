package cn.privilin.cloudfm;

public final class R {
	public static final class styleable {
		public static final int[] AbstractWheelView = new int[] {
				0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006,
				0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a };
		public static final int AbstractWheelView_visibleItems = 0;
		public static final int AbstractWheelView_isAllVisible = 1;
		public static final int AbstractWheelView_itemOffsetPercent = 2;
		public static final int AbstractWheelView_itemsPadding = 3;
		public static final int AbstractWheelView_selectionDividerDimmedAlpha = 4;
		public static final int AbstractWheelView_selectionDividerActiveAlpha = 5;
		public static final int AbstractWheelView_selectionDivider = 6;
		public static final int AbstractWheelView_itemsDimmedAlpha = 7;
		public static final int AbstractWheelView_isCyclic = 8;
		public static final int[] AlbumInfoHeadNoCommunityView = new int[] {
				0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };
		public static final int AlbumInfoHeadNoCommunityView_exampleString = 0;
		public static final int AlbumInfoHeadNoCommunityView_exampleDimension = 1;
		public static final int AlbumInfoHeadNoCommunityView_exampleColor = 2;
		public static final int AlbumInfoHeadNoCommunityView_exampleDrawable = 3;
		public static final int[] AutofitTextView = new int[] { 0x7f01000f,
				0x7f010010, 0x7f010011 };
		public static final int AutofitTextView_minTextSize = 0;
		public static final int AutofitTextView_precision = 1;
		public static final int AutofitTextView_sizeToFit = 2;
		public static final int[] AvatarWithShadow = new int[] { 0x7f010012 };
		public static final int AvatarWithShadow_picture = 0;
		public static final int[] CustomStickyListHeadersListView = new int[] {
				0x010100eb, 0x010100fc, 0x7f010013, 0x7f010014 };
		public static final int CustomStickyListHeadersListView_android_clipToPadding = 0;
		public static final int CustomStickyListHeadersListView_android_drawSelectorOnTop = 1;
		public static final int CustomStickyListHeadersListView_hasStickyHeaders = 2;
		public static final int CustomStickyListHeadersListView_isDrawingListUnderStickyHeader = 3;
		public static final int[] DragSortListView = new int[] { 0x7f010015,
				0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
				0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
				0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
				0x7f010025, 0x7f010026 };
		public static final int DragSortListView_collapsed_height = 0;
		public static final int DragSortListView_drag_scroll_start = 1;
		public static final int DragSortListView_max_drag_scroll_speed = 2;
		public static final int DragSortListView_float_background_color = 3;
		public static final int DragSortListView_remove_mode = 4;
		public static final int DragSortListView_track_drag_sort = 5;
		public static final int DragSortListView_float_alpha = 6;
		public static final int DragSortListView_slide_shuffle_speed = 7;
		public static final int DragSortListView_remove_animation_duration = 8;
		public static final int DragSortListView_drop_animation_duration = 9;
		public static final int DragSortListView_drag_enabled = 10;
		public static final int DragSortListView_sort_enabled = 11;
		public static final int DragSortListView_remove_enabled = 12;
		public static final int DragSortListView_drag_start_mode = 13;
		public static final int DragSortListView_drag_handle_id = 14;
		public static final int DragSortListView_fling_handle_id = 15;
		public static final int DragSortListView_click_remove_id = 16;
		public static final int DragSortListView_use_default_controller = 17;
		public static final int[] Emojicon = new int[] { 0x7f010027, 0x7f010028,
				0x7f010029 };
		public static final int Emojicon_emojiconSize = 0;
		public static final int Emojicon_emojiconTextStart = 1;
		public static final int Emojicon_emojiconTextLength = 2;
		public static final int[] FixedRatioImageView = new int[] { 0x7f01002a };
		public static final int FixedRatioImageView_ratio = 0;
		public static final int[] GifTextureView = new int[] { 0x7f01002b,
				0x7f01002c };
		public static final int GifTextureView_gifSource = 0;
		public static final int GifTextureView_isOpaque = 1;
		public static final int[] GifView = new int[] { 0x7f01002d };
		public static final int GifView_freezesAnimation = 0;
		public static final int[] HeartLayout = new int[] { 0x7f01002e,
				0x7f01002f, 0x7f010030, 0x7f010031, 0x7f010032, 0x7f010033,
				0x7f010034, 0x7f010035, 0x7f010036, 0x7f010037 };
		public static final int HeartLayout_initX = 0;
		public static final int HeartLayout_initY = 1;
		public static final int HeartLayout_xRand = 2;
		public static final int HeartLayout_animLengthRand = 3;
		public static final int HeartLayout_xPointFactor = 4;
		public static final int HeartLayout_animLength = 5;
		public static final int HeartLayout_heart_width = 6;
		public static final int HeartLayout_heart_height = 7;
		public static final int HeartLayout_bezierFactor = 8;
		public static final int HeartLayout_anim_duration = 9;
		public static final int[] PowerImageView = new int[] { 0x7f010038 };
		public static final int PowerImageView_auto_play = 0;
		public static final int[] PullScrollView = new int[] { 0x7f010039,
				0x7f01003a, 0x7f01003b };
		public static final int PullScrollView_header = 0;
		public static final int PullScrollView_headerHeight = 1;
		public static final int PullScrollView_headerVisibleHeight = 2;
		public static final int[] SlidingDrawer = new int[] { 0x7f010001,
				0x7f01003c, 0x7f01003d };
		public static final int SlidingDrawer_direction = 0;
		public static final int SlidingDrawer_handle = 1;
		public static final int SlidingDrawer_content = 2;
		public static final int[] WheelHorizontalView = new int[] { 0x7f01003e };
		public static final int WheelHorizontalView_selectionDividerWidth = 0;
		public static final int[] WheelVerticalView = new int[] { 0x7f01003f };
		public static final int WheelVerticalView_selectionDividerHeight = 0;
		public static final int[] ovalimageThemes = new int[] { 0x7f010040,
				0x7f010041 };
		public static final int ovalimageThemes_borderwidth = 0;
		public static final int ovalimageThemes_bordercolor = 1;
	}

	public static final class xml {
		public static final int alarm_prefs = 0x7f050000;
	}

	public static final class style {
		public static final int AppBaseTheme = 0x7f070000;
		public static final int AppTheme = 0x7f070004;

		public static final int _item_click = 0x7f070001;
		public static final int _item_click2 = 0x7f070002;
		public static final int _list_click = 0x7f070003;
		public static final int _dialog_animation = 0x7f07000b;
		public static final int _dialog_bg = 0x7f07000c;
		public static final int _dialog_bg_ad = 0x7f07000d;
		public static final int _dialog_sleep = 0x7f07000e;
		public static final int _pbar_community = 0x7f07000f;

		public static final int ContentOverlay = 0x7f070005;
		public static final int CustomWindowTitleBackground = 0x7f070006;

		public static final int MyCheckBox = 0x7f070007;
		public static final int MyCheckBox2 = 0x7f070008;
		public static final int ProgressBarStyle = 0x7f070009;
		public static final int Theme_Transparent = 0x7f07000a;

		public static final int animProgressBar = 0x7f070010;
		public static final int animProgressBarState = 0x7f070011;
		public static final int chat_content_date_style = 0x7f070012;
		public static final int chat_content_to_style = 0x7f070013;

		public static final int chat_text_compere_content_style = 0x7f070014;
		public static final int chat_text_compere_date_style = 0x7f070015;
		public static final int chat_text_compere_name_style = 0x7f070016;

		public static final int chat_text_date_style = 0x7f070017;

		public static final int chat_text_me_content_style = 0x7f070018;

		public static final int chat_text_me_date_style = 0x7f070019;

		public static final int chat_text_me_name_style = 0x7f07001a;
		public static final int chat_text_name_style = 0x7f07001b;

		public static final int chat_text_other_content_style = 0x7f07001c;

		public static final int chat_text_other_date_style = 0x7f07001d;

		public static final int chat_text_other_name_style = 0x7f07001e;

		public static final int chat_text_work_type_style = 0x7f07001f;
		public static final int com_sina_weibo_sdk_loginview_default_style = 0x7f070020;
		public static final int com_sina_weibo_sdk_loginview_silver_style = 0x7f070021;
		public static final int comm_tab_button = 0x7f070022;
		public static final int lock_anim_progressBar = 0x7f070023;
		public static final int my_edittext_style = 0x7f070024;
		public static final int my_traffic_style = 0x7f070025;
		public static final int mytitleBar = 0x7f070026;
		public static final int perference_set_activity = 0x7f070027;
		public static final int playbarstyle = 0x7f070028;
		public static final int progressbarStyle_Horizontal_Green = 0x7f070029;
		public static final int progressbarStyle_Horizontal_Grey = 0x7f07002a;
		public static final int progressbarStyle_Horizontal_Red = 0x7f07002b;
		public static final int progressbarStyle_Horizontal_Yelow = 0x7f07002c;
		public static final int tabtextstyle = 0x7f07002d;
		public static final int voiceProgressBar = 0x7f07002e;
	}
}
