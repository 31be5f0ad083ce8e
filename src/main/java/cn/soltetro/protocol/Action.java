package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.bean.ALiPayBean;
import cn.privilin.cloudfm.bean.WeChatPayBean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One server action: {"event":"click"|"load", "do":"&lt;name&gt;", …data of the target}. The
 * name maps to the number _do, which decides the class of iData (the target, parsed from the same
 * object); clicking the action clicks its target.
 */
public class Action implements Serializable {
	private static final long serialVersionUID = 1L;

	public String event = "";
	public String doString = "";
	public int _do = 0;
	public GeneralBaseData iData = null;

	/** do names; the index in this table is the _do number ("" = unused number). */
	private static final String[] DO_NAMES = {
		"",							// 0 unknown
		"category",					// 1 CategoryData
		"radio_details",			// 2 RadioData
		"program_details",			// 3 ProgramData
		"dj_details",				// 4 DjData
		"aod_details",				// 5 AodData
		"album_details",			// 6 AlbumData
		"chapter_details",			// 7 ChaptersData
		"chapter_play",				// 8 ChaptersData
		"radio_play",				// 9 RadioData
		"aod_play",					// 10 AodData
		"album_chapter_play",		// 11 AlbumDetailsPageData
		"out_link",					// 12 OutLinkData
		"in_link",					// 13 InLinkData
		"hide_link",				// 14 HideLinkData
		"auto_down_apk",			// 15 AutoDownApkData
		"manual_down_apk",			// 16 ManualDownApkData
		"category_recommend",		// 17 CategoryRecommend
		"album_list",				// 18 AlbumListData
		"radio_category",			// 19 CategoryData
		"album_category",			// 20 CategoryData
		"special_recommend",		// 21 CategoryRecommend
		"dj_list",					// 22 DJListData
		"special_list",				// 23 CategorySpecial
		"login",					// 24 LoginData
		"",							// 25
		"record",					// 26 RecordData
		"share",					// 27 SharedData
		"sel_pic",					// 28 SelPicdData
		"close_and_in_link",		// 29 CloseAndInLinkData
		"set_webview_height",		// 30 SetWebViewHightData
		"",							// 31
		"enter_chat_room",			// 32 GetChatRoomConData
		"",							// 33
		"alipay",					// 34 ALiPayBean
		"wxpay",					// 35 WeChatPayBean
	};

	/**
	 * The number of a do name ("album_details" → 6); 0 for an unknown or empty name.
	 */
	public static int getActionDo(String doName) {
		if (TextUtils.isEmpty(doName)) {
			return 0;
		}
		if (doName.equals("shareconf")) {
			return 27;
		}
		for (int i = 1; i < DO_NAMES.length; i++) {
			if (DO_NAMES[i].length() > 0 && DO_NAMES[i].equals(doName)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * The target of a _do number, with the type GeTuiData gives it; null for actions without one
	 * (back, close, unknown).
	 */
	static GeneralBaseData createData(int doNum) {
		GeneralBaseData d = null;
		int t = doNum;
		switch (doNum) {
		case 1:
		case 19:
		case 20:
			d = new CategoryData();
			t = 1;
			break;
		case 2:
		case 9:
			d = new RadioData();
			break;
		case 3:
			d = new ProgramData();
			break;
		case 4:
			d = new DjData();
			break;
		case 5:
		case 10:
			d = new AodData();
			break;
		case 6:
			d = new AlbumData();
			break;
		case 7:
		case 8:
			d = new ChaptersData();
			break;
		case 11:
			d = new AlbumDetailsPageData();
			break;
		case 12:
			d = new OutLinkData();
			break;
		case 13:
			d = new InLinkData();
			break;
		case 14:
			d = new HideLinkData();
			break;
		case 15:
			d = new AutoDownApkData();
			break;
		case 16:
			d = new ManualDownApkData();
			break;
		case 17:
			d = new CategoryRecommend();
			t = 20;
			break;
		case 18:
			d = new AlbumListData();
			t = 30;
			break;
		case 21:
			d = new CategoryRecommend();
			t = 33;
			break;
		case 22:
			d = new DJListData();
			t = 24;
			break;
		case 23:
			d = new CategorySpecial();
			t = 22;
			break;
		case 24:
			d = new LoginData();
			break;
		case 26:
			d = new RecordData();
			break;
		case 27:
			d = new SharedData();
			break;
		case 28:
			d = new SelPicdData();
			break;
		case 29:
			d = new CloseAndInLinkData();
			break;
		case 30:
			d = new SetWebViewHightData();
			break;
		case 32:
			d = new GetChatRoomConData();
			t = 48;
			break;
		case 34:
			d = new ALiPayBean();
			break;
		case 35:
			d = new WeChatPayBean();
			break;
		default:
			break;
		}
		if (d != null) {
			d.type = t;
		}
		return d;
	}

	/**
	 * Reads one action object; the target's keys sit in the same object.
	 */
	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		event = JsonUtils.getString(jo, "event");
		doString = JsonUtils.getString(jo, "do");
		_do = getActionDo(doString);
		iData = createData(_do);
		if (iData != null) {
			int t = iData.type;
			try {
				iData.parse(jo);
			} catch (Exception e) {
				LogUtils.PST(e);
			}
			// The type follows the action, as for pushed actions (GeTuiData).
			iData.type = t;
			if (iData instanceof AlbumData) {
				String direct = JsonUtils.getString(jo, "enterplayUI");
				if ("true".equals(direct)) {
					((AlbumData) iData).album_direct = true;
				}
			}
			if (TextUtils.isEmpty(iData.details_url)) {
				iData.details_url = iData.url;
			}
		}
		LogUtils.DebugLog("Action.parse event " + event + " do " + doString + " _do " + _do);
	}

	/** Runs the action; true when it had something to open. */
	public boolean onClick(View v) {
		if (iData instanceof RadioData && _do == 2 && v != null) {
			// radio_details: the station's page with its albums (radio_play plays it)
			ActivityUtils.startRadioDetailActivity(v.getContext(), (RadioData) iData);
			return true;
		}
		if (iData != null) {
			iData.onClick(v);
			return true;
		}
		return false;
	}

	/**
	 * Runs a "load" action (one the page runs when it is shown) on the given view.
	 */
	public void onLoad(View v) {
		if (iData != null && "load".equals(event)) {
			iData.onClick(v);
		}
	}

	/**
	 * Runs the first click action of the list (an action with no event counts as a click).
	 */
	public static void actionOnClick(ArrayList<Action> list, View v) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			Action a = list.get(i);
			if (a != null && a.iData != null
					&& (TextUtils.isEmpty(a.event) || "click".equals(a.event))) {
				a.onClick(v);
				return;
			}
		}
	}

	@Override
	public String toString() {
		return "Action[" + event + "," + doString + "," + _do + "]";
	}
}
