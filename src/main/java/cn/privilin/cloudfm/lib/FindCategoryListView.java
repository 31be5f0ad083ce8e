/*
 * Builds a category discovery list. Three network protocols post their results to one Handler:
 * slide items, category types, and a triple-style recommendation list. The handler stamps refresh
 * times, rebuilds the paged category header, and merges slide and recommendation rows into one
 * adapter list. Setup runs through initRecomListView, which must receive a BaseFragmentActivity as
 * context; initView then creates any missing protocols, builds the header and starts a timed
 * refresh. clearData releases the protocols and the adapter, after which initView can recreate
 * them, and a registered refreshComplete listener hears from the triple and category-type result
 * cases.
 */
package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.AlbumTypesProtocol;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;
import cn.soltetro.protocol.RecommendSlideItem;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.layout.LayoutSpace;

import java.util.ArrayList;

public class FindCategoryListView extends BaseFindListView  
{
    private static final int MSG_INITVIEW = 1;
    protected static final String TAG = "FindCategoryListView";
    private BaseFragmentActivity mActivity;
	private RecommendSlideProtocol mSlideProtocol;
	private RecommendTripleProtocol mTripleProtocol;
	private UpRecommendTripleData mUpTripleData;
	private UpRecommendTripleData mUpSlideData;

	private CommonListAdapter mRecomAdapter;
	private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
    /**
     * Times of the last handled result for each protocol (with lastUpdataTypesTime below);
     * starting at 0 makes the first refreshData call load all three.
     */
    private long lastUpdataSlideTime = 0;
    private long lastUpdataTripleTime = 0;
    
    /**
     * Copied from the category-type protocol on each header rebuild and handed to a new pager
     * adapter.
     */
    public ArrayList<GeneralBaseData> mGeneralList = new ArrayList<GeneralBaseData>();
    private AlbumTypesProtocol mAlbumTypesProtocol;
    private FindLiveHeaderPagerAdapter mPageAdapter;
    /**
     * Inflated and attached as a list header in initHeaderEmptyView; initHeaderView empties and
     * refills it.
     */
    private  LinearLayout headContent;
    private long lastUpdataTypesTime = 0;
    private SlideView slView;

	private FindCategoryListView(Context context)
	{
		super(context);
	}

	public FindCategoryListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FindCategoryListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FindCategoryListView(Context context, UpRecommendTripleData upData)
	{
		super(context);
		initRecomListView(context, upData);
	}
	
	public FindCategoryListView(Context context, UpRecommendTripleData upData, boolean headerLayout)
	{
		super(context);
		initRecomListView(context, upData);
	}
	
    /**
     * Runs when slide or category-type results arrive and rebuilds the whole header from the
     * current category data.
     */
    protected void RadioDataChanged()
    {
		initHeaderView();
    }
	
    @Override
    public void clearData()
    {
        super.clearData();
        System.out.println("lzf " +  getClass().getSimpleName() + " clearData is called.");
        // Pending protocol messages are dropped first, so none reach the handler after the
        // protocols and adapter are released below.
        mHandler.removeCallbacksAndMessages(null);
        dataList.clear();
        mRecomAdapter.setRecomBaseDataList(dataList);
        mRecomAdapter = null;
        setAdapter(null);
        // Nulling the protocols makes refreshData and downRefreshData skip them, and lets a later
        // initView create fresh ones.
        mAlbumTypesProtocol = null;
        mSlideProtocol = null;
        mTripleProtocol = null;
    }	
    
    /**
     * Pull-to-refresh path: unlike refreshData, it ignores the refresh timers and reloads every
     * protocol that still exists.
     */
    @Override
    public void downRefreshData()
    {
		if(mAlbumTypesProtocol != null)
		{
			mAlbumTypesProtocol.refresh("0");
		}
		if(mSlideProtocol != null)
        {
			mSlideProtocol.refresh(mUpSlideData);
        }
		if(mTripleProtocol != null)
		{
			mTripleProtocol.refresh(mUpTripleData);
		}
    }    

