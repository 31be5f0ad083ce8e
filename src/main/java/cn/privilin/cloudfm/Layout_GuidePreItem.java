/*
 * Inflates item_guide_pre into itself to hold a picture, a name and a check mark. updateViewLayout
 * fills in the picture and name, and setChecked stores the state and shows or hides the mark.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One job choice on the guide screen (layout item_guide_pre): a picture, its name and a check
 * mark. CustomRadioGroup checks and unchecks it.
 */
public class Layout_GuidePreItem extends RelativeLayout {
	private ImageView mImage;
	private ImageView mSelected;
	private TextView mNameView;
	/**
	 * Starts as "" so getName has a value before updateViewLayout runs.
	 */
	private String mName = "";
	private boolean mChecked;

	public Layout_GuidePreItem(Context context) {
		super(context);
		init(context);
	}

	public Layout_GuidePreItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Attaching to this view makes the inflated children its own, which the findViewById calls
		// below rely on.
		LayoutInflater.from(context).inflate(R.layout.item_guide_pre, this, true);
		mImage = (ImageView) findViewById(R.id.image_work);
		mSelected = (ImageView) findViewById(R.id.image_work_selected);
		mNameView = (TextView) findViewById(R.id.text_work);
		setClickable(true);
		// Every item starts unchecked, with its mark GONE.
		setChecked(false);
	}

	public void updateViewLayout(int drawableId, String name) {
		mImage.setImageResource(drawableId);
		mName = name;
		mNameView.setText(name);
	}

	public String getName() {
		return mName;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		mSelected.setVisibility(checked ? View.VISIBLE : View.GONE);
	}
}
