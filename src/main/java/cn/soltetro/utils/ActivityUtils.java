package cn.soltetro.utils;

import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.privilin.cloudfm.AlbumDownLoadControlActivity;
import cn.privilin.cloudfm.AlbumInfoIntroActivity;
import cn.privilin.cloudfm.AllDanmuActivity;
import cn.privilin.cloudfm.CallNumLoginActivity;
import cn.privilin.cloudfm.DJDetailsActivity;
import cn.privilin.cloudfm.DetailActivity;
import cn.privilin.cloudfm.DetailAlbumListActivity;
import cn.privilin.cloudfm.Historylast;
import cn.privilin.cloudfm.MineAttentionActivity;
import cn.privilin.cloudfm.MineCollectionAlbumActivity;
import cn.privilin.cloudfm.MineDownLoadActivity;
import cn.privilin.cloudfm.MineDownLoadMoreActivity;
import cn.privilin.cloudfm.MineSettingActivity;
import cn.privilin.cloudfm.MineTaskActivity;
import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.NewHistoryPlayActivity;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.SelcetLoginActivity;
import cn.privilin.cloudfm.ShareToPlatformActivity;
import cn.privilin.cloudfm.SolteTro_Action;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.privilin.cloudfm.liveroom.activity.ContributionListActivity;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetChatRoomConData;
import cn.soltetro.protocol.RadioData;

/**
 * Navigation: starting and finishing screens, with the extras each screen reads.
 * Screens written later add their own start… helpers at the end.
 */
public class ActivityUtils {

	/** Extra keys of the web page screen (SolteTro_Action). */
	public static final String EXTRA_ACTION_PAGE = "internetradio.all.action_page";
	public static final String EXTRA_ACTION_TITLE = "internetradio.all.action_title";
	public static final String EXTRA_WITH_PARAM = "internetradio.all.with_param";
	public static final String EXTRA_TAG = "internetradio.all.tag";

	// ------------------------------------------------------------------ generic

	public static void startActivity(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	public static void startActivity(Context context, Class<?> cls) {
		if (context == null || cls == null) {
			return;
		}
		startActivity(context, new Intent(context, cls));
	}

	/** Starts a screen while the current one fades out. */
	public static void startActivityLeftOut(Activity activity, Intent intent) {
		startActivity(activity, intent);
		if (activity != null) {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
		if (activity == null || intent == null) {
			return;
		}
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	public static void finishActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}

	/** Closes a screen that slid up (the play page), letting it fade away. */
	public static void finishUpToBottomActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			activity.overridePendingTransition(0, android.R.anim.fade_out);
		}
	}

	/** Opens url in the phone's browser. */
	public static void startWapBrowser(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		try {
			startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private static Intent webIntent(Context context, String url, String title, String withParam) {
		Intent intent = new Intent(context, SolteTro_Action.class);
		intent.putExtra(EXTRA_ACTION_PAGE, url);
		intent.putExtra(EXTRA_ACTION_TITLE, title);
		intent.putExtra(EXTRA_WITH_PARAM, withParam);
		return intent;
	}

	/**
	 * Opens a web page in the app's web screen. withParam (may be "") is encrypted together with
	 * the common parameters and added to the URL; without it only the common parameters are.
	 */
	public static void startWebView(Context context, String url, String title, String withParam) {
		if (context == null) {
			return;
		}
		startActivity(context, webIntent(context, url, title, withParam));
	}

	/** As startWebView, for activity pages (tag "active"). */
	public static void startActiveWebView(Context context, String url, String title, String withParam) {
		if (context == null) {
			return;
		}
		Intent intent = webIntent(context, url, title, withParam);
		intent.putExtra(EXTRA_TAG, "active");
		startActivity(context, intent);
	}

	// ------------------------------------------------------------------ play and live room

	/**
	 * Opens the play page. With data, it plays data from index (PlayData / PlayIndex); with
	 * null data it only shows what is playing. The view and flag of some callers change nothing.
	 */
	public static void startPlayActivity(Context context, BaseListData data, int index, View view) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, NewPlayActivity.class);
		if (data != null) {
			intent.putExtra(NewPlayActivity.PLAY_DATA, data);
			intent.putExtra(NewPlayActivity.PLAY_INDEX, index);
		}
		startActivity(context, intent);
	}

	public static void startPlayActivity(Context context, BaseListData data, int index, View view,
			boolean flag) {
		startPlayActivity(context, data, index, view);
	}