    private void initHeaderEmptyView()
	{
		headContent = (LinearLayout) mActivity.getLayoutInflater().inflate(R.layout.list_header_empty, this, false);
		addHeaderView(headContent);
	}
	private void initHeaderView()
	{
		// Requires mAlbumTypesProtocol to be non-null; its current data is copied so the pager
		// adapter works from this list.
		mGeneralList.clear();
		for (GeneralBaseData gbd : mAlbumTypesProtocol.mData)
		{
			mGeneralList.add(gbd);
		}
		
		headContent.removeAllViews();
		
        // The pager from an earlier rebuild is paused and released, since its views were just
        // removed above.
        if(mViewPager != null)
        {
            mViewPager.onPause();
            mViewPager = null;
        }
		
		RecomSpaceData rsd = new RecomSpaceData();
		rsd.lineTop = false;
		LayoutSpace ls = new LayoutSpace(getContext(), FindCategoryListView.this, rsd);
		headContent.addView(ls.mView);
		
		RelativeLayout mHeaderLayout = (RelativeLayout) mActivity.getLayoutInflater().inflate(R.layout.find_live_header_layout, this, false);
		ViewGroup.LayoutParams  lp = mHeaderLayout.getLayoutParams();
		// Header height is half the screen width plus 25dp converted to pixels, so a 1080px-wide
		// screen gives 540px plus that margin.
		lp.height = CommUtils.getScreenWidth()/2 + CommUtils.dip2px(mActivity, 25);
		slView = (SlideView)mHeaderLayout.findViewById(R.id.page_indicator);
		slView.setImage(R.drawable.ppt_page_indicator_focused, R.drawable.ppt_page_indicator_category);
		headContent.addView(mHeaderLayout);
		
		// Looked up through the list view itself, so this must run after the header layout holding
		// R.id.viewpager has been added to headContent.
		mViewPager = (CustomViewpager)findViewById(R.id.viewpager);
      // Calls the pager's onResume when scrolling becomes idle and onPause while it is dragged or
      // settling.
      mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

                    @Override
                    public void onPageScrollStateChanged(int arg0)
                    {
                    	LogUtils.DebugLog("onPageScrollStateChanged " + arg0);
                      if(arg0 == ViewPager.SCROLL_STATE_IDLE)
                      {
                          mViewPager.onResume();
                      }
                      else
                      {
                          mViewPager.onPause();
                      }
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1,
                            int arg2)
                    {
                    	 
                    }

                    @Override
                    public void onPageSelected(int arg0)
                    {
                    	LogUtils.DebugLog("onPageSelected " + arg0);
                    	updatePageIndicator(arg0);
                    }});
      
      initPageIndicator();
      // Two rows of four icons give eight per page, which matches PerPageCount.
      mPageAdapter = new FindLiveHeaderPagerAdapter(mGeneralList, mActivity, 2);
      mViewPager.setAdapter(mPageAdapter);
      int count = CommUtils.getLines(mGeneralList.size(), PerPageCount);
      // Starting at a multiple of count far from zero leaves room to swipe backward; with 3 pages
      // it starts at 300. With a single page the adapter reports a count of 1, and ViewPager
      // clamps the item to 0.
      mViewPager.setCurrentItem(count * 100);
      CommUtils.changeViewPagerSpeedScroll(mViewPager);
	}	
	
    private void initPageIndicator()
    {
		// The indicator gets one mark per page and starts on the first.
		int c = CommUtils.getLines(mGeneralList.size(), PerPageCount);
		slView.setTagImage(c);
    	updatePageIndicator(0);
    }
    
    /**
     * Must equal the pager adapter's lines × 4 (2 × 4 here) so that indicator marks match pages.
     */
    private static final int PerPageCount = 8;

	public void initRecomListView(Context context, UpRecommendTripleData upData)
	{
		// The context must be a BaseFragmentActivity, or this cast throws ClassCastException.
		mActivity = (BaseFragmentActivity)context;
		CommUtils.initListView(this);
		initView();
	}

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// isClear comes from the base class; once it is set, every message is ignored,
			// including the base handling.
			if (!isClear)
			{
				// Each protocol has its own codes: 480/482 stamp the slide time, 280/282 the
				// triple time and 2510/2512 the category-type time. 281 and 2511 leave their time
				// unchanged, so the next refreshData retries.
				switch (msg.what)
				{
			    case MSG_INITVIEW:
			    	initView();
			    	break;
				case 480:
				{
					lastUpdataSlideTime = System.currentTimeMillis();
					RadioDataChanged();
					if(mRecomAdapter != null)
					{
						mergeListData();
					}
					break;
				}
				case 482:
				{
					lastUpdataSlideTime = System.currentTimeMillis();
					break;
				}
				case 280:
				{
					lastUpdataTripleTime = System.currentTimeMillis();
					// The title is set only when the loaded data carries non-empty title text.
					if(mTripleProtocol != null && mTripleProtocol.mData != null && mTripleProtocol.mData.title != null
							&& !TextUtils.isEmpty(mTripleProtocol.mData.title.text))
					{
						mActivity.setTitle(mTripleProtocol.mData.title.text);
					}
					if(mRecomAdapter != null)
					{
						mergeListData();
					}
					
					if(mListenser != null)
					{
						mListenser.complete();
					}
					hideWait();
					break;
				}
				case 282:
				{
					lastUpdataTripleTime = System.currentTimeMillis();
					if(mListenser != null)
					{
						mListenser.complete();
					}
					if(mActivity != null)
					{
						mActivity.hideWaitGIF();
					}
					break;
				}
                case 281:
				{
					// Shows the fail view only when no recommendation rows exist; earlier rows
					// stay visible.
					if(mTripleProtocol.mData.dataList.size() <= 0)
					{
						showFail();
					}
					if(mListenser != null)
					{
						mListenser.complete();
					}
					hideWait();
					break;
				}
				case 2510:
				{
					lastUpdataTypesTime = System.currentTimeMillis();
					RadioDataChanged();
					if(mListenser != null)
					{
						mListenser.complete();
					}
					break;
				}
				case 2512:
				{
					lastUpdataTypesTime = System.currentTimeMillis();
					if(mListenser != null)
					{
						mListenser.complete();
					}
					break;
				}
				case 2511:
				{
					if(mListenser != null)
					{
						mListenser.complete();
					}
					break;
				}
				default:
					break;
				}
				
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * Protocols and adapter are created only when null, so a call after clearData rebuilds them
	 * while objects from an earlier call are reused.
	 */
	private void initView()
	{
		if(mSlideProtocol == null)
		{
			mUpSlideData = new UpRecommendTripleData();
			mUpSlideData.rtp = "category_album";
			mSlideProtocol = new RecommendSlideProtocol(null, mUpSlideData, mHandler, mActivity);
	        mSlideProtocol.setShowWaitDialogState(false);
		}
		if(mAlbumTypesProtocol == null)
		{
			mAlbumTypesProtocol = new AlbumTypesProtocol(ConfigUrlData.getInstance().getM_category_root(), "0", mHandler, mActivity, true);
			mAlbumTypesProtocol.setShowWaitDialogState(false);
		}
		if(mTripleProtocol == null)
		{
			mUpTripleData = new UpRecommendTripleData();
			mUpTripleData.rtp = "album_root";
			mTripleProtocol = new RecommendTripleProtocol(null, mUpTripleData, mHandler, mActivity);
	        mTripleProtocol.setShowWaitDialogState(false);
	        // Reads title data from the freshly built protocol before any result has arrived.
	        if(!TextUtils.isEmpty(mTripleProtocol.mData.title.text))
	        {
	            mActivity.setTitle(mTripleProtocol.mData.title.text);
	        }
		 }
		
		if(mRecomAdapter == null)
		{
			mRecomAdapter = new CommonListAdapter(getContext());
		}
		
		mergeListData();
		
		initHeaderEmptyView();
		initHeaderView();
		
		if (getAdapter() == null)
		{
			setAdapter(mRecomAdapter);
		}
		// Ends with a timed refresh; while all timestamps are still 0, this first call loads all
		// three protocols.
		refreshData();
	}
	
	private void mergeListData()
    {
		// Merging happens only when recommendation rows exist; otherwise the adapter gets dataList
		// unchanged and keeps the earlier rows.
		if (mTripleProtocol.mData.dataList != null && mTripleProtocol.mData.dataList.size() > 0)
		{
			dataList.clear();
			int slideCount = mSlideProtocol.mData.size();
			if (slideCount > 0)
			{
				AddSpaceData(dataList);
				RecomAdData rad = null;
				// two slide items per ad row
				for(int i = 0 ; i < slideCount; i++)
				{
					// Even indices open a new ad row, so 5 slide items give rows at i = 0, 2 and 4
					// holding 2, 2 and 1 items.
					if(i % 2 == 0)
					{
						rad = new RecomAdData();
						AddData2List(dataList, rad);
						rad.type = rad.getPosType(9, i, slideCount, 2);
					}
					RecommendSlideItem rsi = mSlideProtocol.mData.get(i);
					rad.contentList.add(rsi);
				}
			}
			// Recommendation rows follow the slide rows in their original order.
			ArrayList<RecomBaseData> recomList = mTripleProtocol.mData.dataList;
			int count = recomList.size();
			for (int i = 0; i < count; i++)
			{
				RecomBaseData rbd = recomList.get(i);
				AddData2List(dataList, rbd);
			}
		}
		mRecomAdapter.setRecomBaseDataList(dataList);
    }
	
	@Override
	public void refreshData()
	{
		// Each protocol reloads only if its last handled result is older than
		// CommUtils.REFRESH_TIMER_OUT; category types also need a non-null protocol.
		if (mSlideProtocol != null && mTripleProtocol != null)
		{
		    long curTime = System.currentTimeMillis();
	        if(curTime -lastUpdataSlideTime > CommUtils.REFRESH_TIMER_OUT)
	        {
	            mSlideProtocol.refresh(mUpSlideData);
	        }
	        
	        if(curTime -lastUpdataTripleTime > CommUtils.REFRESH_TIMER_OUT)
	        {
				mTripleProtocol.refresh(mUpTripleData);
	        }
            if(curTime -lastUpdataTypesTime > CommUtils.REFRESH_TIMER_OUT && mAlbumTypesProtocol != null)
            {
				mAlbumTypesProtocol.refresh("0");
            }
		}
	}

	/**
	 * Does the same setup as the two-argument overload.
	 */
	public void initRecomListView(Context context, UpRecommendTripleData upTripleData,
			UpRankListData upRankListData)
	{
		mActivity = (BaseFragmentActivity)context;
		CommUtils.initListView(this);
		initView();
	}
	
	@Override
	public void PreferenceSetChanged()
	{

	}

	/**
	 * Notified from the triple and category-type result cases, but not from slide results.
	 */
	private refreshComplete mListenser = null;
	public void setrefreshCompleteListenser(refreshComplete l)
	{
		mListenser = l;
	}

	/**
	 * Receives the raw pager position, which can be far above the page count because of the large
	 * start item.
	 */
	private void updatePageIndicator(int index)
	{
		slView.updateIndex(index);
	}

}
