/*
 * Base for items in a recommendation list. A subclass sets type to one of the Type constants and
 * sets the display flags for dividers, arrows, rank and head space. getPosType turns an item's row
 * in a grid into an offset from a starting type, and getLayoutType maps a style to one of two
 * layout numbers. Each subclass supplies its own click handling.
 */
package cn.soltetro.protocol;

import android.view.View;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

public abstract class RecomBaseData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public static final int TypeNone = 0;
	public static final int TypeTitle = 1;
	public static final int TypeDj = 2;
	public static final int TypeSpace = 3;			// 分隔符
	public static final int TypeAdTitle = 4;
		
	public static final int TypeAd1					= 5;
	public static final int TypeAd2_1xN_1_one		= 6;//1x1  标题在右下角
	public static final int TypeAd2_1xN_2_one		= 7;//1x2
    public static final int TypeAd2_1xN_3_one		= 19;//1x2 标题在右下角
	public static final int TypeAd3					= 8;	
	public static final int TypeAd4_one				= 9;
	public static final int TypeAd4_top				= 10;
	public static final int TypeAd4_mid				= 11;
	public static final int TypeAd4_bottom			= 12;
	public static final int TypeAd5_one				= 13;
	public static final int TypeCategory_one		= 14;	//一行分类视图
	public static final int TypeSpecialBigImage		= 15;
	public static final int TypeRecomSpecialBigImage= 16;
	public static final int TypeSearchMore		= 17;
	public static final int TypeAllContent			= 18;
	public static final int TypeChapter		        = 20; //分集列表
	/**
	 * TypeAllType_begin through TypeAllType_end run consecutively from 21 to 26.
	 */
	public static final int TypeAllType_begin = 21;
	public static final int TypeAllType_2 = 22;
	public static final int TypeAllType_3 = 23;
	public static final int TypeAllType_4 = 24;
	public static final int TypeAllType_5 = 25;
	public static final int TypeAllType_end = 26;
	public static final int TypeCategoryImage		= 27;	//分类图片
	public static final int TypeCategoryLabel		= 28;	//分类标签
	
	public static final int TypeBox					= 29;	
	public static final int TypeTitle_Search				= 30; //搜索页标题
    
    public static final int Type_Dj_Developments			= 31; //主播动态
    
    public static final int Type_Dj_Chapters				= 32; //主播会话
    public static final int Type_Dj_Albums					= 33; //主播专辑
    public static final int TypeRecommendMore 				= 34; //更多
    public static final int Type_Radio_Detail				= 35; //电台新样式
    public static final int Type_Recomm_LiveRoom    		= 36; //推荐位直播间
    public static final int Type_4x1_pic 		            = 37; //排行位
    public static final int Type_2x1_text 		            = 38; //排行位
    public static final int Type_4x1_text 		            = 39; //排行位
    /**
     * The constants above cover each value from 0 to 39 exactly once, so TypeCount equals their
     * number.
     */
    public static final int TypeCount					    = 40;
	
	/**
	 * Starts as TypeNone and is overwritten by subclasses and parsers; RecommendAdTripleProtocol,
	 * for example, turns a title into TypeAdTitle.
	 */
	public int type = TypeNone;
	public boolean hasDivid = true;
	public boolean hasDivid_top = false;
	public boolean hasArr = false;	
	public boolean hasRank = false;
	public boolean needHeadSpace = false;

	// 3x1中的图位
	public static final int Pos_one = 0;
	/**
	 * These offsets line up with the TypeAd4 types: TypeAd4_one (9) plus Pos_mid (2) gives 11,
	 * which is TypeAd4_mid.
	 */
	public static final int Pos_top = 1;
	public static final int Pos_mid = 2;
	public static final int Pos_bottom = 3;
	public int pos = Pos_one;
	/**
	 * Returns startPosition plus an offset for the item's row, where row is column / hColumns and
	 * the row count comes from CommUtils.getLines; hColumns must be non-zero. With one row the
	 * start is returned unchanged. With two rows, row 0 gets Pos_top and any other row gets
	 * Pos_bottom. With more rows, the first row is top, the last is bottom and the rest are mid.
	 * Example: startPosition 9, hColumns 1 and three rows give column 1 row 1, so the result is 9
	 * + 2 = 11.
	 */
	public int getPosType(int startPosition,int column,int itemCount,int hColumns)
	{
		int ret = startPosition;
		int row = column/hColumns;
		int Rows = CommUtils.getLines(itemCount, hColumns);
		if(Rows == 2)
		{
			if(row == 0)
			{
				ret = startPosition + Pos_top;
			}
			else
			{
				ret = startPosition + Pos_bottom;
			}
		}
		else if(Rows > 2)
		{
			if(row == 0)
			{
				ret = startPosition + Pos_top;
			}
			else if(row < (Rows-1))
			{
				ret = startPosition + Pos_mid;
			}
			else
			{
				ret = startPosition + Pos_bottom;
			}
		}
		
		
		return ret;
	}
	// 样式对应的布局
	public int getLayoutType(int styleType)
	{
		int ret = 6;
		switch (styleType) 
		{
		case TypeAd4_mid:
		case TypeAd5_one:
		case TypeAllType_begin:
		case Type_Dj_Chapters:
		{
			ret = 7;
		}
		break;
		}
		return ret;
	}
	// 样式类型
	public int getStyleType()
	{
		return 0;
	}
	
	/**
	 * Each concrete item decides what a tap on its view does.
	 */
	public abstract void OnClick(View view);
}
