package cn.privilin.cloudfm.lib;

import android.content.Intent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import cn.privilin.cloudfm.BuildConfig;
import cn.privilin.cloudfm.Dialog_wait;
import cn.privilin.cloudfm.FlowWarnning;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.TimerStopActivity;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.BaseProtocolPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetCommunityDetailsPage;
import cn.soltetro.protocol.GetConfData;
import cn.soltetro.protocol.GetConfPage;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioDetailsPageData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.UpUserFeedbackPage;
import cn.soltetro.protocol.UploadUserFeedBackData;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of almost every screen. It gives the shared title bar (back button, title, title menu,
 * edit button), the title popup menu, the wait dialog and the wait indicator, the empty-state view,
 * the play-state bar, the error report page, the traffic and version dialogs, and the cleanup of
 * the handlers and protocol pages a screen registers. While resumed it is
 * SolteTroApplication.mContext.
 */
public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
	/** Error report about a live radio or programme. */
	public static final int ERRORMODELIVE = 1;
	/** Error report about an album, chapter or other on-demand item. */
	public static final int ERRORMODEALBUM = 2;

	/** Every title menu entry, in the order of layout title_menu. */
	private static final int[] MENU_IDS = { R.id.menu_account, R.id.menu_my_integral,
			R.id.menu_back_home, R.id.menu_download_program, R.id.menu_download_album,
			R.id.menu_album_info, R.id.menu_download_manager, R.id.menu_history,
			R.id.menu_dj_info, R.id.menu_stereo_add, R.id.menu_stereo_sceneadd,
			R.id.menu_similar, R.id.menu_forum, R.id.menu_incommunity, R.id.menu_alarm,
			R.id.menu_defualt_radio, R.id.menu_err, R.id.menu_set, R.id.menu_exit };
	/** Entries shown on every screen unless the screen lists them in mCurActivityHideMenu. */
	private static final int[] MENU_DEFAULT_IDS = { R.id.menu_account, R.id.menu_my_integral,
			R.id.menu_back_home, R.id.menu_download_manager, R.id.menu_history,
			R.id.menu_set, R.id.menu_exit };

	public ImageLoader imageLoader = ImageLoader.getInstance();

	/** Menu entries this screen adds to the default ones. */
	public List<Integer> mCurActivityShowMenu = new ArrayList<Integer>();
	/** Default menu entries this screen leaves out. */
	public List<Integer> mCurActivityHideMenu = new ArrayList<Integer>();
	/** Menu entry belonging to this screen; it is shown selected. */
	public int mCurActivityResId = 0;
	public PopupWindow mMenuPopWindow;
	/** DJ of the item on screen, shown in the DJ menu entry when set. */
	public String djname = "";

	public TextView mTitleView;
	public View mRight2Btn;
	private View mTitleLeftBtn;
	private View mEditBtn;
	private String mTitleText;

	public View wait_progress;
	private View mNothingView;
	private Dialog_wait mWaitDialog;

	public int count = 0;
	public boolean needClear = false;

	private int mErrorType = ERRORMODEALBUM;
	private Dialog mErrorDialog;
	private Dialog mFlowDialog;
	private AlertDialog mVersionDialog;

	private final ArrayList<Handler> mHandlers = new ArrayList<Handler>();
	private final ArrayList<BaseProtocolPage> mProtocolPages = new ArrayList<BaseProtocolPage>();
	private GetCommunityDetailsPage mCommunityPage;
	private Handler mCommunityHandler;
	private View mMenuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (isFullSrceen()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		SolteTroApplication.mContext = this;
		((SolteTroApplication) getApplication()).openScreens.add(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the sign-in and share SDKs answer through the screen that started them
		ThirdPartyCommen.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// PlayManager and TaskManager show their dialogs on this context.
		SolteTroApplication.mContext = this;
	}

	@Override
	protected void onDestroy() {
		hideWaitDialog();
		dismissDialog(mErrorDialog);
		dismissDialog(mFlowDialog);
		dismissDialog(mVersionDialog);
		if (mMenuPopWindow != null && mMenuPopWindow.isShowing()) {
			mMenuPopWindow.dismiss();
		}
		for (BaseProtocolPage page : mProtocolPages) {
			page.delAllHandler();
			page.delAllActivity();
		}
		mProtocolPages.clear();
		for (Handler h : mHandlers) {
			h.removeCallbacksAndMessages(null);
		}
		mHandlers.clear();
		((SolteTroApplication) getApplication()).openScreens.remove(this);
		super.onDestroy();
	}

	private static void dismissDialog(Dialog d) {
		if (d != null && d.isShowing()) {
			d.dismiss();
		}
	}

	/** True for screens drawn without the status bar. */
	public boolean isFullSrceen() {
		return false;
	}

	/** Album id the "create community" menu entry opens the page for. */
	public String getCreateCommunityAlbumId() {
		return "";
	}

	// ---- handlers and pages released with the screen ----

	/** The handler's pending messages are dropped when the screen is destroyed. */
	public void addHandler(Handler handler) {
		if (handler != null && !mHandlers.contains(handler)) {
			mHandlers.add(handler);
		}
	}

	/** The page stops calling back into this screen once it is destroyed. */
	public void addProtocolPage(BaseProtocolPage page) {
		if (page != null && !mProtocolPages.contains(page)) {
			mProtocolPages.add(page);
		}
	}

	// ---- wait dialog, wait indicator, empty view, toast ----

	public void showWaitDialog(String msg) {
		if (isFinishing()) {
			return;
		}
		if (mWaitDialog == null) {
			mWaitDialog = new Dialog_wait(this);
		}
		mWaitDialog.setMsg(TextUtils.isEmpty(msg) ? "正在加载..." : msg);
		mWaitDialog.show(null);
	}

	public void hideWaitDialog() {
		if (mWaitDialog != null) {
			mWaitDialog.hide();
		}
	}

	/**
	 * Binds wait_progress (the layout's view of that id, else an indicator laid over the screen)
	 * and shows it.
	 */
	public void initWaitGIF() {
		if (wait_progress == null) {
			wait_progress = findViewById(R.id.wait_progress);
		}
		if (wait_progress == null) {
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			if (content != null) {
				wait_progress = getLayoutInflater().inflate(R.layout.wait_progress_big_layout,
						content, false);
				content.addView(wait_progress);
			}
		}
		showWaitGIF();
	}

	public void showWaitGIF() {
		if (wait_progress != null) {
			wait_progress.setVisibility(View.VISIBLE);
		}
	}

	public void hideWaitGIF() {
		if (wait_progress != null) {
			wait_progress.setVisibility(View.GONE);
		}
	}

	/** Shows the "nothing here" view: the layout's view with id nothing, else layout_nothing. */
	public void showNothingView() {
		if (mNothingView == null) {
			mNothingView = findViewById(R.id.nothing);
		}
		if (mNothingView == null) {
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			if (content == null) {
				return;
			}
			mNothingView = getLayoutInflater().inflate(R.layout.layout_nothing, content, false);
			content.addView(mNothingView);
		}
		mNothingView.setVisibility(View.VISIBLE);
	}

	public void hideNothingView() {
		if (mNothingView != null) {
			mNothingView.setVisibility(View.GONE);
		}
	}

	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/** Hides the soft keyboard of the focused view. */
	public void hideKeySoft() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (imm != null && focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	// ---- title bar ----

	/**
	 * Binds the title bar of the layout (sec_title_layout). A layout without one gets it added on
	 * top. The left button runs titleLeftOnClick, mRight2Btn opens the title menu, and the edit
	 * button (shown when the screen has an edit mode) runs inToEdit.
	 */
	public void initTitleBar() {
		mTitleView = (TextView) findViewById(R.id.sec_title_tv);
		if (mTitleView == null) {
			addTitleBar();
			mTitleView = (TextView) findViewById(R.id.sec_title_tv);
			if (mTitleView == null) {
				return;
			}
		}
		mTitleLeftBtn = findViewById(R.id.title_left_img);
		mRight2Btn = findViewById(R.id.title_right_icon_2);
		mEditBtn = findViewById(R.id.title_right_icon_1);
		if (mTitleLeftBtn != null) {
			mTitleLeftBtn.setOnClickListener(this);
		}
		if (mRight2Btn != null) {
			mRight2Btn.setOnClickListener(this);
		}
		if (mEditBtn != null) {
			mEditBtn.setOnClickListener(this);
			mEditBtn.setVisibility(hasEditMode() ? View.VISIBLE : View.GONE);
		}
		if (mTitleText != null) {
			mTitleView.setText(mTitleText);
		}
	}

	private void addTitleBar() {
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		LinearLayout wrap = new LinearLayout(this);
		wrap.setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(this).inflate(R.layout.sec_title_layout, wrap, true);
		if (content.getChildCount() > 0) {
			View old = content.getChildAt(0);
			content.removeView(old);
			wrap.addView(old, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		content.addView(wrap, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** True when the screen declares its own inToEdit, i.e. has an edit mode. */
	private boolean hasEditMode() {
		try {
			Method m = getClass().getMethod("inToEdit");
			return m.getDeclaringClass() != BaseFragmentActivity.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/** Entered from the title bar's edit button; screens with an edit mode override it. */
	public void inToEdit() {
	}

	public void setTitle(String title) {
		setTitle((CharSequence) title);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitleText = title == null ? "" : title.toString();
		if (mTitleView != null) {
			mTitleView.setText(mTitleText);
		}
	}

	public void setTitleLeftShow() {
		if (mTitleLeftBtn != null) {
			mTitleLeftBtn.setVisibility(View.VISIBLE);
		}
	}

	/** The title bar's back button: closes the screen. */
	public void titleLeftOnClick(View v) {
		hideKeySoft();
		ActivityUtils.finishActivity(this);
	}

	/** Shows the edit button with the given image. */
	public void setEditBtnImage(int resId) {
		if (mEditBtn instanceof ImageView) {
			((ImageView) mEditBtn).setImageResource(resId);
		} else if (mEditBtn instanceof TextView) {
			((TextView) mEditBtn).setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		}
		if (mEditBtn != null) {
			mEditBtn.setVisibility(View.VISIBLE);
		}
	}

	/** Spoken description of the title bar's edit button, which screens word by their state. */
	public void setContentDescription(String desc) {
		if (mEditBtn != null) {
			mEditBtn.setContentDescription(desc);
		}
	}

	// ---- title menu ----

	/** Builds mMenuPopWindow from layout title_menu; every entry reports to onClick. */
	public void initPopuptWindow() {
		mMenuView = getLayoutInflater().inflate(R.layout.title_menu, null, false);
		setMenuItem(R.id.menu_my_integral, R.drawable.image_titlemenu_jf, getString(R.string.title_menu_integral));
		setMenuItem(R.id.menu_back_home, R.drawable.title_menu_home, getString(R.string.title_menu_home));
		setMenuItem(R.id.menu_download_program, R.drawable.image_titlemenu_download, getString(R.string.title_menu_program_download));
		setMenuItem(R.id.menu_download_album, R.drawable.image_titlemenu_download, getString(R.string.title_menu_download_album));
		setMenuItem(R.id.menu_album_info, R.drawable.image_titlemenu_ablum, getString(R.string.title_menu_album_info));
		setMenuItem(R.id.menu_download_manager, R.drawable.image_titlemenu_download, getString(R.string.title_menu_download_manager));
		setMenuItem(R.id.menu_history, R.drawable.title_menu_history, getString(R.string.title_menu_history));
		setMenuItem(R.id.menu_dj_info, R.drawable.image_titlemenu_dj, getString(R.string.title_menu_dj));
		setMenuItem(R.id.menu_stereo_add, R.drawable.image_titlemenu_addstereo, getString(R.string.title_menu_addstereo));
		setMenuItem(R.id.menu_stereo_sceneadd, R.drawable.image_titlemenu_addsence, getString(R.string.title_menu_addsence));
		setMenuItem(R.id.menu_similar, R.drawable.image_titlemenu_sim, getString(R.string.title_menu_similar));
		setMenuItem(R.id.menu_forum, R.drawable.image_titlemenu_froum, getString(R.string.title_menu_forum));
		setMenuItem(R.id.menu_incommunity, R.drawable.image_titlemenu_froum, getString(R.string.title_menu_community));
		setMenuItem(R.id.menu_alarm, R.drawable.image_titlemenu_alarm, getString(R.string.title_menu_alarm));
		setMenuItem(R.id.menu_defualt_radio, R.drawable.image_titlemenu_setting, getString(R.string.title_menu_defualt));
		setMenuItem(R.id.menu_err, R.drawable.image_titlemenu_err, getString(R.string.title_menu_err));
		setMenuItem(R.id.menu_set, R.drawable.image_titlemenu_setting, getString(R.string.title_menu_setting));
		setMenuItem(R.id.menu_exit, R.drawable.image_titlemenu_exit, getString(R.string.title_menu_exit));
		for (int id : MENU_IDS) {
			View item = mMenuView.findViewById(id);
			if (item != null) {
				item.setOnClickListener(this);
			}
		}
		View logout = mMenuView.findViewById(R.id.title_menu_text_logout);
		if (logout != null) {
			logout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissMenu();
					UserManager.getInstance().logout();
					showToast("已退出登录");
				}
			});
		}
		mMenuPopWindow = new PopupWindow(mMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mMenuPopWindow.setBackgroundDrawable(new ColorDrawable(0));
		mMenuPopWindow.setOutsideTouchable(true);
	}

	private void setMenuItem(int id, int icon, String text) {
		View item = mMenuView.findViewById(id);
		if (item == null) {
			return;
		}
		ImageView iv = (ImageView) item.findViewById(R.id.menu_img);
		TextView tv = (TextView) item.findViewById(R.id.menu_tv);
		if (iv != null) {
			iv.setImageResource(icon);
		}
		if (tv != null) {
			tv.setText(text);
		}
	}

	/** Shows the entries of this screen, refreshed each time (screens change their lists). */
	private void showTitleMenu(View anchor) {
		if (mMenuPopWindow == null || mMenuView == null) {
			initPopuptWindow();
		}
		if (mMenuPopWindow == null || mMenuView == null) {
			return;
		}
		for (int id : MENU_IDS) {
			View item = mMenuView.findViewById(id);
			if (item == null) {
				continue;
			}
			boolean show = mCurActivityShowMenu.contains(id);
			if (!show) {
				for (int d : MENU_DEFAULT_IDS) {
					if (d == id) {
						show = !mCurActivityHideMenu.contains(id);
						break;
					}
				}
			}
			if (id == R.id.menu_defualt_radio) {
				// 设为开机电台 takes the radio that plays, live or one of its programmes
				int type = PlayManager.getInstance().getPlayType();
				show &= type == PlayManager.PlayType_RadioListPlay || type == PlayManager.PlayType_ProgramListPlay;
			}
			item.setVisibility(show ? View.VISIBLE : View.GONE);
			item.setSelected(id == mCurActivityResId);
		}
		View dj = mMenuView.findViewById(R.id.menu_dj_info);
		if (dj != null) {
			TextView tv = (TextView) dj.findViewById(R.id.menu_tv);
			if (tv != null) {
				tv.setText(TextUtils.isEmpty(djname) ? getString(R.string.title_menu_dj)
						: getString(R.string.title_menu_dj) + "：" + djname);
			}
		}
		updateAccountEntry();
		if (anchor != null) {
			mMenuPopWindow.showAsDropDown(anchor);
		} else {
			mMenuPopWindow.showAtLocation(getWindow().getDecorView(),
					android.view.Gravity.TOP | android.view.Gravity.RIGHT, 0, 0);
		}
	}

	private void updateAccountEntry() {
		TextView name = (TextView) mMenuView.findViewById(R.id.title_menu_account);
		TextView logout = (TextView) mMenuView.findViewById(R.id.title_menu_text_logout);
		ImageView head = (ImageView) mMenuView.findViewById(R.id.title_menu_head_iv);
		UserManager um = UserManager.getInstance();
		boolean login = um.isLogin();
		if (name != null) {
			name.setText(login ? um.getNickName() : "登录/注册");
		}
		if (logout != null) {
			logout.setVisibility(login ? View.VISIBLE : View.GONE);
		}
		if (head != null) {
			String url = login ? um.getHead() : null;
			if (TextUtils.isEmpty(url)) {
				head.setImageResource(R.drawable.image_titlemenu_headbg);
			} else {
				imageLoader.displayImage(url, head, SolteTroApplication.getDjOption());
			}
		}
	}

	private void dismissMenu() {
		if (mMenuPopWindow != null && mMenuPopWindow.isShowing()) {
			mMenuPopWindow.dismiss();
		}
	}

	/** The menu key opens the title menu too (the player's title bar has no menu button). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showTitleMenu(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles the title bar and the title menu entries. Screens handle their own views first and
	 * pass the rest here.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_img) {
			titleLeftOnClick(v);
		} else if (id == R.id.title_right_icon_2) {
			showTitleMenu(v);
		} else if (id == R.id.title_right_icon_1) {
			inToEdit();
		} else if (isMenuId(id)) {
			dismissMenu();
			onMenuClick(id);
		}
	}

	private static boolean isMenuId(int id) {
		for (int m : MENU_IDS) {
			if (m == id) {
				return true;
			}
		}
		return false;
	}

	private void onMenuClick(int id) {
		PlayManager pm = PlayManager.getInstance();
		GeneralBaseData cur = pm.getCurPlayData();
		AlbumData album = cur instanceof ChaptersData ? ((ChaptersData) cur).album : null;
		if (id == R.id.menu_account) {
			if (UserManager.getInstance().isLogin()) {
				ActivityUtils.startUserDetailActivity(this);
			} else {
				ActivityUtils.startSelcetLoginActivity(this);
			}
		} else if (id == R.id.menu_my_integral) {
			if (UserManager.getInstance().isLogin()) {
				ActivityUtils.startMineTaskActivity(this);
			} else {
				ActivityUtils.startSelcetLoginActivity(this);
			}
		} else if (id == R.id.menu_back_home) {
			ActivityUtils.startMainActivity(this, "");
		} else if (id == R.id.menu_download_program) {
			ActivityUtils.startProgramDownLoadControlActivity(this, "", "");
		} else if (id == R.id.menu_download_album) {
			BaseListData list = pm.getPlayListData();
			if (list instanceof AlbumChaptersListData && ((AlbumChaptersListData) list).album != null) {
				AlbumData a = ((AlbumChaptersListData) list).album;
				ActivityUtils.startAlbumDownLoadControlActivity(this, a.id, a.url);
			}
		} else if (id == R.id.menu_album_info) {
			if (album != null && !TextUtils.isEmpty(album.id)) {
				ActivityUtils.startAlbumDetailsActivity(this, album.url, album.id, false, album.name, album.sort_by);
			}
		} else if (id == R.id.menu_download_manager) {
			ActivityUtils.startDownLoadActivity(this);
		} else if (id == R.id.menu_history) {
			ActivityUtils.startHistoryPlayActivity(this);
		} else if (id == R.id.menu_dj_info) {
			if (album != null && album.getAlbumDJData() != null && !TextUtils.isEmpty(album.getAlbumDJData().id)) {
				DjData dj = album.getAlbumDJData();
				ActivityUtils.startDjDetailsActivity(this, dj.details_url, dj.id, dj.name);
			}
		} else if (id == R.id.menu_stereo_add) {
			ActivityUtils.startCustomRadioActivity(this);
		} else if (id == R.id.menu_stereo_sceneadd) {
			RadioData radio = getCurRadio();
			if (radio != null) {
				ActivityUtils.startCustomRadioActivity(this, radio.id);
			} else {
				ActivityUtils.startCustomRadioActivity(this);
			}
		} else if (id == R.id.menu_similar) {
			if (album != null && !TextUtils.isEmpty(album.id)) {
				ActivityUtils.startDetailAlbumListActivity(this, album);
			} else {
				showToast("暂无相似内容");
			}
		} else if (id == R.id.menu_forum) {
			String url = GetConf.getInstance().getCreateCommunityUrl();
			if (TextUtils.isEmpty(url)) {
				showToast("暂不支持");
			} else {
				StringBuffer sb = new StringBuffer();
				CommUtils.addParam(sb, "amd", getCreateCommunityAlbumId());
				ActivityUtils.startWebView(this, url, getString(R.string.title_menu_forum), sb.toString());
			}
		} else if (id == R.id.menu_alarm) {
			ActivityUtils.startActivity(this, TimerStopActivity.class);
		} else if (id == R.id.menu_err) {
			showErrorPage();
		} else if (id == R.id.menu_set) {
			ActivityUtils.startMineSettingActivity(this);
		} else if (id == R.id.menu_exit) {
			CommUtils.exitApp(this);
		}
		// menu_incommunity and menu_defualt_radio belong to the play screen, which handles them.
	}

	/** Radio being played: the live radio, or the radio of a programme schedule. */
	private RadioData getCurRadio() {
		PlayManager pm = PlayManager.getInstance();
		GeneralBaseData cur = pm.getCurPlayData();
		if (cur instanceof RadioData) {
			return (RadioData) cur;
		}
		BaseListData list = pm.getPlayListData();
		if (list instanceof RadioDetailsPageData) {
			return ((RadioDetailsPageData) list).radio;
		}
		return null;
	}

	// ---- play-state bar ----

	/** Puts the play-state bar (PlayStateFragment) into the layout's playbar_layout, if any. */
	public void initPlayState() {
		if (findViewById(R.id.playbar_layout) == null) {
			return;
		}
		// Each screen gets its own instance: a fragment can belong to one activity only.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.playbar_layout, new PlayStateFragment()).commitAllowingStateLoss();
	}

	// ---- error report ----

	/** ERRORMODELIVE or ERRORMODEALBUM: picks the reasons the error page offers. */
	public void setErrorType(int type) {
		mErrorType = type;
	}

	/** Error report about the item being played. */
	public void showErrorPage() {
		GeneralBaseData cur = PlayManager.getInstance().getCurPlayData();
		String target = "";
		if (cur != null) {
			target = (cur.name == null ? "" : cur.name) + "(" + cur.id + ")";
		}
		showErrorPage(mErrorType, target);
	}

	/**
	 * Error report page: the user ticks reasons and sends them as feedback (feedbackQuestion) with
	 * a text naming the reported item.
	 */
	public void showErrorPage(final int type, final String target) {
		if (isFinishing()) {
			return;
		}
		dismissDialog(mErrorDialog);
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.error_layout);
		final int[] boxIds = { R.id.reason1, R.id.reason2, R.id.reason3, R.id.reason4, R.id.reason5 };
		int[] texts = type == ERRORMODELIVE
				? new int[] { R.string.reason1_live, R.string.reason2_live, R.string.reason3_live, R.string.reason4_live, 0 }
				: new int[] { R.string.reason1_album, R.string.reason2_album, R.string.reason3_album, R.string.reason4_album, R.string.reason5_album };
		for (int i = 0; i < boxIds.length; i++) {
			CheckBox box = (CheckBox) dialog.findViewById(boxIds[i]);
			if (texts[i] == 0) {
				box.setVisibility(View.GONE);
			} else {
				box.setText(texts[i]);
				box.setVisibility(View.VISIBLE);
			}
		}
		dialog.findViewById(R.id.canclereason).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.applyreason).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder codes = new StringBuilder();
				StringBuilder reasons = new StringBuilder();
				for (int i = 0; i < boxIds.length; i++) {
					CheckBox box = (CheckBox) dialog.findViewById(boxIds[i]);
					if (box.getVisibility() == View.VISIBLE && box.isChecked()) {
						codes.append(type == ERRORMODELIVE ? "live" : "album").append(i + 1).append(',');
						reasons.append(box.getText()).append(';');
					}
				}
				if (codes.length() == 0) {
					showToast("请选择报错原因");
					return;
				}
				dialog.dismiss();
				sendErrorReport(codes.toString(), "报错 " + target + "：" + reasons);
			}
		});
		mErrorDialog = dialog;
		dialog.show();
	}

	private void sendErrorReport(String codes, String text) {
		UploadUserFeedBackData data = new UploadUserFeedBackData();
		data.cnq = codes;
		data.cnt = text;
		data.cta = "";
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					return;
				}
				if (msg.what == UpUserFeedbackPage.MSG_WHAT_OK) {
					showToast("报错已提交，谢谢");
				} else if (msg.what == UpUserFeedbackPage.MSG_WHAT_FAIL) {
					showToast("报错提交失败");
				}
			}
		};
		addHandler(h);
		UpUserFeedbackPage page = new UpUserFeedbackPage(null, data, h, this);
		addProtocolPage(page);
		page.refresh(data);
	}

	// ---- play support ----

	/** Loads the community details of id; the result goes to handler (codes 68130-68132). */
	public void refreshMycommnity(Handler handler, String id) {
		if (TextUtils.isEmpty(id)) {
			return;
		}
		if (mCommunityPage == null || mCommunityHandler != handler) {
			mCommunityPage = new GetCommunityDetailsPage(handler);
			mCommunityPage.setShowWaitDialogState(false);
			mCommunityHandler = handler;
			addProtocolPage(mCommunityPage);
		}
		mCommunityPage.refresh(id);
	}

	/** File the start-up radio is kept in (read back through CommUtils.getRadioData). */
	private static String getDefaultRadioPath() {
		return FileUtils.getAppBasePath() + SolteTroApplication.gDefineRadioFile;
	}

	/** Makes radio the radio played at start-up. */
	public void AddedRadioToDefault(RadioData radio) {
		if (radio == null) {
			return;
		}
		ObjectUtils.saveObjectData(RadioListData.createListData(radio), getDefaultRadioPath());
		showToast("已设置" + radio.name + "为开机启动播放电台");
	}

	/** Removes the start-up radio. */
	public void DeleteRadio() {
		File f = new File(getDefaultRadioPath());
		if (f.exists()) {
			f.delete();
		}
		SettingManager.getInstance().setDefualtEnable(false);
		showToast("已取消开机启动播放电台");
	}

	// ---- traffic dialogs (PlayManager calls them when the mobile-data quota is reached) ----

	/** Playback was paused because the quota is used up. */
	public void StopPlayDialog() {
		showFlowDialog(getString(R.string.traffic_overflow_stop));
	}

	/** The quota is nearly used up. */
	public void FlowWarningDialog() {
		showFlowDialog(getString(R.string.traffic_overflow));
	}

	private void showFlowDialog(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				dismissDialog(mFlowDialog);
				mFlowDialog = new AlertDialog.Builder(BaseFragmentActivity.this)
						.setTitle("流量提醒").setMessage(msg)
						.setPositiveButton("流量设置", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityUtils.startActivity(BaseFragmentActivity.this, FlowWarnning.class);
							}
						}).setNegativeButton("知道了", null).create();
				mFlowDialog.show();
			}
		});
	}

	// ---- version check ----

	/**
	 * Loads the server config again and compares its version (apk) with this build. A newer one
	 * offers its package (fullapk) for download. showNoNew also reports "already newest" and
	 * failures; showWait shows the wait dialog during the request.
	 */
	public void CheckNewVersion(final boolean showNoNew, boolean showWait) {
		final GetConfPage page = new GetConfPage(null);
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					return;
				}
				if (msg.what == page.getMsgWhatOk() || msg.what == page.getMsgWhatDataNotChange()) {
					GetConfData d = (page.datas != null && page.datas.size() > 0) ? page.datas.get(0) : null;
					onVersionInfo(d, showNoNew);
				} else if (msg.what == page.getMsgWhatError()) {
					if (showNoNew) {
						showToast("检查更新失败，请稍后再试");
					}
				}
			}
		};
		addHandler(h);
		page.setShowWaitDialogState(showWait);
		page.refresh(null, "", h, this);
		addProtocolPage(page);
	}

	private void onVersionInfo(GetConfData d, boolean showNoNew) {
		String remote = d == null ? "" : d.apk;
		final String apkUrl = d == null ? "" : d.fullapk;
		if (isNewerVersion(remote) && !TextUtils.isEmpty(apkUrl)) {
			dismissDialog(mVersionDialog);
			mVersionDialog = new AlertDialog.Builder(this).setTitle("发现新版本")
					.setMessage("新版本 " + remote + "（当前 " + BuildConfig.VERSION_NAME + "），是否下载更新？")
					.setPositiveButton("下载", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityUtils.startWapBrowser(BaseFragmentActivity.this, apkUrl);
						}
					}).setNegativeButton("以后再说", null).create();
			mVersionDialog.show();
		} else if (showNoNew) {
			showToast("当前已是最新版本");
		}
	}

	/**
	 * remote is a version code ("9100") or a dotted version name ("1.4.3.9100"); it is newer when
	 * it is above BuildConfig's code or name.
	 */
	static boolean isNewerVersion(String remote) {
		if (TextUtils.isEmpty(remote)) {
			return false;
		}
		remote = remote.trim();
		if (remote.matches("\\d+")) {
			try {
				return Long.parseLong(remote) > BuildConfig.VERSION_CODE;
			} catch (NumberFormatException e) {
				return false;
			}
		}
		String[] r = remote.replaceAll("[^0-9.]", "").split("\\.");
		String[] l = BuildConfig.VERSION_NAME.split("\\.");
		for (int i = 0; i < Math.max(r.length, l.length); i++) {
			long rv = i < r.length ? parseLong(r[i]) : 0;
			long lv = i < l.length ? parseLong(l[i]) : 0;
			if (rv != lv) {
				return rv > lv;
			}
		}
		return false;
	}

	private static long parseLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
