/*
 * Shows comments as views that rise from the bottom of a RelativeLayout to past its top, one at a
 * time, paced by a self-rescheduling main-looper Handler. A CommentManager feeds comments in
 * through a listener that merges them into tanmuDataList, and the handler walks that list by
 * index. The user's own sent comments wait in myTanmuDatas and are shown before the list. A
 * one-shot layout listener sizes the pacing values from the container height. A play-change
 * callback clears the screen and calls updateTanObj and then start; start must follow because
 * updateTanObj stops the loop.
 */
package cn.soltetro.bulletscreen;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.VersionDiffUtils;

import java.util.ArrayList;

public class TanmuManager {
    private static final String TAG = "TanmuManager";

    private RelativeLayout containerVG;
    /**
     * Static, so it is shared by every instance; the layout listener overwrites it with
     * (mLineCount + 2) * 1000 ms. It is the pause after a full pass or when a tick shows nothing.
     */
    protected static long AnimationTime = 10 * 1000;//总的动画时间
    /**
     * Start delay and retry interval while paused or empty; the layout listener sets it to the
     * time one 61.5dp row takes to cross the container in AnimationTime.
     */
    protected static long DelayedTime = 1 * 1000;//弹幕的延时时间
    protected static final int MsgWhatTanmu = 1;
    protected static final int MSG_WHAT_DELAY = 2;
    /**
     * Pixels per second: 1 until layout sets 120. Durations are distance * 1000 / speed ms, so a
     * 60 px view at 120 gives a 500 ms gap.
     */
    private static long speed = 1;

    private GeneralBaseData curData;//当前播放的数据

    /**
     * Cycle position in tanmuDataList, advanced once per list tick and reset to 0 after a full
     * pass or on reload.
     */
    private int index;
    private ArrayList<TanmuBaseData> tanmuDataList = new ArrayList<TanmuBaseData>();
    private CommentManager commentManager;
    private boolean running = false;

    private int mLineCount = 8;
    private onTanmuTotalCountListener listener;
    private ArrayList<String> rewardIds = new ArrayList<>();
    CommentManager.onCommentRefreshListener onCommentRefreshListener = new CommentManager.onCommentRefreshListener() {

        @Override
        public void onRefresh(ArrayList<CommentData> datas) {
            LogUtils.d("getcomment  list onRefresh " + datas.size());
            merListData(datas, false);
        }

        private void merListData(ArrayList<CommentData> newDatas, boolean insert) {
            // Locks the listener object itself, so refresh and new-data merges do not interleave.
            synchronized (this) {

                //step1 合并新老数据,新数据插入合适位置,老数据追加
                ArrayList<TanmuBaseData> newTanDatas = new ArrayList<TanmuBaseData>();
                // Skips reward comments already shown (their ids are recorded in showTanmu) and
                // any id already in the list; the old entries are cast to TanmuData, so the list
                // must hold only TanmuData.
                for (int i = 0; i < newDatas.size(); i++) {//新数据中去除打赏评论
                    if (rewardIds.contains(newDatas.get(i).id)) {
                        continue;
                    } else {
                        boolean hasAdd = false;
                        for (int j = 0; j < tanmuDataList.size(); j++) {
                            TanmuData oldData = (TanmuData) tanmuDataList.get(j);
                            if (newDatas.get(i).id.equals(oldData.data.id)) {
                                hasAdd = true;
                                break;
                            }
                        }
                        if (!hasAdd) {
                            TanmuData data = new TanmuData();
                            data.data = newDatas.get(i);
                            newTanDatas.add(data);
                        }
                    }
                }

                // New-data pushes are inserted at the current cycle position so they show soon;
                // refresh pages are appended to the end.
                if (insert) {
                    for (int i = 0; i < newTanDatas.size(); i++) {
                        insertData2List(newTanDatas.get(i));
                    }
                    LogUtils.d("TanmuManager,merlist insertdata " + newTanDatas.size());
                } else {
                    addDatas2List(newTanDatas);
                    LogUtils.d("TanmuManager,merlist get new more data " + newTanDatas.size());
                }
                LogUtils.d("getcomment  list merListData over  list size " + tanmuDataList.size());

            }
        }

        @Override
        public void onGetNewData(ArrayList<CommentData> datas) {
            merListData(datas, true);
            LogUtils.d("TanmuManager,onGetNewData " + datas.size());
            LogUtils.d("getcomment  list onRefresh " + datas.size());
        }

        @Override
        public void onUpdateTotalCount(int count) {
            // Forwards the total only when a listener has been set with setOnCountListener.
            if (listener != null) {
                listener.onCountUpdate(count);
            }
        }

    };
    private View lastView = null;
    private ArrayList<TanmuBaseData> cacheViews = new ArrayList<TanmuBaseData>();

