/*
 * Base for server list items: parse copies the shared keys into fields, subclasses add their own
 * keys and a getKey, and the card accessors expose title, sub-lines, tag and style to wrappers
 * such as ContentGeneralBaseData. A subclass constructor sets a default type that parse replaces
 * only with a nonzero numeric type from the reply. onClick picks a target from the object's
 * runtime class and either starts playback, opens a screen or web page, or requests a hidden link.
 * Any Exception raised while doing so is logged and not thrown.
 */
package cn.soltetro.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.AlbumListActivity;
import cn.privilin.cloudfm.ClassificationActivity;
import cn.privilin.cloudfm.DJListActivity;
import cn.privilin.cloudfm.SecRecommendActivity;
import cn.privilin.cloudfm.SecSpecialListActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base of every list item the server sends (radio, program, DJ, album, chapter, category, link…):
 * the common keys, the tag/style of its card and the default click, which opens what the item's
 * type stands for.
 */
public abstract class GeneralBaseData extends BaseData implements Serializable, View.OnClickListener {

	private static final long serialVersionUID = 1L;

	public String logo = "";
	public String intro = "";
	public String introduction = "";
	public String share_play_url = "";
	public String steroPlayUrl = "";
	public String details_url = "";
	public String icon = "";
	public String resource_type = "";
	/**
	 * Starts at 0 here; subclasses set their own value in the constructor, and parse may overwrite
	 * it.
	 */
	public int type = 0;
	public int show_type = 0;
	public boolean hasRank = false;
	/** Where the item was listed (e.g. "SS" = station search), for click statistics. */
	public String whereComeFrom = "";
	public ArrayList<ChildrenData> childrenList = new ArrayList<ChildrenData>();

	private String tagText = "";
	/**
	 * Starts at a fixed default until setTagColor stores whatever ContentBaseData.convertTagColor
	 * returns.
	 */
	private int tagColor = 0xfffc6137;
	/**
	 * Stays UITypeNone until setStyleType runs.
	 */
	private int styleType = ContentBaseData.UITypeNone;