	/** Enters a live room (ChatStudioActivity, extras "config" and "rd"). */
	public static void startLiveRoom(Context context, GetChatRoomConData data) {
		if (context == null || data == null) {
			return;
		}
		Intent intent = new Intent(context, ChatStudioActivity.class);
		intent.putExtra("config", data);
		if (data.radioData != null) {
			intent.putExtra("rd", data.radioData);
		}
		startActivity(context, intent);
	}

	/** Enters a radio's chat room (its live-room data, or one made from the radio). */
	public static void startEntryChatRoomActivity(Context context, RadioData radio) {
		if (context == null || radio == null) {
			return;
		}
		GetChatRoomConData data = radio.crc != null ? radio.crc : new GetChatRoomConData();
		if (data.radioData == null) {
			data.radioData = radio;
		}
		if (TextUtils.isEmpty(data.group_id)) {
			data.group_id = radio.chat_room_id;
		}
		Intent intent = new Intent(context, ChatStudioActivity.class);
		intent.putExtra("config", data);
		intent.putExtra("rd", radio);
		startActivity(context, intent);
	}

	/** The reward board of the DJs (ids joined), for rtp / rid. */
	public static void startContributionListActivity(Context context,
			List<? extends GeneralBaseData> djs, String rtp, String rid) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, ContributionListActivity.class);
		intent.putExtra("DJdataIds", CommUtils.getDjDataIds(djs));
		intent.putExtra("rewardrtp", rtp);
		intent.putExtra("rewardrid", rid);
		startActivity(context, intent);
	}

	/** All bullet comments of an item. */
	public static void startAllDanmuActivity(Context context, String rid, String rtp) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, AllDanmuActivity.class);
		intent.putExtra("rid", rid);
		intent.putExtra("rtp", rtp);
		startActivity(context, intent);
	}

	/** Past programmes of the radio playing now. */
	public static void startHistotyLast(Context context) {
		startActivity(context, Historylast.class);
	}

	// ------------------------------------------------------------------ albums and DJs

	private static Intent albumIntent(Context context, String url, String id, boolean checkLogin) {
		Intent intent = new Intent(context, NewAlbumInfoActivity.class);
		Bundle b = new Bundle();
		b.putString("URL", url);
		b.putString("ID", id);
		b.putBoolean(NewAlbumInfoActivity.Extra_check_login, checkLogin);
		intent.putExtras(b);
		return intent;
	}

	/** Album page (with its community). */
	public static void startAlbumDetailsActivity(Context context, GeneralBaseData album) {
		startAlbumDetailsActivity(context, album, false);
	}

	/** Album page; checkLogin asks a signed-out user to sign in first. */
	public static void startAlbumDetailsActivity(Context context, GeneralBaseData album,
			boolean checkLogin) {
		if (context == null || album == null) {
			return;
		}
		Intent intent = albumIntent(context, album.details_url, album.id, checkLogin);
		intent.putExtra("data", album);
		startActivity(context, intent);
	}

	/** Album page by id (name and sort order are shown once the album loads). */
	public static void startAlbumDetailsActivity(Context context, String url, String id,
			boolean checkLogin, String name, String sortBy) {
		if (context == null || TextUtils.isEmpty(id)) {
			return;
		}
		startActivity(context, albumIntent(context, url, id, checkLogin));
	}

	/** Album page for an album without a community (DetailActivity, "data"). */
	public static void startAlbumDetailsActivity_noCommunity(Context context, GeneralBaseData album,
			boolean checkLogin) {
		if (context == null || album == null) {
			return;
		}
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra(DetailActivity.DATA, album);
		startActivity(context, intent);
	}

	/** An album's programme list. */
	public static void startDetailAlbumListActivity(Context context, GeneralBaseData album) {
		if (context == null || album == null) {
			return;
		}
		Intent intent = new Intent(context, DetailAlbumListActivity.class);
		intent.putExtra(DetailActivity.DATA, album);
		startActivity(context, intent);
	}

	/** An album's introduction. */
	public static void startAlbumInfoIntroActivity(Context context, GeneralBaseData album,
			boolean flag) {
		if (context == null || album == null) {
			return;
		}
		Intent intent = new Intent(context, AlbumInfoIntroActivity.class);
		intent.putExtra(AlbumInfoIntroActivity.S_ALBUMDATA, album);
		startActivity(context, intent);
	}

	/** Choosing an album's chapters to download. */
	public static void startAlbumDownLoadControlActivity(Context context, String id, String url) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, AlbumDownLoadControlActivity.class);
		Bundle b = new Bundle();
		b.putString(AlbumDownLoadControlActivity.S_URL, url);
		b.putString(AlbumDownLoadControlActivity.S_ID, id);
		intent.putExtras(b);
		startActivity(context, intent);
	}

	/**
	 * A DJ's page: DetailActivity (extra "data") for a DJ item (type 4); the older
	 * DJDetailsActivity (URL / ID / TITLE) for anything else that carries a DJ id.
	 */
	public static void startDjDetailsActivity(Context context, GeneralBaseData dj) {
		if (context == null || dj == null) {
			return;
		}
		if (dj instanceof cn.soltetro.protocol.DjData || dj.type == 4) {
			Intent detail = new Intent(context, DetailActivity.class);
			detail.putExtra(DetailActivity.DATA, dj);
			startActivity(context, detail);
			return;
		}
		startDjDetailsActivity(context, dj.details_url, dj.id, dj.name);
	}

	/**
	 * The older DJ page (DJDetailsActivity) of a DJ known by its details URL, id and name, as the
	 * title menu's DJ entry opens it (like its album entry, by URL and id).
	 */
	public static void startDjDetailsActivity(Context context, String url, String id, String title) {
		Intent intent = new Intent(context, DJDetailsActivity.class);
		Bundle b = new Bundle();
		b.putString(DJDetailsActivity.S_URL, url);
		b.putString(DJDetailsActivity.S_ID, id);
		b.putString(DJDetailsActivity.S_TITLE, title);
		intent.putExtras(b);
		startActivity(context, intent);
	}

	// ------------------------------------------------------------------ sign-in and share

	/** The sign-in choice screen. */
	public static void startSelcetLoginActivity(Context context) {
		startActivity(context, SelcetLoginActivity.class);
	}

	/** The sign-in choice screen for a result; from names the caller ("fromWhichActivity"). */
	public static void startSelcetLoginActivityForResult(Activity activity, int requestCode,
			String from) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, SelcetLoginActivity.class);
		intent.putExtra("fromWhichActivity", from);
		startActivityForResult(activity, intent, requestCode);
	}

	/** Sign-in with the app's own account (phone number and password). */
	public static void startLoginActivity(Context context) {
		startActivity(context, CallNumLoginActivity.class);
	}

	/** Share text to a platform (platName as in Values.SinaName / TencentName). */
	public static void startShareToPlatformActivity(Context context, String platName, String content) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, ShareToPlatformActivity.class);
		intent.putExtra("platName", platName);
		intent.putExtra("content", content);
		startActivity(context, intent);
	}

	// ------------------------------------------------------------------ mine

	public static void startMineSettingActivity(Context context) {
		startActivity(context, MineSettingActivity.class);
	}

	public static void startMineTaskActivity(Context context) {
		startActivity(context, MineTaskActivity.class);
	}

	public static void startCollecionAlbumActivity(Context context) {
		startActivity(context, MineCollectionAlbumActivity.class);
	}

	public static void startAttentionActivity(Context context) {
		startActivity(context, MineAttentionActivity.class);
	}

	public static void startHistoryPlayActivity(Context context) {
		startActivity(context, NewHistoryPlayActivity.class);
	}

	public static void startDownLoadActivity(Context context) {
		startActivity(context, MineDownLoadActivity.class);
	}

	/** The files of one downloaded album / radio folder. */
	public static void startMineDownLoadMoreActivity(Context context, String title, String folderPath) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, MineDownLoadMoreActivity.class);
		Bundle b = new Bundle();
		b.putString(MineDownLoadMoreActivity.Title, title);
		b.putString(MineDownLoadMoreActivity.FoldPaht, folderPath);
		intent.putExtras(b);
		startActivity(context, intent);
	}

	/** The files of one downloaded programme (replay) folder. */
	public static void startMineProgramDownLoadMoreActivity(Context context, String title,
			String folderPath) {
		startMineDownLoadMoreActivity(context, title, folderPath);
	}

	// ------------------------------------------------------------------ added by other screens

	// details: radio station page, chat user profile, avatar confirmation

	/** A radio station's page with its albums (RadioDetailActivity, extra "data"). */
	public static void startRadioDetailActivity(Context context, RadioData radio) {
		if (context == null || radio == null) {
			return;
		}
		Intent intent = new Intent(context, cn.privilin.cloudfm.RadioDetailActivity.class);
		intent.putExtra(cn.privilin.cloudfm.RadioDetailActivity.DATA, radio);
		startActivity(context, intent);
	}

	/** A chat-room user's profile (ChatUserDetailActivity, extra "UserData"). */
	public static void startChatUserDetailActivity(Context context, ChatUserData user) {
		if (context == null || user == null) {
			return;
		}
		Intent intent = new Intent(context, cn.privilin.cloudfm.ChatUserDetailActivity.class);
		intent.putExtra(cn.privilin.cloudfm.ChatUserDetailActivity.UserData, user);
		startActivity(context, intent);
	}

	/**
	 * Shows a picked image as the new avatar for confirmation (ShowHeadImageActivity); the result
	 * is RESULT_OK with the same Uri as data.
	 */
	public static void startShowHeadImageActivityForResult(Activity activity, Uri image, int requestCode) {
		if (activity == null || image == null) {
			return;
		}
		Intent intent = new Intent(activity, cn.privilin.cloudfm.ShowHeadImageActivity.class);
		intent.setData(image);
		startActivityForResult(activity, intent, requestCode);
	}

	// ------------------------------------------------------------------ start (main screen)

	/** Back to the main screen; tab is a tab index ("0".."3"), blank keeps the current tab. */
	public static void startMainActivity(Context context, String tab) {
		startMainActivity(context, tab, null, false);
	}

	/**
	 * Back to the main screen (singleTask, so the screens above it close). extras are copied into
	 * the intent; preferenceChanged makes the Find tab reload after the interest guide.
	 */
	public static void startMainActivity(Context context, String tab, Bundle extras,
			boolean preferenceChanged) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, cn.privilin.cloudfm.SolteTroMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (!TextUtils.isEmpty(tab)) {
			intent.putExtra(cn.privilin.cloudfm.SolteTroMainActivity.EXTRA_TAB, tab);
		}
		intent.putExtra(cn.privilin.cloudfm.SolteTroMainActivity.EXTRA_PREFERENCE_CHANGED, preferenceChanged);
		startActivity(context, intent);
	}

	// account: profile, QQ binding

	/** The signed-in user's profile (UserDetailActivity; it opens the sign-in when signed out). */
	public static void startUserDetailActivity(Context context) {
		startActivity(context, cn.privilin.cloudfm.UserDetailActivity.class);
	}

	/** Binds QQ to the signed-in account (QQBind). */
	public static void startQQBind(Context context) {
		startActivity(context, cn.soltetro.thirdparty.QQBind.class);
	}

	// mine: radio favourites and custom radios

	/** The favourite radios (MineCollecionActivity). */
	public static void startCollecionActivity(Context context) {
		startActivity(context, cn.privilin.cloudfm.MineCollecionActivity.class);
	}

	/** Adds a custom radio (CustomRadioActivity). */
	public static void startCustomRadioActivity(Context context) {
		startActivity(context, cn.privilin.cloudfm.CustomRadioActivity.class);
	}

	/** Adds a custom radio starting from the collected radio or album rid (extra "rid"). */
	public static void startCustomRadioActivity(Context context, String rid) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, cn.privilin.cloudfm.CustomRadioActivity.class);
		intent.putExtra(cn.privilin.cloudfm.CustomRadioActivity.EXTRA_RID, rid);
		startActivity(context, intent);
	}

	// live room

	/** A chat picture full screen; url is a web address or a local file path. */
	public static void startImageViewerActivity(Context context, String url) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, cn.privilin.cloudfm.liveroom.activity.ImageViewerActivity.class);
		intent.putExtra(cn.privilin.cloudfm.liveroom.activity.ImageViewerActivity.EXTRA_URL, url);
		startActivity(context, intent);
	}

	/** My messages: the live-room notices the push path delivered (MyMsgActivity). */
	public static void startMyMsgActivity(Context context) {
		startActivity(context, cn.privilin.cloudfm.MyMsgActivity.class);
	}

	// web: debug panel

	/** All categories (debug panel): the main screen's category tab. */
	public static void startSecAllTypeActivity(Context context, cn.soltetro.protocol.CategoryData data) {
		startMainActivity(context, String.valueOf(cn.privilin.cloudfm.SolteTroMainActivity.TAB_CATEGORY));
	}

	/**
	 * The playing radio's programmes with their downloads: the player's schedule panel (on the
	 * player), or the player itself from other screens.
	 */
	public static void startProgramDownLoadControlActivity(Context context, String id, String url) {
		if (context instanceof NewPlayActivity) {
			cn.privilin.cloudfm.PlayLiveBackReplayFragment.show((NewPlayActivity) context);
		} else {
			startPlayActivity(context, null, 0, null);
		}
	}

	/** An on-demand programme's details: the album it belongs to. */
	public static void startAodDetailsActivity(Context context, GeneralBaseData data) {
		if (data instanceof cn.soltetro.protocol.AodData) {
			cn.soltetro.protocol.AodData aod = (cn.soltetro.protocol.AodData) data;
			startAlbumDetailsActivity(context, aod.albumUrl, aod.albumId, false, aod.albumName, "");
		}
	}
}
