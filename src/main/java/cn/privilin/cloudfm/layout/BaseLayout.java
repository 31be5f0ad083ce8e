package cn.privilin.cloudfm.layout;

import android.view.View;
import android.widget.AdapterView;

import cn.soltetro.protocol.RecomBaseData;

/**
 * Holds a recommendation block's data and its root view.
 */
public abstract class BaseLayout {
	
	public static final int MaxRankCount = 20;
	
	public RecomBaseData mData;
	
	public View mView;
	
	public abstract void setData(RecomBaseData radioDatas);
	
	/**
	 * A row that handles its own tap takes it from its list, so a list's item click (the search
	 * tabs open the item there and count the click with getCTR) is passed the tap here. False when
	 * the row is in no list with an item click.
	 */
	public static boolean performItemClick(View row) {
		if (row.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) row.getParent();
			int pos = list.getPositionForView(row);
			if (list.getOnItemClickListener() != null && pos != AdapterView.INVALID_POSITION) {
				return list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
			}
		}
		return false;
	}
	

}
