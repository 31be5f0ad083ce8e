/*
 * Builds a diagnostic screen in code: a column of button rows above an editable text area that
 * shows version, channel, server, device and location state. Each button's tag is its creation
 * order, and onClick dispatches on that tag. Most actions end in showVersion, which rebuilds the
 * whole text dump. Server IP refetches run on background threads and come back to the UI thread
 * through showTips. The channel-number dialog chains into the server IP dialog, and the handler
 * turns refresh, download and lookup messages into text or a new screen.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.CategoryData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.ChannelData;
import cn.soltetro.utils.ChannelManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayPosLog;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.bean.LocationItem;
import cn.privilin.cloudfm.downloadmanager.DownloadData;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import com.igexin.sdk.PushManager;
import com.weibo.android.ui.Values;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 调试界面
 */
public class DebugTestActivity extends BaseSecondFragmentActivity implements
		View.OnClickListener {

	/**
	 * Static handle to the live instance, set in onCreate and cleared in onDestroy only while it
	 * still points to this instance.
	 */
	public static DebugTestActivity pDebugTestActivity = null;

	/**
	 * Editable text area inside the scroll view; showVersion, the handler and the delete dialog
	 * overwrite its whole text.
	 */
	private EditText m_tv; // 显示用的

	final String mp3url1 = SolteTroApplication.gFileFolder + File.separator
			+ "1.mp3";
	final String mp3url2 = SolteTroApplication.gFileFolder + File.separator
			+ "2.mp3";

	/**
	 * Tag for the next button; addButton hands out 0, 1, 2... in call order, so the order of
	 * addButton calls in onCreate must match the case numbers in onClick.
	 */
	private int buttonId = 0; // 按钮的ID

	/**
	 * Phone number shown in the lookup result text that MSG_WHAT_CHECK_STATE opens.
	 */
	private String mCheckNumber = "";
	/**
	 * Last address typed in dialog 3, kept so the dialog opens pre-filled with it next time.
	 */
	private String testUrl = "";
	/**
	 * A message with this code asks the handler to rebuild the info text.
	 */
	public static final int MsgWhatRefreshInfo = 88888;
	protected static final int MSG_WHAT_CHECK_STATE = 10000;

	/**
	 * Registered through addHandler in onCreate. Codes 1000 to 1005 report download start,
	 * progress (arg1 of arg2), finish, failure, stop and length failure. They read downloadData,
	 * which is set once the download test button has been pressed.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MsgWhatRefreshInfo:
				showVersion();
				break;
			case 1000:
				m_tv.setText("下载开始 " + downloadData.getSavePath());
				break;
			case 1002:
				m_tv.setText("下载进度：" + msg.arg1 + "/" + msg.arg2);
				break;
			case 1001:
				m_tv.setText("下载完成：" + msg.arg1 + "/" + msg.arg2 + " "
						+ downloadData.getSavePath());
				break;
			case 1003:
				m_tv.setText("下载失败" + downloadData.getSavePath());
				break;
			case 1004:
				m_tv.setText("下载已停止" + downloadData.getSavePath());
				break;
			case 1005:
				m_tv.setText("获取文件长度失败" + downloadData.getSavePath());
				break;
			// Opens the detail screen with empty name and time, and the number and the result
			// carried in msg.obj as its content.
			case MSG_WHAT_CHECK_STATE: {
				Intent intent = new Intent(DebugTestActivity.this,
						AllExcDetailActivity.class);
				intent.putExtra("name", "");
				intent.putExtra("time", "");
				intent.putExtra("content", "手机号：" + mCheckNumber + " 查询结果："
						+ msg.obj);
				startActivity(intent);
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Adds a button to the given row, tags it with the current buttonId and then increments the
	 * counter, so the 14 buttons get tags 0 to 13 in the order they are added.
	 */
	private void addButton(LinearLayout layout, String name) {
		Button btn = new Button(this);
		btn.setTag(buttonId);
		layout.addView(btn);
		btn.setText(name);
		btn.setOnClickListener(this);
		buttonId++;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHandler(mHandler);
		pDebugTestActivity = this;
		// The root column holds five button rows and, last, a row holding the scroll view, so the
		// text always sits below the buttons.
		LinearLayout layout = new LinearLayout(this);
		LinearLayout layout1 = new LinearLayout(this);
		LinearLayout layout2 = new LinearLayout(this);
		LinearLayout layout3 = new LinearLayout(this);
		LinearLayout layout4 = new LinearLayout(this);
		LinearLayout layout5 = new LinearLayout(this);
		LinearLayout layoutLast = new LinearLayout(this);
		layout.addView(layout1);
		layout.addView(layout2);
		layout.addView(layout3);
		layout.addView(layout4);
		layout.addView(layout5);
		layout.addView(layoutLast);

		layout.setOrientation(LinearLayout.VERTICAL);

		ScrollView sv = new ScrollView(this);
		layoutLast.addView(sv);
		m_tv = new EditText(this);
		sv.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		sv.addView(m_tv);

		addButton(layout1, "日志开关");
		addButton(layout1, "刷新");
		addButton(layout1, "删除文件夹");

		addButton(layout2, "设渠道号服务器IP");
		addButton(layout2, "协议测试");
		addButton(layout2, "全部分类");

		addButton(layout3, "下载测试");
		addButton(layout3, "开/关播放自动定位");
		addButton(layout3, "重取IP");

		addButton(layout4, "重取BIP");
		addButton(layout4, "异常");
		// The label shows the current debug state when the screen opens; case 11 of onClick
		// updates it after each toggle.
		if (LogUtils.ShowStyle) {
			addButton(layout4, "调试已开");
		} else {
			addButton(layout4, "调试已关");
		}

		addButton(layout4, "查订购");
		addButton(layout4, "网页");

		setContentView(layout);

		// Fills the text area once so the screen opens with current state.
		showVersion();

	}

	@Override
	protected void onDestroy() {
		// The check keeps a newer instance created before this one is destroyed from being
		// cleared.
		if (pDebugTestActivity == this) {
			pDebugTestActivity = null;
		}
		super.onDestroy();
	}

	private DownloadData downloadData;

	@Override
	public void onClick(View v) {
		// The tag is the button's creation index from addButton, e.g. "重取IP" is the ninth button
		// added and so has tag 8.
		int nIndex = (Integer) v.getTag();
		switch (nIndex) {
		case 13: {
			showDialog(3);
		}
			return;
		case 12: {
			showDialog(2);
		}
			return;
		case 11: {
			// The label is set to the state the flag is about to switch to, since the flip happens
			// after it. The two other debug flags are then copied from the new value so all three
			// stay equal.
			Button b = (Button) v;

			if (LogUtils.ShowStyle) {
				CommUtils.showToast(this, "测试调试开关已关");
				b.setText("调试已关");
			} else {
				CommUtils.showToast(this, "测试调试开关已打开");
				b.setText("调试已开");
			}
			LogUtils.ShowStyle = !LogUtils.ShowStyle;
			LogUtils.CollectSortShow = LogUtils.ShowStyle;
			LogUtils.LianTongErrorShow = LogUtils.ShowStyle;
		}
			return;
		case 10:
			ActivityUtils.startActivity(this, AllExcListActivity.class);
			return;
		// Only this case breaks out of the switch, so only it reaches the toggle at the end of the
		// method; every other case returns.
		case 7:
			// 播放自动定位的开关在 switch 之后切换
			break;
		case 0: {
			// The flipped log flag is also passed to PlayManager, and the text is refreshed to
			// show the new state.
			LogUtils.LOG_ON = !LogUtils.LOG_ON;
			PlayManager.SRVLogEnable(this, LogUtils.LOG_ON);
			showVersion();
		}
			return;
		case 1:
			showVersion();
			return;
		case 2:
			showDelDialog();
			return;
		case 3:
			showDialog(0);
			return;
		case 4: // 协议测试
			ActivityUtils.startActivity(this, TestProtocolActivity.class);
			return;
		case 5: // 全部分类
		{
			final CategoryData tmp = new CategoryData();
			tmp.name = "全部分类";
			ActivityUtils.startSecAllTypeActivity(this, tmp);
		}
			return;
		case 6: // 下载测试
		{
			// The test download is created only once and reused on later presses; if it is running
			// at the press, it is stopped.
			if (downloadData == null) {
				final AodData aodData = new AodData();
				aodData.download_url = "http://media.example:81/crosstalk/xiqu/pingju/hv7ev24b.mp3";
				aodData.name = "测试文件";
				downloadData = DownloadManager.getInstance().add(aodData, this);
			}
			if (downloadData.running()) {
				downloadData.stop();
			}
		}
			return;
		case 8: // 重取IP
		{
			// The refetch runs off the UI thread, and showTips shows the server address for that
			// kind (false here) and refreshes the text on the UI thread.
			new Thread() {
				public void run() {
					AppServerUtils asu = AppServerUtils.getInstance();
					asu.reGetServerIpFromServer(false);
					showTips(DebugTestActivity.this,
							asu.getServerIpFromServer(false));
				}
			}.start();
		}
			return;
		case 9: // 重取BIP
		{
			// Same as case 8, but with true, the flag that showVersion labels BIND.
			new Thread() {
				public void run() {
					AppServerUtils asu = AppServerUtils.getInstance();
					asu.reGetServerIpFromServer(true);
					showTips(DebugTestActivity.this,
							asu.getServerIpFromServer(true));
				}
			}.start();
		}
			return;
		default:
			return;
		}
		// Flips the seek-log flag and reports the new state in a toast.
		if (PlayPosLog.SEEK_LOG) {
			PlayPosLog.SEEK_LOG = false;
			Toast.makeText(this, "播放自动定位已关闭 ", Toast.LENGTH_SHORT).show();
		} else {
			PlayPosLog.SEEK_LOG = true;
			Toast.makeText(this, "播放自动定位已打开 ", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Overwrites the file with the index as decimal text, e.g. index 42 leaves the two bytes "42".
	 * Any exception is swallowed, so a failed write leaves no trace.
	 */
	private void WriteIndexFile(String pFilePath, int index) {
		try {
			File myFilePath = new File(pFilePath);
			if (!myFilePath.exists()) {
				myFilePath.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(myFilePath, false);
			String InParam = index + "";
			fos.write(InParam.getBytes());
			fos.close();

		} catch (Exception e) {
		}
	}

	/**
	 * Appends one line per call to error.dat on external storage, shaped
	 * channelID|name|url|reason. Error -1 gives "conect server failed", -2 gives "unsupport
	 * Channel", and any other code gives "unknow". The stream is closed in finally even when the
	 * write throws, and all exceptions are swallowed.
	 */
	public static void WriteErrorFile(String channelID, String channnelName,
			String url, int error) {
		try {
			String pFilePath = Environment.getExternalStorageDirectory()
					.getPath() + "/SolteTro/error.dat";
			File myFilePath = new File(pFilePath);
			if (!myFilePath.exists()) {
				myFilePath.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(myFilePath, true);
			String reason = "unknow";
			if (error == -1) {
				reason = "conect server failed";
			} else if (error == -2) {
				reason = "unsupport Channel";
			}
			String InParam = channelID + "|" + channnelName + "|" + url + "|"
					+ reason + "\n";
			try {
				fos.write(InParam.getBytes());
			} finally {
				fos.close();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Confirmation dialog for the folder delete; Cancel only dismisses it.
	 */
	protected void showDelDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("delete SolteTro?");
		builder.setTitle("Delete");
		builder.setPositiveButton("Ok",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String path = Environment.getExternalStorageDirectory()
								.getPath() + "/SolteTro";
						// This removes the whole SolteTro folder on external storage, and only
						// after Ok is pressed.
						FileUtils.deleteFileOrPath(path);
						// Reports success whatever the delete call did.
						m_tv.setText("delete " + path + " ok.");
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("Cancel",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog is built and shown here by builder.show(); the method itself returns only
		// what the superclass returns.
		if (id == 0) {
			final EditText inputServer = new EditText(this);
			inputServer.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Pre-fills the four current IDs run together, e.g. 1111, 2222, 3333 and 4444 give
			// "1111222233334444".
			inputServer.setText(""
					+ SolteTroApplication.getSysID()
					+ SolteTroApplication.getVersionID()
					+ SolteTroApplication.getChannelID()
					+ SolteTroApplication.getSubVersionID());
			inputServer.selectAll();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Set Format(8999799969995999)")
					.setView(inputServer)
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel still moves on to the server IP dialog.
							showDialog(1);
						}
					});
			builder.setPositiveButton("Ok",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String textString = inputServer.getText()
									.toString();
							// Exactly 16 characters are split into four parts of four:
							// "1234567890123456" gives sys "1234", pub "5678", channel "9012" and
							// sub "3456". The data is saved, the whole string goes to PlayManager,
							// the text is refreshed, and then the server IP dialog opens.
							if (textString.length() == 16) {
								try {
									ChannelManager cm = ChannelManager
											.getInstance(getApplicationContext());
									ChannelData cd = cm.getData();
									cd.setSysId(textString.substring(0, 4));
									cd.setPubId(textString.substring(4, 8));
									cd.setChannelId(textString.substring(8, 12));
									cd.setChannelSubId(textString.substring(12,
											16));
									cm.saveData();
									PlayManager.SRVsetChannel(
											DebugTestActivity.this, textString);
									showVersion();
									showDialog(1);
								} catch (NumberFormatException e) {
									CommUtils.showToast(DebugTestActivity.this,
											e.getMessage());
									showDialog(0);
								}
							} else {
								CommUtils
										.showToast(DebugTestActivity.this,
												"set length must is 16.");
								// Any other length reopens this dialog, so the user stays here
								// until a 16-character value is entered or Cancel is pressed.
								showDialog(0);
							}
						}
					});
			builder.show();
		} else if (id == 1) {
			final EditText inputServer = new EditText(this);
			inputServer.setInputType(InputType.TYPE_CLASS_TEXT);
			inputServer.setText(AppServerUtils.DebugServicesIP);
			inputServer.selectAll();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Set ServerIp").setView(inputServer)
					.setNegativeButton("Cancel", null);
			builder.setPositiveButton("Ok",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String textString = inputServer.getText()
									.toString();
							if (textString.length() <= 15) {
								AppServerUtils.DebugServicesIP = textString;
								showVersion();
							} else {
								CommUtils.showToast(DebugTestActivity.this,
										"set length must <= 15.");
								showDialog(1);
							}
						}
					});
			builder.show();
		} else if (id == 2) {

		} else if (id == 3) {
			final EditText inputServer = new EditText(this);
			inputServer.setText(testUrl);
			inputServer.selectAll();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("输入网址").setView(inputServer)
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.setPositiveButton("Ok",
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The entry is stored before it is checked, so a rejected entry still
							// pre-fills the next opening.
							testUrl = inputServer.getText().toString();
							// Opens the web view only for non-empty text that CommUtils does not
							// treat as a local file; the entry serves as both address and title.
							if (!TextUtils.isEmpty(testUrl)
									&& !CommUtils.isLocalFile(testUrl)) {
								ActivityUtils.startWebView(DebugTestActivity.this, testUrl, testUrl,
										"");
							} else {
								showToast("请输入合法的url");
							}
						}
					});
			builder.show();
		}

		return super.onCreateDialog(id);

	}

	/**
	 * One buffer reused by showVersion; setLength(0) clears it on each call so old text does not
	 * pile up.
	 */
	StringBuffer sb = new StringBuffer();

	/**
	 * Rebuilds the whole text dump from the current global state, including logging, version and
	 * channel IDs, server addresses, device and screen data, and location.
	 */
	private void showVersion() {
		ChannelManager cm = ChannelManager.getInstance(getApplication());
		ChannelData d = cm.getData();
		sb.setLength(0);
		if (LogUtils.LOG_ON) {
			sb.append("日志已打开");
		} else {
			sb.append("日志已关闭");
		}
		sb.append("\n版本信息: ");
		sb.append(SolteTroApplication.gVersionInfo);
		sb.append(" ");
		sb.append(SolteTroApplication.getVersionTime());
		sb.append("\n");
		sb.append(SolteTroApplication.getSysID());
		sb.append(" ");
		sb.append(SolteTroApplication.getVersionID());
		sb.append(" ");
		sb.append(SolteTroApplication.getChannelID());
		sb.append(" ");
		sb.append(SolteTroApplication.getSubVersionID());
		sb.append("\n");
		sb.append(d.getSysId() + d.getPubId() + d.getChannelId()
				+ d.getChannelSubId());
		AppServerUtils asu = AppServerUtils.getInstance();
		AppServerUtils.ServerData sd = asu.servData;
		sb.append("\n主: " + asu.getMasterServer(false) + " 备:"
				+ asu.getSlaveServer(false));
		sb.append("\nBIND主: " + asu.getMasterServer(true) + " 备:"
				+ asu.getSlaveServer(true));
		// Time since the stored server time, in whole seconds: a stored time 90,500 ms ago shows
		// 90.
		sb.append("\n主IP：" + sd.getIp(false) + " offTime: "
				+ (System.currentTimeMillis() - sd.getTime(false)) / 1000L);
		sb.append("\nBindIP：" + sd.getIp(true) + " offTime: "
				+ (System.currentTimeMillis() - sd.getTime(true)) / 1000L);
		sb.append("\n测试服务器IP: ");
		sb.append(AppServerUtils.DebugServicesIP);
		sb.append("\n当前播放地址: ");
		sb.append(PlayManager.getInstance().getPlayUrl());
		sb.append("\n当前位置: ");
		LocationItem li = LocationItem.getInstance();
		sb.append(li.getCity());
		sb.append(li.getProvince());
		sb.append(li.getDistrict());

		// The elapsed time since lastTime is computed as now minus that time, while offTime is
		// only divided by 1000 to show seconds.
		CommUtils.GTD gtd = CommUtils.getGTD(this);
		sb.append("\nLastGetBind OffTime: "
				+ (System.currentTimeMillis() - gtd.lastTime) / 1000L);
		sb.append(" servOffTime: " + gtd.offTime / 1000L);
		sb.append("\ntoken: ");
		sb.append(UserManager.getInstance().getSinaToken());
		sb.append("\n key: ");
		sb.append(Values.SINA_CONSUMER_KEY);
		sb.append("\n secret: ");
		sb.append(Values.SINA_CONSUMER_SECRET);
		sb.append("\n 友盟key: ");
		sb.append(SolteTroApplication.gUmeng_appkey);

		sb.append("\n 个推cid: ");
		sb.append(PushManager.getInstance().getClientid(
				getApplicationContext()));
		sb.append("\nImei: ");
		sb.append(SolteTroApplication.getImei());
		sb.append(" Imei2: ");
		sb.append(SolteTroApplication.getImei2());
		sb.append(" Imsi: ");
		sb.append(SolteTroApplication.getImsi());
		sb.append(" 系统内存大小: ");
		sb.append(((ActivityManager) DebugTestActivity.this
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());
		sb.append("\n屏幕分辨率: ");
		sb.append(CommUtils.getScreenWidth());
		sb.append("x");
		sb.append(CommUtils.getScreenHeight());
		sb.append("\n位置信息: ");
		sb.append(LocationItem.getInstance().getAddrStr());
		sb.append(LocationItem.getInstance().getCity());
		sb.append(LocationItem.getInstance().getProvince());

		sb.append("\n最后一次联网信息:\n");
		sb.append(NetUtils.OffTimeString);

		m_tv.setText(sb.toString());
	}

	/**
	 * Returns only the host part of a URL, without scheme, port or path; a malformed URL is logged
	 * and gives "".
	 */
	String getIp(String url) {
		String host = "";
		try {
			URL u = new URL(url);
			host = u.getHost();
		} catch (MalformedURLException e) {
			LogUtils.PST(e);
		}
		return host;
	}

	/**
	 * Used by the background threads of cases 8 and 9, which must not touch views. context must be
	 * an Activity or the cast throws. The toast and the refresh both run on its UI thread.
	 */
	private void showTips(final Context context, final String tips) {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
				showVersion();
			}

		});
	}
}
