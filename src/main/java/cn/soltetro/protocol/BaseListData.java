package cn.soltetro.protocol;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A play list: the items, the index being played and the kind of list (1 radio, 2 album chapters,
 * 3 on-demand files, 4 records, 5 radio schedule), plus the paging marker of the last page.
 */
public class BaseListData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<GeneralBaseData> mList = new ArrayList<GeneralBaseData>();
	public int playIndex = 0;
	public int type = 0;
	public GeneralBaseData moreData = null;

	/**
	 * The item at playIndex, or null when the index is outside the list.
	 */
	public GeneralBaseData getCurPlayData() {
		if (mList != null && playIndex >= 0 && playIndex < mList.size()) {
			return mList.get(playIndex);
		}
		return null;
	}

	/**
	 * The item before playIndex, or null at the start of the list.
	 */
	public GeneralBaseData getPrePlayData() {
		int i = playIndex - 1;
		if (mList != null && i >= 0 && i < mList.size()) {
			return mList.get(i);
		}
		return null;
	}

	/**
	 * The item after playIndex, or null at the end of the list.
	 */
	public GeneralBaseData getNextPlayData() {
		int i = playIndex + 1;
		if (mList != null && i >= 0 && i < mList.size()) {
			return mList.get(i);
		}
		return null;
	}

	/**
	 * The index of the item equal to d in mList; playIndex when there is none.
	 */
	public int getPlayIndex(GeneralBaseData d) {
		if (d != null && mList != null) {
			for (int i = 0; i < mList.size(); i++) {
				if (d.equals(mList.get(i))) {
					return i;
				}
			}
		}
		return playIndex;
	}

	public boolean isRecordType() {
		return type == 4;
	}
}
