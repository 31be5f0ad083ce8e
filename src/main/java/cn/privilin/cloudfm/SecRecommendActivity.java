package cn.privilin.cloudfm;

import android.os.Bundle;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.privilin.cloudfm.fragments.SecRecommendFragment;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

/**
 * Host of SecRecommendFragment: the recommend, hottest and newest pages of the resource type an
 * item names (extra "data", its resource_type). Radios and star DJs have recommendations of their
 * own; any other type gets the home recommendations (rtp info), whose sections follow the
 * interests chosen in the first-run guide.
 */
public class SecRecommendActivity extends BaseSecondFragmentActivity {
	public static final String SID_DATA = "data";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sec_recommend);
		initTitleBar();
		initPlayState();

		UpRecommendTripleData up = new UpRecommendTripleData();
		GeneralBaseData d = (GeneralBaseData) getIntent().getSerializableExtra(SID_DATA);
		if (d != null) {
			setTitle(d.name);
			up.rid = d.id;
			up.name = d.name;
			up.resource_type = d.resource_type;
			if (UpRecommendTripleData.RtpRadio.equals(d.resource_type)
					|| UpRecommendTripleData.RtpStarDj.equals(d.resource_type)) {
				up.rtp = d.resource_type;
			}
		}
		SecRecommendFragment f = new SecRecommendFragment();
		f.setData(up);
		getSupportFragmentManager().beginTransaction().replace(R.id.layout_content, f).commitAllowingStateLoss();
	}
}
