/*
 * Collects user feedback (question text, a contact number and any of six toggleable categories)
 * and uploads it. Tapping a row runs onClick, which calls changeIVstate. That method adds or
 * removes the row's code string in upLoadTypes, then flips the matching icon through changeIVsrc.
 * Send requires question text; upUserfeedback then joins the codes, builds the upload data and
 * hands it with mHandler to UpUserFeedbackPage. mHandler hides the wait dialog on any message. On
 * 456 with arg1 >= 0 it also clears the saved draft preferences and closes the screen.
 */
package cn.privilin.cloudfm;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.soltetro.protocol.FeedBackData;
import cn.soltetro.protocol.UpUserFeedbackPage;
import cn.soltetro.protocol.UploadUserFeedBackData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import java.util.ArrayList;

public class FeedBackActivity extends BaseSecondFragmentActivity {

	/**
	 * Static fields, so they refer to this activity's widgets only after findViewById() runs in
	 * onCreate; each new instance reassigns them.
	 */
	public static EditText userAsk;
	public static EditText userTel;
	UpUserFeedbackPage UpUserFeedback;

	private LinearLayout ll_no_want_listen, ll_play_no_influnt, ll_program_bug,ll_play_no_want,
			ll_no_use_convenient, ll_ui_no_good;
	private ImageView iv_no_want_listen, iv_play_no_influnt, iv_program_bug,iv_play_no_want,
			iv_no_use_convenient, iv_ui_no_good;
	private ScrollView scrollView;

	/**
	 * Preference keys whose stored values are reset to 0 and empty strings after a successful
	 * submission.
	 */
	private final String Spinner_Index = "Spinner_Index";
	private final String Feed_Message = "Feed_Message";
	private final String Feed_QQ = "Feed_QQ";
	public final String RUN = "RUN";
	private String run = "";

	private ArrayList<ImageView> ivList= new ArrayList<ImageView>();

