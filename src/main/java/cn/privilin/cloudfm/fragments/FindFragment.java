/*
 * Shows a three-tab discovery screen: a row of tab buttons, a highlight bar that slides under the
 * chosen tab, and a ViewPager whose pages are built only when first needed and cached in
 * mContentrray. Tab clicks go through changePage, and swipes go through the pager's
 * onPageSelected; both paths reach startAnimation, which moves the bar, restyles the tabs and
 * resumes only the selected page while pausing the rest. The adapter fills and clears the same
 * list the fragment reads, so a null slot means that page is not built yet. The root view is
 * inflated once and kept for later onCreateView calls.
 */
package cn.privilin.cloudfm.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.BasePullDownFrameLayout;
import cn.privilin.cloudfm.FindLiveLayout;
import cn.privilin.cloudfm.FindRecommLayout;
import cn.privilin.cloudfm.FindStarDjLayout;
import cn.privilin.cloudfm.R;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

public class FindFragment extends Fragment implements View.OnClickListener {
    private View                    mRootView;
    /**
     * Filled once from the ids tab_bt_1 to tab_bt_3, so this relies on those ids being
     * consecutive; the list order is the page order.
     */
    private ArrayList<TextView>     mBtList   = new ArrayList<TextView>();
    private static final int        PAGE_COUNT  = 3;  // 总共几页
    protected static final String   TAG = "FindFragment";
    /**
     * -1 means nothing chosen yet; startAnimation treats it as 0 when it starts the bar.
     */
    private int                     mSelectIndex = -1;
    private View                    mSelBg;
    /**
     * Inset in pixels on each side of the highlight bar, used both for its width and for its
     * animation positions.
     */
    private int                     offSelBg;
    /**
     * One slot per page, shared with ImagePagerAdapter; a slot is null until its page is built and
     * goes back to null when the page is destroyed.
     */
    private ArrayList<BasePullDownFrameLayout>        mContentrray = new ArrayList<BasePullDownFrameLayout>();
    private ViewPager               mViewPager;  // 滑动控件

