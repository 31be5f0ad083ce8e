/*
 * Displays one chat user's profile (head image, name and a sex icon) from a ChatUserData passed
 * serialized in the launching intent's extras.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ChatUserData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

/**
 * 互动用户资料
 * 
 */
public class ChatUserDetailActivity extends BaseSecondFragmentActivity {
	/**
	 * Extras key under which callers must put the serialized ChatUserData.
	 */
	public static final String UserData = "UserData"; 
	private ChatUserData userData;
	private ImageView userHeadImage;
	private ImageView userSex;
	private TextView userName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_user_detail);
		initTitleBar();
		// The second right-hand title button is made invisible but still takes up its space.
		mRight2Btn.setVisibility(View.INVISIBLE);
		setTitle("用户资料");
		initView();
		initData();
	}

	private void initView() {
		userHeadImage = (ImageView) findViewById(R.id.userHeadImage);
		userSex = (ImageView) findViewById(R.id.userSex);
		userName = (TextView) findViewById(R.id.userName);
	}

	private void initData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			userData = (ChatUserData) b.getSerializable(UserData);
		}
		// With no extras, or no value under the key, the views keep their layout defaults.
		if (userData != null) {
			CommUtils.SetImage(userHeadImage, userData.userHead, 2);
			userName.setText(userData.userName);
			// English and Chinese spellings are both accepted; any other value hides the icon
			// rather than showing a wrong one.
			if (userData.userSex.equals("male") || userData.userSex.equals("男")) {
				CommUtils.setCacheImageResource(userSex, R.drawable.sex_man);
			} else if (userData.userSex.equals("female") || userData.userSex.equals("女")) {
				CommUtils.setCacheImageResource(userSex, R.drawable.sex_woman);
			} else {// 未知
				userSex.setVisibility(View.GONE);
			}
		}
	}
}
