/*
 * Builds one entry of a recent-activity feed from the first content item of a RecomAdData.
 * Construction inflates the entry and keeps its header views. setData then dispatches on the
 * item's type code: 7 goes to initChapterUI, 42 to initReplayUI and 43 to initPostUI. Each of
 * these sets the action label, avatar and time, empties frameLayout, inflates a fresh body into it
 * and makes the data object itself the frame's click listener. Null data hides the entry.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.PostData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.ReplayData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.SmileUtils;
import cn.privilin.cloudfm.DetailActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * 推荐页面，主播最新动态列队
 */
public class LayoutRecommDjDevelopments extends BaseLayout
{
	/**
	 * Kept because each builder inflates a new body view on every bind.
	 */
	private LayoutInflater inflater;
	/**
	 * Header views found once in initView and rewritten on each bind.
	 */
	private TextView time;
	private TextView author;
	private FrameLayout frameLayout;
	private ImageView head;
	
	public LayoutRecommDjDevelopments(Context context, ViewGroup parent,RecomBaseData td)
	{
		init(context, parent, td);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData data)
	{
		initView(context, parent);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.layout_item_dj_developments, parent, false);
		author = (TextView) mView.findViewById(R.id.author);
		time = (TextView) mView.findViewById(R.id.time);
		frameLayout = (FrameLayout) mView.findViewById(R.id.frameLayout);
		head = (ImageView) mView.findViewById(R.id.head);
	}

	@Override
	public void setData(RecomBaseData data)
	{
		mData = data;
		if(mData != null){
			mView.setVisibility(View.VISIBLE);
			RecomAdData rtd = (RecomAdData)mData;
			ContentGeneralBaseData cbd = (ContentGeneralBaseData)rtd.contentList.get(0);
			
			GeneralBaseData gbd = cbd.data;
			// Any other type code changes only the visibility, leaving header and body from any
			// earlier bind.
			if(gbd.type == 7){
				initChapterUI((ChaptersData)gbd);
			}else if(gbd.type == 42){
				initReplayUI((ReplayData)gbd);
			}else if(gbd.type == 43){
				initPostUI((PostData)gbd);
			}
		}else{
			mView.setVisibility(View.GONE);
		}
	}

	//发表话题
	private void initPostUI(PostData gbd)
	{
		author.setText("发表话题");
		// Avatar comes from the post owner's photo, using the shared DJ display options.
		CommUtils.setImage(head, gbd.owner.photo, SolteTroApplication.getDjOption());
		time.setText(CommUtils.getTimeDisplay(gbd.create_time, mView.getContext()));
		// Cleared first so rebinding replaces the body rather than stacking a second one.
		frameLayout.removeAllViews();
		
		// Inflated with a null root, so layout_ attributes on the layout's root are dropped and
		// FrameLayout's default params apply on addView.
		View view = inflater.inflate(R.layout.layout_0x3cnr, null);
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView content = (TextView)view.findViewById(R.id.content);
		TextView commuity_name = (TextView)view.findViewById(R.id.commuity_name);
		TextView replay_count = (TextView)view.findViewById(R.id.replay_count);
		TextView eye_count = (TextView)view.findViewById(R.id.eye_count);
		replay_count.setVisibility(View.VISIBLE);
		eye_count.setVisibility(View.VISIBLE);
		// Title and body go through SmileUtils.getSmiledText and are set as SPANNABLE so the
		// returned spans are kept.
		Spannable titleStr = SmileUtils.getSmiledText(mView.getContext(), gbd.post_title);
		title.setText(titleStr, TextView.BufferType.SPANNABLE);
		
		Spannable contentStr = SmileUtils.getSmiledText(mView.getContext(), gbd.post_content);
		content.setText(contentStr, TextView.BufferType.SPANNABLE);
		commuity_name.setText(gbd.name);
		eye_count.setText(CommUtils.getCount(gbd.browse_count));
		replay_count.setText(CommUtils.getCount(gbd.reply_count));
		frameLayout.addView(view);
		// Only the body frame takes taps, and the PostData object itself handles them.
		frameLayout.setOnClickListener(gbd);
	}

	//发表评论
	private void initReplayUI(ReplayData gbd)
	{
		author.setText("发表评论");
		CommUtils.setImage(head, gbd.postsOwner.photo, SolteTroApplication.getDjOption());
		time.setText(CommUtils.getTimeDisplay(gbd.create_time, mView.getContext()));
		frameLayout.removeAllViews();
		
		View view = inflater.inflate(R.layout.layout_0x3cnr, null);
		TextView title = (TextView)view.findViewById(R.id.title);
		TextView content = (TextView)view.findViewById(R.id.content);
		TextView commuity_name = (TextView)view.findViewById(R.id.commuity_name);
		TextView replay_count = (TextView)view.findViewById(R.id.replay_count);
		TextView eye_count = (TextView)view.findViewById(R.id.eye_count);
		// Replies show no view or reply counts, so both are hidden explicitly on the new body.
		replay_count.setVisibility(View.GONE);
		eye_count.setVisibility(View.GONE);
		// Roles are swapped compared with initPostUI: the topic title, prefixed with "[话题]", goes
		// into the content view, and the reply text goes into the title view.
		Spannable titleStr = SmileUtils.getSmiledText(mView.getContext(), "[话题]"+gbd.postData.post_title);
		content.setText(titleStr, TextView.BufferType.SPANNABLE);
		
		Spannable contentStr = SmileUtils.getSmiledText(mView.getContext(), gbd.content);
		title.setText(contentStr, TextView.BufferType.SPANNABLE);
		commuity_name.setText(gbd.name);
		frameLayout.addView(view);
		frameLayout.setOnClickListener(gbd);
	}

	//上传节目
	private void initChapterUI(ChaptersData data)
	{
		// Inside DetailActivity the avatar comes from its getDjUrl, and an empty url leaves head
		// untouched. Elsewhere the album logo is used.
		if(SolteTroApplication.mContext instanceof DetailActivity){
			DetailActivity activity = (DetailActivity)SolteTroApplication.mContext;
			String str = activity.getDjUrl();
			if(!TextUtils.isEmpty(str)){
				CommUtils.setImage(head, str, SolteTroApplication.getDjOption());
			}
		}else{
			CommUtils.setImage(head, ((AlbumData)data.album).logo, SolteTroApplication.getDjOption());
		}
		// Formatted with the application-held context rather than the view's context used by the
		// other builders.
		time.setText(CommUtils.getTimeDisplay(data.uptime, SolteTroApplication.mContext));
		author.setText("上传节目");
		frameLayout.removeAllViews();
		// Programme bodies use layout_1x3cnr instead of layout_0x3cnr.
		View view = inflater.inflate(R.layout.layout_1x3cnr, null);
		TextView title = (TextView)view.findViewById(R.id.title);
		title.setText(data.name);
		
		TextView content = (TextView)view.findViewById(R.id.content);
		content.setText(((AlbumData)data.album).name);
		
		TextView content_play = (TextView)view.findViewById(R.id.content_play);
		content_play.setText(CommUtils.getCount(data.listened_count));

		TextView content_dur = (TextView)view.findViewById(R.id.content_dur);
		content_dur.setText(data.duration);
		
		TextView content_focus = (TextView)view.findViewById(R.id.content_focus);
		content_focus.setVisibility(View.GONE);
		
		ImageView logo = (ImageView)view.findViewById(R.id.logo);
		// The body cover uses the album's play_pic, while the header avatar may use its logo.
		CommUtils.SetImage(logo, data.album.play_pic);
		
		frameLayout.addView(view);
		// Taps on the body are handled by the ChaptersData object itself.
		frameLayout.setOnClickListener(data);
	}

}
