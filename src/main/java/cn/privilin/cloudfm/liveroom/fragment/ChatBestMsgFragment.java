/*
 * Shows the live room's best-message list and lets the user like entries. onCreateView reads the
 * room config from the activity intent, and initData asks GetBestMsgListPage for that room's list.
 * mHandler swaps the adapter data in on success codes or shows the failure layout. initData runs
 * on creation, when the fragment is shown again and on pull-to-refresh. praiseClick marks a
 * message liked locally, sends the like, records it in preferences and tells ChatStudioActivity,
 * while updateAdapterZanState applies a like made in another view to this adapter.
 */
package cn.privilin.cloudfm.liveroom.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.soltetro.alarm.PreferencesUtils;
import cn.soltetro.protocol.GetBestMsgListPage;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.LiveRoomPraisePage;
import cn.soltetro.protocol.UploadGetBestMsgListData;
import cn.soltetro.protocol.UploadLiveRoomPraiseData;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.BaseFragment;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.PullDownListView;
import cn.privilin.cloudfm.liveroom.LiveRoomManager;
import cn.privilin.cloudfm.liveroom.LiveRoomUtils;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.privilin.cloudfm.liveroom.adapter.ChatAllMsgAdapter;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgBaseBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgEMMessageBean;
import cn.privilin.cloudfm.liveroom.bean.ChatMsgGeneralBean;
import cn.privilin.cloudfm.liveroom.interfaces.LiveRoomClickInterface;

import java.util.ArrayList;