    /**
     * Runs on the main looper so view work happens on the UI thread. Each handled MsgWhatTanmu
     * posts exactly one successor on every branch, so the loop runs until stop or release removes
     * the messages.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MsgWhatTanmu) {

                // While paused the loop keeps polling at DelayedTime without showing anything or
                // moving index.
                if (!isFront) {
                    mHandler.sendEmptyMessageDelayed(MsgWhatTanmu, DelayedTime);
                    return;
                }

                TanmuBaseData baseData = null;
                View view = null;
                // Sent comments take priority; index is not advanced, so the list resumes where it
                // left off.
                if (myTanmuDatas.size() > 0) {
                    baseData = myTanmuDatas.get(0);
                    view = baseData.getView(containerVG.getContext());
                    showTanmu(containerVG.getContext(), baseData);
                    myTanmuDatas.remove(0);
                    mHandler.sendEmptyMessageDelayed(MsgWhatTanmu, baseData.getHeight() * 1000 / speed);
                    return;
                }

                {
                    int count = tanmuDataList.size();//list的大小
                    if (count <= 0) {
                        mHandler.sendEmptyMessageDelayed(MsgWhatTanmu, DelayedTime);
                        return;
                    }
                    // An item is shown only when index < count, so pos equals index whenever
                    // something is shown.
                    int pos = index % Math.max(count, mLineCount);//小于lineCount就取余list
                    LogUtils.d("TanmuManager handleMessage pos: " + pos + "/" + count + " index: " + index);
                    if (pos < count && index < count) {
                        baseData = tanmuDataList.get(pos);
                        view = baseData.getView(containerVG.getContext());
                        LogUtils.d("getcomment  list show index ==  " + index + " pos " + pos + " mlineCount " + mLineCount + "--" + ((TanmuData) tanmuDataList.get(pos)).data.getContent());
                        showTanmu(containerVG.getContext(), baseData);
                    }
                    index++;
                    LogUtils.d("TanmuManager index == " + index + ",listdata size " + tanmuDataList.size());
                    // Asks for more once a list of 20 or more gets within 18 of its end. For
                    // example, with 20 items it asks when index reaches 2. Because it tests
                    // equality, it fires once per list size.
                    if (tanmuDataList.size() >= 20 && index == tanmuDataList.size() - 18 && commentManager != null) {
                        commentManager.refreshMore();
                    }

                    if (!ListUtils.isValid(tanmuDataList) ) {
                        mHandler.sendEmptyMessageDelayed(MsgWhatTanmu, AnimationTime);
                        return;
                    } else if (index > tanmuDataList.size()) {
                        index = 0;
                        LogUtils.d("getcomment  list index over start new ,delay " + AnimationTime);
                        updateTanObj();
                        // updateTanObj stops the loop; the bullets go on, so it runs again
                        running = true;
                        mHandler.sendEmptyMessageDelayed(MsgWhatTanmu, AnimationTime);
                        return;
                    } else if (view == null) {
                        LogUtils.d("getcomment  list index cont 1 " + AnimationTime);
                        mHandler.sendEmptyMessageDelayed(MsgWhatTanmu, AnimationTime);
                        return;
                    } else {
                        LogUtils.d("getcomment  list index cont 2 " + baseData.getHeight() * 1000 / speed);
                        mHandler.sendEmptyMessageDelayed(MsgWhatTanmu, baseData.getHeight() * 1000 / speed);

                    }
                }

            }
        }
    };

    private ArrayList<TanmuData> myTanmuDatas = new ArrayList<>();

    public TanmuManager(RelativeLayout view) {
        this.containerVG = view;

        // Draws the container through a hardware layer while the child animations run.
        containerVG.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        containerVG.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fires on every layout until the height is positive, then computes the values
                // once and unregisters itself.
                if (containerVG.getHeight() <= 0) {
                } else {
                    // Example: height 500 px and a 123 px row give 500/123 + 1 = 5 lines.
                    // AnimationTime is then 7000 ms, and DelayedTime is 123 * 7000 / 500 = 1722
                    // ms.
                    mLineCount = (containerVG.getHeight()) / CommUtils.dip2px(containerVG.getContext(), 61.5f) + 1;
                    AnimationTime = (mLineCount + 2) * 1000;//总的动画时间
                    speed = 120;
                    double ms = (double) containerVG.getHeight() / AnimationTime;
                    DelayedTime = (long) (CommUtils.dip2px(containerVG.getContext(), 61.5f) / ms);//弹幕的延时时间

                    LogUtils.d("TanmuManager DelayedTime == " + DelayedTime + " ,AnimationTime == " + AnimationTime +" ,speed == "+ speed);
                    VersionDiffUtils.removeGlobalLayoutListener(containerVG.getViewTreeObserver(), this);
                }
            }
        });
        PlayManager.getInstance().addPlayInfoChangeCallback(playInfoChangeCallback = new PlayManager.IPlayInfoChangeCallback() {
            public void playInfoChanged() {
            }

            public void playIndexChanged() {
                // Repeated notifications for the same play item are ignored, so the display is
                // only reset when the item really changes.
                if (curData != null && curData.equals(PlayManager.getInstance().getCurPlayData())) {
                    return;
                } else {
                    curData = PlayManager.getInstance().getCurPlayData();
                }

                if (mHandler != null) {
                    mHandler.removeMessages(MsgWhatTanmu);
                }
                // Each child's animation is cleared before it is removed, so no animation from the
                // previous item keeps running.
                while (containerVG.getChildCount() > 0) {
                    View v = containerVG.getChildAt(containerVG.getChildCount() - 1);
                    v.clearAnimation();
                    containerVG.removeView(v);
                }
                containerVG.removeAllViews();
                cacheViews.clear();
                rewardIds.clear();

                // updateTanObj stops the loop and reloads comments for the new item; start then
                // schedules the first tick.
                updateTanObj();
                start();
            }
        });

    }

    /** Registered with PlayManager by the constructor, removed again by release. */
    private PlayManager.IPlayInfoChangeCallback playInfoChangeCallback;

