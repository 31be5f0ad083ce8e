/*
 * Binds one row per DJ search result, showing the logo, name, a listened count and the names of
 * the DJ's programmes. Each row takes only the first element of its inner list, and that element
 * must be a DjData. A tap first runs the item's own onClick, then sends a GetCtr request through
 * the host, which must be a BaseFragmentActivity.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetCtr;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.UploadgetCTR;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

public class Search_DJ_Adapter extends BaseAdapter implements
		View.OnClickListener {

	private ArrayList<ArrayList<GeneralBaseData>> data = new ArrayList<ArrayList<GeneralBaseData>>();
	private Context mContext;

	public Search_DJ_Adapter(Context context,
			ArrayList<ArrayList<GeneralBaseData>> data) {
		mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the first element of each inner list is shown, so every inner list must hold at
		// least one item.
		final GeneralBaseData d = data.get(position).get(0);
		View view = convertView;

		DjHolder holder = null;
		// A recycled view is reused only when its tag is a DjHolder; otherwise a new row is
		// inflated.
		if (view != null) {
			Object object = view.getTag();
			if (object != null && object instanceof DjHolder) {
				holder = (DjHolder) object;
			}
		}
		if (holder == null) {
			holder = new DjHolder();
			view = View.inflate(mContext,
					R.layout.search_listitem_item_dj, null);
			holder.clickLayout = (RelativeLayout) view
					.findViewById(R.id.clickLayout);
			holder.headImage = (ImageView) view
					.findViewById(R.id.iv_default_dj_photo);
			holder.listened_mark = (ImageView) view
					.findViewById(R.id.listened_mark);
			holder.title = (TextView) view.findViewById(R.id.tv_dj_name);
			holder.listened_count = (TextView) view
					.findViewById(R.id.listened_count);
			holder.title1 = (TextView) view
					.findViewById(R.id.tv_dj_introduction);

			view.setTag(holder);
		}
		final DjData djData = (DjData) d;
		holder.headImage.setTag(djData.logo);
		// The formatted count appears only when it is neither empty nor "0". Otherwise the mark is
		// hidden and the count text is cleared.
		if (!CommUtils.getCountPlus(djData.listened_count).equals("")
				&& !CommUtils.getCountPlus(djData.listened_count).equals("0")) {
			holder.listened_mark.setVisibility(View.VISIBLE);
			holder.listened_count.setVisibility(View.VISIBLE);
			holder.listened_count.setText(CommUtils
					.getCountPlus(djData.listened_count));
		} else {
			holder.listened_mark.setVisibility(View.GONE);
			holder.listened_count.setText("");
		}
		CommUtils.SetImage(holder.headImage, djData.logo, 2);
		holder.title.setText(djData.name);
		String tempDJPRO = "节目：";
		// Each programme name is appended with a trailing space, so programmes A and B give "节目：A
		// B ". An empty list leaves only the label.
		for (int i = 0; i < ((DjData) djData).ProgramList.size(); i++) {
			tempDJPRO += ((ProgramData) ((DjData) djData).ProgramList.get(i)).name + " ";
		}
		holder.title1.setText(tempDJPRO);

		final int position1 = position;
		holder.clickLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				djData.onClick(v);

				// The tap is recorded with a location built from the row position, so row 3 gives
				// "SS_3", together with the DJ id, type "dj" and source "SS".
				UploadgetCTR uploadgetcrt = new UploadgetCTR();
				uploadgetcrt.loc = "SS_" + position1;
				uploadgetcrt.rid = ((DjData) djData).id;
				uploadgetcrt.rtp = "dj";
				uploadgetcrt.tid = "SS";
				GetCtr mPage = new GetCtr(
						uploadgetcrt,
						(BaseFragmentActivity) mContext);
				mPage.refresh(uploadgetcrt);
			}
		});

		return view;
	}

	@Override
	public void onClick(View v) {
	}

	class DjHolder {
		RelativeLayout clickLayout;
		ImageView headImage;
		TextView title;
		ImageView listened_mark;
		TextView listened_count;
		TextView title1;
	}

	class DjHolderHor {
		RelativeLayout clickLayout1;
		RelativeLayout clickLayout2;
		ImageView headImage;
		ImageView headImage1;
		TextView title;
		TextView title1;
		TextView title2;
		TextView title21;
		ImageView iv_dj_gender;
		ImageView iv_dj_gender1;
	}

	class DjHolderHor1 {
		RelativeLayout clickLayout;
		ImageView headImage;
		TextView title;
		TextView title1;
		ImageView iv_dj_gender;
	}
}
