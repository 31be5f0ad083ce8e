/*
 * Saves the gender and job extras to preferences as soon as the screen opens, then shows a grid of
 * interest cells. mChecked, INTERESTS and IMAGES are parallel arrays indexed by grid position. The
 * start button is enabled only while at least one cell is ticked. Pressing it saves the ordered
 * interest list, broadcasts it, opens the main screen and closes this one.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.PreferenceKeeper;
import cn.soltetro.utils.PreferenceKeeper.PreferenceData;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

/**
 * Second guide screen, after GuideTestActivity: shows the chosen gender and job, lets the user
 * tick interests and saves them through PreferenceKeeper (ticked ones first as selected entries,
 * the rest after them), then opens the main screen.
 */
public class GuideTest2Activity extends BaseFragmentActivity {
	/**
	 * Preference keys for the gender and job text carried over from the first guide screen.
	 */
	public static final String PREF_GENDER = "guide_gender";
	public static final String PREF_WORK = "guide_work";

	/** name, preference id; same entries as GuideTestActivity's holders. */
	private static final String[][] INTERESTS = {
			{"新闻资讯", "recommend_category_25"}, {"男女内参", "recommend_category_2"},
			{"星座运势", "special_list_398"}, {"英语学习", "album_list_9_英语"},
			{"汽车", "special_list_399"}, {"音乐治愈系", "recommend_category_6"},
			{"提升充电", "recommend_category_9"}, {"文化品味", "recommend_category_8"},
			{"健康养生", "recommend_category_10"}, {"财经", "recommend_category_11"},
			{"军事", "recommend_category_7"}, {"优主播", "recommend_star_dj"},
			{"18禁", "recommend_category_32"}, {"精彩直播", ""},
			{"收藏电台", "10001"}, {"订阅专辑", "10002"}};
	/**
	 * Must match INTERESTS in length and order; getView uses the same position to index both
	 * arrays.
	 */
	private static final int[] IMAGES = {
			R.drawable.image_xwzx, R.drawable.image_nnnc, R.drawable.image_xzys, R.drawable.image_yyxx,
			R.drawable.image_qc, R.drawable.image_yyzyx, R.drawable.image_tscd, R.drawable.image_whpw,
			R.drawable.image_jkys, R.drawable.image_cj, R.drawable.image_jsh, R.drawable.image_cyjk,
			R.drawable.image_18j, R.drawable.image_guide_per_4, R.drawable.image_pre_coll,
			R.drawable.image_pre_orderablum};

	/**
	 * One tick flag per interest, all false at start.
	 */
	private final boolean[] mChecked = new boolean[INTERESTS.length];
	private ImageButton mStartButton;
	private InterestAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_test2);

		String gender = getIntent().getStringExtra("gender");
		String work = getIntent().getStringExtra("work");
		// Missing extras become empty strings, so neither the preferences nor the text view ever
		// get null.
		if (gender == null) {
			gender = "";
		}
		if (work == null) {
			work = "";
		}
		PrefUtils.setPrefString(this, PREF_GENDER, gender);
		PrefUtils.setPrefString(this, PREF_WORK, work);
		TextView info = (TextView) findViewById(R.id.test2_info);
		// With gender "A" and job "B" the line reads "A · B"; with an empty gender it shows only
		// "B".
		info.setText(TextUtils.isEmpty(gender) ? work : gender + " · " + work);

		GridView grid = (GridView) findViewById(R.id.test2_grid);
		mAdapter = new InterestAdapter();
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap flips that cell's tick, redraws the grid to show the mark, then rechecks
				// the button.
				mChecked[position] = !mChecked[position];
				mAdapter.notifyDataSetChanged();
				updateButtonState();
			}
		});

		mStartButton = (ImageButton) findViewById(R.id.test2_start);
		mStartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePreference();
				// The guide is finished after starting the main screen, so back does not return to
				// it.
				ActivityUtils.startMainActivity(GuideTest2Activity.this, "", null, true);
				finish();
			}
		});
		// Nothing is ticked yet, so the button starts disabled.
		updateButtonState();
	}

	private void updateButtonState() {
		boolean enable = false;
		// The button is enabled as soon as any flag is true.
		for (boolean c : mChecked) {
			enable |= c;
		}
		mStartButton.setEnabled(enable);
	}

	/**
	 * Ticked interests become selected entries (type 1) in screen order, the others follow as
	 * plain entries; the collection rows keep their title types as GuideTestActivity sets them.
	 */
	private void savePreference() {
		ArrayList<PreferenceData> selected = new ArrayList<PreferenceData>();
		ArrayList<PreferenceData> others = new ArrayList<PreferenceData>();
		for (int i = 0; i < INTERESTS.length; i++) {
			PreferenceData data = new PreferenceData();
			data.name = INTERESTS[i][0];
			data.id = INTERESTS[i][1];
			// The two collection entries get their title types whether they are ticked or not.
			if ("10002".equals(data.id)) {
				data.titleType = PreferenceData.TypeCollectAlbum;
			} else if ("10001".equals(data.id)) {
				data.titleType = PreferenceData.TypeCollectRadio;
			}
			// Ticked entries get type TypeCollectRadio and go to the front list; the rest get
			// TypeCommon.
			if (mChecked[i]) {
				data.type = PreferenceData.TypeCollectRadio;
				selected.add(data);
			} else {
				data.type = PreferenceData.TypeCommon;
				others.add(data);
			}
		}
		// With cells 3 and 0 ticked, the saved order is entry 0, entry 3, then the other fourteen
		// in screen order.
		selected.addAll(others);
		// The list is saved before the broadcast, so receivers see the new list.
		PreferenceKeeper.getInstance().saveData(selected);
		PreferenceKeeper.getInstance().sendBroadcast(this);
	}

	private class InterestAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return INTERESTS.length;
		}

		@Override
		public Object getItem(int position) {
			return INTERESTS[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled; the image, name and tick overlay are all set on every bind, so a
			// reused cell never keeps an old tick.
			if (convertView == null) {
				convertView = LayoutInflater.from(GuideTest2Activity.this).inflate(R.layout.item_test2, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.test2_image)).setImageResource(IMAGES[position]);
			((TextView) convertView.findViewById(R.id.test2_name)).setText(INTERESTS[position][0]);
			convertView.findViewById(R.id.test2_selected).setVisibility(mChecked[position] ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
