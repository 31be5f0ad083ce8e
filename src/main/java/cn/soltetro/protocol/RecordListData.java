/*
 * Play list of recorded items, tagged with type 4. It holds RecordItemBean entries in the
 * inherited mList and tracks the current one by playIndex. Two lists count as equal when their
 * currently playing items are equal.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.bean.RecordItemBean;

import java.util.ArrayList;

// 点播列表
public class RecordListData extends BaseListData {
	private static final long serialVersionUID = 1L;
	public String programName = "";

    public RecordListData() {
        type = 4;
    }

    /**
     * Copies the given items one by one into mList; data must not be null.
     */
    public RecordListData(ArrayList<RecordItemBean> data, int playIndex) {
        type = 4;
        this.playIndex = playIndex;
        for (int i = 0; i < data.size(); i++) {
            mList.add(data.get(i));
        }
    }

    /**
     * Returns a fresh empty bean when playIndex is past the end, so callers always get a non-null
     * value; otherwise the current entry must be a RecordItemBean for the cast.
     */
    public RecordItemBean getCurRecordItemBean() {
        RecordItemBean b = new RecordItemBean();
        if (playIndex < mList.size()) {
            b = (RecordItemBean) getCurPlayData();
        }
        return b;
    }

    @Override
    public boolean equals(Object data) {
        boolean b = false;
        if (data instanceof RecordListData) {
            RecordListData liveListData = (RecordListData) data;
            b = getCurPlayData().equals(liveListData.getCurPlayData());
        }
        LogUtils.DebugLog(getClass().getName() + ".equals() " + b);
        return b;
    }
    
    /**
     * Wraps a single item as a one-entry list and sets both the item's name and its url from its
     * fileName.
     */
    public static RecordListData createListData(GeneralBaseData data) {
        RecordListData rLi = new RecordListData();
        rLi.mList.add(data);
        GeneralBaseData b = rLi.getCurRecordItemBean();
        b.name = rLi.getCurRecordItemBean().fileName;
        b.url = rLi.getCurRecordItemBean().fileName;
        return rLi;
    }
}
