/*
 * Shows three slide layouts in a full-screen pager over a background image. Each page change
 * recolours the background and restyles the bottom button: it reads skip on the first two slides
 * and shows the start text on the last. Tapping the button on any page opens GuideTestActivity and
 * finishes this screen.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

/**
 * First-run slides (layouts ppt_layout1..3) shown once after install. The button skips on the
 * first pages and reads "立即体验" on the last; both go on to the interest guide.
 */
public class IntroduceActivity extends BaseFragmentActivity {
	private static final int[] PAGES = {R.layout.ppt_layout1, R.layout.ppt_layout2, R.layout.ppt_layout3};
	/**
	 * Holds one colour per slide, read by position in updatePage alongside PAGES, so a shorter
	 * array would throw there when that page is selected.
	 */
	private static final int[] PAGE_BG = {0xFF1A237E, 0xFF1B5E20, 0xFFE65100};

	private ViewPager mPager;
	private ImageView mBgImage;
	private TextView mStartMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduce_layout);
		mBgImage = (ImageView) findViewById(R.id.bg_image);
		mStartMain = (TextView) findViewById(R.id.startMain);
		mStartMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGuide();
			}
		});
		mPager = (ViewPager) findViewById(R.id.ppt_pager);
		mPager.setAdapter(new SlideAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updatePage(position);
			}
		});
		// The pager does not report its first page through onPageSelected, so slide 0's colour and
		// button are set here.
		updatePage(0);
	}

	@Override
	public boolean isFullSrceen() {
		return true;
	}

	private void updatePage(int position) {
		mBgImage.setBackgroundColor(PAGE_BG[position]);
		// With three slides, only position 2 gets the start drawable and text, while positions 0
		// and 1 get skip.
		if (position == PAGES.length - 1) {
			mStartMain.setBackgroundResource(R.drawable.image_start_main);
			mStartMain.setText(R.string.intro_start);
		} else {
			mStartMain.setBackgroundResource(R.drawable.image_enter_main);
			mStartMain.setText(R.string.intro_skip);
		}
	}

	private void startGuide() {
		ActivityUtils.startActivity(this, new Intent(this, GuideTestActivity.class));
		// Finishing removes the slides from the back stack, so Back on the guide does not return
		// here.
		finish();
	}

	private class SlideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(container.getContext()).inflate(PAGES[position], container, false);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