	/**
	 * Reads the keys every item shares. A null object leaves the defaults.
	 */
	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// Every shared field is reassigned from the reply, so values from an earlier parse do not
		// survive a second one.
		id = JsonUtils.getString(jo, "id");
		name = JsonUtils.getString(jo, "name");
		url = JsonUtils.getString(jo, "url");
		logo = JsonUtils.getString(jo, "logo");
		intro = JsonUtils.getString(jo, "intro");
		introduction = JsonUtils.getString(jo, "introduction");
		share_play_url = JsonUtils.getString(jo, "share_play_url");
		details_url = JsonUtils.getString(jo, "details_url");
		icon = JsonUtils.getString(jo, "icon");
		resource_type = JsonUtils.getString(jo, "resource_type");
		// A missing or non-numeric type ("more") keeps the type the subclass constructor set.
		int t = getType(jo);
		if (t != 0) {
			type = t;
		}
		// Unlike type, show_type is always taken from the reply, so a missing key resets it to 0.
		show_type = getShowType(jo);
	}

	/**
	 * The numeric "type" of an item object; 0 when missing or not a number (e.g. "more").
	 */
	public static int getType(JSONObject jo) {
		return toInt(JsonUtils.getString(jo, "type"));
	}

	/**
	 * The numeric "show_type" of an item object; 0 when missing.
	 */
	public static int getShowType(JSONObject jo) {
		return toInt(JsonUtils.getString(jo, "show_type"));
	}

	private static int toInt(String s) {
		if (TextUtils.isEmpty(s)) {
			return 0;
		}
		try {
			// trim lets " 37 " parse as 37; other text, or a number beyond int range, throws and
			// becomes 0.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public abstract String getKey();

	/**
	 * Title and first sub-line default to name and intro, and the second sub-line and up time to
	 * empty; subclasses override them, as DjData does.
	 */
	public String getTitle() {
		return name;
	}

	public String getSubLine1() {
		return intro;
	}

	public String getSubLine2() {
		return "";
	}

	public String getUpTime() {
		return "";
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String text) {
		// A null tag becomes empty, so getTagText does not return null after this setter.
		tagText = text == null ? "" : text;
	}

	public int getTagColor() {
		return tagColor;
	}

	public void setTagColor(String color) {
		tagColor = ContentBaseData.convertTagColor(color);
	}

	public int getStyleType() {
		return styleType;
	}

	/**
	 * STYLE_RADIO_1.. / STYLE_ALBUM_1.. / STYLE_STARDJ_1.. → 11..32, as ContentBaseData maps them.
	 */
	public void setStyleType(String style) {
		styleType = ContentBaseData.convertStyle2UIType(style);
	}

	public int getshowtype() {
		return show_type;
	}

	public void setshowtype(int showType) {
		show_type = showType;
	}

	/**
	 * Default click: opens what the item's type stands for, where such a screen exists.
	 */
	@Override
	public void onClick(View v) {
		// Without a view there is no context to start anything from, so the click does nothing.
		if (v == null) {
			return;
		}
		LogUtils.DebugLog("GeneralBaseData.onClick " + getClass().getName() + " type " + type);
		try {
			// Any Exception from the chosen target is logged and dropped rather than reaching the
			// click dispatcher.
			openDefault(v.getContext(), v);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	private void openDefault(Context ctx, View v) {
		// The first matching branch wins, so order matters: an AlbumListData with
		// with_category_title goes to ClassificationActivity before the plain AlbumListData
		// branch, and a CategoryRecommend with a resource_type goes to SecRecommendActivity before
		// the special-list branch.
		if (this instanceof RadioData) {
			PlayManager.getInstance().play(RadioListData.createListData(this), 0, ctx);
		} else if (this instanceof ProgramData) {
			RadioData radio = ((ProgramData) this).radio;
			// A program plays its radio as a one-item list from index 0; without a radio or radio
			// id the click does nothing.
			if (radio != null && !TextUtils.isEmpty(radio.id)) {
				PlayManager.getInstance().play(RadioListData.createListData(radio), 0, ctx);
			}
		} else if (this instanceof DjData) {
			ActivityUtils.startDjDetailsActivity(ctx, (DjData) this);
		} else if (this instanceof AodData) {
			// An AodData plays as a new list holding only itself, with programName set to its
			// name.
			AodListData list = new AodListData();
			list.programName = name;
			list.mList.add(this);
			PlayManager.getInstance().play(list, 0, ctx);
		} else if (this instanceof AlbumData) {
			ActivityUtils.startAlbumDetailsActivity(ctx, (AlbumData) this);
		} else if (this instanceof GetChatRoomConData) {
			ActivityUtils.startLiveRoom(ctx, (GetChatRoomConData) this);
		} else if (this instanceof OutLinkData) {
			// Links with an empty url are ignored.
			if (!TextUtils.isEmpty(url)) {
				ActivityUtils.startWapBrowser(ctx, url);
			}
		} else if (this instanceof InLinkData || this instanceof CloseAndInLinkData) {
			if (!TextUtils.isEmpty(url)) {
				ActivityUtils.startWebView(ctx, url, name, "");
			}
		} else if (this instanceof HideLinkData) {
			hitUrl(url);
		} else if (this instanceof AlbumListData && ((AlbumListData) this).with_category_title) {
			Bundle b = new Bundle();
			b.putSerializable(ClassificationActivity.DATA, this);
			startScreen(ctx, ClassificationActivity.class, b);
		} else if (this instanceof AlbumListData) {
			Bundle b = new Bundle();
			b.putSerializable(AlbumListActivity.S_DATA, this);
			startScreen(ctx, AlbumListActivity.class, b);
		} else if (this instanceof CategoryData || this instanceof NewCategoryData
				|| this instanceof ChildrenData) {
			// A category, new category or child category is turned into a new AlbumListData with
			// the same id and name, and with details_url rather than url as its url.
			AlbumListData d = new AlbumListData();
			d.id = id;
			d.name = name;
			d.url = details_url;
			Bundle b = new Bundle();
			b.putSerializable(AlbumListActivity.S_DATA, d);
			startScreen(ctx, AlbumListActivity.class, b);
		} else if (this instanceof DJListData || this instanceof CategoryStarDJ) {
			DJListData d;
			if (this instanceof DJListData) {
				// A DJListData is passed on as it is; a CategoryStarDJ is copied into a new
				// DJListData with details_url as its url and an empty tag.
				d = (DJListData) this;
			} else {
				d = new DJListData();
				d.id = id;
				d.name = name;
				d.url = details_url;
			}
			Bundle b = new Bundle();
			b.putSerializable(DJListActivity.S_DATA, d);
			startScreen(ctx, DJListActivity.class, b);
		} else if (this instanceof CategoryRecommend && !TextUtils.isEmpty(resource_type)) {
			Bundle b = new Bundle();
			b.putSerializable(SecRecommendActivity.SID_DATA, this);
			startScreen(ctx, SecRecommendActivity.class, b);
		} else if (this instanceof CategoryRecommend || this instanceof CategorySpecial
				|| this instanceof CategorySchedule) {
			Bundle b = new Bundle();
			b.putSerializable(SecSpecialListActivity.SID_DATA, this);
			// The special-list screen always gets an empty action name from this branch.
			b.putString(SecSpecialListActivity.SID_ActionName, "");
			startScreen(ctx, SecSpecialListActivity.class, b);
		} else if (this instanceof CategoryCommunity) {
			// The community page address is built from the configured album community url and this
			// item's id.
			ActivityUtils.startWebView(ctx, CommUtils.getPostUrlFromId(GetConf.getInstance().getAlbumCommunityUrl(), id), name, "");
		}
	}

	private static void startScreen(Context ctx, Class<?> cls, Bundle extras) {
		Intent i = new Intent(ctx, cls);
		// Extras are optional; a null bundle starts the screen without any.
		if (extras != null) {
			i.putExtras(extras);
		}
		ActivityUtils.startActivity(ctx, i);
	}

	/**
	 * Requests a hidden link (a click counter) on a worker thread and drops the reply.
	 */
	private static void hitUrl(final String u) {
		if (TextUtils.isEmpty(u)) {
			return;
		}
		// The request runs on a new thread because onClick runs on the UI thread; the value
		// GetHttpData returns is ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetUtils.GetHttpData(u, false);
			}
		}).start();
	}

	public void onClick(View v, Handler handler) {
		// The handler is ignored; this overload acts exactly like onClick(View).
		onClick(v);
	}
}
