/*
 * Shows a bottom-anchored, full-width sheet of six share buttons and forwards a click to
 * ThirdPartyCommen with the ShareMode that button maps to. The constructor inflates and wires the
 * layout. initSharedData supplies the payload and result Handler that every click passes along.
 * setShowMode can hide four of the buttons, and any click closes the dialog afterwards.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.CommUtils;

public class Dialog_shared extends Dialog implements
		android.view.View.OnClickListener
{

	private Activity activity;
	private View rootView;

	// 存放解析过后的数据
	private SharedData sharedData;

	/**
	 * Passed unchanged to ThirdPartyCommen.share on each click; it stays null until initSharedData
	 * is called.
	 */
	private Handler handler;

	/**
	 * Only this value changes the layout in setShowMode; any other mode leaves all six buttons
	 * visible.
	 */
	public static final int MODEL_SHOW_LIVEROOM=1;
	/**
	 * The layout is built here, so setShowMode can be called right after construction, before
	 * show().
	 */
	public Dialog_shared(Activity activity)
	{
		super(activity, R.style._dialog_bg);
		this.activity = activity;
		initUI();
	}

	public void initSharedData(SharedData data, Handler handler)
	{
		this.sharedData = data;
		this.handler = handler;
	}
	
	/**
	 * Converts the protocol object with SharedData.init and then delegates, so both overloads end
	 * in the same two fields.
	 */
	public void initSharedData(GeneralBaseData data, Handler handler)
	{
		SharedData sharedMode = new SharedData().init(data);
		initSharedData(sharedMode, handler);
	}

	/**
	 *
	 * @param mode  更改dialog展示的模式，MODEL_SHOW_LIVEROOM 只展示微信和朋友圈
	 *
	 */
	public void setShowMode(int mode){
		// Hides four buttons and leaves only the two moments/chat buttons; nothing in the class
		// makes them visible again.
		if (mode==MODEL_SHOW_LIVEROOM) {
			rootView.findViewById(R.id.btn_share_sinaweibo).setVisibility(View.GONE);
			rootView.findViewById(R.id.btn_share_qq).setVisibility(View.GONE);
			rootView.findViewById(R.id.btn_share_qzone).setVisibility(View.GONE);
			rootView.findViewById(R.id.btn_share_tencentweibo).setVisibility(
					View.GONE);
		}
	}
	
	private void initUI()
	{

		// Inflated without a parent, so the root's layout width is not applied; show() sets the
		// window width instead.
		rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_share,
				null);
		rootView.findViewById(R.id.btn_share_weChat_moments).setOnClickListener(this);
		rootView.findViewById(R.id.btn_share_weChat).setOnClickListener(this);
		rootView.findViewById(R.id.btn_share_sinaweibo).setOnClickListener(this);
		rootView.findViewById(R.id.btn_share_qq).setOnClickListener(this);
		rootView.findViewById(R.id.btn_share_qzone).setOnClickListener(this);
		rootView.findViewById(R.id.btn_share_tencentweibo).setOnClickListener(this);

		setContentView(rootView);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}

	@Override
	public void show()
	{
		// Window gravity, animation and width are set on every show, before super.show(), so the
		// sheet sits at the bottom edge at full screen width.
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style._dialog_animation);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = CommUtils.getScreenWidth();
		window.setAttributes(lp);

		super.show();
	}

	@Override
	public void hide()
	{

		super.hide();
	}

	@Override
	public void cancel()
	{
		super.cancel();
	}

	@Override
	public void onClick(View v) {
		// Each button id maps to one ShareMode; the share call receives the activity, handler and
		// payload stored earlier.
		switch(v.getId())
		{
			case R.id.btn_share_weChat_moments:
				ThirdPartyCommen.getInstance().share(ShareMode.WECHATRINF, handler, activity, sharedData);
				break;
			case R.id.btn_share_weChat:
				ThirdPartyCommen.getInstance().share(ShareMode.WECHAT, handler, activity, sharedData);
				break;
			case R.id.btn_share_sinaweibo:
				ThirdPartyCommen.getInstance().share(ShareMode.SINA, handler, activity, sharedData);
				break;
			case R.id.btn_share_qq:
				ThirdPartyCommen.getInstance().share(ShareMode.QQ, handler, activity, sharedData);
				break;
			case R.id.btn_share_qzone:
				ThirdPartyCommen.getInstance().share(ShareMode.QQZONE, handler, activity, sharedData);
				break;
			case R.id.btn_share_tencentweibo:
				ThirdPartyCommen.getInstance().share(ShareMode.QQ_WB, handler, activity, sharedData);
				break;
			default:
				break;
		}
		// Runs for every click, including an unmatched id, so the dialog always closes after a
		// tap.
		cancel();
	}
}
