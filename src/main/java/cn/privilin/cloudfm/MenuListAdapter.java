/*
 * Adapter that shows a list of strings as rows, one TextView (popText) per row. Rows are recycled,
 * and a holder kept in the view's tag saves the lookup.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuListAdapter extends BaseAdapter implements View.OnClickListener{
	private ArrayList<String> menu;
	private Context mContext;
	
	public MenuListAdapter(Context context, ArrayList<String> menu ) {

		mContext = context;
		this.menu = menu;

	}

	public int getCount() {
		return menu.size();
	}

	/**
	 * Returns the position rather than the string, so callers that need the text must index the
	 * menu list themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ProgramViewHolder holder ;
		// A new row is inflated only when no recycled view is given; otherwise the cached holder
		// is reused.
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.menu_list_item, null);
			holder = new ProgramViewHolder();
			holder.title = (TextView) v.findViewById(R.id.popText);
			v.setTag(holder);
		} else {
			holder = (ProgramViewHolder) v.getTag();
		}

		holder.title.setText(menu.get(position));

		return v;
	}
	
	private class ProgramViewHolder {
		TextView title;
	}

	/**
	 * Click handler with an empty body; clicks on this listener do nothing.
	 */
	@Override
	public void onClick(View arg0) {
	
	}

}
