/*
 * Shows the signed-in user's private-message conversations in a list. onCreate inflates the
 * layout, and initUI attaches the adapter, shows the empty-state view and starts a request through
 * MyPrivateMsgListPage. That page reports back through messages to mHandler. On success the
 * handler gives the page's mData list to the adapter, and hides the empty view only when that list
 * has entries. The adapter binds each MyPrivateMsgBean to a row that it reuses when it can.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.MyPrivateMsgListPage;
import cn.soltetro.protocol.UpMyPrivateMsgListData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.bean.MyPrivateMsgBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 私信界面
 */

public class MyPrivateMsgActivity extends BaseFragmentActivity {
	
	private ListView mListView;
	private MyPrivateMsgAdapter adapter;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_my_private_msg);
		initUI();
	}
	
	private void initUI(){
		initTitleBar();
		setTitle("我的私信");
		mListView = (ListView) findViewById(R.id.mymsg_list);
		adapter = new MyPrivateMsgAdapter(this);
		mListView.setAdapter(adapter);
		//如果无数据就显示无数据view
		showNothingView();
		// The request starts after the empty view is shown, so that view stays up until a
		// non-empty result arrives.
		requestList();
	}

	private MyPrivateMsgListPage listPage;

	/** The private-letter conversations of the signed-in user, first page. */
	private void requestList() {
		UpMyPrivateMsgListData param = new UpMyPrivateMsgListData();
		// The page is kept in a field so that mHandler can read its mData when a result message
		// arrives.
		listPage = new MyPrivateMsgListPage(null, param, mHandler, this);
		listPage.setShowWaitDialogState(false);
		addProtocolPage(listPage);
		listPage.refresh(param);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while the activity is finishing are dropped, so the views of a
			// closing screen are not touched.
			if (isFinishing()) {
				return;
			}
			// Only a success message with a data list updates the list. Any other message is
			// ignored, which leaves the empty view in place.
			if (msg.what == MyPrivateMsgListPage.MSG_WHAT_OK && listPage != null && listPage.mData != null) {
				adapter.updateAdapter(listPage.mData);
				if (listPage.mData.size() > 0) {
					hideNothingView();
				}
			}
		}
	};
	
	
	class MyPrivateMsgAdapter extends BaseAdapter{
		private ArrayList<MyPrivateMsgBean> list = new ArrayList<MyPrivateMsgBean>();
		private Context con;
		
		public MyPrivateMsgAdapter(Context context){
			con = context;
		}
		
		public void updateAdapter(ArrayList<MyPrivateMsgBean> _list){
			if(_list != null){
				// The adapter keeps the list it is given rather than a copy. A null argument keeps
				// the old list, but the list view is still notified.
				list = _list;
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MyPrivateMsgBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyPrivateMsgAdapter.ViewHolder holder;
			// Row sizes are set only when a row is first inflated. Recycled rows keep the sizes
			// they already have.
			if(convertView == null){
				convertView = LayoutInflater.from(con).inflate(R.layout.item_my_private_msg, null);
				holder = new ViewHolder();
				holder.headIv = (ImageView)convertView.findViewById(R.id.iv_header);
				holder.ll = (LinearLayout)convertView.findViewById(R.id.ll_content);
				int padding = CommUtils.dip2px(con, 20);
				// For example, on a 1080-pixel-wide screen where dip2px returns 60, sw = 1080 -
				// 120 = 960 and w = 320. The next line turns that into 320*80/100 = 256.
				int sw = CommUtils.getScreenWidth()-padding*2;//屏幕宽度
				int w = sw/3;//一个view的宽度
				// The multiplication comes before the division, so integer rounding happens only
				// once.
				w = w*80/100;
				holder.headIv.getLayoutParams().width = w;
				holder.headIv.getLayoutParams().height = w;
				// The content block is as tall as the square avatar, so the texts line up with the
				// image.
				holder.ll.getLayoutParams().height = w;
				holder.nameTv = (TextView)convertView.findViewById(R.id.tv_name);
				holder.unreadNumTv = (TextView)convertView.findViewById(R.id.tv_unread_num);
				holder.contentTv = (TextView)convertView.findViewById(R.id.tv_content);
				holder.timeTv = (TextView)convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			MyPrivateMsgBean bean = getItem(position);
			DisplayImageOptions op = SolteTroApplication.getDjOption();
            CommUtils.setImage(holder.headIv, bean.getDjl(),op);
			holder.nameTv.setText(bean.getDjn());
			holder.unreadNumTv.setText(bean.getIsur());
			holder.contentTv.setText(bean.getMsg());
			holder.timeTv.setText(bean.getT());
			return convertView;
		}
		
		class ViewHolder{
			public ImageView headIv;
			public LinearLayout ll;
			public TextView nameTv;
			public TextView unreadNumTv;
			public TextView contentTv;
			public TextView timeTv;
		}
		
	}

}
