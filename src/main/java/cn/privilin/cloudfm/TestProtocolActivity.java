/*
 * Builds a small form in code: an action field prefilled with getConfig, a parameter field, a send
 * button and a scrolling result text. send() rejects an empty action, then runs the request on its
 * own thread. That thread posts the request URL and the reply, or a failure note, back to the UI
 * thread.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

/**
 * Debug protocol test (DebugTestActivity, "协议测试"): sends one server action with extra
 * parameters (key=value&…, encrypted with the common parameters as every request is) to the
 * configured server and shows the raw reply. Views are built in code.
 */
public class TestProtocolActivity extends BaseSecondFragmentActivity {
	private EditText mAction;
	private EditText mParams;
	private TextView mResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mAction = new EditText(this);
		mAction.setHint("action");
		mAction.setSingleLine(true);
		mAction.setText("getConfig");
		mParams = new EditText(this);
		mParams.setHint("key=value&key2=value2");
		Button send = new Button(this);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(mAction.getText().toString().trim(), mParams.getText().toString().trim());
			}
		});
		mResult = new TextView(this);
		ScrollView sv = new ScrollView(this);
		sv.addView(mResult);
		layout.addView(mAction);
		layout.addView(mParams);
		layout.addView(send);
		// With height 0 and weight 1, the scroll view takes all the height the fields and button
		// leave.
		layout.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		initTitleBar();
		setTitle("协议测试");
	}

	private void send(final String action, final String params) {
		// An empty action is refused before any thread starts.
		if (TextUtils.isEmpty(action)) {
			showToast("请输入action");
			return;
		}
		mResult.setText("请求中...");
		new Thread("test_protocol") {
			@Override
			public void run() {
				String server = AppServerUtils.getInstance().getServerIpFromServer(false);
				// The typed parameters come first and the common parameters follow: "a=1" becomes
				// "a=1&" plus the common string.
				String p = TextUtils.isEmpty(params) ? CommUtils.GetCommonParameter()
						: params + "&" + CommUtils.GetCommonParameter();
				// Only the joined parameters are encrypted; action and format stay in plain text
				// in the query.
				String query = "action=" + action + "&" + CommUtils.GetEncryptPara(p) + "&format=json";
				// A null result counts as a failed request and is shown as such.
				byte[] data = CommUtils.GetHttpURLData(server, "api/ServiceCenter.do", query);
				final String text = "http://" + server + "/api/ServiceCenter.do?" + query + "\n\n"
						+ (data == null ? "请求失败" : CommUtils.byteToString(data));
				// The result view is changed only on the UI thread, and not at all once the
				// activity is finishing.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!isFinishing()) {
							mResult.setText(text);
						}
					}
				});
			}
		}.start();
	}
}
