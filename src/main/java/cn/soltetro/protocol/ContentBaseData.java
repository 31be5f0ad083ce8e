/*
 * Abstract base for content entries shown in lists. Subclasses supply the title, sub lines, tag
 * text, style and click handling. This class keeps the tag color, the recommendation type and the
 * mapping from style strings to UI type codes. Radio codes run 11 to 13, album codes 21 to 22 and
 * star DJ codes 31 to 32.
 */
package cn.soltetro.protocol;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import java.io.Serializable;

public abstract class ContentBaseData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public abstract void OnClick(final View v);
	
	public int titleLines = 1;

	/**
	 * Defaults to 0; Content treats the value 5 as a case of its own.
	 */
	private int recomBaseType = 0;

	public static final String StyleAlbum1 = "STYLE_ALBUM_1";
	public static final String StyleAlbum2 = "STYLE_ALBUM_2";
	public static final String StyleRadio1 = "STYLE_RADIO_1";
	public static final String StyleRadio2 = "STYLE_RADIO_2";
	public static final String StyleRadio3 = "STYLE_RADIO_3";

	public static final String StyleStarDj1 = "STYLE_STARDJ_1";
	public static final String StyleStarDj2 = "STYLE_STARDJ_2";

	public static final int UITypeNone = 0;
	public static final int UITypeRadio1 = 11;
	public static final int UITypeRadio2 = 12;
	public static final int UITypeRadio3 = 13;
	public static final int UITypeAlbum1 = 21;
	public static final int UITypeAlbum2 = 22;

	public static final int UITypeStarDj1 = 31;
	public static final int UITypeStarDj2 = 32;
	
	public abstract int getStyleType();
	
	public abstract void setStyleType(String style);

	
	/**
	 * Opaque ARGB default, also used whenever convertTagColor cannot parse its input.
	 */
	private int tagColor = 0xfffc6137;
	
	public int getTagColor() {
		return tagColor;
	}

	public void setTagColor(String color) {
		this.tagColor = convertTagColor(color);
	}

	/**
	 * Only strings starting with "#" are parsed, e.g. "#FF0000" gives 0xFFFF0000. An empty string,
	 * a name without "#", or a malformed value such as "#XYZ" (whose exception is caught) returns
	 * the default.
	 */
	public static int convertTagColor(String color) {
		int ret = 0xfffc6137;
		if (!TextUtils.isEmpty(color)) {
			if (color.startsWith("#")) {
				try {
					ret = Color.parseColor(color);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}
		return ret;
	}

	/**
	 * Matching is exact and case-sensitive: "STYLE_RADIO_3" gives 13, while "style_radio_3", null
	 * or any unknown string gives UITypeNone.
	 */
	public static int convertStyle2UIType(String style) {
		int ret = UITypeNone;
		if (!TextUtils.isEmpty(style)) {
			if (style.equals(ContentBaseData.StyleRadio1)) {
				ret = ContentBaseData.UITypeRadio1;
			} else if (style.equals(ContentBaseData.StyleRadio2)) {
				ret = ContentBaseData.UITypeRadio2;
			} else if (style.equals(ContentBaseData.StyleRadio3)) {
				ret = ContentBaseData.UITypeRadio3;
			} else if (style.equals(ContentBaseData.StyleAlbum1)) {
				ret = ContentBaseData.UITypeAlbum1;
			} else if (style.equals(ContentBaseData.StyleAlbum2)) {
				ret = ContentBaseData.UITypeAlbum2;
			} else if (style.equals(ContentBaseData.StyleStarDj1)) {
				ret = ContentBaseData.UITypeStarDj1;
			} else if (style.equals(ContentBaseData.StyleStarDj2)) {
				ret = ContentBaseData.UITypeStarDj2;
			}
		}
		return ret;
	}
	
	public abstract String getTitle() ;

	public abstract String getSubLine1() ;

	public abstract String getSubLine2() ;

	public abstract String getTagText() ;

	public int getRecomBaseType() {
		return recomBaseType;
	}

	public void setRecomBaseType(int recomBaseType) {
		this.recomBaseType = recomBaseType;
	}

	public int getshowtype() {
		return 0;
	}

	/**
	 * Defaults that report no live state; Content overrides both.
	 */
	public boolean checkLive() {return false;}

	public boolean checkLiveRoom() {return false;}
}
