/*
 * Drives a refresh bar and a load-more footer from touches on a wrapped ListView. Intercepted
 * downward drags at the list top set the bar height and a pull, release or refreshing state.
 * Lifting the finger either starts a refresh through the listener or collapses the bar. The footer
 * is checked shortly after each touch ends, and mLoadingMore keeps a page load single until the
 * host calls onLoadMoreComplete.
 */
package cn.privilin.cloudfm.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.privilin.cloudfm.R;

/**
 * Wraps the ListView given as its child in the layout. Pulling the list down past its top shows a
 * refresh bar (view); released far enough it asks the listener to reload (onRefresh) and stays
 * open until onRefreshComplete. With load-more on (setMore) a footer row asks for the next page
 * (onLoadMore) when tapped or when the list is left scrolled to the end; setHasMore(false) turns
 * the footer into "no more" and onLoadMoreComplete ends a page load.
 */
public class PullDownListView extends LinearLayout {

	public interface OnRefreshListioner {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * mState moves IDLE to PULL or RELEASE while dragging, to REFRESHING on a release past the
	 * trigger, and back to IDLE via onRefreshComplete.
	 */
	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/** The list inside (the first ListView child of the layout). */
	public ListView mListView;
	/** The refresh bar above the list. */
	public View view;

	private ProgressBar mRefBar;
	private TextView mRefText;
	private View mFooter;
	private TextView mFooterText;
	private boolean mFooterAdded = false;

	private OnRefreshListioner mListener;
	private boolean mRefreshEnabled = true;
	private boolean mMoreEnabled = false;
	private boolean mHasMore = true;
	private boolean mLoadingMore = false;
	private int mState = STATE_IDLE;

	private float mDownY;
	private boolean mPulling = false;
	private final int mTouchSlop;
	private final int mTriggerHeight;

	public PullDownListView(Context context) {
		this(context, null);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The drag distance that arms a refresh is 60 dp, rounded: at density 2 that is 120 px of
		// bar height.
		mTriggerHeight = (int) (60 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout is searched only if no list was assigned to the public field beforehand.
		if (mListView == null) {
			mListView = findListView(this);
		}
		if (mListView != null) {
			// an empty header row: the lists' users count item positions from 1 (position - 1)
			mListView.addHeaderView(new View(getContext()), null, false);
		}
		view = LayoutInflater.from(getContext()).inflate(R.layout.pulldownlist_refresh_bar, this, false);
		mRefBar = (ProgressBar) view.findViewById(R.id.refbar);
		mRefText = (TextView) view.findViewById(R.id.ref);
		// The bar is inserted above the list with height 0, so it stays hidden until a pull gives
		// it height.
		addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		showState(STATE_IDLE);
	}

	/**
	 * Looks at direct children first, then searches each child group in order, returning the first
	 * ListView found or null.
	 */
	private static ListView findListView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View c = group.getChildAt(i);
			if (c instanceof ListView) {
				return (ListView) c;
			}
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			View c = group.getChildAt(i);
			if (c instanceof ViewGroup) {
				ListView lv = findListView((ViewGroup) c);
				if (lv != null) {
					return lv;
				}
			}
		}
		return null;
	}

	public void setRefreshListioner(OnRefreshListioner listener) {
		mListener = listener;
	}

	/** Turns pull-to-refresh on or off. */
	public void setRefresh(boolean enabled) {
		mRefreshEnabled = enabled;
		// A running refresh keeps its bar open until onRefreshComplete.
		if (!enabled && mState != STATE_REFRESHING) {
			showState(STATE_IDLE);
		}
	}