    public FindFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must be set before iniUI, which uses it to size the highlight bar.
        offSelBg = CommUtils.dip2px(getActivity(), 10);
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_find, container, false);
            iniUI();
        }

        // The cached root view may still belong to the container from an earlier onCreateView, and
        // a view can have only one parent, so it is removed from that parent first.
        if (mRootView != null) {
            ViewGroup p = (ViewGroup) mRootView.getParent();
            if (p != null) {
                p.removeView(mRootView);
            }
        }

        // Reapplies the stored selection each time the view is returned (the first tab when none
        // is stored). Call setSelectIndex before this to choose the opening tab.
        changePage(mSelectIndex < 0 ? 0 : mSelectIndex);

        return mRootView;
    }

    private void iniUI() {
        if (mBtList.size() == 0) {
            for (int i = R.id.tab_bt_1; i <= R.id.tab_bt_3; i++) {
                TextView tv = (TextView)mRootView.findViewById(i);
                if (tv != null) {
                    mBtList.add(tv);
                    tv.setBackgroundColor(Color.TRANSPARENT);
                    tv.setOnClickListener(this);
                }
            }
        }


        if (mSelBg == null) {
            mSelBg = mRootView.findViewById(R.id.tab_bg_view);

            ViewGroup.LayoutParams params = mSelBg.getLayoutParams(); //取控件当前的布局参数
            // With a 1080 px screen, three tabs and an inset of 30 px, the width is 1080 / 3 - 60
            // = 300 px.
            params.width = CommUtils.getScreenWidth() / mBtList.size() - offSelBg * 2;// 宽度为单个标签宽度减去两侧边距
        }

        if (mContentrray.size() == 0) {
            // Null placeholders let the adapter report PAGE_COUNT pages and build each one lazily.
            for (int index = 0; index < PAGE_COUNT; index++) {
                mContentrray.add(null);
            }
        }

        if (mViewPager == null) {
            mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
            // The limit equals the page count, so once built, pages stay in memory instead of
            // being destroyed and rebuilt during swipes.
            mViewPager.setOffscreenPageLimit(mContentrray.size());
            mViewPager.setAdapter(new ImagePagerAdapter(mContentrray));
            //ViewPage改变监听器
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageSelected(int index) {
                    startAnimation(index);
                    refreshViewData(index);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            CommUtils.changeViewTabPagerSpeedScroll(mViewPager);
        }
    }

    // ViewPager适配器ImagePagerAdapter
    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * This is the fragment's mContentrray itself, so the fragment sees every page the adapter
         * creates or drops.
         */
        private ArrayList<BasePullDownFrameLayout> pages;

        ImagePagerAdapter(ArrayList<BasePullDownFrameLayout> pages) {
            super();
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            System.out.println("dbg pagerdapter destroy: "+position);
            // Clearing the slot makes the next instantiateItem build a new layout, and stops the
            // fragment from sending lifecycle calls to a removed page.
            pages.set(position, null);
            BasePullDownFrameLayout rl = (BasePullDownFrameLayout)object;
            rl.clearData();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A cached page is reused as is; only an empty slot leads to a new layout.
            View v = pages.get(position);
            System.out.println("dbg pagerdapter instant:"+position+" v: "+v);
            if (v == null) {
                // Only the first page uses this request data.
                UpRecommendTripleData upData = new UpRecommendTripleData();
                upData.rtp = "info";
                upData.rid = "home";
                upData.pno = 1;

                Context context = container.getContext();
                BasePullDownFrameLayout rl = null;
                if (position == 0) {

                    rl = new FindRecommLayout(context, upData);
                } else if (position == 1) {
                    rl = new FindLiveLayout(context);
                } else if (position == 2) {
                    rl = new FindStarDjLayout(context);
                }

                v = (View)rl;
                pages.set(position, rl);
            }
            // The page view itself is returned as the key, which is why isViewFromObject compares
            // the view with the object.
            container.addView(v, 0);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null and ignoring restoreState means the pager keeps no adapter state
            // between instances.
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every page that has been built is paused, not just the visible one.
        for (BasePullDownFrameLayout rl : mContentrray) {
            if (rl != null) {
                rl.onPause();
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        for (int i = 0; i < mContentrray.size(); i++) {
            BasePullDownFrameLayout rl = mContentrray.get(i);
            // Only the selected page resumes, which matches the rule startAnimation keeps; while
            // mSelectIndex is still -1, no page resumes.
            if (rl != null && i == mSelectIndex) {
                rl.onResume();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void refreshViewData(int index) {
        // Pages not built yet are skipped; the slot is null until the adapter creates that page.
        if (index < mContentrray.size()) {
            BasePullDownFrameLayout rl = mContentrray.get(index);
            if (rl != null) {
                rl.refreshData();
            }
        }
    }

    private synchronized void startAnimation(int next) {
        if (mSelectIndex == -1) {
            mSelectIndex = 0;
        }

        // Each tab takes an equal slice of the screen, so the bar moves by w per tab. For example,
        // going from tab 0 to tab 2 with w = 360 and an inset of 30 runs from x = 30 to x = 750.
        int w = CommUtils.getScreenWidth() / mContentrray.size();

        TranslateAnimation animation = new TranslateAnimation(offSelBg + mSelectIndex * w, offSelBg + next * w, 0, 0);
        animation.setDuration(300);//设置动画持续时间
        // Keeps the bar at its end position, because the animation never changes the view's layout
        // position.
        animation.setFillAfter(true);
        mSelBg.startAnimation(animation);

        // Updated only after the animation is built, since the start position needs the old index.
        mSelectIndex = next;

        for (int i = 0; i < mBtList.size(); i++) {
            TextView curTv = mBtList.get(i);
            if (i == mSelectIndex) {
                curTv.getPaint().setFakeBoldText(true);
                float textSize = getResources().getDimension(R.dimen.tab_text_hl_font);
                curTv.setTextColor(getResources().getColor(R.color.tab_sel));
            } else {
                curTv.getPaint().setFakeBoldText(false);
                float textSize = getResources().getDimension(R.dimen.tab_text_font);

                curTv.setTextColor(getResources().getColor(R.color.tab_def));
            }
        }

        // Pages that have been built are resumed or paused so that only the visible one is active.
        for (int i = 0; i < mContentrray.size(); i++) {
            BasePullDownFrameLayout rl = mContentrray.get(i);
            if (rl != null) {
                if (next == i) {
                    rl.onResume();
                } else {
                    rl.onPause();
                }
            }
        }
    }

    /**
     * startAnimation runs first so the bar and tabs update right away. If the current item really
     * changes, setCurrentItem then calls onPageSelected, which runs startAnimation again (now from
     * next to next, with no visible movement) and refreshes that page's data.
     */
    public void changePage(int next) {
        startAnimation(next);
        mViewPager.setCurrentItem(next);// 当前页
    }

    public void onClick(final View v) {
        // An id other than the three tabs falls back to page 0.
        int c = 0;
        switch (v.getId()) {
            case R.id.tab_bt_1:
                c = 0;
                StatService.onEvent(v.getContext(),"entry_home_by_clk_nav_tab","通过点击标底部导航签栏进入首页",1);
                break;
            case R.id.tab_bt_2:
                c = 1;
                StatService.onEvent(v.getContext(),"entry_radio_cat_by_clk_nav_tab","通过点击底部导航标签栏进入电台分类页",1);
                break;
            case R.id.tab_bt_3:
                c = 2;
                StatService.onEvent(v.getContext(),"entry_audio_cat_by_clk_nav_tab","通过点击底部导航标签栏进入点播分类页",1);
                break;
        }
        // Saved before changePage overwrites mSelectIndex; tapping the tab that is already
        // selected scrolls that page back to the top.
        int prevIndex = mSelectIndex;
        changePage(c);

        if (prevIndex == c) {
            BasePullDownFrameLayout rl = mContentrray.get(c);
            if (rl != null) {
                rl.scroll2Top();
            }
        }
    }

    public void setSelectIndex(int selectIndex) {
        this.mSelectIndex = selectIndex;
    }

    /**
     * Only the first page receives this call, and nothing happens if it has not been built yet.
     */
    public void PreferenceChanged() {
        if (mContentrray.size() > 0) {
            BasePullDownFrameLayout rl = mContentrray.get(0);
            if (rl != null) {
                rl.PreferenceChanged();
            }
        }
    }

    /**
     * Like PreferenceChanged, this only reaches the first page.
     */
    public void listviewScrollBottom() {
        if (mContentrray.size() > 0) {
            BasePullDownFrameLayout rl = mContentrray.get(0);
            if (rl != null) {
                rl.scrollBottom();
            }
        }
    }

    public void destroyMe() {
        // Detaching the adapter makes ViewPager destroy its current pages through destroyItem,
        // which clears their data and empties their slots.
        mViewPager.setAdapter(null);
    }

}
