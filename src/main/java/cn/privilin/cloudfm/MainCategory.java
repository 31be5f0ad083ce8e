/*
 * A page that puts a pull-down refresh container around a category grid. The main_gategory layout
 * is inflated into this LinearLayout, and the grid that the pull-down view owns gets the pager and
 * type. A pull gesture calls downRefreshData on the grid, and the grid's completion callback ends
 * the pull-down refresh state. refreshData passes a reload request straight to the grid.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.privilin.cloudfm.lib.CategoryGridView;
import cn.privilin.cloudfm.lib.PullDownListView;
import cn.privilin.cloudfm.lib.refreshComplete;

public class MainCategory extends LinearLayout implements PullDownListView.OnRefreshListioner{
	
	private CategoryGridView mListView;
	private PullDownListView mPullDownView;
	private Context mContext;
	private ViewPager mPager;
	private int type = 0;
	public MainCategory(Context context, ViewPager pager,int type) {
		super(context);
		mPager = pager;
		// pager and type must be set before init, because initView hands them to the grid.
		this.type = type;
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.main_gategory, this);
		initView(this);
	}

	private void initView(View view){
		
		mPullDownView=(PullDownListView)view.findViewById(R.id.pullDownList);
		mPullDownView.setRefreshListioner(this);
		// The grid is the list view held inside the pull-down view, so the layout must place a
		// CategoryGridView there or this cast fails.
		mListView =(CategoryGridView) mPullDownView.mListView;
		mListView.initCategoryGridView(mContext, mPager, type);
		// Closes the loop: when the grid finishes loading, the pull-down view leaves its
		// refreshing state.
		mListView.setrefreshCompleteListenser(new refreshComplete() {

			@Override
			public void complete() {
				mPullDownView.onRefreshComplete();
			}
			
		});
	}
	
	@Override
	public void onRefresh() {
		if(mListView!=null)
			mListView.downRefreshData();
	}

	/**
	 * Load-more is not handled, so pulling up does nothing here.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
	public void refreshData(){
		if(mListView!=null)
			mListView.refreshData();
	}
}
