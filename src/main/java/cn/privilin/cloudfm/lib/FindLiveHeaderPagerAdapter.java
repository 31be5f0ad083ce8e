/*
 * Supplies an endlessly swipeable pager of category icon pages. The constructor splits the data
 * into pages of lines × 4 items and prebuilds one view per page, made of one or two rows of square
 * icons a quarter of the screen wide. instantiateItem reuses those views by position modulo their
 * count and rebinds each with the page at position modulo the page count. Clicking an icon passes
 * the click to its data item's onClick.
 */
package cn.privilin.cloudfm.lib;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

import java.util.ArrayList;

public class FindLiveHeaderPagerAdapter extends PagerAdapter
{
	private ArrayList<GeneralBaseData> mDataList;
	private ArrayList<Layout4x1> mSlideViews = new  ArrayList<Layout4x1>();
    private BaseFragmentActivity mActivity;
    private ArrayList<ArrayList<GeneralBaseData>> mList;
    private int mLines = 1;

    /**
     * One icon cell; it keeps its bound data, so the click handler acts on whichever item was
     * bound last.
     */
    class LayoutIcon
    {
    	RelativeLayout view;
    	GeneralBaseData data;
    	ImageView imageView;
    	private View clickview;
    	private TextView title;
    	public LayoutIcon(BaseFragmentActivity activity, GeneralBaseData d)
    	{
    	    view = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.category_grid_item, null);
    	    initLayout();
            initData(d);
    	}
    	
        private void initLayout()
        {
            RelativeLayout rl = view;
            imageView = (ImageView)rl.findViewById(R.id.logoImg);
            clickview = (View)rl.findViewById(R.id.clickview);
            title				= (TextView)rl.findViewById(R.id.title);
            view.setOnClickListener(slideClick);
        }
    	
        /**
         * Rebinding replaces the data the click handler uses and reloads the icon image.
         */
        public void initData(GeneralBaseData d)
        {
        	data = d;
            title.setText(data.name);
	    	mActivity.imageLoader.displayImage(d.icon, imageView, SolteTroApplication.getCategoryOption());
        }
    	
        private View.OnClickListener slideClick = new View.OnClickListener()
        {
            public void onClick(View view)
            {
            	if (data != null)
            	{
            		data.onClick(view);
            	}
            }
        };
  }
    
    /**
     * One pager page; list holds its icons in the order they were filled.
     */
    class Layout4x1
    {
    	public View view;
    	public ArrayList<LayoutIcon> list = new ArrayList<LayoutIcon>();

    	public void initData(ArrayList<GeneralBaseData> item)
    	{
    		// Requires item to have at least as many entries as list, which holds when a view is
    		// rebound with the page it was built from.
    		for(int i = 0; i < list.size(); i++)
    		{
    			list.get(i).initData(item.get(i));
    		}
    	}
    }
    
    FindLiveHeaderPagerAdapter(ArrayList<GeneralBaseData> dataList, BaseFragmentActivity activity, int lines)
    {
		mDataList = dataList;
    	mActivity = activity;
    	mLines = lines;
    	
    	// Items per page are 4 per line, so two lines give 8.
    	int LineCount = mLines * 4;
    	int count = mDataList.size();
    	int size = CommUtils.getLines(count, LineCount);
    	mList = new ArrayList<ArrayList<GeneralBaseData>>();
    	ArrayList<GeneralBaseData> list = null;
    	// Splits the data into consecutive pages, so 10 items at 8 per page give pages of 8 and 2.
    	for(int i = 0; i < count; i++)
    	{
    		if(i % LineCount == 0)
    		{
    			list = new ArrayList<GeneralBaseData>();
    			mList.add(list);
    		}
    		list.add(mDataList.get(i));
    	}
    	
    	// Two pages get four views cycling data pages 0, 1, 0, 1. For example, position 5 picks
    	// view 1 and page 1, the page view 1 was built from.
    	if(size == 2)
    	{
    		size = 4;
    	}
    	
    	LayoutInflater inflater = activity.getLayoutInflater();
    	int w = CommUtils.getScreenWidth();
    	if(mLines == 1)
    	{
	    	for(int i = 0; i < size; i++)
	    	{
	    		// View i shows data page i modulo the page count.
	    		int index = i % mList.size();
	    		LinearLayout ll = getItemLayout(inflater);
	    		Layout4x1 l4 = new Layout4x1();
	    		l4.view = ll;
	    		mSlideViews.add(l4);
	    		for(int j = 0; j < LineCount; j++)
	    		{
	    			if(j < mList.get(index).size())
	    			{
	    				LayoutIcon li = new LayoutIcon(activity, mList.get(index).get(j));
						l4.list.add(li);
		    			ll.addView(li.view);
		    			ViewGroup.LayoutParams lp = li.view.getLayoutParams();
		    			// Each icon is square, a quarter of the screen width.
		    			lp.width = w / 4;
		    			lp.height = w / 4;
	    			}
	    		}
	    	}
    	}
    	else if(mLines == 2)
    	{
	    	for(int i = 0; i < size; i++)
	    	{
	    		int index = i % mList.size();
	    		LinearLayout root = getItemLayout(inflater);
	    		root.setOrientation(LinearLayout.VERTICAL);
	    		LinearLayout top = getItemLayout(inflater);
	    		LinearLayout bottom = getItemLayout(inflater);
	    		root.addView(top);
	    		root.addView(bottom);
	    		Layout4x1 l4 = new Layout4x1();
	    		l4.view = root;
	    		mSlideViews.add(l4);
	    		for(int j = 0; j < LineCount; j++)
	    		{
	    			LinearLayout ll;
	    			// The first four icons go in the top row and the rest in the bottom row.
	    			if(j < 4)
	    			{
	    				ll = top;
	    			}
	    			else
	    			{
	    				ll = bottom;
	    			}
	    			if(j < mList.get(index).size())
	    			{
	    				LayoutIcon li = new LayoutIcon(activity, mList.get(index).get(j));
						l4.list.add(li);
		    			ll.addView(li.view);
		    			ViewGroup.LayoutParams lp = li.view.getLayoutParams();
		    			lp.width = w / 4;
		    			lp.height = w / 4;
	    			}
	    		}
	    	}
    	}
    }
    
    private LinearLayout getItemLayout(LayoutInflater inflater)
    {
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.recom_four_layout, null);
		return ll;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
	}

	@Override
	public int getCount()
	{
		// With more than one page the count is Integer.MAX_VALUE, so the pager can keep scrolling;
		// zero or one page gives the real count.
		return mList.size() <= 1 ? mList.size() : Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
    	View result = null;
		if(mSlideViews.size() == 0)
		{
			result = null;
		}
		else
    	{
			// Views and pages are picked by position modulo their counts, so one prebuilt view
			// serves many positions.
			Layout4x1 l4 = mSlideViews.get(position % mSlideViews.size());
			ArrayList<GeneralBaseData> item = mList.get(position % mList.size());
			l4.initData(item);
			// Removing first keeps a reused view from being added twice, since the same view
			// returns for other positions.
			container.removeView(l4.view);
			container.addView(l4.view);
			result = l4.view;
    	}
		return result;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		// The pager items are the page views themselves.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state,ClassLoader loader)
	{
	}

	@Override
	public Parcelable saveState()
	{
		return null;
	}
}
