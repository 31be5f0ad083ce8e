package cn.soltetro.stickylist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * An adapter whose rows are grouped under headers: each row names its group (getHeaderId) and the
 * group's header view.
 */
public interface CustomStickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	long getHeaderId(int position);
}
