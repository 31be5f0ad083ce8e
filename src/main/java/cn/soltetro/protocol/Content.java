/*
 * Models one recommended content entry parsed from JSON and answers the display queries declared
 * by ContentBaseData. parse fills the background, crc, acts list and text items. It then pushes
 * the style string and a name or program time into the first background action's data, so the
 * getters later read both this object's items and that first action. getTitle, getSubLine1 and
 * getSubLine2 pick their text from recomBaseType and the style type set during parse. Clicks go to
 * the live room when crc reports one, otherwise to the background's actions.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Content extends ContentBaseData{

	private static final long serialVersionUID = 3L;
	public ContentBackground background = new ContentBackground();
	public ContentItem title = new ContentItem();
	public ContentItem subtitle1 = new ContentItem();
	public ContentItem corner_sw = new ContentItem();
	public ContentItem corner_ne = new ContentItem();
	public String uptime = "";
	public GetChatRoomConData crc = new GetChatRoomConData();

	/**
	 * Entries from the "acts" array are appended, so a second parse call adds to this list rather
	 * than replacing it.
	 */
	public ArrayList<WeiXinGetActivityData> acts = new ArrayList<WeiXinGetActivityData>();

	/**
	 * Set by parse to "start-end", e.g. "08:00" and "09:00" give "08:00-09:00"; replaced by the
	 * first program's times when the first action has do 9.
	 */
	private String program_time;

	private int styleType = UITypeNone;

	/**
	 * A null object leaves every field as it was and logs nothing.
	 */
	public void parse(JSONObject jo) {
		if (jo != null) {
			background.parse(JsonUtils.getJSONObject(jo, "background"));
			JSONObject _crc = JsonUtils.getJSONObject(jo, "crc");
			if (_crc != null) {
				crc.parse(_crc);
			}

			JSONArray array = JsonUtils.getJSONArray(jo, "acts");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i ++) {
					WeiXinGetActivityData data = new WeiXinGetActivityData();
					data.parse(JsonUtils.getJsonArray(array, i));
					acts.add((WeiXinGetActivityData) data);
				}
			}

			// These items must be read before the first-action block below, which copies title and
			// subtitle1 text into that action's data.
			title.parse(JsonUtils.getJSONObject(jo, "title"));
			subtitle1.parse(JsonUtils.getJSONObject(jo, "subtitle1"));
			corner_sw.parse(JsonUtils.getJSONObject(jo, "corner_sw"));
			// The south-west corner's color string becomes the tag color; a value not starting
			// with "#" keeps the default.
			setTagColor(corner_sw.color);
			corner_ne.parse(JsonUtils.getJSONObject(jo, "corner_ne"));
			corner_ne.text = CommUtils.getCount(corner_ne.text);
			uptime = JsonUtils.getString(jo, "uptime");
			
			String start = JsonUtils.getString(jo, "start_time");
			String end = JsonUtils.getString(jo, "end_time");
			program_time = start + "-" + end;
			
			// 改变整个Content的界面样式
			String style = JsonUtils.getString(jo, "style");
			// An unknown or empty style string yields UITypeNone.
			setStyleType(style);
			
			// Only the first action is adjusted: it gets the same style string, and for do 9 its
			// data is cast to RadioData.
			if ( background.actionList.size() > 0) {
				Action d = background.actionList.get(0);
				if (d.iData != null) {
					d.iData.setStyleType(style);
					// 根据跳转类型设置名称或节目时间
					if (d._do == 17
							|| d._do == 21
							|| d._do == 23) {
							((GeneralBaseData)d.iData).name = title.text;
					} else if (d._do == 18) {
						((GeneralBaseData)d.iData).name = subtitle1.text;
					} else if (d._do == 9) {
						RadioData rd = (RadioData)d.iData;
						if (rd.programList != null && rd.programList.size() > 0) {
							ProgramData pd = rd.programList.get(0);
							// Overrides the start/end pair read above with the first program's
							// times.
							program_time = pd.start_time + "-" + pd.end_time;
						}
					}
				}
			}

			printMe();
		}
	}

	private void printMe() {
		LogUtils.DebugLog("printMe " + getClass().getName());
	}

	/**
	 * Returns 0 when there are no actions, otherwise the type of the first action's data.
	 */
	public int getActionType() {
		if (background == null || background.actionList.size() <= 0) {
			return 0;
		}
		return background.actionList.get(0).iData.type;
	}


	/**
	 * A live room reported by crc takes precedence over the background's actions.
	 */
	public void OnClick(final View view) {
		if (checkLiveRoom()) {
			ActivityUtils.startLiveRoom(view.getContext(), crc);
		} else if (background != null) {
			background.OnClick(view);
		}
	}

	@Override
	public String getTitle() {
		String text = "";
		// Both branches return title.text, except that a recommendation type other than 5 combined
		// with the Radio3 style shows subtitle1.text instead.
		if (getRecomBaseType() == 5) {
			text = title.text;
		} else {
			text = title.text;
			if (getStyleType() == ContentBaseData.UITypeRadio3) {
				text = subtitle1.text;
			}

		}
		return text;
	}

	@Override
	public String getSubLine1() {
		String ret = null;

		// Radio1 and Radio2 use the first action's own sub line and fall back to subtitle1 when it
		// is empty. Radio3 returns the program intro directly with no fallback. recomBaseType 5
		// and every other style end at subtitle1.text.
		if (getRecomBaseType() == 5) {
			ret = subtitle1.text;
		} else {
			final int t = getStyleType();
			if (t == ContentBaseData.UITypeRadio1) {
				ret = getActionSubLine1();
			} else if (t == ContentBaseData.UITypeRadio2) {
				ret = getActionSubLine1();
			} else if (t == ContentBaseData.UITypeRadio3) {
				ret = getActionProgramIntro();
				return ret;
			}
		}
		
		if (TextUtils.isEmpty(ret)) {
			ret = subtitle1.text;
		}
		
		return ret;
	}

	@Override
	public String getSubLine2() {
		// Radio3 shows the program time built in parse; other styles use the first action's second
		// sub line, or an empty string when there is none.
		if (getStyleType() == ContentBaseData.UITypeRadio3) {
			return program_time;
		}
		return getActionSubLine2();
	}

	private String getActionSubLine1() {
		if (background.actionList.size() > 0) {
			GeneralBaseData d = background.actionList.get(0).iData;
			if (d != null) {
				return d.getSubLine1();
			}
		}
		return "";
	}
	
	/**
	 * Falls back to a fixed placeholder text when there is no first action or its data is not a
	 * RadioData.
	 */
	private String getActionProgramIntro() {
		if (background.actionList.size() > 0) {
			GeneralBaseData d = background.actionList.get(0).iData;
			if (d != null && d instanceof RadioData) {
				RadioData rd = (RadioData)d;
				return rd.getProgramIntro();
			}
		}
		return "暂无节目介绍";
	}

	private String getActionSubLine2() {
		if (background.actionList.size() > 0) {
			GeneralBaseData d = background.actionList.get(0).iData;
			if (d != null) {
				return d.getSubLine2();
			}
		}
		return "";
	}

	@Override
	public String getTagText() {
		return corner_sw.text;
	}

	@Override
	public int getStyleType() {
		return styleType;
	}

	@Override
	public void setStyleType(String style) {
		styleType = convertStyle2UIType(style);
	}

	/**
	 * Empty string unless the first action's data is a RadioData, in which case its listened_count
	 * is returned.
	 */
	public String getListenCount() {
		String ret = "";
		if (background != null) {
			if (background.actionList.size() > 0) {
				Action d = background.actionList.get(0);
				if (d.iData instanceof RadioData) {
					RadioData rd = (RadioData)d.iData;
					ret = rd.listened_count;
				}
			}
		}
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Content)) {
			return false;
		}
		Content c = (Content) o;
		// Equality rests on title text, subtitle text and program time only.
		return c.title.text.equals(title.text) && c.subtitle1.text.equals(subtitle1.text) && c.program_time.equals(program_time);
	}


	@Override
	public boolean checkLive() {
		boolean ret = false;
		if (background != null) {
			if (background.actionList.size() > 0) {
				Action d = background.actionList.get(0);
				if (d.iData instanceof RadioData) {
					RadioData rd = (RadioData)d.iData;
					if (rd.programList != null && rd.programList.size() > 0) {
						ProgramData pd = rd.programList.get(0);
						ret = pd.isCurProgram();
					}
				}
			}
		}
		return ret;
	}

	@Override
	public boolean checkLiveRoom() {
		// False when crc is null; otherwise crc decides.
		boolean r = false;
		if (crc != null) {
			r = crc.checkLiveRoom();
		}
		return r;
	}
	
	
}
