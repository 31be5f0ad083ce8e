/*
 * Builds and binds one row of a chapter list inside SecSpecialListActivity: cover, title, rank,
 * like and listen counts, upload time, duration, and an action bar for report, share, like and
 * download. The row relies on the activity's mRecomAdapter, which holds the expanded index in
 * mLastPosition and is told about changes through showMoreLayout(position). setData reads only the
 * first entry of the RecomAdData content list, expects it to wrap a ChaptersData, and reattaches
 * the click listeners on each bind so they capture the current chapter and position. Likes are
 * kept locally through PraiseManager and sent through ApraisePage.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ApraisePage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.UpApraiseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PraiseData;
import cn.soltetro.utils.PraiseManager;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SecSpecialListActivity;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * 节目列表专用布局
 */
public class LayoutChapter extends BaseLayout {
	public LayoutChapter(Context context, ViewGroup parent, RecomBaseData content, int mLastPosition,int position) {
		init(context, parent, content,position);
	}

	/**
	 * Created on the first like in this row and reused after that; it posts the delayed list
	 * refresh.
	 */
	Handler handler;
	private int mLastPosition;
	/**
	 * This row's list index. It is compared with the adapter's expanded index and passed to
	 * showMoreLayout. The adapter sets it anew when it reuses the row for another position.
	 */
	public int position;
	SecSpecialListActivity activity;
	private void init(Context context, ViewGroup parent, RecomBaseData data,int position) {
		mData = data;
		// The context must be a SecSpecialListActivity, because the row calls its adapter, share
		// and error page directly.
		activity = (SecSpecialListActivity) context;
		this.position = position;
		this.initView(context, parent, data.type);
		this.setData(data);
	}

	LinearLayout layout;
	TextView title, praise_count, up_time, duration_time, good_number,
			text_share, text_error, text_download, text_pointgood,addgood;
	ImageView headImage, arrTips, praise_image, duration_image, praise_good;
	View dividView;

	
	LinearLayout rank_layout;
	TextView rank;
	
	RelativeLayout morelayout;

