/*
 * Lists the downloads still in progress, taken each time from the shared DownloadManager list,
 * with a bottom bar that starts or pauses everything or clears the list, and an edit mode in which
 * taps mark items through each DownloadData's mIsDelete flag. onActivityCreated must run before
 * the other methods because it registers the Wi-Fi receiver, builds the adapter and installs
 * mHandler as the manager's UI handler. Progress and state messages from the manager then arrive
 * on mHandler and are turned into row or whole-list redraws. Selection and edit state are reported
 * outward to a MineDownLoadActivity host and to the OnEditListener, when present.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.downloadmanager.DownloadData;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragment;

import java.util.ArrayList;

/**
 * 下载中列表Fragment
 */
@SuppressLint("ValidFragment")
public class DownLondFragment_Child2 extends BaseFragment implements View.OnClickListener {
	private ListView mListView = null;
	/**
	 * True while in edit mode; onItemClick then toggles delete marks instead of starting or
	 * stopping downloads.
	 */
	private boolean mIsOperate;
	/**
	 * Null until onActivityCreated; refreshListData replaces it with a new instance. update,
	 * pause, onItemClick and onClick use it without a null check, so they need onActivityCreated
	 * to have run.
	 */
	public DownLond_Adapter2 mDownload_adapter2 = null;
	/**
	 * Empty-state view, shown only when the manager's list is empty; control_layout is always
	 * given the opposite visibility.
	 */
	private LinearLayout failLayout;
	private LinearLayout control_layout;
	private ImageView control_image;
	private TextView control_text, control_delete_all;
	int flag[];
	/**
	 * Stays null with the no-argument constructor; every use is guarded by a null check.
	 */
	private OnEditListener mListener;

	public DownLondFragment_Child2() {
		super();
	}

	public DownLondFragment_Child2(OnEditListener listener) {
		super();
		this.mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.download_fragment_child2, null);
		mListView = (ListView) mView.findViewById(R.id.download_list1);
		failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
		control_layout = (LinearLayout) mView.findViewById(R.id.control_layout);
		control_image = (ImageView) mView.findViewById(R.id.control_image);
		control_text = (TextView) mView.findViewById(R.id.control_text);
		control_delete_all = (TextView) mView.findViewById(R.id.control_delete_all);
		control_delete_all.setText(getResources().getString(R.string.text_delete_all));
		// Starting accessibility text only; initLoadingState sets the real text once the run state
		// is known.
		control_layout.setContentDescription("开始全部下载任务");
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Paired with unregister in onDestroyView, so the receiver lives as long as the view.
		register();
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		if (list.size() > 0) {
			failLayout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}
		// The adapter is given this fragment as well as the list and ListView.
		mDownload_adapter2 = new DownLond_Adapter2(getActivity(), this, list, mListView);
		mListView.setAdapter(mDownload_adapter2);

