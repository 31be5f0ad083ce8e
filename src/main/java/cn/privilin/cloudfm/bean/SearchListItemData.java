/*
 * Mutable row model for a search list, where type picks one of the three row kinds declared as
 * constants, and up to eight title strings plus a name array carry the text.
 */
package cn.privilin.cloudfm.bean;

import cn.soltetro.protocol.RecomBaseData;

public class SearchListItemData {
    public int type = 0;
    public String[] mNames = new String[]{};
    public String title1 = "";
    public String title2 = "";
    public String title3 = "";
    public String title4 = "";
    public String title5 = "";
    public String title6 = "";
    public String title7 = "";
    public String title8 = "";
    public boolean nothing;
    /**
     * Values for type; since type starts at 0, a new item is HotSeach until it is set.
     */
    public static final int HotSeach = 0;
    public static final int Title = 1;
    public static final int History = 2;

	public RecomBaseData data;
}
