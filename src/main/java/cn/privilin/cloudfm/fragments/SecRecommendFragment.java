/*
 * Shows a second-level screen with three tabs over a ViewPager: a recommendation page built from
 * the data given through setData, and two ranking pages whose query objects are built from that
 * same data and differ only in oby. Call setData before onCreateView; if it was not called, a
 * toast appears and a default request with rtp "info" is used instead. Pages are built on first
 * display and then kept in mContentArray for good. Tab clicks and swipes both reach
 * startAnimation, which slides the highlight bar and recolours the tabs. Pause, resume and refresh
 * are only passed to pages that are FindRecommLayout instances.
 */
package cn.privilin.cloudfm.fragments;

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

import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.BaseFrameLayout;
import cn.privilin.cloudfm.FindRecommLayout;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SecRankingLayout;
import cn.privilin.cloudfm.SecRecommLayout;

import java.util.ArrayList;

public class SecRecommendFragment extends Fragment implements View.OnClickListener {
    private View                    mRootView;
    private ArrayList<TextView> 	mBtList     = new ArrayList<TextView>();
    protected static final String 	TAG         = "SecRecommendFragment";
    /**
     * Starts at 0, so the first tab opens unless setSelectIndex picks another one before the view
     * is created.
     */
    private int                     mSelectIndex= 0;
    private View                    mSelBg;
    private int                     offSelBg;
    /**
     * Holds the page views the adapter creates; a slot is null only until its page is first built.
     */
    private ArrayList<View> 		mContentArray = new ArrayList<View>();
    private ViewPager 				mViewPager; 
    private UpRecommendTripleData     mUpData;
    private TextView 				mTabTextView3;
    private UpRankListData mUpRankHot;
    /**
     * Rebuilt on every onCreateView, but a ranking page that is already cached keeps the object it
     * was built with.
     */
    private UpRankListData mUpRankNewest;
    
    
    public SecRecommendFragment() {
    }
    
    public void setData(UpRecommendTripleData upData) {
    	this.mUpData = upData;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mRootView == null) {
        	// Set only on first creation, before initUI uses it to size the highlight bar.
        	offSelBg = CommUtils.dip2px(getActivity(), 25);
            mRootView = inflater.inflate(R.layout.fragment_sec_recommend, container, false);
            initUI();
        }

        // The cached root view may still be attached to an earlier container, so it is detached
        // before it is returned again.
        if (mRootView != null) {
            ViewGroup p = (ViewGroup) mRootView.getParent();
            if (p != null) {
                p.removeView(mRootView);
            }
        }

        // Relabels the third tab for the "radio" and "star_dj" resource types; any other rtp keeps
        // the label from the layout.
        if (mUpData != null) {
        	if (mUpData.rtp.equals("radio")) {
        		mTabTextView3.setText(R.string.sec_tab_3_2);
        	} else if (mUpData.rtp.equals("star_dj")) {
        		mTabTextView3.setText(R.string.sec_tab_3_3);
        	}
        }
        
        
        // Ensures the rank queries below and the first page always get a non-null request object.
        if (mUpData == null) {
        	CommUtils.showToast(getActivity(), "传入参数 mUpData 为空");
        	mUpData = new UpRecommendTripleData();
        	mUpData.rtp = "info";
        }
        
        mUpRankHot = new UpRankListData();
        mUpRankHot.rkt = mUpData.resource_type;
        // The two rank queries are the same except for this order value: "2" for the hot list and
        // "1" for the newest.
        mUpRankHot.oby = "2";
        mUpRankHot.rid = mUpData.rid;
        
        mUpRankNewest = new UpRankListData();
        mUpRankNewest.rkt = mUpData.resource_type;
        mUpRankNewest.oby = "1";
        mUpRankNewest.rid = mUpData.rid;
       
        // Three null placeholders let the adapter report three pages and build each one lazily.
        if (mContentArray.size() == 0) {
        	mContentArray.add(null);
        	mContentArray.add(null);
        	mContentArray.add(null);
        }
        
