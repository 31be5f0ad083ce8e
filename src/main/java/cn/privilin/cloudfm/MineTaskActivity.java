/*
 * Shows the user's coin balance and a task list grouped by cycle, with pull-down refresh. Each
 * resume or pull-down calls refreshTaskData, which resets two flags and requests the balance
 * through GetMyIntegralInfoPage and the task list through TaskManager; both answer through
 * mHandler. The handler shows the balance or rebuilds the groups via onGetTaskListOK, sets the
 * matching flag, and ends the pull-down once both flags are set. MineTaskAdapter puts a separator
 * row between groups, and a group with more than three tasks hides the rest behind an expand
 * toggle.
 */
package cn.privilin.cloudfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.soltetro.protocol.GetIntegralListData;
import cn.soltetro.protocol.GetIntegralListPage;
import cn.soltetro.protocol.GetMyIntegralInfoPage;
import cn.soltetro.protocol.SubmitTaskPage;
import cn.soltetro.stickylist.CustomStickyListHeadersAdapter;
import cn.soltetro.task.TaskManager;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.ListUtils;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.PullDownListView;

import java.util.ArrayList;

public class MineTaskActivity extends BaseSecondFragmentActivity implements
		PullDownListView.OnRefreshListioner {

	private PullDownListView mDownRefreshView;
	private ListView mListView;
	private MineTaskAdapter mAdapter = null;
	private View mHeadView;

	private LinearLayout mPointLayout;
	private TextView btn_his;
	private TextView tv_yangbi;// 阳光币

	private GetMyIntegralInfoPage getMyIntegralInfoPage;// 获得个人积分信息页面
	private GetIntegralListPage getIntegralListPage;
	private SubmitTaskPage submitPage;

	/**
	 * Set by mHandler when the task list reply and the balance reply arrive; the pull-down
	 * indicator is stopped only once both are true.
	 */
	private boolean isRefreshList = false;
	private boolean isRefreshJF = false;

	private BroadcastReceiver mReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHandler(mHandler);
		setContentView(R.layout.mine_task);

		registerReceiver();

		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		initHeadView();
		initView();

		mAdapter = new MineTaskAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * One null slot per entry of GetIntegralListData.taskType ties group order to that array
	 * rather than to reply order. insertTaskData fills the slots, and the unused slots are then
	 * removed. For example, with three types and tasks only in the first and third, [A, null, C]
	 * becomes [A, C]. Each call builds fresh groups, so any expanded group collapses again.
	 */
	protected void onGetTaskListOK() {
		ArrayList<TaskListData> datas = new ArrayList<TaskListData>();
		for (int i = 0; i < GetIntegralListData.taskType.length; i++) {
			datas.add(null);
		}
		if (getIntegralListPage != null
				&& ListUtils.isValid(getIntegralListPage.mData)) {
			for (int i = 0; i < getIntegralListPage.mData.size(); i++) {
				insertTaskData(datas, getIntegralListPage.mData.get(i));
			}
		}
		// i advances only when nothing was removed, because a removal shifts the next element into
		// slot i.
		for (int i = 0; i < datas.size();) {
			if (datas.get(i) == null) {
				datas.remove(i);
			} else {
				i++;
			}
		}
		mAdapter.setData(datas);
	}

	/**
	 * Places one task into the group for its cycle. An empty cycle is stored as "", and a cycle
	 * matching no taskType entry falls back to index 0, so it joins the first group. The group is
	 * found by its label from taskTypeStr; if none matches, a new group is put into the slot at
	 * that index.
	 */
	private void insertTaskData(ArrayList<TaskListData> datas,
			GetIntegralListData getIntegralListData) {
		if (TextUtils.isEmpty(getIntegralListData.cycle)) {
			getIntegralListData.cycle = "";
		}
		int index = 0;
		for (int i = 0; i < GetIntegralListData.taskType.length; i++) {
			if (TextUtils.equals(getIntegralListData.cycle,
					GetIntegralListData.taskType[i])) {
				index = i;
				break;
			}
		}
		String taskType = GetIntegralListData.taskTypeStr[index];
		for (TaskListData data : datas) {
			if (data != null && TextUtils.equals(data.taskType, taskType)) {
				data.datas.add(getIntegralListData);
				return;
			}
		}
		TaskListData data = new TaskListData();
		data.datas.add(getIntegralListData);
		data.taskType = taskType;
		datas.set(index, data);
	}

	/**
	 * One displayed group: its label, its tasks in the order they were inserted, and whether the
	 * rows past the third are shown.
	 */
	class TaskListData {
		String taskType;
		ArrayList<GetIntegralListData> datas = new ArrayList<GetIntegralListData>();
		boolean showMore = false;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A new or unchanged balance is shown, then falls through into 39211, so each of these
			// replies clears the page. The next refresh then issues a new balance request. While
			// the page is non-null, refreshTaskData starts no second one.
			case 39201: // 个人积分信息成功
			case 39221:
				isRefreshJF = true;
				// Falls back to "0" when the page is null or holds no data; only the first entry's
				// current_integral is read.
				String sy_bi_str = "0";
				if (getMyIntegralInfoPage != null && ListUtils.isValid(getMyIntegralInfoPage.mData)) {
					sy_bi_str = "" + getMyIntegralInfoPage.mData.get(0).getCurrent_integral();
				}
				if (tv_yangbi != null) {
					tv_yangbi.setText(sy_bi_str);
				}
			case 39211:
				isRefreshJF = true;
				getMyIntegralInfoPage = null;
				break;
			case 392301: // 任务列表成功
			case 392321:
				// A list reply rebuilds every group; the 392311 reply below only marks the list as
				// answered and leaves the shown groups as they were.
				isRefreshList = true;
				onGetTaskListOK();
				break;
			case 392311:
				isRefreshList = true;
				break;
			default:
				break;
			}
			// Checked after every message, including unrelated codes, so the indicator stops as
			// soon as the second of the two replies arrives, in either order.
			if (isRefreshJF && isRefreshList) {
				mDownRefreshView.onRefreshComplete();
			}
		}

	};

	/**
	 * Both flags are cleared first so that a refresh waits for fresh replies. TaskManager receives
	 * mHandler to post its list replies to, and the page it returns is stored so that
	 * onGetTaskListOK can read its mData.
	 */
	private void refreshTaskData() {
		isRefreshJF = false;
		isRefreshList = false;
		if (getMyIntegralInfoPage == null) {
			getMyIntegralInfoPage = new GetMyIntegralInfoPage(mHandler);
			getMyIntegralInfoPage.setShowWaitDialogState(false);
			getMyIntegralInfoPage.refresh("");
		}
		TaskManager.getInstance().refresh(mHandler, this);
		getIntegralListPage = TaskManager.getInstance().getTaskListPage();
	}

	private void initData() {

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化头部布局
	 * 
	 */
	private void initHeadView() {
		// Inflated without a parent; initView adds it as the ListView header, and it holds the
		// balance TextView that mHandler writes to.
		mHeadView = LayoutInflater.from(this).inflate(R.layout.layout_task_head,
				null);
		btn_his = (TextView) mHeadView.findViewById(R.id.btn_his);
		tv_yangbi = (TextView) mHeadView.findViewById(R.id.tv_yangbi);

	}

	private void initView() {
		setTitle("我的阳光币");
		mListView = (ListView) findViewById(R.id.listView);
		mDownRefreshView = (PullDownListView) findViewById(R.id.content_container);
		mDownRefreshView.setRefreshListioner(this);
		mListView.addHeaderView(mHeadView);
		findViewById(R.id.layout_click_his).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshTaskData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver();
	}

	/**
	 * Registers a receiver for the login state action, once, from onCreate; its onReceive does
	 * nothing. RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the
	 * two-argument form.
	 */
	private void registerReceiver() {
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
				}
			};
		}

		if (mReceiver != null) {
			IntentFilter intentFilter = new IntentFilter(
					"android.login.action.state");
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mReceiver, intentFilter);
			}
		}
	}

	private void unregisterReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_click_his:
			ActivityUtils.startActivity(this, TaskHistoryActivity.class);
			break;
		}
	}

	@Override
	public void onRefresh() {
		refreshTaskData();

	}

	@Override
	public void onLoadMore() {
	}

	class testTaskData {
		String state;
		String taskName;
		String taskDes;
		int taskIntegral;
	}

	class MineTaskAdapter extends BaseAdapter implements
			CustomStickyListHeadersAdapter, SectionIndexer {

		private ArrayList<TaskListData> datas = new ArrayList<TaskListData>();

		private Context mContext;

		public MineTaskAdapter(Context context) {
			mContext = context;
			mSectionLetters = new Character[0];
		}

		public void setData(ArrayList<TaskListData> testData) {
			datas = testData;
			notifyDataSetChanged();
		}

		/**
		 * Groups sit at even rows and a single separator at each odd row, so n groups give 2n - 1
		 * rows. For example, 3 groups give 5 rows, with the groups at 0, 2 and 4. No groups would
		 * give -1, which is clamped to 0.
		 */
		@Override
		public int getCount() {
			// 显示的数目
			int count = datas.size() * 2 - 1;
			if (count < 0) {
				count = 0;
			}
			return count;
		}

		/**
		 * Takes a group index, not a row position; getView passes position / 2.
		 */
		@Override
		public TaskListData getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Only group views get a ViewHolder tag here, so the tag tells which kind of view was
			// recycled. A recycled view of the wrong kind is dropped and a new one of the right
			// kind is inflated.
			boolean isSpace = position % 2 == 1;
			if (convertView == null) {
				if (isSpace) {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.layout_line1, null);
				} else {
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.layout_task_list, parent, false);
					holder = new ViewHolder();
					holder.tv_tastType = (TextView) convertView
							.findViewById(R.id.tv_tastType);
					holder.layout_tasks = (LinearLayout) convertView
							.findViewById(R.id.layout_tasks);
					holder.btn_task_more = (ImageView) convertView
							.findViewById(R.id.btn_task_more);

					convertView.setTag(holder);
				}
			} else {
				Object obj = convertView.getTag();
				if (isSpace) {
					if (obj != null) {
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.layout_line1, null);
					}
				} else {
					if (obj != null && (obj instanceof ViewHolder)) {
						holder = (ViewHolder) convertView.getTag();
					} else {
						convertView = LayoutInflater.from(mContext).inflate(
								R.layout.layout_task_list, parent, false);
						holder = new ViewHolder();
						holder.tv_tastType = (TextView) convertView
								.findViewById(R.id.tv_tastType);
						holder.layout_tasks = (LinearLayout) convertView
								.findViewById(R.id.layout_tasks);
						holder.btn_task_more = (ImageView) convertView
								.findViewById(R.id.btn_task_more);

						convertView.setTag(holder);
					}
				}
			}
			if (!isSpace) {
				final TaskListData data = getItem(position / 2);
				holder.tv_tastType.setText(data.taskType);
				initItem(holder, data);
				// The expand toggle appears only for groups with more than three tasks, which
				// matches initItem hiding the rows from the fourth on.
				holder.btn_task_more
						.setVisibility(data.datas.size() > 3 ? View.VISIBLE : View.GONE);
				holder.btn_task_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads the group again by position at click time, flips showMore and
						// rebinds, which makes initItem show or hide the extra rows.
						TaskListData data = getItem(position / 2);
						data.showMore = !data.showMore;
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}

		/**
		 * Rebuilds all task rows of a group on each bind, clearing the container first so that
		 * recycled views keep no old rows.
		 */
		private void initItem(ViewHolder holder, TaskListData data) {
			holder.layout_tasks.removeAllViews();
			for (int i = 0; i < data.datas.size(); i++) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.item_task_list, null);
				TextView tv_taskName = (TextView) view
						.findViewById(R.id.tv_taskName);
				TextView tv_taskDes = (TextView) view
						.findViewById(R.id.tv_taskDes);
				TextView tv_state = (TextView) view
						.findViewById(R.id.tv_state);
				TextView tv_task_integral = (TextView) view
						.findViewById(R.id.tv_task_integral);

				GetIntegralListData taskData = data.datas.get(i);
				tv_taskName.setText(taskData.name);
				tv_taskDes.setText(taskData.remark);
				// A finished task reads as done and an unfinished task with no cycle reads as not
				// done; otherwise progress shows as completed/count, for example "1/3".
				if (taskData.isFinish()) {
					tv_state.setText("已完成");
				} else if (TextUtils.isEmpty(taskData.cycle)) {
					tv_state.setText("未完成");
				} else {
					tv_state.setText(taskData.times_completed + "/"
							+ taskData.count);
				}
				String integral = taskData.integral;
				// A one-character value gets two trailing spaces, so "5" becomes "5  ".
				if (integral.length() == 1) {
					integral += "  ";
				}
				tv_task_integral.setText(integral);
				if (taskData.isFinish()) {
					tv_taskName.setTextColor(0xFFb6b6b6);
					tv_taskDes.setTextColor(0xFFb6b6b6);
					tv_state.setTextColor(0xFFb6b6b6);
				} else {
					tv_taskName.setTextColor(0xFF303030);
					tv_taskDes.setTextColor(0xFF6b6b6b);
					tv_state.setTextColor(0xFF6b6b6b);
				}
				// Rows from index 3 on, that is the fourth task onward, are visible only while the
				// group is expanded.
				if (i > 2) {
					view.setVisibility(data.showMore ? View.VISIBLE : View.GONE);
				}
				// While the group is expanded, the toggle shows the same icon rotated 180 degrees,
				// drawn from a new bitmap copy.
				if (data.showMore) {
					Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_task_more)).getBitmap();
					Matrix matrix = new Matrix();
					matrix.setRotate(180);
					bitmap = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					holder.btn_task_more.setImageBitmap(bitmap);
				} else {
					holder.btn_task_more.setImageResource(R.drawable.icon_task_more);
				}
				holder.layout_tasks.addView(view);
			}
		}

		private class ViewHolder {
			private TextView tv_tastType;
			private LinearLayout layout_tasks;
			private ImageView btn_task_more;
		}

		/**
		 * Every row reports header id 0 with an empty View, so the sticky list treats all rows as
		 * one section with no visible header; the SectionIndexer methods likewise give no
		 * sections.
		 */
		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			return new View(mContext);
		}

		@Override
		public long getHeaderId(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return mSectionLetters;
		}

		private Character[] mSectionLetters;

		@Override
		public int getPositionForSection(int sectionIndex) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {

			return 0;
		}
	}
}
