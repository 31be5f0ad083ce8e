/*
 * Inflates a row of four text cells and shows the subtitle1 text of up to the first four Content
 * items. A tap on a cell goes to its item's OnClick. A null or empty list hides the row.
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
public class Layout4x1_text {

	public View mView;
	
	private ArrayList<ContentBaseData> mData;
	
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	
	public Layout4x1_text(Context context, ViewGroup parent, ArrayList<ContentBaseData> datas) {

		init(context,parent, datas);
	}

	private void init(Context context,ViewGroup parent,ArrayList<ContentBaseData> contentBaseData) {
		
		mData=contentBaseData;
		initView(context,parent);
		setData(contentBaseData);

	}

	private void initView(Context context,ViewGroup parent) {

		mView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_4x1_text, parent, false);
		textViews.add(getTextView(R.id.textView1));
		textViews.add(getTextView(R.id.textView2));
		textViews.add(getTextView(R.id.textView3));
		textViews.add(getTextView(R.id.textView4));
	}
	
	private TextView getTextView(int id){
		TextView textView = (TextView) mView.findViewById(id);
		
		return textView;
	}

	public void setData(ArrayList<ContentBaseData> contentBaseData) {
		mData=contentBaseData;
		if(mData!=null&&mData.size()>0){
			// Always walks all four cells, so rebinding with fewer items clears the leftover
			// cells. Items past the fourth are ignored.
			for (int i = 0; i < 4; i++) {
				final TextView textView=textViews.get(i%4);
				if(i<mData.size()){
					// Items must be Content; any other subclass fails this cast.
					final Content c=(Content) mData.get(i);
					textView.setText(c.subtitle1.text);
					textView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							c.OnClick(v);
						}
					});
				}else{
					// Unused cells get empty text and no listener. For example, with two items,
					// cells three and four go blank and stop responding to taps.
					textView.setText("");
					textView.setOnClickListener(null);
				}
				
			}
		}else{
			mView.setVisibility(View.GONE);
		}

	}

}
