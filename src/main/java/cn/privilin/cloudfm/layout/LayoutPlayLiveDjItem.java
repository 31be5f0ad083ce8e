/*
 * Builds the live-play panel inflated from layout_live_dj: host avatars, three activity buttons
 * and a reward button. updateUI reads the playing radio and its schedule from PlayManager and
 * either starts an activity request for the album id or hides the buttons. The request is given
 * the shared handler, and its messages redraw the buttons from getActivityPage. Taps go through
 * onClick, which forwards activity taps to the data tagged on each button or opens the URL built
 * by initRewardUrl.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.RewardDJPage;
import cn.soltetro.protocol.WeiXinGetActivityData;
import cn.soltetro.protocol.WeiXinGetActivityPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.ChannelData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutPlayLiveDjItem extends RelativeLayout implements View.OnClickListener {
	private Context context;
	private View rootView;
	private LinearLayout layout_dj, activityLayout;
	private TextView btn_vote, btn_yao, btn_quiz, btn_reward;

	private WeiXinGetActivityPage getActivityPage;
	private RewardDJPage rewardDJPage;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
	 * the view. refreshPage passes it to WeiXinGetActivityPage. Here what=6670 redraws the
	 * activity buttons, and what=37099 refreshes the reward button from rewardDJPage when that
	 * page is set.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 6670:
					updateActivityUI();
					break;
				case 37099:
					if (rewardDJPage != null)
						updateRewardUI(rewardDJPage.mData);
					break;
			}
		}
	};

	public LayoutPlayLiveDjItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initUI();
	}

	/**
	 * 更新活动页面
	 */
	private void refreshPage(String actId) {
		// Each call makes a new page and replaces the old reference, so the handler's redraw reads
		// the mData of the latest request.
		getActivityPage = new WeiXinGetActivityPage(handler);
		getActivityPage.setShowWaitDialogState(false);
		getActivityPage.refresh(actId, "");
	}

	/*************************
	 * 这里是控制打赏 是否显示
	 ******************************/
	private String rewardUrl = "";

	/**
	 * A non-empty host list shows the button and rebuilds rewardUrl; a null or empty list hides it
	 * but leaves the previous rewardUrl as it was.
	 */
	private void updateRewardUI(ArrayList<DjData> djs) {
		if (btn_reward != null) {
			if (djs != null && djs.size() > 0) {
				btn_reward.setVisibility(View.VISIBLE);
				rewardUrl = initRewardUrl(djs);
			} else {
				btn_reward.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Appends djinfo, dfm (the channel sys id), rewfrom, an optional rewfromid and callbkparam to
	 * the configured pay URL. With two hosts, djinfo is the URL-encoded text of a two-element
	 * array, one object per host.
	 */
	private String initRewardUrl(ArrayList<DjData> djs) {
		StringBuffer sb = new StringBuffer();
		sb.append(GetConf.getInstance().getRewardPayUrl());
		sb.append("?");
		sb.append("djinfo=");
		// 构造出打赏的djinfo团
		// [{djid:”打赏目标id”,photo:”头像”,name:”主播名字”,sex:”主播性别”}, {…}, {…},
		// {…}]
		JSONArray jArray = new JSONArray();
		JSONObject jo = null;
		for (int i = 0; i < djs.size(); i++) {
			jo = new JSONObject();
			// The object is added before its fields are set; the array holds the reference, so the
			// later puts still show up, and a failed put leaves a partly filled object in the
			// array.
			jArray.put(jo);
			try {
				jo.put("djid", djs.get(i).id);
				jo.put("photo", djs.get(i).getHeadPhoto());
				jo.put("name", djs.get(i).name);
				jo.put("sex", djs.get(i).sex);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		sb.append(CommUtils.ToEncoder(jArray.toString()));
		sb.append("&dfm=");
		sb.append(new ChannelData().getSysId());
		// 该次打赏信息所属对象类型 1,代表栏目，2,代表节目
		sb.append("&rewfrom=");
		// These defaults, chapter type and the current play id, stay in callbkparam for every play
		// type except 1.
		String rtp = "chapter";
		String rid = ((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id;
		if (PlayManager.getInstance().getPlayType() == 2) {
			sb.append("1");
			sb.append("&rewfromid=");
			sb.append(((GeneralBaseData) PlayManager.getInstance().getCurPlayData()).id);
		} else if (PlayManager.getInstance().getPlayType() == 1) {
			sb.append("2");
			ProgramData data = (ProgramData) PlayManager.getInstance().getRadioDetails(0).getCurProgram();
			RadioData radioData = (RadioData) PlayManager.getInstance().getCurPlayData();
			// rid prefers the radio's own current program, then falls back to the schedule page's
			// current program if it is still empty.
			if (radioData.getCurPData() != null) {
				rid = ((ProgramData) radioData.getCurPData()).id;
			}
			if (TextUtils.isEmpty(rid)) {
				RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);
				if (page != null && page.getCurProgram() != null) {
					rid = ((ProgramData) page.getCurProgram()).id;
				}
			}
			rtp = "program";
			// rewfromid is appended only when the schedule has a current program, so the URL can
			// lack it.
			if (data != null) {
				sb.append("&rewfromid=");
				sb.append(data.id);
			}
		}
		sb.append("&callbkparam=");
		JSONObject msgData = new JSONObject();
		try {
			msgData.put("rtp", rtp);
			msgData.put("rid", rid);
			msgData.put("ctt", "");
			msgData.put("cps", PlayManager.getInstance().getLastPlayPosition());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(CommUtils.ToEncoder(msgData.toString()));
		return sb.toString();
	}

	/**
	 * Null hides the three buttons but leaves activityLayout as it is. Otherwise all three are
	 * hidden first and each entry re-shows one by cate: "0" yao, "1" vote, "2" quiz. Other values
	 * are ignored, and when two entries share a cate the later one becomes the tag.
	 */
	public void updateActivityUI(ArrayList<WeiXinGetActivityData> acts, boolean clickable) {
		if (acts == null) {
			btn_quiz.setVisibility(View.GONE);
			btn_vote.setVisibility(View.GONE);
			btn_yao.setVisibility(View.GONE);
		} else {
			activityLayout.setVisibility(View.VISIBLE);
			btn_quiz.setVisibility(View.GONE);
			btn_vote.setVisibility(View.GONE);
			btn_yao.setVisibility(View.GONE);
			btn_quiz.setClickable(clickable);
			btn_vote.setClickable(clickable);
			btn_yao.setClickable(clickable);
			for (WeiXinGetActivityData data : acts) {
				if (TextUtils.equals(data.cate, "0")) {
					btn_yao.setVisibility(View.VISIBLE);
					btn_yao.setTag(data);
				} else if (TextUtils.equals(data.cate, "1")) {
					btn_vote.setVisibility(View.VISIBLE);
					btn_vote.setTag(data);
				} else if (TextUtils.equals(data.cate, "2")) {
					btn_quiz.setVisibility(View.VISIBLE);
					btn_quiz.setTag(data);
				}
			}
		}
	}

	/**
	 * Same mapping as the list overload, but it reads getActivityPage.mData and leaves
	 * clickability alone. updateUI calls it after clearing the page, which hides the buttons.
	 */
	protected void updateActivityUI() {

		if (getActivityPage == null) {
			btn_quiz.setVisibility(View.GONE);
			btn_vote.setVisibility(View.GONE);
			btn_yao.setVisibility(View.GONE);
		} else {
			activityLayout.setVisibility(View.VISIBLE);
			btn_quiz.setVisibility(View.GONE);
			btn_vote.setVisibility(View.GONE);
			btn_yao.setVisibility(View.GONE);
			for (WeiXinGetActivityData data : getActivityPage.mData) {
				if (TextUtils.equals(data.cate, "0")) {
					btn_yao.setVisibility(View.VISIBLE);
					btn_yao.setTag(data);
				} else if (TextUtils.equals(data.cate, "1")) {
					btn_vote.setVisibility(View.VISIBLE);
					btn_vote.setTag(data);
				} else if (TextUtils.equals(data.cate, "2")) {
					btn_quiz.setVisibility(View.VISIBLE);
					btn_quiz.setTag(data);
				}
			}
		}
	}

	private void initUI() {
		// Passing this as root attaches the inflated children to this view and returns this, so
		// rootView lookups search the panel itself.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_live_dj, this);

		layout_dj = (LinearLayout) rootView.findViewById(R.id.layout_dj);
		activityLayout = (LinearLayout) rootView.findViewById(R.id.activityLayout);
		// 活动布局
		btn_vote = (TextView) rootView.findViewById(R.id.btn_vote);
		btn_yao = (TextView) rootView.findViewById(R.id.btn_yao);
		btn_quiz = (TextView) rootView.findViewById(R.id.btn_quiz);
		btn_reward = (TextView) rootView.findViewById(R.id.btn_reward);

		btn_vote.setOnClickListener(this);
		btn_yao.setOnClickListener(this);
		btn_quiz.setOnClickListener(this);
		btn_reward.setOnClickListener(this);
	}

	/**
	 * 更新主持人信息
	 * 
	 * @param djs
	 */
	public void updateDJs(ArrayList<DjData> djs, boolean clickable) {
		// Old avatars are removed first, so repeated calls replace the row instead of appending to
		// it.
		layout_dj.removeAllViews();
		findViewById(R.id.layout1).setVisibility(View.VISIBLE);
		for (int i = 0; i < djs.size(); i++) {
			final DjData djData = djs.get(i);
			View view = LayoutInflater.from(context).inflate(R.layout.layout_dj_small, null);
			// Avatars open host details only when clickable; djData is final per iteration, so
			// each listener keeps its own host.
			if (clickable) {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.startDjDetailsActivity(v.getContext(), djData);
					}
				});
			}
			ImageView logo = (ImageView) view.findViewById(R.id.iv_dj_small);
			if (TextUtils.isEmpty(djData.logo)) {
				CommUtils.setImage(logo, djData.photo, SolteTroApplication.getDjOption());
			} else {
				CommUtils.setImage(logo, djData.logo, SolteTroApplication.getDjOption());
			}
			layout_dj.addView(view);
		}
	}

	/**
	 * 更新显示
	 */
	public void updateUI() {
		// Only play type 1 is handled, and only when the schedule has a current program. actId
		// becomes the album id only if the current play data is a RadioData and isCurAlbumPlay
		// accepts that program. Any exception, such as a failed cast, is logged and leaves actId
		// empty, which hides the buttons instead of fetching.
		if (PlayManager.getInstance().getPlayType() == 1) {
			ProgramData data = (ProgramData) PlayManager.getInstance().getRadioDetails(0).getCurProgram();
			if (data != null) {
				String actId = "";
				try {
					// 只有当前正在播放电台，才会显示
					GeneralBaseData baseData = PlayManager.getInstance().getCurPlayData();
					if (baseData instanceof RadioData) {
						RadioData radioData = (RadioData) baseData;
						RadioProgramSchedulePage mRadioDetailsPage = PlayManager.getInstance().getRadioDetails(0);
						if (mRadioDetailsPage != null && radioData.isCurAlbumPlay(mRadioDetailsPage.getCurProgram())) {
							actId = ((AlbumData) radioData.album).id;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(actId)) {
					refreshPage(actId);
				} else {
					getActivityPage = null;
					updateActivityUI();
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
			// Each activity button's tag is the WeiXinGetActivityData set by updateActivityUI, and
			// the tap is forwarded to it.
			case R.id.btn_vote:
				((WeiXinGetActivityData) btn_vote.getTag()).onClick(v);
				break;
			case R.id.btn_yao:
				((WeiXinGetActivityData) btn_yao.getTag()).onClick(v);
				break;
			case R.id.btn_quiz:
				((WeiXinGetActivityData) btn_quiz.getTag()).onClick(v);
				break;
			case R.id.btn_reward:
				// The web view opens only after updateRewardUI has built a URL.
				if (!TextUtils.isEmpty(rewardUrl)) {
					ActivityUtils.startWebView(v.getContext(), rewardUrl, "打赏", "");
				}
				break;
		}
	}
}