    /**
     * Rebuilds the comment source for the current play item: it stops the loop, empties the list,
     * resets index and replaces the CommentManager. It picks the id and type from the play data.
     * Fetching starts only when an id is found; otherwise the list stays empty and the handler
     * polls at DelayedTime.
     */
    public void updateTanObj() {
        if (isRunning()) {
            stop();
        }
        if (tanmuDataList != null) {
            LogUtils.d("TanmuManager updateTanObj tanmuDataList.size == " + tanmuDataList.size() + " , getcomment list clear");
            tanmuDataList.clear();
        }
        index = 0;
        if (commentManager != null) {
            commentManager.release();
            commentManager = null;
        }
        commentManager = new CommentManager();
        commentManager.setListener(onCommentRefreshListener);
        String rid = "";
        String rtp;
        // Play type 1 takes the current program's id, falling back to the current program of
        // schedule page 0. Any other type takes the play item's own id as a chapter.
        if (PlayManager.getInstance().getPlayType() == 1) {//电台
            rtp = "program";
            RadioData radioData = (RadioData) PlayManager.getInstance().getCurPlayData();
            if (radioData.getCurPData() != null) {
                rid = ((ProgramData) radioData.getCurPData()).id;
            }
            if (TextUtils.isEmpty(rid)) {
                RadioProgramSchedulePage page = PlayManager.getInstance().getRadioDetails(0);
                if (page != null)
                    if (page.getCurProgram() != null) {
                        rid = ((ProgramData) page.getCurProgram()).id;
                    }
            }
        } else {
            rid = ((GeneralBaseData) (PlayManager.getInstance().getCurPlayData())).id;
            rtp = "chapter";
        }
        if (!TextUtils.isEmpty(rid))
            commentManager.start(rid, rtp);


    }

