/*
 * A category row with a left block showing a parent category's icon and name, plus two columns of
 * text cells for its children. The number of cells is fixed in the constructor from data.type;
 * setData only refills them, so rebinding data of another type keeps the original count. The left
 * block and each cell store their data object in the view tag, and the shared click listeners read
 * that tag, so a view with a null tag does nothing when tapped.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.soltetro.protocol.ChildrenData;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.AppServerUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LayoutAllTypeCell extends BaseLayout {
	ArrayList<TextView> textViewList;
	ImageView leftIcon;
	TextView leftText;

	private View leftView;
	/**
	 * Shared by every text cell; the child it opens comes from the tapped view's tag.
	 */
	View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ChildrenData cd = (ChildrenData) arg0.getTag();
			if (cd != null) {
				cd.onClick(arg0);
			}
		}
	};

	public LayoutAllTypeCell(Context context, ViewGroup parent, RecomBaseData rad) {
		init(context, parent, rad);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData data) {
		mData = data;
		// data must be non-null, since its type is read before setData runs.
		initView(context, parent, data.type);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent, int type) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.all_type_layout, parent, false);
		leftIcon = (ImageView) mView.findViewById(R.id.left_icon);
		leftText = (TextView) mView.findViewById(R.id.left_text);
		textViewList = new ArrayList<TextView>();

		leftView = mView.findViewById(R.id.all_type_left);

		LinearLayout midView = (LinearLayout) mView.findViewById(R.id.all_type_mid);
		LinearLayout rightView = (LinearLayout) mView.findViewById(R.id.all_type_right);

		LinearLayout llMid = (LinearLayout) midView.findViewById(R.id.all_type_item);
		LinearLayout llRight = (LinearLayout) rightView.findViewById(R.id.all_type_item);

		// the row count grows with the type, starting at one row for type 21
		int c = type - 21 + 1;
		// For example, type 23 gives c = 3: six text views, three per column, with two separators
		// per column. A type below 21 makes c zero or negative, and no cells are built.
		for (int i = 0; i < c; i++) {
			TextView tv1 = getTextView(inflater, parent);
			TextView tv2 = getTextView(inflater, parent);
			tv1.setOnClickListener(itemClick);
			tv2.setOnClickListener(itemClick);
			textViewList.add(tv1);
			textViewList.add(tv2);
			llMid.addView(tv1);
			llRight.addView(tv2);
			// Separators go only between rows, so a single row (c = 1) gets none.
			if (c > 1 && i < c - 1) {
				llMid.addView(inflater.inflate(R.layout.line1, parent, false));
				llRight.addView(inflater.inflate(R.layout.line1, parent, false));
			}
		}
		// The row as a whole takes no taps; only the left block and the cells respond.
		mView.setOnClickListener(null);
		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GeneralBaseData gbd = (GeneralBaseData) arg0.getTag();
				if (gbd != null) {
					gbd.onClick(arg0);
				}
			}
		});
	}

	private TextView getTextView(LayoutInflater inflater, ViewGroup parent) {
		TextView tv = (TextView) inflater.inflate(R.layout.all_type_item_text, parent, false);
		return tv;
	}

	@Override
	public void setData(RecomBaseData data) {
		mData = data;
		// Null or non-RecomAdData data returns without touching any views, so the previous content
		// stays.
		if (mData == null || !(mData instanceof RecomAdData))
			return;

		RecomAdData rad = (RecomAdData) mData;
		if (rad.contentList.size() > 0) {
		} else {
			// With no content, only the left tag is cleared; the cells keep their old text and
			// tags.
			leftView.setTag(null);
			return;
		}
		// Only the first content item is used, and nothing is updated unless it is a
		// ContentGeneralBaseData.
		ContentBaseData cbd = rad.contentList.get(0);
		if (!(cbd instanceof ContentGeneralBaseData)) {
			return;
		}
		ContentGeneralBaseData cgbd = (ContentGeneralBaseData) cbd;
		GeneralBaseData gbd = cgbd.data; // 父亲
		ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(gbd.icon), leftIcon,
				SolteTroApplication.getCategoryOption());
		leftText.setText(gbd.name);
		leftView.setTag(gbd);

		// The cells were added in pairs (middle, right), so the children alternate columns: child
		// 0 goes to the middle of row 0, child 1 to the right of row 0, and child 2 to the middle
		// of row 1. Children beyond the cell count are dropped, and unused cells are blanked with
		// a null tag.
		for (int i = 0; i < textViewList.size(); i++) {
			TextView tv = textViewList.get(i);
			if (i < gbd.childrenList.size()) {
				ChildrenData d = gbd.childrenList.get(i);
				tv.setTag(d);
				tv.setText(d.name);
			} else {
				tv.setText("");
				tv.setTag(null);
			}
		}

	}
}