	// 数据请求Handler
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Messages arriving after the activity starts finishing are dropped, so no toast or
			// dialog call touches a closing window.
			if (!isFinishing()) {
				hideWaitDialog();
				switch (msg.what) {
				case 456:
					// Only a non-negative arg1 counts as success; a negative one leaves the form
					// open with its input intact, with just the wait dialog removed.
					if (msg.arg1 >= 0) {
						Toast.makeText(FeedBackActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();
						PrefUtils.setPrefInt(FeedBackActivity.this,
								Spinner_Index, 0);
						PrefUtils.setPrefString(FeedBackActivity.this,
								Feed_Message, "");
						PrefUtils.setPrefString(FeedBackActivity.this, Feed_QQ,
								"");
						FeedBackActivity.this.finish();
					}
					break;
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		addHandler(mHandler);
		setContentView(R.layout.feedbackactivity);

		findViewById();

	}

	private void findViewById() {
		mCurActivityShowMenu.add(R.id.menu_exit);

		initTitleBar();
		setTitle("意见反馈");

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		userAsk = (EditText) findViewById(R.id.userAsk);
		userTel = (EditText) findViewById(R.id.userTel);
		// Once the contact field gains focus, the scroll to the bottom is posted 100 ms later
		// through mHandler, so it runs on the UI thread after the focus change is handled; losing
		// focus does nothing.
		userTel.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				},100);
			}
		});
		userAsk.setFocusableInTouchMode(true);
		userAsk.requestFocus();
		
		iv_no_want_listen = (ImageView) this
				.findViewById(R.id.iv_no_want_listen);
		iv_play_no_influnt = (ImageView) this
				.findViewById(R.id.iv_play_no_influnt);
		iv_program_bug = (ImageView) this.findViewById(R.id.iv_program_bug);
		iv_play_no_want = (ImageView) this.findViewById(R.id.iv_play_no_want);
		iv_no_use_convenient = (ImageView) this
				.findViewById(R.id.iv_no_use_convenient);
		iv_ui_no_good = (ImageView) this.findViewById(R.id.iv_ui_no_good);

		ivList.add(iv_no_use_convenient);
		ivList.add(iv_no_want_listen);
		ivList.add(iv_play_no_influnt);
		ivList.add(iv_play_no_want);
		ivList.add(iv_program_bug);
		ivList.add(iv_ui_no_good);
		
		
		// Clears every selected flag so changeIVstate's add-or-remove test starts in step with the
		// empty upLoadTypes; passing null to changeIVsrc changes no icon.
		setIVselectedFalse();
		

		ll_no_want_listen = (LinearLayout) this
				.findViewById(R.id.ll_no_want_listen);
		ll_play_no_influnt = (LinearLayout) this
				.findViewById(R.id.ll_play_no_influnt);
		ll_program_bug = (LinearLayout) this.findViewById(R.id.ll_program_bug);
		ll_play_no_want = (LinearLayout) this.findViewById(R.id.ll_play_no_want);
		ll_no_use_convenient = (LinearLayout) this
				.findViewById(R.id.ll_no_use_convenient);
		ll_ui_no_good = (LinearLayout) this.findViewById(R.id.ll_ui_no_good);

		ll_no_want_listen.setOnClickListener(this);
		ll_play_no_influnt.setOnClickListener(this);
		ll_program_bug.setOnClickListener(this);
		ll_play_no_want.setOnClickListener(this);
		ll_no_use_convenient.setOnClickListener(this);
		ll_ui_no_good.setOnClickListener(this);

		// The root id has no case in onClick, so tapping it only runs hideKeySoft.
		findViewById(R.id.layout_root).setOnClickListener(this);

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty question text shows a toast and sends nothing; the contact number may be
				// empty.
				if (userAsk.getText().toString().length() < 1) {
					CommUtils.showToast(FeedBackActivity.this,
							getString(R.string.feedback_tel_empty));
				} else {
					upUserfeedback();
				}
			}
		});

	}

	private void setIVselectedFalse() {
		for (ImageView iv : ivList) {
			iv.setSelected(false);
		}
		changeIVsrc(null);
	}

	/**
	 * The selected flag is read before changeIVsrc flips it: an unselected box adds its code, a
	 * selected one removes it. Codes run 0 to 5 in case order, e.g. no_want_listen is 0 and
	 * ui_no_good is 5. remove uses the String overload, so it deletes the matching code, not an
	 * index.
	 */
	private void changeIVstate(int id) {
		switch (id) {
		case R.id.iv_no_want_listen:
			if (!iv_no_want_listen.isSelected()) {
				upLoadTypes.add("0");
			} else {
				upLoadTypes.remove("0");
			}
			changeIVsrc(iv_no_want_listen);
			break;
		case R.id.iv_play_no_influnt:
			if (!iv_play_no_influnt.isSelected()) {
				upLoadTypes.add("1");
			} else {
				upLoadTypes.remove("1");
			}
			changeIVsrc(iv_play_no_influnt);
			break;
		case R.id.iv_program_bug:
			if (!iv_program_bug.isSelected()) {
				upLoadTypes.add("2");
			} else {
				upLoadTypes.remove("2");
			}
			changeIVsrc(iv_program_bug);
			break;
		case R.id.iv_play_no_want:
			if (!iv_play_no_want.isSelected()) {
				upLoadTypes.add("3");
			} else {
				upLoadTypes.remove("3");
			}
			changeIVsrc(iv_play_no_want);
			break;
		case R.id.iv_no_use_convenient:
			if (!iv_no_use_convenient.isSelected()) {
				upLoadTypes.add("4");
			} else {
				upLoadTypes.remove("4");
			}
			changeIVsrc(iv_no_use_convenient);
			break;
		case R.id.iv_ui_no_good:
			if (!iv_ui_no_good.isSelected()) {
				upLoadTypes.add("5");
			} else {
				upLoadTypes.remove("5");
			}
			changeIVsrc(iv_ui_no_good);
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the selected flag and sets the checked or unchecked drawable to match; null is
	 * ignored.
	 */
	private void changeIVsrc(ImageView iv) {
		if(iv != null){
			if (iv.isSelected()) {
				iv.setSelected(false);
				CommUtils.setImageViewResource(iv, R.drawable.comm_checkbox_unchecked);
			} else {
				iv.setSelected(true);
				CommUtils.setImageViewResource(iv, R.drawable.comm_checkbox_checked);
			}
		}
	}

	private String upLoadType = "其他";
	/**
	 * Category codes in the order they were ticked; a code is present exactly while its box is
	 * selected.
	 */
	private ArrayList<String> upLoadTypes = new ArrayList<String>();
	FeedBackData mData;

	private void upUserfeedback(){
		String askText = "";
		askText = userAsk.getText().toString();
		String telText = "";
		telText = userTel.getText().toString();

		UploadUserFeedBackData data = new UploadUserFeedBackData();
		StringBuilder sb = new StringBuilder();
		// Each code is followed by a comma, so ticking program_bug then ui_no_good gives "2,5,"
		// and ticking nothing gives an empty string.
		for (String str : upLoadTypes) {
			sb.append(str);
			sb.append(",");
		}
		data.cnq = sb.toString();
		data.cnt = askText;
		data.cta = telText;
		// mHandler goes to the page; the handler's 456 branch is where a successful result is
		// handled.
		UpUserFeedback = new UpUserFeedbackPage(null, data, mHandler, null);


		hideWaitDialog();
		showWaitDialog("正在发送信息,请稍后...");
		UpUserFeedback.refresh(data);
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	private Resources getMyResources() {
		return SolteTroApplication.mContext.getResources();
	}

	@Override
	public void onClick(View v) {
		// The soft keyboard is hidden on every click, including taps on the root layout.
		hideKeySoft();
		switch (v.getId()) {
		case R.id.title_left_img:
			finish();
			break;

		case R.id.ll_no_want_listen:
			changeIVstate(R.id.iv_no_want_listen);
			break;

		case R.id.ll_play_no_influnt:
			changeIVstate(R.id.iv_play_no_influnt);
			break;

		case R.id.ll_program_bug:
			changeIVstate(R.id.iv_program_bug);
			break;
			
		case R.id.ll_play_no_want:
			changeIVstate(R.id.iv_play_no_want);
			break;

		case R.id.ll_no_use_convenient:
			changeIVstate(R.id.iv_no_use_convenient);
			break;

		case R.id.ll_ui_no_good:
			changeIVstate(R.id.iv_ui_no_good);
			break;
		}
	}

}
