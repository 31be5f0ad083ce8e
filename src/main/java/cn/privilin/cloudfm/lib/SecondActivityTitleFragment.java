package cn.privilin.cloudfm.lib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.privilin.cloudfm.R;
import cn.soltetro.utils.ActivityUtils;

/**
 * Title bar placed as a fragment in a screen's layout (id title): a back button that closes the
 * screen and a title set with setTitleText.
 */
public class SecondActivityTitleFragment extends Fragment {
	private TextView mTitle;
	private String mText = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.secondactivity_title, container, false);
		mTitle = (TextView) v.findViewById(R.id.sec_title_tv);
		mTitle.setText(mText);
		v.findViewById(R.id.title_left_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null) {
					ActivityUtils.finishActivity(getActivity());
				}
			}
		});
		return v;
	}

	public void setTitleText(String text) {
		mText = text == null ? "" : text;
		if (mTitle != null) {
			mTitle.setText(mText);
		}
	}
}
