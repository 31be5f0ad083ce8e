/*
 * Row of live-room activity entries, each an inflated item whose icon and label follow the
 * activity category and whose click goes to the activity data. Activities arrive two ways:
 * updateUI requests an album's activity page, whose results reach the handler, and
 * addHuanxinActive builds one from a chat message's attributes, skipping duplicates when merging.
 * Both feed updateActives, which rebuilds the row and hides the view when it is empty. A timer
 * started in the constructor triggers a pass each minute, run on the handler's thread, that drops
 * expired activities; release stops it.
 */
package cn.privilin.cloudfm.liveroom.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.WeiXinGetActivityData;
import cn.soltetro.protocol.WeiXinGetActivityPage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.liveroom.LiveRoomUtils;

import com.easemob.chat.EMMessage;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LayoutLiveRoomActiveItem extends RelativeLayout implements View.OnClickListener {

	private View rootView;
	private List<View> pagerViews = new ArrayList<View>();
	private String ablum_id = "";
	public static final int ACTIVE_OUTTIME_FLUSH = 3121;
	/**
	 * Activities currently shown; reassigned in updateActives and pruned by activeOutTimerLogic.
	 */
	private ArrayList<WeiXinGetActivityData> activeList = new ArrayList<WeiXinGetActivityData>();
	/**
	 * Non-null once updateUI has issued a request; addHuanxinActive tests it to choose between
	 * merging and a fresh list.
	 */
	private WeiXinGetActivityPage getActivityPage;
	private LinearLayout ll_active_logo;
	private Context context;
	private Timer activeOutTimer;
	private TimerTask activeOutTask;

	public LayoutLiveRoomActiveItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setVisibility(View.GONE); 
		initUI();
		startActiveOutTimer();
	}
	
	private void refreshPage(String ablumId) {
		// The request gets this view's handler, whose 6670 and 6672 cases read the request's
		// mData.
		getActivityPage = new WeiXinGetActivityPage(handler);
		getActivityPage.setShowWaitDialogState(false); 
		getActivityPage.refresh(ablumId, "1");
	}

	
	 
	private void initUI(){
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_live_activie, this);
		ll_active_logo = (LinearLayout) rootView.findViewById(R.id.ll_active_logo);
		
	}
	
	public void updateActives(ArrayList<WeiXinGetActivityData> mData) {
		activeList = (ArrayList<WeiXinGetActivityData>) ObjectUtils.copyObject(mData);
		if(activeList.size()==0){ 
			this.setVisibility(View.GONE);
		}else{
			this.setVisibility(View.VISIBLE); 
		}
		// The row is rebuilt from scratch, so entries for removed activities disappear.
		pagerViews.clear();
		ll_active_logo.removeAllViews();
		for (int i = 0; i < activeList.size(); i++) {
			final WeiXinGetActivityData data = activeList.get(i);
			final View view = LayoutInflater.from(context).inflate(R.layout.layout_activie_item, null);
			// Each item forwards its click to the activity object it was built from.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					data.onClick(v);
				}
			});
			ImageView logo = (ImageView) view.findViewById(R.id.iv_active_logo);
			TextView tv_active_name = (TextView) view.findViewById(R.id.tv_active_name);
			String cat = data.cate;
			// A missing category counts as "0"; values other than "0", "1" and "2" keep the item
			// layout's own icon and text.
			if (TextUtils.isEmpty(cat)) {
				cat = "0";
			}
			if(cat.equals("0")){
				logo.setImageResource(R.drawable.live_active_yaoyiyao);
				tv_active_name.setText("摇一摇");
			}else if(cat.equals("1")){
				logo.setImageResource(R.drawable.live_active_toupiao);
				tv_active_name.setText("投票");
			}else if(cat.equals("2")){
				logo.setImageResource(R.drawable.live_active_jingcai);
				tv_active_name.setText("竞猜");
			}
			ll_active_logo.addView(view);
		}
	} 
	
	public void updateUI(String id) { 
		ablum_id = id;
		// Null or empty ids send no request and leave the row unchanged.
		if (!TextUtils.isEmpty(ablum_id) && !TextUtils.isEmpty(id)) {
			refreshPage(id);
		}
		 
	}
	
	public void setLineView(View v){ 
	}
	 
	
	/**
	 * Returns the difference of the two st values, converted with CommUtils.convert2long, cast to
	 * int.
	 */
	class ComparatorActivity implements Comparator{ 
		
		@Override
		public int compare(Object lhs, Object rhs) {
			WeiXinGetActivityData ldata = (WeiXinGetActivityData) lhs;
			WeiXinGetActivityData rdata = (WeiXinGetActivityData) rhs;
			long lst = CommUtils.convert2long(ldata.st);
			long rst = CommUtils.convert2long(rdata.st);
			
			return (int) (lst-rst);
		}
	}
	
	/**
	 * The end time in ms is st plus dur seconds; e.g. st 1000000 and dur 60 give "1060000". Null
	 * data or unparsable fields give an empty string.
	 */
	private String getActiveEndTime(WeiXinGetActivityData data){
		String time = "";
		if(data==null){
			return time;
		}
		try {
			long startTime = Long.parseLong(data.st);
			long chixuTime = Long.parseLong(data.dur)*1000;
			long curEndTime = startTime + chixuTime;
			time = curEndTime+"";
		} catch (Exception e) {
		}
		return time;
	}
	
	public void addHuanxinActive(EMMessage emsg){
		if(emsg==null){
			return;
		}
		// Only messages whose user_type reads as 4 carry an activity; all others are ignored.
		int type = LiveRoomUtils.getIntValveFromMessage(emsg, "user_type", 1);
		NewLogUtils.d("KSZ2", "", "type="+type);
		if(type==4){

			String activeName = LiveRoomUtils.getStringValveFromMessage(emsg, "act_name");
			String endTime = LiveRoomUtils.getStringValveFromMessage(emsg, "act_end"); //结束时间
			String act_type = LiveRoomUtils.getStringValveFromMessage(emsg, "act_type");
			String act_url = LiveRoomUtils.getStringValveFromMessage(emsg, "act_url");
			
			// URLDecoder.decode without a charset uses the platform default encoding.
			act_url = URLDecoder.decode(act_url);
			
			
			
			NewLogUtils.d("KSZ2", "", "activeName="+activeName+":endTime="+endTime+"act_type="+act_type+":act_url="+act_url);
			
			WeiXinGetActivityData wxData = new WeiXinGetActivityData();
			wxData.avn = activeName;
			wxData.cate = act_type;
			wxData.endTime = endTime;
			wxData.turl = act_url;
			ArrayList<WeiXinGetActivityData> mData = null;
			if(getActivityPage!=null){
				mData = activeList; 
			}
			// If page data exists, the activity is appended to the current pruned activeList unless
			// compareActive matches an existing entry. Otherwise the row shows this activity
			// alone.
			if(mData!=null){
				boolean isAdd = true;
				for(WeiXinGetActivityData item:mData){
					if(LiveRoomUtils.compareActive(item, wxData)){
						isAdd = false;
						NewLogUtils.d("KSZ2", "", "活动重复不能添加=");
						break;
					}
				}
				if(isAdd){
					mData.add(wxData);
					updateActives(mData);
				}
			}else{
				mData = new ArrayList<WeiXinGetActivityData>();
				mData.add(wxData);
				updateActives(mData);
			}
		}
	}
	
	/**
	 * Returns the time left until a millisecond timestamp as one rounded-up unit: days, hours or
	 * minutes, with at least one minute. Past or unparsable times give an empty string. E.g. 90
	 * minutes left gives minute 90, hour 2, day 1, so the hour branch yields "2小时"; 25 hours gives
	 * day 2 and "2天".
	 */
	public static String getEndTimeStr(String timeStr){
		StringBuffer sb = new StringBuffer();
		
		try {
			long t = Long.parseLong(timeStr);
			long curTime = System.currentTimeMillis();
			long time = t - curTime;
			if(time<0){
				return "";   
			}
			long mill = (long) (Math.ceil(time / 1000));
			long minute = (long) (Math.ceil(time/60/1000.0f));
			long hour = (long) (Math.ceil(time/60/60/1000.0f));
			long day = (long) (Math.ceil(time/24/60/60/1000.0f));
			if( day-1>0 ){
				sb.append(day+"天");
			}else if(hour-1>0){
				// hour can reach 24 while day is still 1, e.g. with 23.5 hours left, so that case
				// reads as one day.
				if(hour>=24){
					sb.append("1"+"天"); 
				}else{
					sb.append(hour+"小时");
				}
			}else if(minute-1>0){
				if(minute==60){
					sb.append("1"+"小时"); 
				}else{
					sb.append(minute+"分钟");
				}
			}else if(mill-1>0){
				if(mill==60){
					sb.append("1"+"分钟"); 
				}else{
					sb.append("1"+"分钟");
				}
			}else{
				sb.append("1"+"分钟");
			}
		} catch (Exception e) {
		} 
		
		return sb.toString();
	}
	
	 
	@Override
	public void onClick(View v) {
	} 
	 
	/**
	 * Pager adapter whose page objects are the views themselves; positions past the list are
	 * skipped on destroy and give null on instantiate.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{     
        //界面列表   
        private List<View> mListViews = new ArrayList<View>();
           
        public MyViewPagerAdapter(List<View> mListViews) {     
            this.mListViews = mListViews;     
        }     
   
        @Override     
        public void destroyItem(ViewGroup container, int position, Object object) {     
        	if (position <= mListViews.size() - 1) {
        		container.removeView(mListViews.get(position));     
        	}
        }      
   
        @Override     
        public Object instantiateItem(ViewGroup container, int position)        {     
           
        	if (position <= mListViews.size() - 1) {
        		container.addView(mListViews.get(position), 0);     
        		return mListViews.get(position);     
        	} else {
        		return null;
        	}
        }      
   
        @Override     
        public int getCount() {               
            return  mListViews.size();     
        }      
           
        @Override     
        public boolean isViewFromObject(View arg0, Object arg1) {        
            return arg0==arg1;     
        }      
    } 
	
	/**
	 * Bound to the Looper of the thread that constructs this view; timer ticks and page results
	 * are handled there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);
			switch (msg.what) {
			case ACTIVE_OUTTIME_FLUSH:   
				activeOutTimerLogic();
				break;
			// A null result list leaves the row as it is.
			case 6670:
			case 6672:
				
				ArrayList<WeiXinGetActivityData> mData = getActivityPage.mData;
                if (mData == null) {
                	
                } else {
                	updateActives(mData);
                }
			default:
				break;
			}
		}
	};  
	
	public void startActiveOutTimer(){
		// Guarded so that repeated calls keep one timer; the first tick fires at once, then every
		// 60 seconds.
		if(activeOutTimer==null){
			activeOutTask = new TimerTask() {
				@Override
				public void run() { 
					// Runs on the Timer's own thread, so it only posts a message rather than
					// touching views.
					handler.sendEmptyMessage(ACTIVE_OUTTIME_FLUSH);
				}
			};
			activeOutTimer = new Timer();
			activeOutTimer.schedule(activeOutTask, 0, 60*1000);
		}
	}
	
	public void closeActiveOutTimer(){
		if (activeOutTimer != null) {
			activeOutTimer.cancel();
			activeOutTimer = null;
		}
		if (activeOutTask != null) {
			activeOutTask.cancel();
			activeOutTask = null;
		}
	}
	
	public void release(){
		closeActiveOutTimer();
		if(handler!=null){
			// Drops pending page results and timer ticks so none are handled after release.
			handler.removeMessages(6671);
			handler.removeMessages(6670);
			handler.removeMessages(6672);
			handler.removeMessages(ACTIVE_OUTTIME_FLUSH);
		}
	}
	
	/**
	 * Collects expired activities first and removes them together, which avoids changing
	 * activeList while iterating it. The row is rebuilt only when something expired.
	 */
	private void activeOutTimerLogic(){
		List<WeiXinGetActivityData> subList = new ArrayList<WeiXinGetActivityData>();
		for(WeiXinGetActivityData wxad:activeList){
			if(wxad!=null){
				try {
					if(TextUtils.isEmpty(wxad.endTime)){
						// An empty endTime is derived from st plus dur and cached. If that fails,
						// it stays empty and the parse below throws, so the entry is kept.
						wxad.endTime = getActiveEndTime(wxad);
					}
					long t = Long.parseLong(wxad.endTime);
					long time = t - System.currentTimeMillis();
					if(time<0){
						subList.add(wxad);
					}
				} catch (Exception e) {
				}
			}
		}
		if(subList.size()>0){
			activeList.removeAll(subList);
			updateActives(activeList);
		}
	}
}
