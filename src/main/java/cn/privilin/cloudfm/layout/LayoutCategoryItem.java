/*
 * Builds one category tile from the category_2x1 layout and keeps it in step with a
 * ContentBaseData item. The constructor stores the item, inflates the view and binds it through
 * setData. Later setData calls rebind the same views. A click anywhere on the root view goes to
 * whatever item is bound at the moment of the click.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LayoutCategoryItem {

	TextView title, subLine1;
	ImageView headImage;
	public View mView;
	LinearLayout clickLayout;
	public ContentBaseData mData;

	public LayoutCategoryItem(Context context, ViewGroup parent, ContentBaseData content) {
		init(context, parent, content);
	}

	private void init(Context context, ViewGroup parent,
			ContentBaseData data) {
		mData = data;
		this.initView(context, parent);
		this.setData(mData);
	}
	
	/**
	 * Reads mData when the click happens, so a rebound tile forwards the click to its new item;
	 * with no item bound the click does nothing.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mData != null){
				mData.OnClick(v);
			}
		}
	};
	
	private void initView(Context context, ViewGroup parent){
		mView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.category_2x1, parent, false);
		clickLayout = (LinearLayout)mView.findViewById(R.id.clickLayout1);
		headImage = (ImageView)mView.findViewById(R.id.headImage);
		title = (TextView)mView.findViewById(R.id.title);
		subLine1 = (TextView)mView.findViewById(R.id.subLine1);
		
		mView.setOnClickListener(itemClick);
	}
	
	public void setData(ContentBaseData data) {
		mData = data;
		if(mData != null){
			mView.setVisibility(View.VISIBLE);
			title.setText(data.getTitle());
			subLine1.setText(data.getSubLine1());
			// Non-null items must be ContentGeneralBaseData, because the logo is read from its
			// wrapped data; any other subtype throws ClassCastException at this cast.
			GeneralBaseData gbd = ((ContentGeneralBaseData)data).data;
			DisplayImageOptions opt = SolteTroApplication.getAlbumOption();
			CommUtils.setImage(headImage, gbd.logo, opt);
		}else{
			// A null item hides the tile with GONE so it takes no space; the texts and image keep
			// whatever they showed before.
			mView.setVisibility(View.GONE);
		}
	}
}
