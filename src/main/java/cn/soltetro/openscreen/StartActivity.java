/*
 * Shows the start screen for SHOW_TIME milliseconds, then opens the main activity and finishes
 * itself. onCreate starts the open-screen data request, sizes the bottom area, sets the channel
 * image and posts a delayed FINISH message. Leaving early through Back or destruction removes that
 * message, so the main activity is not launched afterwards.
 */
package cn.soltetro.openscreen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.Welcome;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

public class StartActivity extends BaseFragmentActivity {
	/**
	 * Delay in milliseconds before FINISH fires; it only has an effect if changed before onCreate
	 * posts the message.
	 */
	public long SHOW_TIME = 1000;
	public static final int FINISH = 12900;

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FINISH:
				// Adds the "start_goto_main" extra and CLEAR_TOP, then finishes this activity so
				// it does not stay behind the main one.
				Intent intent = new Intent(StartActivity.this, SolteTroMainActivity.class);
				intent.putExtra("start_goto_main", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ActivityUtils.startActivity(StartActivity.this, intent);
				finishActivity();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 开屏数据请求
		OpenScreenManager.getInstance().requestData();

		createShortCut();
		//屏幕参数的保存
		CommUtils.initScreenSize(this);
		setContentView(R.layout.start);
		initBootomViewHeight();
		initFirstLogoView();
		delayGotoMain();
	}

	@Override
	public boolean isFullSrceen() {
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if(mHandler != null){
			mHandler.removeMessages(FINISH);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mHandler != null){
				mHandler.removeMessages(FINISH);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initBootomViewHeight(){
		View boottom = findViewById(R.id.layout1);
		if(boottom != null){
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) boottom.getLayoutParams();
			rlp.height = OpenScreenUtils.getBottomHeight(getApplicationContext());
			boottom.setLayoutParams(rlp);
		}
	}

	/**
	 * 各个渠道的第一启动页的处理
	 */
	private void initFirstLogoView() {
		ImageView welcome_version_image = (ImageView) findViewById(R.id.first_pub_image);
		OpenScreenUtils.initFirstLogoView(this, welcome_version_image);
	}


	/**
	 * 进入主界面
	 */
	private void delayGotoMain(){
		mHandler.sendEmptyMessageDelayed(FINISH,SHOW_TIME);
	}
	
	/**
	 * 关闭界面
	 */
	public void finishActivity(){
		// Avoids calling finish() again once the activity is already finishing.
		if(!isFinishing()){
			finish();
		}
	}
	
	
    /**
     * 读取首次运行标记
     */
    private void createShortCut(){
    	PrefUtils.getPrefBoolean(this, Welcome.FIRST_RUN(), true);
    }
}
