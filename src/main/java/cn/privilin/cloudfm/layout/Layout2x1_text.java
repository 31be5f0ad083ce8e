/*
 * Inflates a row of two text cells and fills them from Content items. Each cell shows its item's
 * subtitle1 text and passes taps to that item's OnClick. A null or empty list hides the row.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.Content;
import cn.soltetro.protocol.ContentBaseData;
import cn.privilin.cloudfm.R;

import java.util.ArrayList;

/**
 * 横向文本布局
 * 
 */
public class Layout2x1_text {

	public View mView;
	
	private ArrayList<ContentBaseData> mData;
	
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	
	public Layout2x1_text(Context context, ViewGroup parent, ArrayList<ContentBaseData> datas) {

		init(context,parent, datas);
	}

	/**
	 * Stores the list, inflates the views, then binds. Binding needs textViews to be filled by
	 * initView first.
	 */
	private void init(Context context,ViewGroup parent,ArrayList<ContentBaseData> contentBaseData) {
		
		mData=contentBaseData;
		initView(context,parent);
		setData(contentBaseData);

	}

	private void initView(Context context,ViewGroup parent) {

		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_2x1_text, parent, false);
		textViews.add(getTextView(R.id.textView1));
		textViews.add(getTextView(R.id.textView2));

	}
	
	private TextView getTextView(int id){
		TextView textView = (TextView) mView.findViewById(id);
		
		return textView;
	}

	public void setData(ArrayList<ContentBaseData> contentBaseData) {
		mData=contentBaseData;
		if(mData!=null&&mData.size()>0){
			for (int i = 0; i < mData.size(); i++) {
				// Cells repeat every two items. With three items, the third overwrites the text
				// and click handler of textView1.
				final TextView textView=textViews.get(i%2);
				// Each item must be a Content; any other ContentBaseData throws ClassCastException
				// here.
				final Content c=(Content) mData.get(i);
				textView.setText(c.subtitle1.text);
				textView.setOnClickListener(new View.OnClickListener() {
					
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
