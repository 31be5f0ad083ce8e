/*
 * Loads comments for one resource and keeps polling for new ones, reporting results through
 * onCommentRefreshListener. start fills upData and sends the first request through commentPage,
 * whose replies come back to handler on the main looper. The first reply after each start launches
 * a second CommentPage, firstCommentPage, whose handler re-requests every TIME_DELAY ms while
 * autoRefresh is true. refreshMore pages forward by copying moreData's id into upData.mcd.
 * isLoading allows one commentPage request at a time, and firstPage makes sure polling is launched
 * once per start.
 */
package cn.soltetro.bulletscreen;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.UpCommentPage;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

public class CommentManager {
    public onCommentRefreshListener listener;
    //播放弹幕类型
    private CommentPage commentPage;
    private UploadCommentData upData;
    private String rtp = "chapter";
    private String mcd = "-1";
    //发表评论
    private UpCommentPage upCommentPage;
    private static final String rct = "20";

    public interface onCommentRefreshListener {
        public void onRefresh(ArrayList<CommentData> arr);

        public void onGetNewData(ArrayList<CommentData> arr);

        public void onUpdateTotalCount(int count);
    }

    /**
     * The total comes from the first item's comment_count. A null or empty page still notifies the
     * listener, with 0.
     */
    protected void updateToatalCount(CommentPage page) {
        int count = 0;
        if (page != null && page.mData != null && page.mData.size() > 0) {
            count = page.mData.get(0).comment_count;
        }
        if (listener != null) {
            listener.onUpdateTotalCount(count);
        }
    }

    public void setListener(onCommentRefreshListener listener) {
        this.listener = listener;
    }

    protected void updateListData() {
        if (commentPage != null && commentPage.mData != null && commentPage.mData.size() > 0) {
            notifyAllListenr_refresh();
        }
    }

    private void notifyAllListenr_refresh() {
        if (listener != null) {
            listener.onRefresh(commentPage.mData);
        }
    }

    private void notifyAllListenr_getNewData() {
        if (listener != null) {
            listener.onGetNewData(firstCommentPage.mData);
        }
    }

    private void mergeDatas(ArrayList<CommentData> oldData, ArrayList<CommentData> newData) {
        for (int i = 0; i < newData.size(); i++) {
            CommentData gbd = newData.get(i);
            if (!oldData.contains(gbd)) {
                oldData.add(gbd);
            }
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Messages 230 and 232 push commentPage data to the listener, while 231 only clears
            // isLoading. On the first reply after start, either kind starts polling and clears
            // firstPage; only 230 and 232 also report the total. Replies to sendMsg arrive here
            // too.
            switch (msg.what) {
                case 230:
                case 232: {
                    isLoading = false;
                    updateListData();
                    if (firstPage) {
                        delayRefresh_firstPage();
                        firstPage = false;
                        updateToatalCount(commentPage);
                    }
                    break;
                }
                case 231: {
                    isLoading = false;
                    if (firstPage) {
                        delayRefresh_firstPage();
                        firstPage = false;
                    }
                    break;
                }
            }
        }
    };

    private void refreshPage() {
        if (!isLoading) {
            isLoading = true;
            commentPage.refresh(upData);
        }
    }

    /**
     * A new commentPage is built on every call, but upData is reused, so an mcd set by refreshMore
     * is reset here to the mcd field. If an earlier request is still marked as loading,
     * refreshPage sends nothing.
     */
    protected void start(String rid, String rtp) {
        this.rid = rid;
        if (upData == null) {
            upData = new UploadCommentData();
        }
        this.rtp = rtp;
        upData.rid = rid;
        upData.mcd = mcd;
        upData.rtp = this.rtp;
        commentPage = new CommentPage(null, null, handler, null);
        commentPage.setShowWaitDialogState(false);
        firstPage = true;
        refreshPage();
    }


    private boolean firstPage = false;
    private String rid = "";

    private boolean isLoading = false;
    private static final int MSG_DELAY_REFRSH = 10001;

    private Handler handler_firstPage = new Handler(Looper.getMainLooper()) {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // 230 and 232 fall through into 231, so each of these replies schedules the next poll
            // TIME_DELAY (10000 ms) later. Removing MSG_DELAY_REFRSH first keeps at most one poll
            // pending.
            switch (msg.what) {
                case 230:
                case 232: {
                    notifyAllListenr_getNewData();
                    updateToatalCount(firstCommentPage);
                }
                case 231: {
                    removeMessages(MSG_DELAY_REFRSH);
                    sendEmptyMessageDelayed(MSG_DELAY_REFRSH, TIME_DELAY);
                    break;
                }
                case MSG_DELAY_REFRSH: {
                    delayRefresh_firstPage();
                    break;
                }
            }
        }
    };

    private CommentPage firstCommentPage;

    private static final int TIME_DELAY = 10000;

    // delay refresh page
    private void delayRefresh_firstPage() {
        // The poll reuses one firstCommentPage but builds a fresh request from the mcd field, so
        // paging through refreshMore does not change what the poll asks for. With autoRefresh
        // false, nothing is sent and the polling chain stops.
        if (autoRefresh) {
            if (firstCommentPage == null) {
                firstCommentPage = new CommentPage(null, null, handler_firstPage, null);
                firstCommentPage.setShowWaitDialogState(false);
            }
            UploadCommentData upData = new UploadCommentData();
            upData.rid = rid;
            upData.mcd = mcd;
            upData.rtp = rtp;
            firstCommentPage.refresh(upData);
        }
    }

    private boolean autoRefresh = true;

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public void stop() {
        // Cancels only the queued poll. autoRefresh is left as it is, so a poll reply that arrives
        // later schedules another.
        handler_firstPage.removeMessages(MSG_DELAY_REFRSH);
    }

    public void sendMsg(String rtp, String rid, String ctt, String cps) {
        if (upCommentPage == null) {
            // Created once with the main handler, so its replies go through the same switch as the
            // list requests.
            upCommentPage = new UpCommentPage(handler, null);
            upCommentPage.setShowWaitDialogState(false);
        }
        upCommentPage.refresh(rtp, rid, ctt, cps);
    }

    public void refreshMore() {
        // Needs start to have run, since it reads commentPage; with no moreData it only logs.
        if (commentPage.moreData == null) {
            LogUtils.d("commentmanager refreshMore moredata == null");
        } else {
            LogUtils.d("commentmanager refreshMore moredata id == " + ((MoreData) commentPage.moreData).id);
            upData.mcd = ((MoreData) commentPage.moreData).id;
            refreshPage();
        }
    }

    protected void release() {
        listener = null;
        handler = null;
        // a poll reply still on its way must not schedule the next poll
        autoRefresh = false;
        handler_firstPage.removeMessages(MSG_DELAY_REFRSH);
        handler_firstPage = null;
    }
}
