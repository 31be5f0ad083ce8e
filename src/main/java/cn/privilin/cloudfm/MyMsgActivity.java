/*
 * Shows the list of push notices about live broadcasts, newest first. On open, a background thread
 * loads the saved list from a file, sorts it and hands it to the main thread through mHandler.
 * While the screen is open, a broadcast receiver adds each newly pushed notice. Both paths fill
 * the single `datas` list, and after setData the adapter holds that same list, so flushList only
 * has to notify it. The receiver is registered in initUI and unregistered in onDestroy.
 */
package cn.privilin.cloudfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GeTuiData;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyMsgActivity extends BaseFragmentActivity{
	
	private ListView mListView;
	private GeTuiListAdapter geTuiListAdapter;
	private ArrayList<GeTuiData> datas = new ArrayList<GeTuiData>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg);
		initUI();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterGettuiReceiver();
	}
	
	private void initUI(){
		initTitleBar();
		setTitle("我的消息");
		mListView = (ListView) findViewById(R.id.mymsg_list);
		geTuiListAdapter = new GeTuiListAdapter();
		mListView.setAdapter(geTuiListAdapter);
		showNothingView();
		// Notices saved by the push path so far, then the ones it broadcasts while this is open.
		readList();
		registerGettuiReceiver();
	}
	
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Drops the result if the screen is closing, since the load thread may finish after
			// the user has left.
			if(isFinishing()){
				return;
			}
			switch (msg.what) {
			// The loaded list replaces the current contents rather than being added to them.
			case 101: // 读取成功
				ArrayList<GeTuiData> datalist = (ArrayList<GeTuiData>) msg.obj;
				if (datalist != null) {
					datas.clear();
					datas.addAll((ArrayList<GeTuiData>) msg.obj);
					flushList();
					hideNothingView();
				}
				break;

			default:
				break;
			}
		};
	};
	
	public void readList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any exception while loading or sorting ends in the catch and posts 102, which
				// the handler ignores, so the empty view stays.
				try {
					ArrayList<GeTuiData> readList = (ArrayList<GeTuiData>) ObjectUtils.loadObjectData(SolteTroApplication
							.gFilePath + File.separator + "_msg_");
					Collections.sort(readList, new ComparatorValues());
					Message msg = new Message();
					msg.what = 101;
					msg.obj = readList;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(102);
				}
			}
			
		}).start();
	}
	
	/**
	 * Orders newest first by receiveTime: receive times 5 and 9 give compare(5, 9) = 1, so the
	 * notice at 9 comes first; equal times give 0.
	 */
	public static final class ComparatorValues implements Comparator<GeTuiData> {
		@Override
		public int compare(GeTuiData object1, GeTuiData object2) {
			long rankNumMe = object1.receiveTime;
			long rankNumOther = object2.receiveTime;
			int result = 0;
			if (rankNumMe < rankNumOther) {
				result = 1;
			}
			if (rankNumMe > rankNumOther) {
				result = -1;
			}
			return result;
		}
	}
	
	/**
	 * Runs on the main thread from the receiver; the whole list is re-sorted, so the new notice
	 * lands in place by its receiveTime rather than at the end.
	 */
	public void updateData(GeTuiData geTuiData){
		datas.add(geTuiData);
		Collections.sort(datas, new ComparatorValues());
		flushList();
	}
	
	private void flushList(){
		if(geTuiListAdapter != null){
			geTuiListAdapter.setData(datas);
			geTuiListAdapter.notifyDataSetChanged();
		}
	}
	
	
	public class GeTuiListAdapter extends BaseAdapter{
		
		private List<GeTuiData> mLists = new ArrayList<GeTuiData>();
		/**
		 * Keeps the caller's list itself, not a copy, so later changes to `datas` appear after
		 * notifyDataSetChanged.
		 */
		private void setData(List<GeTuiData> mLists){
			this.mLists = mLists;
			
		}
		@Override
		public int getCount() {
			// A null or empty list counts as zero rows.
			return mLists == null || mLists.size() == 0 ? 0 : mLists.size();
		}

		@Override
		public Object getItem(int position) {
			return mLists.size() > 0 ? mLists.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GeTuiData model = (GeTuiData) getItem(position);
			Holder holder;
			String title;
			String content;
			String time;
			String logo;
			// Child views are looked up once per inflated row and reused when the list recycles
			// that row.
			if(convertView == null){
				holder = new Holder();
				
				convertView = LayoutInflater.from(MyMsgActivity.this).inflate(R.layout.item_my_msg, null);
				holder.logoView = (ImageView)convertView.findViewById(R.id.logo);
				holder.contentView = (TextView)convertView.findViewById(R.id.conten);
				holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
				holder.titleView = (TextView)convertView.findViewById(R.id.title);
				
				convertView.setTag(holder);
			}else{
				holder = (Holder)convertView.getTag();
			}
			
			 title = "云电台直播间预告";
			 String name = model.title;
			 // The subscribed item's name defaults to model.title and is replaced by sub_name[1]
			 // when the array has at least two entries and that one is non-empty, e.g. {"a", "b"}
			 // gives "b".
			 if (model.sub_name != null && model.sub_name.length > 1 && !TextUtils.isEmpty(model.sub_name[1])) {
					name = model.sub_name[1];
			 }
			 content = "正在直播间直播您订阅的" + name;
			 logo = model.logo;
			 // Elapsed milliseconds since the notice arrived, turned into display text by
			 // CommUtils.
			 long timeTmp = System.currentTimeMillis() - model.receiveTime;
			 time = CommUtils.getTimebyOffTime(timeTmp);
			 
			 holder.titleView.setText(title);
			 holder.contentView.setText(content);
			 // The listener is set on every bind because a recycled row would otherwise run the
			 // previous notice's action.
			 convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					model.getAction().onClick(v);
				}
			});
			 holder.timeView.setText(time);
			 holder.logoView.setImageResource(R.drawable.ic_launcher);
			 
			return convertView;
		}
		class Holder{
			ImageView logoView;
			TextView titleView;
			TextView contentView;
			TextView timeView;
		}
	}
	
	private GeTuiReceiver geTuiReceiver;
	private void registerGettuiReceiver(){
		// The null check keeps a second call from registering twice; unregistering clears the
		// field so the receiver can be registered again.
		if(geTuiReceiver == null){
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("RECEIVER_GETUI_DATA");
			geTuiReceiver = new GeTuiReceiver();
			// From API 33 a receiver for app broadcasts must say whether it is exported (34 enforces it).
			if (android.os.Build.VERSION.SDK_INT >= 33) {
				MyMsgActivity.this.registerReceiver(geTuiReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				MyMsgActivity.this.registerReceiver(geTuiReceiver, intentFilter);
			}
		}
	}
	
	private void unRegisterGettuiReceiver(){
		if(geTuiReceiver != null){
			MyMsgActivity.this.unregisterReceiver(geTuiReceiver);
			geTuiReceiver = null;
		}
	}
	
	private class GeTuiReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// The notice travels as a Serializable extra under "gettuidata".
				GeTuiData gtd = (GeTuiData) intent.getSerializableExtra("gettuidata");
				NewLogUtils.d("KSZ4", "", "收到个推消息1111data="+gtd);
				updateData(gtd);
				hideNothingView();
			}
		}
	}
}
