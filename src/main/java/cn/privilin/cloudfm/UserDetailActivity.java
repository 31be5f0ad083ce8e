package cn.privilin.cloudfm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.soltetro.protocol.UpUserInfoPage;
import cn.soltetro.protocol.UpUserPhotoData;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.upUserPhotoPage;
import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.weibo.android.ui.BASE64Encoder;

/**
 * The signed-in user's profile (opened from the Mine page's avatar): shows the avatar, nickname,
 * sex and account, and saves changes. The nickname and sex go to the server by upUserInfo; a new
 * avatar is picked from the gallery, confirmed in ShowHeadImageActivity and sent by upUserPhoto
 * (Base64 JPEG). After a save, UserManager re-reads the profile from the server. An own-account
 * user can bind QQ from here (QQBind). Without a sign-in it opens the sign-in screen instead.
 */
public class UserDetailActivity extends BaseSecondFragmentActivity {
	private static final int REQUEST_PICK_IMAGE = 1;
	private static final int REQUEST_CONFIRM_IMAGE = 2;
	/** Width the uploaded avatar is scaled down to (at least). */
	private static final int PHOTO_WIDTH = 640;

	private ImageView headImage;
	private EditText nickName_et;
	private RadioButton sex_man, sex_woman;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			hideWaitDialog();
			switch (msg.what) {
			case UpUserInfoPage.MSG_WHAT_OK:// upUserInfo
				showToast("保存成功");
				UserManager.getInstance().refreshData_server();
				break;
			case UpUserInfoPage.MSG_WHAT_FAIL:
				showToast("保存失败，请重试");
				break;
			case upUserPhotoPage.MSG_WHAT_OK:// upUserPhoto
				showToast("头像已更新");
				UserManager.getInstance().refreshData_server();
				break;
			case upUserPhotoPage.MSG_WHAT_FAIL:
				showToast("头像上传失败，请重试");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserManager um = UserManager.getInstance();
		if (!um.isLogin()) {
			ActivityUtils.startSelcetLoginActivity(this);
			finish();
			return;
		}
		setContentView(R.layout.user_detail);
		initTitleBar();
		setTitle("个人资料");
		addHandler(handler);

		headImage = (ImageView) findViewById(R.id.headImage);
		nickName_et = (EditText) findViewById(R.id.nickName_et);
		sex_man = (RadioButton) findViewById(R.id.sex_man);
		sex_woman = (RadioButton) findViewById(R.id.sex_woman);
		findViewById(R.id.headimagelayout).setOnClickListener(this);
		findViewById(R.id.saveBtn).setOnClickListener(this);
		View bindQQ = findViewById(R.id.bind_qq);
		bindQQ.setOnClickListener(this);
		// Binding QQ is for the app's own (phone) account.
		bindQQ.setVisibility(um.isLoginByYouTing() ? View.VISIBLE : View.GONE);

		CommUtils.setImage(headImage, um.getHead(), SolteTroApplication.getDjOption());
		nickName_et.setText(um.getNickName());
		if ("male".equals(um.getSexEn())) {
			sex_man.setChecked(true);
		} else if ("female".equals(um.getSexEn())) {
			sex_woman.setChecked(true);
		}
		((TextView) findViewById(R.id.user_account)).setText(accountText(um));
	}

	/** The phone number for an own account, otherwise the platform signed in with. */
	private static String accountText(UserManager um) {
		LoginMode mode = um.getLoginMode();
		if (mode == LoginMode.QQ) {
			return "QQ登录";
		} else if (mode == LoginMode.SINA) {
			return "新浪微博登录";
		} else if (mode == LoginMode.WECHAT) {
			return "微信登录";
		}
		return um.getRegisterName();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headimagelayout:
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			ActivityUtils.startActivityForResult(this, pick, REQUEST_PICK_IMAGE);
			break;
		case R.id.saveBtn:
			saveInfo();
			break;
		case R.id.bind_qq:
			ActivityUtils.startQQBind(this);
			break;
		}
		super.onClick(v);
	}

	private void saveInfo() {
		String nick = nickName_et.getText().toString().trim();
		if (nick.length() < 2 || nick.length() > 20) {
			showToast("昵称需要填写2~20个字符");
			return;
		}
		UploadUserInfoData data = new UploadUserInfoData();
		data.unk = nick;
		data.usx = sex_man.isChecked() ? "male" : sex_woman.isChecked() ? "female" : "";
		showWaitDialog("保存中...");
		UserManager.getInstance().UpUserInfo(handler, data, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		if (requestCode == REQUEST_PICK_IMAGE) {
			ActivityUtils.startShowHeadImageActivityForResult(this, data.getData(), REQUEST_CONFIRM_IMAGE);
		} else if (requestCode == REQUEST_CONFIRM_IMAGE) {
			upPhoto(data.getData());
		}
	}

	/** Sends the confirmed picture, scaled down to about PHOTO_WIDTH, as the new avatar. */
	private void upPhoto(Uri uri) {
		Bitmap bm = decode(uri);
		if (bm == null) {
			showToast("无法读取图片");
			return;
		}
		headImage.setImageBitmap(bm);
		UpUserPhotoData data = new UpUserPhotoData();
		data.phc = BASE64Encoder.encode(CommUtils.Bitmap2Bytes(bm));
		data.phe = "jpg";
		upUserPhotoPage page = new upUserPhotoPage(data, handler, this);
		page.setShowWaitDialogState(false);
		showWaitDialog("上传中...");
		page.refresh(data);
	}

	private Bitmap decode(Uri uri) {
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			CommUtils.decodeUri(getContentResolver(), uri, opt);
			opt.inSampleSize = Math.max(1, opt.outWidth / PHOTO_WIDTH);
			opt.inJustDecodeBounds = false;
			return CommUtils.decodeUri(getContentResolver(), uri, opt);
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}
}
