/*
 * Backs a settings list whose rows are registered with add(). Each row carries a layout type (0 to
 * 6), a label, an icon resource, an action code taken from the public constants, and optional
 * right-hand text. getView inflates one of seven layouts by layout type and binds it through a
 * matching holder. It also wires click listeners that switch on the action code to flip
 * SettingManager or preference flags, open other screens, start a version check or clear the image
 * disk cache. Work that ends later reports back through mHandler, which redraws the list or closes
 * the wait dialog. refresh() rewrites the first row that has right-hand text.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileSizeUtil;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.SettingManager;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * The lint warning is suppressed because mHandler is an anonymous inner Handler that keeps a
 * reference to the adapter.
 */
@SuppressLint("HandlerLeak") 
public class SettingListViewAdapter extends BaseAdapter {
	/**
	 * Action codes are stored in ItemInfo.position and in view tags, and the click handlers switch
	 * on them. Time_Stop (21) is an on/off toggle drawn by layout type 0, while TIME_STOP (28)
	 * opens the timer screen from layout type 6.
	 */
	public static final int CHANNEL_DISPLAY 	= 1;
	public static final int NET_REMIND 			= 2;
	public static final int UPDATE_VERSION 		= 3;
	public static final int USER_COMM 			= 5;
	public static final int YOU_TING 			= 6;
	public static final int RECOM 				= 7;
	public static final int PLAY_BUFFER 		= 8;
	public static final int FLOW_MONITOR 		= 9;
	public static final int VERSION_INFO 		= 10;
	public static final int PROBLEM 			= 11;
	public static final int AUTO_UPDATE 		= 12;
	public static final int NOW_CHECK 			= 13;
	public static final int EXIT 				= 14;
	public static final int UNICON_OK 			= 15;
	public static final int UNICON_FAIL 		= 16;
	public static final int UNICON_NO 			= 17;
	public static final int Feedback 			= 18;
	public static final int PingFen 			= 19;
	public static final int DEFUALT_RADIO	    = 20;
	
	public static final int Time_Stop 			= 21;
	public static final int Enable_Push 		= 22;
	public static final int AUTO_LOAD	 		= 23;
	public static final int LOCK_SCREEN	 		= 24;
	public static final int Download_Position	= 25;
	
	public static final int More_Pre_Set	= 26;
	public static final int Soltetro_box	= 27;
	public static final int TIME_STOP = 28;
	public static final int CLEAR_CACHE = 29;
	public static final int TYPE_NUM = 4;
	private SettingManager settingManager;
	private LayoutInflater inflater;
	/**
	 * Rows in display order, so a list index is the adapter position; the list only grows, through
	 * add().
	 */
	private ArrayList<ItemInfo> itemInfoList = new ArrayList<ItemInfo>();
	private Context mContext = null;
	private Activity mActivity;

	/**
	 * Layout type values that getItemViewType returns and getView matches; TYPE7 reuses
	 * ViewHolder5 but with the setting_type9 layout.
	 */
	private final int TYPE1 = 0;
	private final int TYPE2 = 1;
	private final int TYPE3 = 2;
	private final int TYPE4 = 3;
	private final int TYPE5 = 4;
	private final int TYPE6 = 5;
	private final int TYPE7 = 6;
	/**
	 * Captured while binding the TIME_STOP row so a caller can update its right-hand text through
	 * getTimerTextView without rebinding; it stays null until that row has been drawn.
	 */
	private TextView timerTextView;

