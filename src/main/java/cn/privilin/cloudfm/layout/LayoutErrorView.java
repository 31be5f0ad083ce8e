/*
 * Inflates the error_page layout as a list row for a RecomBaseData entry. The row has no bound
 * fields and setData stores nothing, so it looks the same for any data.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.soltetro.protocol.RecomBaseData;
import cn.privilin.cloudfm.R;

public class LayoutErrorView extends BaseLayout {

	public LayoutErrorView(Context context, ViewGroup parent, RecomBaseData td) {
		init(context, parent, td);
	}

	private void init(Context context, ViewGroup parent,
			RecomBaseData data) {
		this.initView(context, parent);
		this.setData(data);
	}
	
	private void initView(Context context, ViewGroup parent){
		mView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.error_page, parent, false);
	}
	
	@Override
	public void setData(RecomBaseData data) {

	}
}