	/** Shows or removes the load-more footer. */
	public void setMore(boolean enabled) {
		mMoreEnabled = enabled;
		if (mListView == null) {
			return;
		}
		if (enabled) {
			// Turning load-more on again resets the no-more state.
			mHasMore = true;
			// The footer is inflated once and reused, and mFooterAdded stops it being added to the
			// list twice.
			if (mFooter == null) {
				mFooter = LayoutInflater.from(getContext()).inflate(R.layout.pulldownlist__ref2, mListView, false);
				mFooterText = (TextView) mFooter.findViewById(R.id.ref);
				mFooter.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						loadMore();
					}
				});
			}
			if (!mFooterAdded) {
				mListView.addFooterView(mFooter, null, false);
				mFooterAdded = true;
			}
			updateFooter();
		} else if (mFooterAdded) {
			mListView.removeFooterView(mFooter);
			mFooterAdded = false;
		}
	}

	/** false: the footer says there is no more and stops asking. */
	public void setHasMore(boolean hasMore) {
		mHasMore = hasMore;
		updateFooter();
	}

	public void onLoadMoreComplete() {
		mLoadingMore = false;
		updateFooter();
	}

	public void onRefreshComplete() {
		showState(STATE_IDLE);
	}

	private void loadMore() {
		// A tap or end-of-list check is ignored while a page is loading, after setHasMore(false),
		// or with no listener.
		if (mMoreEnabled && mHasMore && !mLoadingMore && mListener != null) {
			mLoadingMore = true;
			updateFooter();
			mListener.onLoadMore();
		}
	}

	private void updateFooter() {
		// Before setMore(true) has built the footer there is no text to update.
		if (mFooterText == null) {
			return;
		}
		if (!mHasMore) {
			mFooterText.setText(R.string.pulldown_no_more);
		} else if (mLoadingMore) {
			mFooterText.setText(R.string.pulldown_loading_more);
		} else {
			mFooterText.setText(R.string.pulldown_click_more);
		}
	}

	private boolean listAtTop() {
		if (mListView == null) {
			return false;
		}
		// An empty list counts as at the top, so it can still be pulled to refresh.
		if (mListView.getCount() == 0 || mListView.getChildCount() == 0) {
			return true;
		}
		// The first row must be fully shown, its top at or below the list's top padding.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}

	private void checkLoadMore() {
		if (mListView != null && mMoreEnabled && mHasMore && !mLoadingMore
				&& mListView.getCount() > 0
				&& mListView.getLastVisiblePosition() >= mListView.getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// a fling may still be running; look again once it has settled
			postDelayed(new Runnable() {
				@Override
				public void run() {
					checkLoadMore();
				}
			}, 400);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// No new pull starts while a refresh is shown.
		if (!mRefreshEnabled || mState == STATE_REFRESHING) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the touch slop, with the list at its top, is taken from
			// the list; later moves then reach onTouchEvent.
			if (ev.getY() - mDownY > mTouchSlop && listAtTop()) {
				mPulling = true;
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPulling) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE: {
			// The bar grows at half the finger's travel: dragging 300 px gives 150 px, past a 120
			// px trigger, so the text asks for release.
			int h = (int) ((ev.getY() - mDownY) / 2);
			if (h < 0) {
				h = 0;
			}
			setBarHeight(h);
			// Only the text and state change here; the height follows the finger rather than
			// snapping.
			showStateText(h >= mTriggerHeight ? STATE_RELEASE : STATE_PULL);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			mPulling = false;
			// The state left by the last move decides: RELEASE starts a refresh, anything shorter
			// collapses the bar.
			if (mState == STATE_RELEASE) {
				showState(STATE_REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				showState(STATE_IDLE);
			}
			return true;
		}
		default:
			// While pulling, every other action is consumed so the list does not also scroll.
			return true;
		}
	}

	private void setBarHeight(int h) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = h;
		view.setLayoutParams(lp);
	}

	private void showStateText(int state) {
		// The state is stored even when the bar's views are missing, since touch handling relies
		// on it.
		mState = state;
		if (mRefBar == null || mRefText == null) {
			return;
		}
		mRefBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		if (state == STATE_RELEASE) {
			mRefText.setText(R.string.pulldown_release);
		} else if (state == STATE_REFRESHING) {
			mRefText.setText(R.string.pulldown_refreshing);
		} else {
			mRefText.setText(R.string.pulldown_pull);
		}
	}

	private void showState(int state) {
		showStateText(state);
		if (view != null) {
			// A refreshing bar stays open at the trigger height; every other state collapses it to
			// 0.
			setBarHeight(state == STATE_REFRESHING ? mTriggerHeight : 0);
		}
	}
}
