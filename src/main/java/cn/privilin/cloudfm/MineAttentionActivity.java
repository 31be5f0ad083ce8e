/*
 * Screen listing the hosts the user follows. When logged in, onCreate starts a GetFriendListPage
 * request that reports to mHandler. On a result the handler merges each returned entry into
 * PlayHeartBeatManager and rebuilds the list from that manager. initData reads the manager's list,
 * reverses it, and feeds it to a CommonListAdapter; the fail layout shows only when the list is
 * empty and doubles as a retry button. Edit mode swaps the play bar for the edit bar through
 * setEditState followed by setEditLayoutVisibleOrNot.
 */
package cn.privilin.cloudfm;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.FriendsPageData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetFriendListPage;
import cn.soltetro.utils.PlayHeartBeatManager;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class MineAttentionActivity extends BaseSecondFragmentActivity {

	/*编辑状态*/
	private boolean isEditState = false;
	private CheckBox select_check;
	private RelativeLayout editBarLayout;
	private RelativeLayout playbar_layout;
	private TextView select_count; 
	private Button deleteButton = null;
	private Button cancel_btn = null;
	private Dialog dialog;
	
	private PlayHeartBeatManager hManager;
	private ArrayList<DjData> dList;
	
	private LinearLayout failLayout;
	private ImageView failImage;
	private UserManager uManager;
	private CommonListAdapter listAdapter;
	private ListView listView;
	private GetFriendListPage page;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is handed to the base activity before the page request below is issued.
		addHandler(mHandler);
		setContentView(R.layout.activity_collection);
		if (UserManager.getInstance().isLogin()) {
			// Created only for a logged-in user; otherwise page stays null, which the retry click
			// checks.
			page = new GetFriendListPage("", "", mHandler, this);
			page.refresh("", "", mHandler, this);
		}
		// Menu item ids this screen's menu should show.
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		failLayout = (LinearLayout) findViewById(R.id.failLayout);
		failLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page only exists when the user is logged in
				if (page != null) {
					page.refresh("", "", mHandler, MineAttentionActivity.this);
				}
			}
		});
		failImage = (ImageView) findViewById(R.id.failImage);
		
		editBarLayout = (RelativeLayout)findViewById(R.id.edit_bar);
		deleteButton = (Button)findViewById(R.id.delete_btn);
		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		
		deleteButton.setText("删除");
		select_count = (TextView)findViewById(R.id.select_count);
		select_check = (CheckBox)findViewById(R.id.select_check);
		playbar_layout = (RelativeLayout) findViewById(R.id.playbar_layout);
		hManager = PlayHeartBeatManager.getInstance(getApplicationContext());
		
		uManager = UserManager.getInstance();
		
		// Must be non-null before initData, which does nothing when dList is null.
		dList = new ArrayList<DjData>();
		
		warn();
		
		// listAdapter is still null here, so this call only reloads dList; the rows first appear
		// through onResume's initData(false), which runs after onCreate.
		initData(true);
		initTitleBar();
		initPlayState();
		setTitle("关注主播");
		
		initListener();
		listView = (ListView)findViewById(R.id.cList);
		listAdapter = new CommonListAdapter(this);
		listView.setAdapter(listAdapter);
		setListener();
	}
	
	private void initListener(){
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData(false);
	}
	
	/**
	 * Reads isEditState, so call setEditState first; editing hides the play bar and disables its
	 * clicks, and leaving editing restores both.
	 */
	private void setEditLayoutVisibleOrNot(){
		if(isEditState){
			editBarLayout.setVisibility(LinearLayout.VISIBLE);
			setEditBtnImage(R.drawable.title_delete_btn_ok);
			playbar_layout.setClickable(false);
			playbar_layout.setVisibility(View.GONE);
		}else{
			setEditBtnImage(R.drawable.title_delete_btn);
			editBarLayout.setVisibility(LinearLayout.GONE);
			playbar_layout.setClickable(true);
			playbar_layout.setVisibility(View.VISIBLE);
		}
	}
	
	private void setListener(){
		select_check.setContentDescription("选择所有主播");
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters: the flag is cleared before the layout reads it.
				setEditState(false);
				setEditLayoutVisibleOrNot();
			}
		});
		deleteButton.setContentDescription("删除所选主播");
		deleteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.show();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
			}
		});
	}
	
	private void warn(){
	}

	/**
	 * Rebuilds rows from the manager, reversed, so the manager's last entry comes first: [A, B, C]
	 * shows as C, B, A. The value 6 is passed to the adapter with the data.
	 */
	private void initData(boolean isOnCreate){
		if(dList != null){
			dList = hManager.getFriendsList();
			ArrayList<GeneralBaseData> datas = new ArrayList<GeneralBaseData>();
			datas.addAll(dList);
			Collections.reverse(datas);
			if(listAdapter!=null){
			listAdapter.setGeneralBaseDataList(datas,6);
			listAdapter.notifyDataSetChanged();
			// The fail layout is visible only for an empty list, where tapping it retries the
			// request.
			failLayout.setVisibility(datas.size()==0?View.VISIBLE:View.GONE);
			}
		}
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Late messages are ignored once the activity is finishing.
			if (isFinishing()){
				return ;
			}
			switch (msg.what) {
			// Codes 680 and 682 are handled alike: each entry in page.mData is merged into the
			// manager by updateFriendsByRid, and the list is then rebuilt from the manager, not
			// from page.mData.
			case 680:
			case 682:
				// Set before the rebuild, so an empty result shows this image inside the fail
				// layout.
				failImage.setImageResource(R.drawable.icon_nomessage);
				ArrayList<FriendsPageData> list = page.mData;
				for (int i = 0; i < list.size(); i++) {
					hManager.updateFriendsByRid(list.get(i));
				}
				initData(false);
				break;
			case 681:
				// Only this arg1 value switches to the load-error image; other 681 messages leave
				// the image unchanged.
				if (msg.arg1 == -99999) {
					failImage.setImageResource(R.drawable.load_error);
				}
				break;
			}
		}
	};

	

	public void setEditState(boolean isEditState){
		this.isEditState = isEditState;
	}

	/**
	 * Builds the label from the count, e.g. 3 gives "已选3".
	 */
	public void updateSelectCount(int count) {
		select_count.setText("已选"+count);
	}
	
}
