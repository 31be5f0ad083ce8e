/*
 * Shows a detail screen for a GeneralBaseData item passed as a serializable intent extra, with a
 * header area above a sticky bottom list. Both onCreate and onNewIntent read the extra, and
 * refreshUI picks the layout by type. Type 4 shows the header fragment and loads DJ details
 * through DjDetailsPage, whose reply comes back to the handler as message 240. Type 6 shows the
 * album header view and shrinks the sticky view to 125dp. In both cases, 100 ms later
 * initBottomLayout puts the matching list fragment into the bottom container, and the sticky
 * layout's listener forwards drags to the DJ list.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.DjDetailsPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.stickylist.CustomRelativelayout;
import cn.soltetro.stickylist.IOnStickyScrollListener;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.layout.AlbumInfoHeadNoCommunityView;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.io.Serializable;

public class DetailActivity extends BaseFragmentActivity {
    public static final String DATA = "data";
    public GeneralBaseData baseData;
    private DjDetailsPage djDetailsPage;

    protected DetailHeadFragment headFragment;
    private AlbumInfoHeadNoCommunityView layout_albumHead;
    private DetailDjListFragment djListFragment;
    private DetailAlbumListFragment albumListFragment;
    private CustomRelativelayout layout_bottom;
    private View wait_progress;
    /**
     * Null until an album is first shown; it then holds the sticky view's original layout height
     * so that a later type 4 item can restore it.
     */
    private Integer stickyViewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        initUI();
        initPlayState();
        initIntent(getIntent());
    }

    @Override
    public boolean isFullSrceen() {
        return true;
    }

    private void initUI() {
        layout_albumHead = (AlbumInfoHeadNoCommunityView) findViewById(R.id.layout_albumHead);
        layout_bottom = (CustomRelativelayout) findViewById(R.id.customRelativelayout);
        // Every callback looks only at the DJ list fragment, so with no DJ list the scroll checks
        // report that the child cannot move.
        layout_bottom.setListener(new IOnStickyScrollListener() {
            @Override
            public void onFling(float velocity) {
            }

            @Override
            public void onChildMove(float dis) {
                if (djListFragment != null && djListFragment.getCurList() != null) {
                    // API 19 added ListView.scrollListBy, which scrolls the list's contents. Older
                    // versions fall back to scrolling the view itself, and only while the list
                    // still has room in the drag direction: a negative dis needs childCanMoveDown
                    // and a positive one needs childCanMoveUp.
                    if (Build.VERSION.SDK_INT >= 19) {
                        djListFragment.getCurList().scrollListBy((int) dis);
                    } else {
                        if ((childCanMoveDown() && dis < 0)
                                || (childCanMoveUp() && dis > 0))
                            djListFragment.getCurList().scrollBy(0, (int) dis);
                    }
                }
            }

            @Override
            public View getTranView() {
                return null;
            }

            @Override
            public View getHeadView() {
                return findViewById(R.id.stickyView);
            }

            @Override
            public boolean childCanMoveUp() {
                // True unless the last item is on screen and its bottom fits inside the list. For
                // example, with 20 items, last visible position 19, list height 800 and child
                // bottom 780, the result is false.
                boolean ret = true;
                if (djListFragment != null && djListFragment.getCurList() != null) {
                    ListView list = djListFragment.getCurList();
                    if (list.getLastVisiblePosition() >= list.getCount() - 1) {
                        // getChildAt counts from the first visible row, so the adapter position is
                        // turned into a child index by subtracting getFirstVisiblePosition.
                        View view = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
                        if (view == null)
                            ret = false;
                        else if (list.getHeight() >= view.getBottom())
                            ret = false;
                    }
                } else
                    ret = false;

                return ret;
            }

            @Override
            public boolean childCanMoveDown() {
                // True once the list has left its top, meaning the first visible position is above
                // 0 or the first child's top is off 0 (such as -30 after a small scroll). An empty
                // list gives false.
                boolean ret = false;
                if (djListFragment != null && djListFragment.getCurList() != null) {
                    ListView list = djListFragment.getCurList();
                    View view = list.getChildAt(0);
                    if (view == null) {
                        ret = false;
                    } else {
                        LogUtils.d("custom childCanMoveDown " + (list.getFirstVisiblePosition() == 0) + "--" + (view.getTop() == 0) + "--" + view.getTop());
                        if (list.getFirstVisiblePosition() != 0 || view.getTop() != 0)
                            ret = true;
                    }
                }
                return ret;
            }

            @Override
            public boolean childCanMove() {
                // False when there is no list or it has no children yet; otherwise true if either
                // direction still has room.
                boolean ret = false;
                if (djListFragment != null && djListFragment.getCurList() != null) {
                    ListView list = djListFragment.getCurList();
                    View view = list.getChildAt(0);
                    if (view == null) {
                        return ret;
                    }
                } else {
                    return ret;
                }

                if (childCanMoveDown() || childCanMoveUp())
                    ret = true;

                return ret;
            }
        });
        wait_progress = findViewById(R.id.wait_progress);
    }

    private void hideWaitingView() {
        if (wait_progress != null)
            wait_progress.setVisibility(View.GONE);
    }

    private void showWaitingView() {
        if (wait_progress != null)
            wait_progress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        initIntent(intent);
        super.onNewIntent(intent);
    }

    private void initIntent(Intent intent) {
        // Without the extra nothing changes, so a new intent that carries no data leaves the
        // current screen as it is.
        Serializable obj = intent.getSerializableExtra(DATA);
        if (obj != null) {
            baseData = (GeneralBaseData) obj;
            refreshUI();
        }
    }

    private void refreshUI() {
        if (baseData != null) {
            LogUtils.d("detailactivity refreshUI " + baseData.id);
            if (headFragment == null) {
                // Looked up once from the layout and then cached; refreshDJPageData and the
                // handler depend on it being non-null.
                headFragment = (DetailHeadFragment) getSupportFragmentManager().findFragmentById(R.id.fragment1);
            }

            if (baseData.type == 4) {
                // 主播
                if (stickyViewHeight != null) {
                    // Runs only after an album has been shown, undoing the 125dp height that the
                    // type 6 branch set.
                    View sv = findViewById(R.id.stickyView);
                    RelativeLayout.LayoutParams slp = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                    slp.height = stickyViewHeight;
                    sv.setLayoutParams(slp);
                }
                refreshDJPageData();
            } else if (baseData.type == 6) {
                // 专辑
                layout_albumHead.setVisibility(View.VISIBLE);
                // For albums the header fragment's view is hidden and the album head view shows
                // the AlbumData instead.
                headFragment.getView().setVisibility(View.GONE);
                layout_albumHead.init((AlbumData) baseData, this);

                View v = findViewById(R.id.stickyView);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                // Saved only on the first album, so repeated album intents never store the already
                // shrunk 125dp value as the original.
                if (stickyViewHeight == null) {
                    stickyViewHeight = lp.height;
                }
                lp.height = CommUtils.dip2px(this, 125);
                v.setLayoutParams(lp);
            }

            // Posted on the activity's handler, so onDestroy can cancel it if the activity dies
            // within the 100 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initBottomLayout();
                }
            }, 100);
        }
    }

    private void refreshDJPageData() {
        layout_albumHead.setVisibility(View.GONE);
        headFragment.getView().setVisibility(View.VISIBLE);
        if (djDetailsPage == null) {
            // Created once and kept across new intents. The handler is passed in so the load
            // result arrives as message 240, and refresh below reloads it with the current id.
            djDetailsPage = new DjDetailsPage(null, baseData.id, handler, this);
            djDetailsPage.setShowWaitDialogState(false);
        }
        // Shows any data already loaded (the cached reply). Before the first load the list is
        // empty and the header waits for message 240.
        try {
            if (djDetailsPage.mData.size() > 0)
                headFragment.refreshUI(((DjData) djDetailsPage.mData.get(0).dj));
        } catch (Exception e) {
            e.printStackTrace();
        }
        djDetailsPage.refresh(baseData.id);
    }

    /**
     * super.dispatchMessage runs posted Runnables and handleMessage first. Afterwards, message 240
     * fills the header from the first loaded entry, and an empty list or a null DJ is caught and
     * only printed.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // DJ details page finished loading
                case 240:
                    try {
                        headFragment.refreshUI(((DjData) djDetailsPage.mData.get(0).dj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Returns the logo of the first loaded DJ, or "" if nothing has loaded yet or djDetailsPage
     * was never created, since those exceptions are caught.
     */
    public String getDjUrl() {
        String DjUrl = "";
        try {
            DjUrl = ((DjData) djDetailsPage.mData.get(0).dj).logo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DjUrl;
    }

    /**
     * Each list fragment is created once and reused. It gets the current data before replace swaps
     * it in. Types other than 4 and 6 commit an empty transaction.
     */
    private void initBottomLayout() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (baseData.type == 6) {
            if (albumListFragment == null) {
                albumListFragment = new DetailAlbumListFragment();
                albumListFragment.setOnLoadingListener(new IUIInterface.OnLoadingListener() {
                    @Override
                    public void onStartLoading() {
                        showWaitingView();
                    }

                    @Override
                    public void onLoadingOver(boolean isOk) {
                        hideWaitingView();
                    }
                });
            }
            albumListFragment.init((AlbumData) baseData);
            ft.replace(R.id.layout_bottom, albumListFragment);
        } else if (baseData.type == 4) {
            // 主播
            if (djListFragment == null) {
                djListFragment = new DetailDjListFragment();
                djListFragment.setOnLoadingListener(new IUIInterface.OnLoadingListener() {
                    @Override
                    public void onStartLoading() {
                        showWaitingView();
                    }

                    @Override
                    public void onLoadingOver(boolean isOk) {
                        hideWaitingView();
                    }
                });
            }
            djListFragment.setID(baseData.id);
            ft.replace(R.id.layout_bottom, djListFragment);
        }
        // Allowing state loss keeps this delayed commit from throwing if the activity has already
        // saved its state.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending initBottomLayout Runnable and any queued 240 replies, so neither
        // touches fragments after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