	private View.OnClickListener itemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mData != null) {
				mData.OnClick(v);
			}
		}
	};

	private void initView(Context context, ViewGroup parent, int type) {
		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.recom_chapter_layout, parent, false);

		layout = (LinearLayout) mView.findViewById(R.id.special_playLayout);
		headImage = (ImageView) mView.findViewById(R.id.special_headImage);
		title = (TextView) mView.findViewById(R.id.special_title);
		arrTips = (ImageView) mView.findViewById(R.id.special_more);
		dividView = (View) mView.findViewById(R.id.special_divid_view);

		up_time = (TextView) mView.findViewById(R.id.special_up_time);
		praise_image = (ImageView) mView
				.findViewById(R.id.special_praise_image);
		praise_count = (TextView) mView.findViewById(R.id.special_praise_count);
		duration_time = (TextView) mView
				.findViewById(R.id.special_duration_time);
		duration_image = (ImageView) mView
				.findViewById(R.id.special_duration_image);

		good_number = (TextView) mView.findViewById(R.id.special_good_number);

		text_error = (TextView) mView.findViewById(R.id.special_text_error);
		text_share = (TextView) mView.findViewById(R.id.special_text_share);
		text_pointgood = (TextView) mView
				.findViewById(R.id.special_text_pointgood);
		praise_good = (ImageView) mView.findViewById(R.id.special_good_image);
		addgood = (TextView) mView.findViewById(R.id.addgoodnumber);

		text_download = (TextView) mView
				.findViewById(R.id.special_text_download);
		morelayout = (RelativeLayout) mView
				.findViewById(R.id.special_textlayout);
		
		rank_layout = (LinearLayout)mView.findViewById(R.id.rank_layout);
		rank = (TextView)mView.findViewById(R.id.rank);
		
		
		// Only the play area forwards clicks to the bound item; the root's listener is cleared.
		layout.setOnClickListener(itemClick);

		mView.setOnClickListener(null);
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		if (mData != null) {
			mView.setVisibility(View.VISIBLE);
			if (mData.hasDivid) {
				dividView.setVisibility(View.VISIBLE);
			} else {
				dividView.setVisibility(View.GONE);
			}
			// Only the first entry is shown. An empty contentList throws
			// IndexOutOfBoundsException, and mData must be a RecomAdData.
			ContentBaseData cbd = ((RecomAdData) mData).contentList.get(0);
			
			
			//设置序号
			
			if (mData.hasRank) {
				rank_layout.setVisibility(View.VISIBLE);
				// index is zero-based, so index 0 shows 1; ranks above 20 leave the badge empty,
				// e.g. index 20 gives 21 and an empty text.
				int pos = ((RecomAdData)mData).index+1;
				String r = "";
				if (pos <= 20) {
					r = Integer.toString(pos);
				}
				rank.setText(r);
				//未获取到的Color
				int tab_def = mView.getContext().getResources().getColor(R.color.tab_def);
				//获取到的颜色
				int tab_sel = mView.getContext().getResources().getColor(R.color.tab_sel);
				rank.setTextColor(tab_sel);
				
			} else {
				rank_layout.setVisibility(View.GONE);
			}
			
			if (cbd instanceof Content) {
				Content content = (Content) cbd;
				
			} else if (cbd instanceof ContentGeneralBaseData) {
				final ContentGeneralBaseData content = (ContentGeneralBaseData) cbd;
				if (content.data != null) {
					final ChaptersData chapter = (ChaptersData) content.data;
					title.setText(chapter.name);

					String logoUrl = chapter.logo;
					// Falls back to the album's cover when the chapter has no logo of its own.
					if(TextUtils.isEmpty(logoUrl) && chapter.album != null){
						logoUrl = ((AlbumData)chapter.album).logo;
					}
					CommUtils.setImage(headImage, logoUrl,SolteTroApplication.getAlbumRoundOption(activity.getApplicationContext()));
					//点赞数
					if (TextUtils.isEmpty(chapter.praise_count) || chapter.praise_count.equals("0")) {
						good_number.setText("");
						praise_good.setVisibility(View.GONE);
					} else {
						praise_good.setVisibility(View.VISIBLE);
						good_number.setText(chapter.praise_count);
					}
					// The +1 label stays hidden until a like click shows it, and each rebind hides
					// it again.
					addgood.setVisibility(View.GONE);
					
					
					
					//收听数
					if (TextUtils.isEmpty(chapter.listened_count) || chapter.listened_count.equals("0")) {
						praise_count.setText("");
						praise_image.setVisibility(View.GONE);
					} else {
						praise_image.setVisibility(View.VISIBLE);
						praise_count.setText(chapter.listened_count);
					}
					
					
					
					//发布时间
					
					if(CommUtils.getTimeAgoDisplay(chapter.uptime,activity).equals("")){
						up_time.setVisibility(View.GONE);
					}else{
						up_time.setVisibility(View.VISIBLE);
						up_time.setText(CommUtils.getTimeAgoDisplay(chapter.uptime,activity));
					}
					
					
					//时长
					if(TextUtils.isEmpty(chapter.duration)) {
						duration_time.setText("");
						duration_image.setVisibility(View.GONE);
					}else {
						duration_image.setVisibility(View.VISIBLE);
						duration_time.setText(chapter.duration);
									
					}
						
				
					
					/**
					 * 
					 * mLastpositon为当前展开下方选项的位置
					 *  如果与列表所对应的位置相同则展开
					 * 
					 */
				
					if(activity.mRecomAdapter.mLastPosition == position){
						morelayout.setVisibility(View.VISIBLE);
						
					}else{
						morelayout.setVisibility(View.GONE);
					}
					
					// The arrow passes this row's position to the adapter, which owns the expanded
					// state.
					arrTips.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							activity.mRecomAdapter.showMoreLayout(position);
							
						}
					});
					
					text_error.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							activity.showErrorPage();
							// Each action does its own work and then makes the same
							// showMoreLayout(position) call that the arrow makes.
							activity.mRecomAdapter.showMoreLayout(position);
						}
		        		
		        	});
					
					text_share.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							activity.share(chapter);
							activity.mRecomAdapter.showMoreLayout(position);
						}
					});
					
					// Like state is keyed by the chapter id, which is stored in PraiseData's
					// albumID field; the button label and icon follow whether PraiseManager
					// already holds that key.
					PraiseManager pm = PraiseManager.getInstance();
					PraiseData pd = new PraiseData();
					pd.albumID = chapter.id;
					if(pm.isHavePraise(pd)){
						  Drawable drawable= activity.getResources().getDrawable(R.drawable.album_list_pointgood_chick);
						  // setCompoundDrawables draws with the drawable's current bounds, so the
						  // bounds are set to the minimum size first.
						  drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						  text_pointgood.setCompoundDrawables(null, drawable, null, null);//只放上面  
						  text_pointgood.setText("已赞");

					}else{

						  Drawable drawable= activity.getResources().getDrawable(R.drawable.album_list_pointgood);
						  drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						  text_pointgood.setCompoundDrawables(null, drawable, null, null);//只放上面
						  text_pointgood.setText("点赞");
					}

					final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.alpha_move);
					
					text_pointgood.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if (chapter != null) {
								PraiseManager pm = PraiseManager.getInstance();
								PraiseData pd = new PraiseData();
								pd.albumID = ((ChaptersData)chapter).id;
								// Unliking changes only the local record and the chapter's count,
								// then refreshes the list at once.
								if(pm.isHavePraise(pd)){//取消赞
									pm.deletPeraise(pd);
									chapter.deleteApraise();
									if(activity.mRecomAdapter != null){
										activity.mRecomAdapter.notifyDataSetChanged();
										activity.mRecomAdapter.showMoreLayout(position);
									} 
								}else{ // 点赞
									addgood.setVisibility(View.VISIBLE);
									addgood.startAnimation(animation);
									// The 600 ms delay gives the alpha_move animation on the +1
									// label time to play before the refresh rebinds the row, which
									// hides the label again.
									if(handler == null){
										handler = new Handler(){
											@Override
											public void dispatchMessage(Message msg) {
												super.dispatchMessage(msg);
												activity.mRecomAdapter.notifyDataSetChanged();
												activity.mRecomAdapter.showMoreLayout(position);
											}
										};
									} 
									handler.sendEmptyMessageDelayed(0, 600);
									Drawable drawable= activity.getResources().getDrawable(R.drawable.album_list_pointgood_chick);
									drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
									text_pointgood.setCompoundDrawables(null, drawable, null, null);//只放上面  
									text_pointgood.setText("已赞");

									// The like is recorded locally, then sent without a wait
									// dialog; data carries the chapter id in ari, "chapter" in aro
									// and "1" in arv.
									pm.addPraise(pd);
									final UpApraiseData data = new UpApraiseData();
									data.ari =((ChaptersData)chapter).id;
									data.aro = "chapter";
									data.arv = "1";
									ApraisePage page = new ApraisePage("",data,null,null,false);
									page.setShowWaitDialogState(false);
									page.refresh(data);
									
									// The chapter's own count is raised after the request starts,
									// and the delayed refresh shows it.
									chapter.addApraise();
								}
							}
							
						}
					});
					
					text_download.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// Queues the chapter with DownloadManager, passing the activity, then
							// closes the bar through the adapter.
							DownloadManager.getInstance().add(chapter,activity);
							activity.mRecomAdapter.showMoreLayout(position);
						}
					});
					
				}
			}
		} else {
			// A null item hides the whole row with GONE.
			mView.setVisibility(View.GONE);
		}
	}
}