    /**
     * The list reference is replaced and index is not reset; the loop stays stopped until start is
     * called.
     */
    public void setTanmuData(ArrayList<TanmuBaseData> list) {
        stop();
        tanmuDataList = list;
    }


    public boolean isRunning() {
        return running;
    }

    /**
     * 开始绘制弹幕
     */
    public void start() {
        // The first tick comes after DelayedTime, not immediately.
        running = true;
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MsgWhatTanmu, DelayedTime);
        }
        LogUtils.d(TAG + " start()");
    }

    /**
     * 停止绘制
     */
    public void stop() {
        if (mHandler != null) {
            // Passing null removes every pending message and callback of this handler, whatever
            // its what value.
            mHandler.removeCallbacksAndMessages(null);
        }
        running = false;
    }

    public void addData2List(TanmuData td) {
        tanmuDataList.add(td);
    }

    public void addDatas2List(ArrayList<TanmuBaseData> tds) {
        if (tds != null && tds.size() > 0) {
            tanmuDataList.addAll(tds);
        }
    }

    /**
     * On an empty list the item is just appended. When a short list (size ≤ mLineCount) has been
     * fully shown, index is moved to the end and the item appended, so it is shown next. For
     * example, with size 5, lineCount 8 and index 5, it goes in at 5 and the next tick shows it.
     * Otherwise it is inserted at index % size, the slot the next tick reads.
     */
    public void insertData2List(TanmuBaseData tanmuBaseData) {
        if (tanmuDataList.size() > 0) {
            if (tanmuDataList.size() <= mLineCount && index >= tanmuDataList.size()) {
                index = tanmuDataList.size();
                tanmuDataList.add(tanmuBaseData);
            } else {
                tanmuDataList.add(index % tanmuDataList.size(), tanmuBaseData);
            }
        } else {
            tanmuDataList.add(tanmuBaseData);
        }
    }

    private void showTanmu(Context context, TanmuBaseData baseData) {

        TanmuData data = (TanmuData) baseData;
        View tanmuView = data.getView(context);//创建弹幕
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Only views that are not yet attached are added, aligned to the parent's bottom; they
        // stay GONE until the animation starts.
        if (tanmuView.getParent() == null) {
            containerVG.addView(tanmuView, params);
        }
        tanmuView.setVisibility(View.GONE);
        if (tanmuView instanceof ViewGroup) {
            ((ViewGroup) tanmuView).setAnimationCacheEnabled(false);
        }

        LogUtils.d("TanmuManager showTanmu " + data.data.getContent());

        // The inner height of the container. The path starts one view-height below the bottom and
        // ends with the view's bottom one view-height above the top. For example, height 60 and
        // space 500 give 620 px, which takes 5166 ms at speed 120.
        int validHeightSpace = containerVG.getBottom() - containerVG.getTop() - containerVG.getPaddingTop() - containerVG.getPaddingBottom();
        LogUtils.d("tanmumanager showtanmu tanmuview height " + data.getHeight() + "--" + data.getHeight());
        Animation anim = createTranslateAnim(context, data.getHeight(), (-validHeightSpace - data.getHeight()));
        anim.setAnimationListener(new animationListener(data, tanmuView).getListener());

        anim.setInterpolator(new LinearInterpolator());

        // Keeps the final offset applied until the end listener removes the view, so it does not
        // flash back to the bottom.
        anim.setFillAfter(true);
        tanmuView.startAnimation(anim);

        // Recording the id makes later merges drop this reward comment instead of showing it
        // again.
        if (data.data.isReward) {
            rewardIds.add(data.data.id);
        }


    }


    public static int dp2px(Context context, float f) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel: 61.5dp at density 2 gives 123.5, which becomes
        // 123.
        return (int) (f * density + 0.5f);
    }


    /**
     * Ties one view to its animation; the view becomes visible on start and is removed from the
     * container on end, so the container holds only moving views.
     */
    private class animationListener {
        private View tanmuView;
        private TanmuBaseData data;

        public animationListener(TanmuBaseData data, View view) {
            this.tanmuView = view;
            this.data = data;
        }

        Animation.AnimationListener getListener() {
            return new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    tanmuView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tanmuView.setVisibility(View.GONE);
                    containerVG.removeView(tanmuView);

                }
            };
        }

    }

    /**
     * 生成 从下向上移动的效果
     */
    public Animation createTranslateAnim(Context context, int startX, int startY) {
        // Both arguments are vertical offsets; the path runs straight along x = 0 from the first
        // to the second.
        Path path = new Path();
        path.moveTo(0, startX);
        path.lineTo(0, startY);

        TanmuAnimation animation = new TanmuAnimation(path);
        // The duration scales with distance, so every comment moves at the same speed whatever its
        // height.
        animation.setDuration(Math.abs(startX - startY) * 1000 / speed);
        animation.setInterpolator(new LinearInterpolator());
        return animation;
    }


    private class TanmuAnimation extends Animation {
        private PathMeasure pathMeasure;
        private float distance;//路径长度

        public TanmuAnimation(Path path) {
            pathMeasure = new PathMeasure(path, false);
            distance = pathMeasure.getLength();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            Matrix matrix = t.getMatrix();
            pathMeasure.getMatrix(distance * interpolatedTime, matrix, PathMeasure.POSITION_MATRIX_FLAG);
        }

    }

    /**
     * 发送弹幕
     */
    public void sendTanmu(CommentData addData) {
        // The comment is queued for priority display even when no CommentManager exists to send
        // it.
        TanmuData data = new TanmuData();
        data.data = addData;

        addMyTanmuDatas(data);

        String rid = "";
        String rtp;
        if (commentManager != null) {
            PlayManager pm = PlayManager.getInstance();
            GeneralBaseData baseData = pm.getCurPlayData();
            // Picks the id the same way as updateTanObj, but by the data's runtime type instead of
            // the play type; the current play position is sent as a string.
            if (baseData instanceof RadioData) {//电台
                RadioData radioData = (RadioData) baseData;
                if (radioData.getCurPData() != null) {
                    rid = ((ProgramData) radioData.getCurPData()).id;
                }
                if (TextUtils.isEmpty(rid)) {
                    RadioProgramSchedulePage page = pm.getRadioDetails(0);
                    if (page != null)
                        if (page.getCurProgram() != null) {
                            rid = ((ProgramData) page.getCurProgram()).id;
                        }
                }
                rtp = "program";

            } else {
                rid = baseData.id;
                rtp = "chapter";
            }
            commentManager.sendMsg(rtp, rid, addData.getContent(), pm.getLastPlayPosition() + "");
        }
    }

    private void addMyTanmuDatas(TanmuData data) {
        myTanmuDatas.add(data);
    }

    /**
     * Read by the handler on every tick; onPause and onResume only flip it.
     */
    boolean isFront = true;

    public void onPause() {
        isFront = false;
    }

    public void onResume() {
        isFront = true;
    }

    public void setOnCountListener(onTanmuTotalCountListener onTanmuTotalCountListener) {
        listener = onTanmuTotalCountListener;
    }

    /**
     * Measures with unspecified specs to get the natural height, returning 0 if measuring throws.
     */
    private int getViewHeight(View view) {
        int h = 0;
        try {
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h1 = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h1);
            h = view.getMeasuredHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return h;
    }


    public static class DecelerateAccelerateInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            // Returns its input unchanged, so the timing is linear.
            return input;
        }
    }


    public interface onTanmuTotalCountListener {
        void onCountUpdate(int count);
    }

    /**
     * Unregisters the play callback, drops pending ticks and the handler, and releases the comment
     * source; views already on screen are left in place.
     */
    public void release() {
        PlayManager.getInstance().removePlayInfoChangeCallback(playInfoChangeCallback);
        if (mHandler != null) {
            mHandler.removeMessages(MSG_WHAT_DELAY);
            mHandler.removeMessages(MsgWhatTanmu);
            mHandler = null;
        }
        if (commentManager != null) {
            commentManager.release();
            commentManager = null;
        }
    }
}
