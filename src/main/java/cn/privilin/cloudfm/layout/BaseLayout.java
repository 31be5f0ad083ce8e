package cn.privilin.cloudfm.layout;

import android.view.View;

import cn.soltetro.protocol.RecomBaseData;

/**
 * Holds a recommendation block's data and its root view.
 */
public abstract class BaseLayout {
	
	public static final int MaxRankCount = 20;
	
	public RecomBaseData mData;
	
	public View mView;
	
	public abstract void setData(RecomBaseData radioDatas);
	

}