public class ChatBestMsgFragment extends BaseFragment implements View.OnClickListener, PullDownListView.OnRefreshListioner, 
													LiveRoomClickInterface {
	
	private PullDownListView mPullDownView;
	private ListView listView;
	private LinearLayout refreshLayout;
	private RelativeLayout failLayout;
	
	private GetBestMsgListPage mpage;
	private GetChatRoomConData getChatRoomConData;

	private ChatAllMsgAdapter mAdapter;
	private ArrayList<ChatMsgGeneralBean> list = new ArrayList<ChatMsgGeneralBean>();

	private InputMethodManager manager;
	
	private LiveRoomClickInterface liveRoomClickInterface;
	private LiveRoomPraisePage liveRoomPraisePage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_chatstudio_layout, null);
		try {
			// A missing extra or a failed cast leaves getChatRoomConData null, and initData then
			// sends no request at all.
			getChatRoomConData = (GetChatRoomConData) getActivity().getIntent().getSerializableExtra("config");
		} catch (Exception e) {
		}
		initViews(mView);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// shown again: the likes may have changed meanwhile
		if (!hidden) {
			initData();
		}
	}
	
	private void initViews(View mView) {
		listView = (ListView) mView.findViewById(R.id.list);
		listView.setStackFromBottom(false);
		failLayout = (RelativeLayout) mView.findViewById(R.id.failLayout);
		
		manager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		
		mPullDownView = (PullDownListView) mView.findViewById(R.id.pullDownList);
		refreshLayout = (LinearLayout) mView.findViewById(R.id.refreshLayout);
		refreshLayout.setVisibility(View.VISIBLE);

		mAdapter = new ChatAllMsgAdapter(getActivity(), this, 0);
		listView.setAdapter(mAdapter);

		mPullDownView.setRefreshListioner(this);
		mPullDownView.setMore(false);
		mPullDownView.setVisibility(View.VISIBLE);
		
		mPullDownView.setBackgroundColor(Color.TRANSPARENT);
		mPullDownView.view.setBackgroundColor(Color.TRANSPARENT);
		listView.setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	public void onRefresh() {
		initData();
	}

	/**
	 * Nothing is paged here; the whole list is reloaded only through onRefresh.
	 */
	@Override
	public void onLoadMore() {
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	//收起键盘
	private void hideKeyboard() {
		// The keyboard is hidden only when the soft input mode is not already the hidden state and
		// some view has focus, because the window token is taken from the focused view.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Replies can arrive after the activity is gone; the views are then left untouched,
			// and onRefreshComplete below is skipped as well.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 3920:
			case 3922:
				refreshLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.GONE);
				if (mpage != null && mpage.mData != null) {
					list.clear();
					// After this assignment, list and mpage.mData are the same object, so later
					// changes to one show in the other.
					list = mpage.mData;
					mAdapter.updateGeneralBean(list);
				}
				break;
			case 3921:
				refreshLayout.setVisibility(View.GONE);
				failLayout.setVisibility(View.VISIBLE);
				break;
				
			case 4920:
				NewLogUtils.d("KSZ2", "", "点赞成功");
				break;
			case 4921:
				NewLogUtils.d("KSZ2", "", "点赞失败");
				break;
				
			}
			// Runs after every message this handler receives, including like results and unknown
			// codes, so the pull-down header is always reset.
			mPullDownView.onRefreshComplete();
		};
	};
	
	public void initData() {
		if (getChatRoomConData != null) {
			UploadGetBestMsgListData upload = new UploadGetBestMsgListData();
			upload.crd = getChatRoomConData.group_id;
			// The page is created once and reused; each call only builds a new upload with the
			// current group id and refreshes with it.
			if (mpage == null) {
				mpage = new GetBestMsgListPage("", upload, mHandler, (BaseFragmentActivity)getActivity(), false);
			}
			mpage.refresh(upload);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mHandler != null) {
			// Passing null removes every message and callback still queued on this handler before
			// the field is cleared.
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		
		if (mAdapter != null) {
			mAdapter = null;
		}
	}

	@Override
	public void headerClick(View view, ChatMsgBaseBean bean) {
		
	}

	@Override
	public void activeClick(View view, ChatMsgBaseBean bean) {
		
	}

	@Override
	public void praiseClick(View view, ChatMsgBaseBean ceb) {
		//如果点过赞,返回
		if(ceb.zanByMe == 1){
			return;
		}
		
		String nick = UserManager.getInstance().getNickName().trim();
		String userName = ceb.getUserName().trim();
		// For messages backed by a chat SDK message, the click_best attribute is set to "1" on
		// that message object itself.
		if(ceb instanceof ChatMsgEMMessageBean){
			((ChatMsgEMMessageBean)ceb).message.setAttribute("click_best", "1");
		}
		
		String msgId = ceb.getMsgId();
		NewLogUtils.d("KSZ2", "", "praiseClick="+msgId);
		
		// With an empty id nothing is sent or counted, zanByMe stays unchanged, and a later tap
		// runs through again.
		if (!TextUtils.isEmpty(msgId)) {
			// The local state changes before the server answers: zanByMe becomes 1 and a count of
			// 5 becomes 6, while a failed request is only logged under 4921 and leaves the count
			// as it is.
			ceb.zanByMe = 1;
			ceb.zanNumber++;
			
			clickPraise(msgId);
			
			//记录是否点过赞
			PreferencesUtils.writeString(getActivity(), "room_praise", msgId, msgId);
			
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			
			((ChatStudioActivity)getActivity()).updateZanStateChanged(2, ceb);
		}
	}

	/**
	 * 点赞
	 * 
	 */
	private void clickPraise(String msgId){
		UploadLiveRoomPraiseData upload = new UploadLiveRoomPraiseData();
		// The room id comes from LiveRoomManager here, not from the intent config that initData
		// uses.
		upload.crd = LiveRoomManager.getInstance(getActivity()).getChatRoomId();
		upload.cmd = msgId;
		// A new LiveRoomPraisePage is built for every like; its replies reach mHandler, which logs
		// them under 4920 or 4921.
		liveRoomPraisePage = new LiveRoomPraisePage("", upload, mHandler, (BaseFragmentActivity)getActivity());
		liveRoomPraisePage.refresh(upload);
	}
	
	/**
	 * 更新adapter里面的点赞状态
	 */
	public void updateAdapterZanState(ChatMsgBaseBean ceb){
		// Works on the adapter's own message list, not the fragment's list field.
		ArrayList<ChatMsgBaseBean> list = mAdapter.getAllMsgList();
		//判断消息存在
		int index = LiveRoomUtils.isExist(list, ceb);
		if(index != -1){
			// Only a liked state for a message not yet liked here is applied, so a repeated update
			// counts once: a zanNumber of 3 becomes 4, and a second call with the same bean
			// changes nothing.
			if(ceb.zanByMe == 1 && list.get(index).zanByMe != 1){
				list.get(index).zanByMe = 1;
				list.get(index).zanNumber = list.get(index).zanNumber + 1;
				mAdapter.notifyDataSetChanged();
			}
		}
		
		
	}
}