	private AlertDialog mProgressDialog;

	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that
	 * constructs the adapter, and all UI work in handleMessage runs there.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the host activity starts finishing are dropped, so no
			// toast or dialog call touches a closing screen.
			if(mActivity.isFinishing()){
				return;
			}
			switch (msg.what) {
			// Sent by the clear-cache thread once clearDiskCache returns; the redraw makes the
			// CLEAR_CACHE row recompute and show the new cache size.
			case 1001:
				CommUtils.showToast(SolteTroApplication.mContext, "清理完毕");
				notifyDataSetChanged();
				break;
			// mHandler is handed to GetConf just before CheckNewVersion in the NOW_CHECK click,
			// and code 8 is what closes the wait dialog that Dialog() opened.
			case 8:
				LogUtils.DebugLog("取消升级检测对话框");
				if(mActivity instanceof BaseFragmentActivity){
					((BaseFragmentActivity) mActivity).CheckNewVersion(true, false);
					((BaseFragmentActivity) mActivity).hideWaitDialog();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private int Canceled = 0;

	/**
	 * context is used for inflating, preferences and starting screens, while activity is only
	 * checked for finishing and cast in the handler. Dialog() and the TIME_STOP click also cast
	 * context to an activity type.
	 */
	public SettingListViewAdapter(Context context,Activity activity) {
		super();
		mContext = context;
		mActivity = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		settingManager = SettingManager.getInstance();

	}

	@Override
	public int getCount() {
		return itemInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as its id.
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the layoutType given to add(), which getView uses as its switch key; an
		// out-of-range position throws from ArrayList.get.
		ItemInfo item = itemInfoList.get(position);
		return item.layoutType;
	}

	/**
	 * Chooses the lit or dim drawable and sets spoken descriptions: when on, the button says it
	 * will switch the feature off and the label says the feature is on; when off, the wording is
	 * reversed.
	 */
	void setSetOnOffImgId(TextView text,ImageButton btn, boolean on,String content) {
		if (on) {
			CommUtils.setViewBackgroundResource(btn, R.drawable.icon_set_h);
			btn.setContentDescription("关闭" + content);
			text.setContentDescription(content + "功能开启,可以在右侧选择关闭");
		} else {
			CommUtils.setViewBackgroundResource(btn, R.drawable.icon_set_l);
			btn.setContentDescription("");
			btn.setContentDescription("打开" + content);
			text.setContentDescription(content + "功能关闭,可以在右侧选择开启");
		}
	}
	/**
	 * Same drawable choice as setSetOnOffImgId, but it leaves the content descriptions untouched.
	 */
	void setCheckBoxImgId(ImageButton btn, boolean on) {
		if (on) {
			CommUtils.setViewBackgroundResource(btn, R.drawable.icon_set_h);
		} else {
			CommUtils.setViewBackgroundResource(btn, R.drawable.icon_set_l);
		}
	}
	
	void setCheckBoxImgViewId(ImageView btn, boolean on) {
		if (on) {
			CommUtils.setViewBackgroundResource(btn, R.drawable.icon_set_h);
		} else {
			CommUtils.setViewBackgroundResource(btn, R.drawable.icon_set_l);
		}
	}

	@SuppressLint("UseValueOf")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The listeners below capture this ItemInfo and read its fields at click time, so changes
		// made by refresh() show up in later clicks.
		ItemInfo item = itemInfoList.get(position);

		int layoutType = getItemViewType(position);
		switch (layoutType) {
		case TYPE1: {
			ViewHolder1 holder;
			// A recycled view is kept only when its tag is this layout's holder class; otherwise a
			// fresh setting_type1 view is inflated.
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder1) {
					holder = (ViewHolder1) object;
				} else {
					holder = null;
				}
			} else {
				holder = null;
			}
			if (holder == null) {
				holder = new ViewHolder1();
				convertView = inflater.inflate(R.layout.setting_type1, null);
			}
			// Child views are looked up again on every bind, so the holder always points into the
			// current convertView.
			holder.tView = (TextView) convertView.findViewById(R.id.itemName);
			holder.radioName = (TextView) convertView.findViewById(R.id.radioName);
			holder.iButton = (ImageButton) convertView
					.findViewById(R.id.imageButton);
			convertView.setTag(holder);
			// The action code rides on the button's tag, and the click listener switches on it.
			holder.iButton.setTag(new Integer(item.position));
			holder.tView.setText(item.viewContent);
			// Cleared first so a reused row does not keep a radio name from another binding; only
			// DEFUALT_RADIO fills it in.
			holder.radioName.setText("");
			switch (item.position) {
			case CHANNEL_DISPLAY:
				setSetOnOffImgId(holder.tView,holder.iButton,settingManager.isAvailableChannel(),item.viewContent);
				break;
			case NET_REMIND:
				setSetOnOffImgId(holder.tView,holder.iButton,settingManager.isServiceProvider(),item.viewContent);
				break;
			case  LOCK_SCREEN:
				boolean bl = PrefUtils.getPrefBoolean(mContext, "LockSreen", false);
				setSetOnOffImgId(holder.tView,holder.iButton,bl,item.viewContent);
				break;
			case Time_Stop:
				setSetOnOffImgId(holder.tView,holder.iButton,settingManager.isStopExit(),item.viewContent);
				break;
			case  Enable_Push:
				setSetOnOffImgId(holder.tView,holder.iButton,settingManager.isEnablePush(),item.viewContent);
				break;
			case  DEFUALT_RADIO:
				PlayManager.getInstance();
				RadioListData rib = CommUtils.getRadioData();
				// The stored default flag is shown only while current play data exists. With
				// nothing playing, the toggle is drawn off whatever the stored value is.
				if(rib!= null && rib.getCurPlayData() != null){
					holder.radioName.setText("(" + ((GeneralBaseData)rib.getCurPlayData()).name +")");
					setSetOnOffImgId(holder.tView,holder.iButton,settingManager.isDefualtEnable(),item.viewContent);
				} else {
					setSetOnOffImgId(holder.tView,holder.iButton,false,item.viewContent);
				}
				break;
			}
			final ViewHolder1 click_holder = holder;
			holder.iButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Integer pos = (Integer) view.getTag();
					switch (pos) {
					case CHANNEL_DISPLAY:
						// Each branch flips the stored flag and then redraws from a fresh read, so
						// the icon matches what was saved.
						settingManager.setAvailableChannel(settingManager.isAvailableChannel()?false:true);
						setSetOnOffImgId(click_holder.tView,click_holder.iButton,settingManager.isAvailableChannel(),item.viewContent);
						break;
					case NET_REMIND:
						settingManager.setServiceProvider(settingManager.isServiceProvider() ? false : true);
						setSetOnOffImgId(click_holder.tView,click_holder.iButton,settingManager.isServiceProvider(),item.viewContent);
						break;
					case  Enable_Push:
						settingManager.setEnabluePush(settingManager.isEnablePush() ? false : true);
						setSetOnOffImgId(click_holder.tView,click_holder.iButton,settingManager.isEnablePush(),item.viewContent);
						break;
					case LOCK_SCREEN:
						// The icon is drawn from the old value, negated. For example, old false
						// stores true and draws the icon as on.
						boolean bl = PrefUtils.getPrefBoolean(mContext, "LockSreen", false);
						PrefUtils.setPrefBoolean(mContext, "LockSreen", !bl);
						setSetOnOffImgId(click_holder.tView,click_holder.iButton,bl?false:true,item.viewContent);
						break;
					case DEFUALT_RADIO:
						PlayManager.getInstance();
						RadioListData rib = CommUtils.getRadioData();
						// The default-radio toggle only changes while something is playing;
						// otherwise a short toast asks the user to set it from the live playback
						// page.
						if(rib != null && rib.getCurPlayData() != null){
							settingManager.setDefualtEnable(settingManager.isDefualtEnable() ? false : true);
							setSetOnOffImgId(click_holder.tView,click_holder.iButton,settingManager.isDefualtEnable(),item.viewContent);
						} else {
							Toast.makeText(mContext, "请在直播播放页面设置", 0).show();
						}
						break;
					}
				}
			});

		}
			break;
		case TYPE2: {
			ViewHolder2 holder;
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder2) {
					holder = (ViewHolder2) object;
				} else {
					holder = null;
				}
			} else {
				holder = null;
			}
			if (holder == null) {
				holder = new ViewHolder2();
				convertView = inflater.inflate(R.layout.setting_type2, null);
			}
			convertView.setTag(holder);
		}
			break;
		case TYPE3: {
			ViewHolder3 holder;
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder3) {
					holder = (ViewHolder3) object;
				} else {
					holder = null;
				}
			} else {
				holder = null;
			}
			if (holder == null) {
				holder = new ViewHolder3();
				convertView = inflater.inflate(R.layout.setting_type3, null);
			}
			convertView.setTag(holder);

		}
			break;
		case TYPE4: {
			ViewHolder4 holder;
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder4) {
					holder = (ViewHolder4) object;
				} else {
					holder = null;
				}
			} else {
				holder = null;
			}
			if (holder == null) {
				holder = new ViewHolder4();
				convertView = inflater.inflate(R.layout.setting_type4, null);
			}

			holder.iView = (ImageView) convertView
					.findViewById(R.id.imageView);
			holder.tView = (TextView) convertView.findViewById(R.id.itemName1);
			holder.rLayout = (RelativeLayout) convertView
					.findViewById(R.id.seleck_item);
			convertView.setTag(holder);
			// The UPDATE_VERSION row shows the check-update state instead of its fixed icon;
			// AUTO_UPDATE first gets the fixed icon, which the next check then replaces.
			if(item.position!=UPDATE_VERSION){
				CommUtils.setViewBackgroundResource(holder.iView,
						item.sourceId_on);
			}else{
				setCheckBoxImgViewId(holder.iView,settingManager.isCheckUpdate());
			}
			if(item.position ==AUTO_UPDATE ){
				setCheckBoxImgViewId(holder.iView,settingManager.isCheckUpdate());
			}
			holder.tView.setText(item.viewContent);
			// AUTO_UPDATE announces the action its tap will take, NOW_CHECK reads just its label,
			// and every other row announces opening a page.
			if(item.position ==AUTO_UPDATE ){
				if(settingManager.isCheckUpdate()){
					holder.rLayout.setContentDescription("关闭" + item.viewContent);
				} else {
					holder.rLayout.setContentDescription("开启"+ item.viewContent);
				}
			}else if (item.position == NOW_CHECK){
				holder.rLayout.setContentDescription("" + item.viewContent);
			}else {
				holder.rLayout.setContentDescription("进入" + item.viewContent + "页面");
			}
			holder.rLayout.setTag(new Integer(item.position));
			holder.rLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					int pos = index.intValue();
					switch (pos) {
					case UPDATE_VERSION:
						break;
					case AUTO_UPDATE:
						// The image is looked up inside the tapped layout, so only this row's icon
						// is redrawn. setCheckBoxImgId with an ImageView resolves to the private
						// ImageView overload.
						ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
						settingManager.setCheckUpdate(!settingManager.isCheckUpdate());
						if(settingManager.isCheckUpdate()){
							v.setContentDescription("关闭" + item.viewContent);
						} else {
							v.setContentDescription("开启"+ item.viewContent);
						}
						setCheckBoxImgId(imageView,settingManager.isCheckUpdate());
						break;
					case UNICON_OK:
						break;
					case AUTO_LOAD:
						break;
					case VERSION_INFO:
						ActivityUtils.startActivity(mContext, Version_Info.class);
						break;
					case PROBLEM:
						ActivityUtils.startActivity(mContext, HelpInfo.class);
						break;
					case USER_COMM:
						String urlDiscuss = "";
						urlDiscuss = CommUtils.getUrl();
						ActivityUtils.startWebView(mContext, urlDiscuss, mContext.getString(R.string.user_talk), "");
						break;
					case YOU_TING:
						String urlAction = "";
						urlAction = GetConf.getInstance().getActionPagePath();
						ActivityUtils.startWebView(mContext, urlAction, mContext.getString(R.string.new_Action), "");
						break;
					case PLAY_BUFFER:
						ActivityUtils.startActivity(mContext, PlayBuffer.class);
						break;
					case FLOW_MONITOR:
						break;
					case NOW_CHECK:
						// Offline, only a toast is shown. Online, mHandler is registered before
						// the check starts so the result can reach it, then the wait dialog opens.
						if (CommUtils.isConnect(mContext)) {
							GetConf.getInstance().SetHandler(mHandler);
							GetConf.getInstance().CheckNewVersion();
							Dialog();
						} else {
							LogUtils.ShowToast(mContext, mContext
									.getString(R.string.Warn_isp), 1);
						}
					case EXIT:
						break;
					case UNICON_FAIL:
						break;
					case UNICON_NO:
						break;
					case Feedback:
						ActivityUtils.startActivity(mContext, FeedBackActivity.class);
						break;
					case Download_Position:
						ActivityUtils.startActivity(mContext, DownLoadPositionSetActivity.class);
						break;
					case PingFen:
						toPingFen();
						break;
					case More_Pre_Set:
						// Built as an explicit Intent and passed to the Intent overload of
						// ActivityUtils.startActivity.
						Intent intent = new Intent(mContext, PreferenceActivity.class);
						ActivityUtils.startActivity(mContext, intent);
						break;
					}
				}
			});
		}
			break;

		case TYPE5: {
			ViewHolder5 holder;
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder5) {
					holder = (ViewHolder5) object;
				} else {
					holder = null;
				}
			} else {
				holder = null;
			}
			if (holder == null) {
				holder = new ViewHolder5();
				// Layout type 4 uses setting_type7, which shows rightContent beside the label.
				convertView = inflater.inflate(R.layout.setting_type7, null);
			}
			holder.tView = (TextView) convertView.findViewById(R.id.itemName1);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.rLayout = (RelativeLayout) convertView
					.findViewById(R.id.seleck_item);
			convertView.setTag(holder);
			holder.tView.setText(item.viewContent);
			holder.text.setText(item.rightContent);
			holder.rLayout.setTag(new Integer(item.position));
			holder.rLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					int pos = index.intValue();
					switch (pos) {

					case FLOW_MONITOR:
						break;
					case UNICON_OK:
						break;
					}
				}
			});
		}
			break;
		case TYPE6: {
			ViewHolder6 holder;
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder6) {
					holder = (ViewHolder6) object;
				} else {
					holder = null;
				}
			} else {
				holder = null;
			}
			if (holder == null) {
				holder = new ViewHolder6();
				// The exit row asks for confirmation, and only the confirm button calls exit();
				// cancel is given a null listener.
				convertView = inflater.inflate(R.layout.setting_type8, null);
			}
			holder.app_exit = (TextView) convertView
					.findViewById(R.id.app_exit);
			convertView.setTag(holder);

			holder.app_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmDialog dialog = new ConfirmDialog(v.getContext());
					dialog.setContent("确定要退出登录吗?");
					dialog.setOnCancelListener("取消",null);
					dialog.setOnConfirmListener("确定", new CustomDialogInterface.onConfirmListener() {

						@Override
						public void onClick(View v) {
							exit();
						}
					});
					dialog.show();
				}
			});
		}
			break;
		case TYPE7:
			ViewHolder5 holder7;
			if (convertView != null) {
				Object object = convertView.getTag();
				if (object != null && object instanceof ViewHolder5) {
					holder7 = (ViewHolder5) object;
				} else {
					holder7 = null;
				}
			} else {
				holder7 = null;
			}
			if (holder7 == null) {
				holder7 = new ViewHolder5();
				convertView = inflater.inflate(R.layout.setting_type9, null);
			}
			holder7.tView = (TextView) convertView.findViewById(R.id.itemName1);
			holder7.text = (TextView) convertView.findViewById(R.id.text);
			
			switch (item.position) {
			case CLEAR_CACHE:
				// The shown size is that of the image loader's disk cache directory, or "0" when
				// there is no directory, appended to the cache_file string.
				File imageloaderFile = ImageLoader.getInstance().getDiskCache().getDirectory();
				String size = "0";
				if(imageloaderFile != null){
					size = FileSizeUtil.getAutoFileOrFilesSize(ImageLoader.getInstance().getDiskCache().getDirectory().getPath());
				}
				holder7.text.setText(mContext.getResources().getString(R.string.cache_file) + size);
				break;
			case TIME_STOP:
				// The text view is kept for later updates, and execution then falls into default
				// so this row still shows its rightContent.
				timerTextView = holder7.text;
			default:
				holder7.text.setText(item.rightContent);
				break;
			}
			
			holder7.rLayout = (RelativeLayout) convertView
					.findViewById(R.id.seleck_item);
			convertView.setTag(holder7);
			holder7.tView.setText(item.viewContent);
			holder7.rLayout.setTag(new Integer(item.position));
			holder7.rLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This listener switches on the captured item.position, not on the view tag.
					switch (item.position) {
					case NOW_CHECK:
						if (CommUtils.isConnect(mContext)) {
							GetConf.getInstance().SetHandler(mHandler);
							GetConf.getInstance().CheckNewVersion();
							Dialog();
						} else {
							LogUtils.ShowToast(mContext, mContext
									.getString(R.string.Warn_isp), 1);
						}
						break;
					case CLEAR_CACHE:
						CommUtils.showToast(SolteTroApplication.mContext, "清理中...");
						// Clearing the disk runs off the calling thread; message 1001 brings the
						// completion toast and the redraw back to mHandler's thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								clearCache();
								mHandler.sendEmptyMessage(1001);
							}
						}).start();
						break;
					case TIME_STOP:
						// mContext must be an Activity; the timer screen's result comes back to
						// that activity with request code 1000.
						ActivityUtils.startActivityForResult((Activity) mContext, new Intent(mContext, TimerStopActivity.class), 1000);
						break;
					}
				}
			});
			break;
		default:
			break;
		}
		return convertView;
	}
	/**
	 * Returns null until a TIME_STOP row has been bound.
	 */
	public TextView getTimerTextView() {
		return timerTextView;
	}
	
	
	private void clearCache(){
		ImageLoader.getInstance().clearDiskCache();
	}
	// 用户退出登录，重置用户相关的状态
	protected void exit() {
		// Saved credentials are blanked before UserManager logs out, and the login broadcast goes
		// last so receivers see the logged-out state.
		initUserPassword();
		UserManager.getInstance().logout();

		SharedPreferences preferences =   mContext.getSharedPreferences("SolteTro",   Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is already cleared when the broadcast below
		// is delivered.
		preferences.edit().putBoolean("qqLogin", false).commit();
		Intent intent = new Intent("android.login.action.state");
		mContext.sendBroadcast(intent);
		// Only a MineSettingActivity host is closed; any other host stays open.
		if(mContext instanceof MineSettingActivity){
			((MineSettingActivity)mContext).finish();
		}
	}
	
	private void initUserPassword(){
		try {
			// 带上保存的用户名、密码，并设置为空，标识已退出登录
			String strInfo = CommUtils.ReadRegisterINFO();
			// Only the first field, the user name, is kept. For example, "u|p&x" becomes "u&p&x"
			// and splits into [u, p, x]. It is then written back with an empty password and the
			// fields "0", "0", "2". Any exception is only logged.
			if(!strInfo.equals("")){
				String info[] = strInfo.replace("|", "&").split("&");
				CommUtils.WriteRegisterINFO(info[0], "", "0", "0", "2");
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
	@SuppressWarnings("deprecation")
	protected void toPingFen() {
		// Opens this package's store listing through ACTION_VIEW.
		Uri uri = Uri.parse("market://details?id=cn.privilin.cloudfm");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(it);
	}

	/**
	 * mContext must be a BaseFragmentActivity or the cast throws; message 8 in mHandler hides this
	 * dialog.
	 */
	public void Dialog() {
		((BaseFragmentActivity)mContext).showWaitDialog("检测新版本,请稍候……");
	}

	/**
	 * Leaves rightContent as "", so refresh() skips rows added here; the return value is always 0.
	 */
	public int add(int layoutType, String viewContent, int sourceId_on,
				   int sourceId_off, int pos) {
		ItemInfo itemInfo = new ItemInfo();
		itemInfo.layoutType = layoutType;
		itemInfo.viewContent = viewContent;
		itemInfo.sourceId_on = sourceId_on;
		itemInfo.position = pos;
		itemInfoList.add(itemInfo);
		return 0;
	}
	
	public int add(int layoutType, String viewContent, int sourceId_on,
			int sourceId_off) {
		// Action code 0 matches none of the constants, so the click switches take no branch for
		// such rows.
		return add(layoutType, viewContent, sourceId_on, sourceId_off, 0);
	}
	
	/**
	 * The only overload that sets rightContent; a non-empty value marks the row that refresh()
	 * rewrites.
	 */
	public int add(int layoutType, String viewContent, int sourceId_on,
			int sourceId_off,int pos,String rightContent) {
		ItemInfo itemInfo = new ItemInfo();
		itemInfo.layoutType = layoutType;
		itemInfo.viewContent = viewContent;
		itemInfo.sourceId_on = sourceId_on;
		itemInfo.position = pos;
		itemInfo.rightContent = rightContent;
		itemInfoList.add(itemInfo);
		return 0;
	}

	private void setCheckBoxImgId(ImageView btn, boolean on) {
		if (on) {
			CommUtils.setViewBackgroundResource(btn, R.drawable.icon_set_h);
		} else {
			CommUtils.setViewBackgroundResource(btn, R.drawable.icon_set_l);
		}
	}

	/**
	 * Each holder keeps the child views of one layout so getView can bind them; its class is also
	 * how a recycled view is matched to its layout.
	 */
	class ViewHolder1 {
		TextView tView;
		TextView radioName;
		ImageButton iButton;
	}

	class ViewHolder2 {
		TextView tView;
	}

	class ViewHolder3 {
		ImageButton iButton;
		ImageView iView;
	}

	class ViewHolder4 {
		RelativeLayout rLayout;
		TextView tView;
		ImageView iView;
	}

	class ViewHolder5 {
		TextView tView;
		TextView text;
		RelativeLayout rLayout;
	}

	class ViewHolder6 {
		TextView app_exit;
	}

	/**
	 * position holds the action code, not the list index, and refresh() may overwrite it.
	 */
	private class ItemInfo {
		String viewContent;
		int sourceId_on;
		public int layoutType;
		String rightContent = "";
		public int position;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Scans in order for the first row with non-empty rightContent, replaces its label with
	 * playingTime and its action code with numb, and stops. For example, with rows ("A", "") and
	 * ("B", "30"), only B changes. With no such row, the list is just redrawn.
	 */
	public void refresh(String playingTime, int numb) {
		for(int i= 0;i < itemInfoList.size();i++) {
			ItemInfo item = itemInfoList.get(i);
			if(item.rightContent.equals("")){
				continue;
			} else {
				item.viewContent = playingTime;
				item.position = numb;
				break;
			}
		}
		
		this.notifyDataSetChanged();
	}
}