		control_image.setOnClickListener(this);
		control_text.setOnClickListener(this);
		control_delete_all.setOnClickListener(this);
		// From here the manager posts its download messages to mHandler.
		dm.setUiHandler(mHandler);
		initLoadingState();
	}

	/**
	 * The bar offers the action opposite to the current state: with nothing running it shows the
	 * pause icon and "start all"; with any item running it shows the start icon and "pause all".
	 * Example: one of three items running makes isPause false, so the text becomes "全部暂停".
	 */
	private void initLoadingState() {
		if (isPause()) {
			CommUtils.setCacheImageResource(control_image, R.drawable.down_pause);
			control_text.setText("全部开始");
			control_layout.setContentDescription("开始全部下载任务");
		} else {
			CommUtils.setCacheImageResource(control_image, R.drawable.down_start);
			control_text.setText("全部暂停");
			control_layout.setContentDescription("暂停全部下载任务");
		}
	}

	/**
	 * Does nothing if the mode is unchanged. Entering edit mode first clears every mark through
	 * select(false), so stale marks never show. Leaving edit mode keeps the marks. Either way the
	 * adapter gets the current list and redraws.
	 */
	public void edite(boolean isOperate) {
		if (mIsOperate != isOperate) {
			if (!mIsOperate) {
				select(false);
			}
			mIsOperate = isOperate;
			if (mDownload_adapter2 != null) {
				mDownload_adapter2.setIsEdite(isOperate);
				mDownload_adapter2.setDownloadFileList(DownloadManager.getInstance().getFileList());
				mDownload_adapter2.notifyDataSetChanged();
			}
		}
	}

	public void select(boolean isAll) {
		if (isAll) {
			DownloadManager dm = DownloadManager.getInstance();
			ArrayList<DownloadData> list = dm.getFileList();
			for (DownloadData fileData : list) {
				fileData.mIsDelete = true;
			}
		} else {
			DownloadManager dm = DownloadManager.getInstance();
			ArrayList<DownloadData> list = dm.getFileList();
			for (DownloadData fileData : list) {
				fileData.mIsDelete = false;
			}
		}
		// The check state is recomputed from the list rather than taken from isAll. With an empty
		// list, isAllSelect returns true even after select(false), and the count sent is 0.
		if (isAllSelect()) {
			updateSelectCheck(true);
		} else {
			updateSelectCheck(false);
		}
		updateSelectCount(getSelectCount());
		if (mDownload_adapter2 != null) {
			mDownload_adapter2.notifyDataSetChanged();
		}

	}

	/**
	 * Unlike update, this does not hand the list to the adapter again. It only resets visibility
	 * and redraws.
	 */
	public void refreshList() {
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		if (list.size() > 0) {
			failLayout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}
		if (mDownload_adapter2 != null) {
			mDownload_adapter2.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		update();
	}

	public void update() {
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		if (list.size() > 0) {
			failLayout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}
		initLoadingState();
		// The list is handed over again before redrawing, so the adapter sees the manager's
		// current contents.
		mDownload_adapter2.setDownloadFileList(list);
		try {
			mDownload_adapter2.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			// If the redraw throws, it is retried once, 1500 ms later, on a Handler bound to the
			// looper of the calling thread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mDownload_adapter2.notifyDataSetChanged();
				}
			}, 1500);
		}
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. Messages that arrive after
	 * the activity is gone or finishing are dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}

			switch (msg.what) {
			// 单条下载进度更新
			case 1002:
				String name = "";
				Object ob = msg.obj;
				if (ob != null && ob instanceof DownloadData) {
					DownloadData data = (DownloadData) ob;
					name = data.name;
				}
				// msg.arg2 and the item's name are passed on; the name stays empty when obj is not
				// a DownloadData.
				mDownload_adapter2.updateView(msg.arg2, name);
				break;

			default:
				// Any other message code triggers a full list refresh and the refreshFinishCount
				// hook on both kinds of host.
				update();
				Activity activity = getActivity();
				if (null != activity && activity instanceof MineDownLoadActivity) {
					((MineDownLoadActivity) activity).refreshFinishCount();
				}
				if (mListener != null) {
					mListener.refreshFinishCount();
				}
				break;

			}
		};
	};

	@Override
	public void onDestroy() {
		System.out.println("lzf " + this.getClass().getSimpleName() + " onDestroy is called.");
		super.onDestroy();
		// Detaching the handler stops the manager from posting to a destroyed fragment.
		DownloadManager.getInstance().setUiHandler(null);
		if (mListView != null) {
			mListView.setAdapter(null);
		}
		if (mHandler != null) {
			DownloadManager.getInstance().removeHandler(mHandler);
		}
	}

	/**
	 * After confirmation, the handler repeatedly stops and deletes index 0. The loop ends only
	 * because dm.delete removes index 0 from this same list object; a list of three items takes
	 * three passes.
	 */
	public void delete() {
		ConfirmDialog dialog = new ConfirmDialog(getActivity());
		dialog.setContent("是否确认清空列表");
		dialog.setOnCancelListener("取消", null);
		dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {
			@Override
			public void onClick(View v) {
				DownloadManager dm = DownloadManager.getInstance();
				ArrayList<DownloadData> list = dm.getFileList();
				// 每次删除首项，直到列表为空
				while (list.size() > 0) {
					list.get(0).stop();
					dm.delete(0, getActivity());
				}
				update();
				LogUtils.ShowToast(getActivity(), getString(R.string.Select_Del_Success), Toast.LENGTH_LONG);
			}
		});
		dialog.show();
		return;
	}

	/**
	 * Returns true as soon as any item is marked; false for an empty list.
	 */
	private boolean isHaveDelete(ArrayList<DownloadData> fileList) {
		for (int i = 0; i < fileList.size(); i++) {
			if (fileList.get(i).mIsDelete) {
				return true;
			}
		}
		return false;
	}

	/**
	 * False for a null or empty list, so edit mode is never entered with nothing to edit.
	 */
	public boolean isCanEdit() {
		ArrayList<DownloadData> fileList = DownloadManager.getInstance().getFileList();
		if (fileList == null || fileList.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Toggles edit mode and returns whether it is now on. It returns false, with a toast, when
	 * there is nothing to edit.
	 */
	public Boolean setEdit() {
		if (!mIsOperate) {
			if (!isCanEdit()) {
				Toast.makeText(getActivity(), "没有可编辑文件", Toast.LENGTH_SHORT).show();
				return false;
			} else {
				edite(true);
				return true;
			}
		} else {
			edite(false);
			return false;
		}
	}

	public boolean isEdit() {
		return mIsOperate;
	}

	/**
	 * False only for a null list. An empty list counts as all selected because no item fails the
	 * check.
	 */
	public boolean isAllSelect() {
		ArrayList<DownloadData> fileList = DownloadManager.getInstance().getFileList();
		if (fileList == null) {
			return false;
		} else {
			boolean isAllSelect = true;
			for (int i = 0; i < fileList.size(); i++) {
				if (!fileList.get(i).mIsDelete) {
					isAllSelect = false;
				}
			}
			return isAllSelect;
		}
	}

	/**
	 * Counts marked items, and returns 0 for a null list.
	 */
	public int getSelectCount() {
		ArrayList<DownloadData> fileList = DownloadManager.getInstance().getFileList();
		int count = 0;
		if (fileList != null) {
			for (int i = 0; i < fileList.size(); i++) {
				if (fileList.get(i).mIsDelete) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Both kinds of host are notified when both are present.
	 */
	public void updateSelectCheck(boolean isSelect) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MineDownLoadActivity) {
			((MineDownLoadActivity) activity).updateSelectCheck(isSelect);
		}
		if (mListener != null) {
			mListener.setIsSelectAll(isSelect);
		}
	}

	/**
	 * Only mListener receives the count; the activity branch does nothing.
	 */
	public void updateSelectCount(int count) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MineDownLoadActivity) {
		}
		if (mListener != null) {
			mListener.setSelectCount(count);
		}
	}

	/**
	 * Only notifies the hosts. mIsOperate is left unchanged here.
	 */
	public void exitEditState() {
		Activity activity = getActivity();
		if (activity != null && activity instanceof MineDownLoadActivity) {
			((MineDownLoadActivity) activity).exitEditState();
		}
		if (mListener != null) {
			mListener.setEditState(false);
		}
	}

	/**
	 * Stops every download and redraws rows. Callers update the bottom bar themselves.
	 */
	public void pause() {
		LogUtils.d("download_2 pause()");
		DownloadManager dm = DownloadManager.getInstance();
		dm.stopAll();
		mDownload_adapter2.notifyDataSetChanged();
	}

	/**
	 * Asks the listener to flip edit mode; without a listener, a long click does nothing.
	 */
	public void onItemLongClick() {
		if (mListener != null) {
			mListener.setEditState(!isEdit());
		}
	}

	/**
	 * arg2 is an index into the manager's list. In edit mode a tap toggles the mark, and marking a
	 * running item also stops it. Otherwise a tap stops a running item or starts a stopped one,
	 * after the storage check and the mobile-data prompt.
	 */
	public void onItemClick(final int arg2) {
		if (mIsOperate) {
			final DownloadManager dm = DownloadManager.getInstance();
			final ArrayList<DownloadData> list = dm.getFileList();
			if (list.get(arg2).mIsDelete) {
				list.get(arg2).mIsDelete = false;
			} else {
				list.get(arg2).mIsDelete = true;
				if (list.get(arg2).running()) {
					list.get(arg2).stop();
				}
			}
			if (isAllSelect()) {
				updateSelectCheck(true);
			} else {
				updateSelectCheck(false);
			}
			updateSelectCount(getSelectCount());
			mDownload_adapter2.setDownloadFileList(list);
		} else {
			final DownloadManager dm = DownloadManager.getInstance();
			final ArrayList<DownloadData> list = dm.getFileList();
			if (!list.get(arg2).running()) {
				if (!DownloadManager.isHaveAvailableStorage()) {
					Toast.makeText(SolteTroApplication.mContext, "下载空间不足！", 0).show();
					return;
				}
				// 如果是移动网络
				if (CommUtils.isDataFlowConnect(getActivity())
						&& PrefUtils.getPrefBoolean(getActivity(), "data_flow_download_tip", true)) {
					ConfirmDialog dialog = new ConfirmDialog(getActivity());
					dialog.setContent("是否确认使用移动流量下载");
					dialog.setOnCancelListener("取消", null);
					dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {
						@Override
						public void onClick(View v) {
							PrefUtils.setPrefBoolean(v.getContext(), "data_flow_download_tip", false);
							// The closure captures arg2 and this list object, so the item at that
							// index when the user confirms is the one started.
							dm.start(mHandler, list.get(arg2));
							initLoadingState();
							mDownload_adapter2.notifyDataSetChanged();
						}
					});
					dialog.show();
				} else {
					dm.start(mHandler, list.get(arg2));
				}
			} else {
				dm.stop(list.get(arg2));
			}
			mDownload_adapter2.setDownloadFileList(list);
		}
		// On the dialog path this runs before the user confirms, so the bar still shows the old
		// state until the confirm handler refreshes it.
		initLoadingState();
		mDownload_adapter2.notifyDataSetChanged();
	}

	/**
	 * True when no item is running, including an empty list.
	 */
	public boolean isPause() {
		boolean isPause = true;
		DownloadManager dm = DownloadManager.getInstance();
		ArrayList<DownloadData> list = dm.getFileList();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).running()) {
				isPause = false;
				break;
			}
		}
		return isPause;
	}

	/**
	 * Has the manager reload its list, then builds and binds a new adapter instead of reusing the
	 * old one.
	 */
	public void refreshListData() {
		DownloadManager dm = DownloadManager.getInstance();
		LogUtils.d("down loading refreshListData1  " + dm.getFileList().size());
		dm.refreshList();
		ArrayList<DownloadData> list = dm.getFileList();
		LogUtils.d("down loading refreshListData2 " + list.size());
		initLoadingState();
		if (list.size() > 0) {
			failLayout.setVisibility(View.GONE);
			control_layout.setVisibility(View.VISIBLE);
		} else {
			failLayout.setVisibility(View.VISIBLE);
			control_layout.setVisibility(View.GONE);
		}
		mDownload_adapter2 = new DownLond_Adapter2(getActivity(), this, list, mListView);
		mListView.setAdapter(mDownload_adapter2);
	}

	private void register() {
		IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered on the activity, so it must be unregistered through the same activity before
		// the view goes away.
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	private void unregister() {
		if (mReceiver != null) {
			getActivity().unregisterReceiver(mReceiver);
		}
	}

	/**
	 * When Wi-Fi goes to DISCONNECTED, downloads pause unless mobile data is connected and the
	 * mobile-data prompt has already been turned off. Example: on mobile data with the preference
	 * still true, the downloads pause.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					// WIFI未连接 并且 (非移动网络 或 (移动网络的情况下 移动网络不下载都没有勾选））
					if (!CommUtils.isDataFlowConnect(context)
							|| PrefUtils.getPrefBoolean(context, "data_flow_download_tip", true)) {
						pause();
						if (control_image != null) {
							CommUtils.setCacheImageResource(control_image, R.drawable.down_pause);
						}
						if (control_text != null) {
							control_layout.setContentDescription("开始全部下载任务");
							control_text.setText("全部开始");
						}
					}
				}
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unregister();
	}

	/**
	 * The image and the text share one start-all/pause-all action. Start-all calls dm.start only
	 * on the first item, then marks every item, the first included, as waiting. With three items:
	 * start(item 0), then setIsWaiting(true) on items 0, 1 and 2.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.control_image:
		case R.id.control_text:
			if (isPause()) {
				if (!DownloadManager.isHaveAvailableStorage()) {
					Toast.makeText(SolteTroApplication.mContext, "下载空间不足！", 0).show();
					// Leaves the switch at once, so the redraw at the end is skipped.
					break;
				}
				// 如果是移动网络
				if (CommUtils.isDataFlowConnect(v.getContext())
						&& PrefUtils.getPrefBoolean(v.getContext(), "data_flow_download_tip", true)) {
					ConfirmDialog dialog = new ConfirmDialog(v.getContext());
					dialog.setContent("是否确认使用移动流量下载");
					dialog.setOnCancelListener("取消", null);
					dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {
						@Override
						public void onClick(View v) {
							// Confirming turns the prompt off for good, for this path and for
							// single-item starts too.
							PrefUtils.setPrefBoolean(v.getContext(), "data_flow_download_tip", false);
							DownloadManager dm = DownloadManager.getInstance();
							ArrayList<DownloadData> list = dm.getFileList();
							if (list != null && list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									DownloadData data = list.get(i);
									if (i == 0) {
										dm.start(mHandler, data);
									}
									data.setIsWaiting(true);
								}
							}
							CommUtils.setCacheImageResource(control_image, R.drawable.down_start);
							control_text.setText("全部暂停");
							control_layout.setContentDescription("暂停全部下载任务");
						}
					});
					dialog.show();
				} else {
					DownloadManager dm = DownloadManager.getInstance();
					ArrayList<DownloadData> list = dm.getFileList();
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							DownloadData data = list.get(i);
							if (i == 0) {
								dm.start(mHandler, data);
							}
							data.setIsWaiting(true);
						}
					}
					CommUtils.setCacheImageResource(control_image, R.drawable.down_start);
					control_text.setText("全部暂停");
					control_layout.setContentDescription("暂停全部下载任务");
				}
			} else {
				pause();
				CommUtils.setCacheImageResource(control_image, R.drawable.down_pause);
				control_text.setText("全部开始");
				control_layout.setContentDescription("开始全部下载任务");
			}
			// On the dialog path this runs as soon as the dialog shows, before any download has
			// started.
			mDownload_adapter2.notifyDataSetChanged();
			break;
		case R.id.control_delete_all:
			delete();
			break;

		default:
			break;
		}
	}
}