        if (mViewPager == null) {
	        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
	        // The limit equals the page count, so pages are not destroyed during swipes.
	        mViewPager.setOffscreenPageLimit(mContentArray.size());
	        mViewPager.setAdapter(new ImagePagerAdapter(mContentArray));
	        //ViewPage改变监听器
	        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
	            @Override
	            public void onPageScrolled(int i, float v, int i2) {}
	
	            @Override
	            public void onPageSelected(int index) {
	            	startAnimation(index);
	            	refreshViewData(index);
	            }
	
	            @Override
	            public void onPageScrollStateChanged(int i) {
	            }
	        });
	        CommUtils.changeViewTabPagerSpeedScroll(mViewPager);
        }
        
        // Runs on every onCreateView and reapplies the stored tab to the bar, the tab colours and
        // the pager.
        changePage(mSelectIndex);
        
        return mRootView;
    }

    private void initUI() {
        mTabTextView3 = (TextView)mRootView.findViewById(R.id.tab_bt_3);
        if (mBtList.size() == 0) {
            // Relies on tab_bt_1 to tab_bt_3 being consecutive ids; the list order is the page
            // order.
            for (int i = R.id.tab_bt_1; i <= R.id.tab_bt_3; i ++) {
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
        	// For example, with a 1080 px screen, three tabs and a 75 px inset, the bar is 1080 /
        	// 3 - 150 = 210 px wide.
        	params.width =  CommUtils.getScreenWidth() / mBtList.size() - offSelBg * 2;// 宽度为单个标签宽度减去两侧边距
        }
        
    }


    @Override
    public void onPause() {
    	super.onPause();
        // Only FindRecommLayout pages have onPause/onResume called; any other page type is
        // skipped.
        for (View v : mContentArray) {
        	if (v != null && v instanceof FindRecommLayout) {
        		((FindRecommLayout)v).onPause();
        	}
        }
    }

    @Override
    public void onResume() {
    	super.onResume();
        for (View v : mContentArray) {
        	if (v != null && v instanceof FindRecommLayout) {
        		((FindRecommLayout)v).onResume();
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
    	// Skipped when the page has not been built yet or is not a FindRecommLayout.
    	if (index < mContentArray.size()) {
	    	View v = mContentArray.get(index);
	    	if (v != null && v instanceof FindRecommLayout) {
	    		((FindRecommLayout)v).refreshData();
	    	}
    	}
    }

    private synchronized void startAnimation(int next) {
        if (mSelectIndex == -1) {
        	mSelectIndex = 0;
        }
        
        // One tab slice per page. For example, with w = 360 and an inset of 75, going from tab 1
        // to tab 2 moves the bar from x = 435 to x = 795.
        int w =  CommUtils.getScreenWidth() / mContentArray.size();
        
        TranslateAnimation animation = new TranslateAnimation(offSelBg + mSelectIndex * w, offSelBg + next * w, 0, 0);
        animation.setDuration(300);//设置动画持续时间
        animation.setFillAfter(true);
        mSelBg.startAnimation(animation);
        
        // Assigned after the animation is built, because the start position uses the old index.
        mSelectIndex = next;
        
        for (int i = 0; i < mBtList.size(); i ++) {
            TextView curTv = mBtList.get(i);
            if (i == mSelectIndex) {
            	curTv.setTextColor(getResources().getColor(R.color.tab_sel));
            } else {
            	curTv.setTextColor(getResources().getColor(R.color.tab_def));
            }
        }
        
        for (int i = 0; i < mContentArray.size(); i ++) {
        	View v = mContentArray.get(i);
        	if (v != null) {
        		if (next == i) {
        			if (v instanceof FindRecommLayout) {
        				((FindRecommLayout)v).onResume();
        			}
        		} else {
        			if (v instanceof FindRecommLayout) {
        				((FindRecommLayout)v).onPause();
        			}
        		}
        	}
        }
    }
    
    public void changePage(int next) {
    	startAnimation(next);
    	// When the item changes, onPageSelected runs startAnimation again from the new index, so
    	// the bar does not move, and then refreshes the page.
    	mViewPager.setCurrentItem(next);//当前页
    }

    public void onClick(final View v) {
        int id = v.getId();
        
        // The tab's id offset is its page index, so tab_bt_2 opens page 1; other ids are ignored.
        if (id >= R.id.tab_bt_1 && id <= R.id.tab_bt_3) {
        	changePage(id - R.id.tab_bt_1);
        }
    }
    
    // ViewPager适配器ImagePagerAdapter
    private class ImagePagerAdapter extends PagerAdapter {
        private ArrayList<View> pages;
        ImagePagerAdapter(ArrayList<View> pages) {
            super();
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The slot in pages is left filled, so instantiateItem later adds back the same view
            // instead of building a new one.
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	View v = pages.get(position);
            if(v == null) {
            	// Page 0 is built from mUpData, page 1 from the hot rank query and page 2 from the
            	// newest rank query.
            	BaseFrameLayout rl = null;
            	if (position == 0) {
            		rl = new SecRecommLayout(container.getContext(), mUpData);
            	} else if (position == 1) {
                	rl = new SecRankingLayout(container.getContext(), mUpRankHot);
                } else if (position == 2) {
                	rl = new SecRankingLayout(container.getContext(), mUpRankNewest);
                }
            	
            	v = (View)rl;
            	pages.set(position, v);
            }
            
            // The view itself is returned as the page key, and isViewFromObject relies on that.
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
            // Together with the empty restoreState, this means the pager saves and restores no
            // adapter state.
            return null;
        }
    }


	public void setSelectIndex(int selectIndex) {
		this.mSelectIndex = selectIndex;
	}

	public void clearData() {
	}
}
