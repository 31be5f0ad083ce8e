/*
 * Inflates a row of four square image cells sized from the screen width. Each Content item's
 * background picture loads into one cell, and a tap on that cell goes to the item's OnClick. A
 * null or empty list hides the row.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

import java.util.ArrayList;

/**
 * 横向通用布局
 * 
 */
public class Layout4x1_pic {

	public View mView;
	
	private ArrayList<ContentBaseData> mData;
	
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	private int defaultH = 0;
	
	public Layout4x1_pic(Context context, ViewGroup parent, ArrayList<ContentBaseData> datas) {

		init(context,parent, datas);
	}

	private void init(Context context,ViewGroup parent,ArrayList<ContentBaseData> contentBaseData) {
		
		mData=contentBaseData;
		initView(context,parent);
		setData(contentBaseData);

	}

	/**
	 * The cells are looked up after mView is inflated, because getImageView searches inside it.
	 */
	private void initView(Context context,ViewGroup parent) {

		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_4x1_pic, parent, false);
		
		imageViews.add(getImageView(R.id.imageView1));
		imageViews.add(getImageView(R.id.imageView2));
		imageViews.add(getImageView(R.id.imageView3));
		imageViews.add(getImageView(R.id.imageView4));
	}
	
	private ImageView getImageView(int id){
		ImageView imageView=(ImageView) mView.findViewById(id);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageView.getLayoutParams();
		// The side length is computed on the first cell and reused for the other three. For
		// example, on a 1080 px screen where 18 dp is 54 px, (1080 - 54) / 4 gives 256 px.
		if (defaultH == 0) {
			defaultH = (CommUtils.getScreenWidth() - CommUtils.dip2px(imageView.getContext(), 18)) / 4;
		}

		lp.height = defaultH;
		lp.width = defaultH;

		imageView.setLayoutParams(lp);
		
		return imageView;
	}

	public void setData(ArrayList<ContentBaseData> contentBaseData) {
		mData=contentBaseData;
		if(mData!=null&&mData.size()>0){
			for (int i = 0; i < mData.size(); i++) {
				// Cells cycle every four items, so a fifth item replaces the first cell's picture
				// and tap target. With fewer than four items, the remaining cells keep whatever
				// they already held.
				final ImageView imageView=imageViews.get(i%4);
				final Content c=(Content) mData.get(i);
				String url=c.background.pic_url;
				CommUtils.SetImage(imageView, url);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						c.OnClick(v);
					}
				});
			}
		}else{
			mView.setVisibility(View.GONE);
		}

	}

}
