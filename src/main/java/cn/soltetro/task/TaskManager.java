/*
 * Keeps one shared copy of the user's points-task list and submits task completions. The list page
 * is fetched on creation when logged in, again on each login, and after every successful
 * submission. Its success message reaches the main-thread handler, which tells each registered
 * onTaskListener to refresh. doTask looks a task up with isComplete, submits an unfinished task
 * through SubmitIntegralPage, and on success shows DialogTask and refreshes the list. Logging out
 * drops the cached list, so the unfinished count falls to zero until the next refresh.
 */
package cn.soltetro.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.GetIntegralListData;
import cn.soltetro.protocol.GetIntegralListPage;
import cn.soltetro.protocol.SubmitIntegralPage;
import cn.soltetro.protocol.TaskData;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.LoginStateInterface;

import java.util.ArrayList;

public class TaskManager {

    /**
     * 分享
     */
    public final static String ShARE_MARK = "4";
    /**
     * 播放
     */
    public final static String PLAY_MARK = "2";
    /**
     * 签到
     */
    public final static String SIGN_MARK = "3";
    /**
     * 签到日期
     */
    public static final String SIGN_DATE = "sign_date";

    /**
     * 广告
     */
    public final static String AD_MARK = "1004";

    /**
     * 完善个人资料 1
     */
    public final static String PrefectPersonData = "1";
    /**
     * 弹幕打赏 6
     */
    public final static String Reward_Danmu = "6";
    /**
     * 直播间 5
     */
    public final static String Reward_LiveRoom = "5";

    /**
     * Passed as the URL argument of every task-list request made in refresh.
     */
    public static final String TestUrl = "";

    /**
     * 单例
     */
    private static TaskManager smanager = null;

    /**
     * 所有的监听
     */
    private ArrayList<onTaskListener> mListeners;

    /**
     * 请求积分任务列表页面
     */
    private GetIntegralListPage getIntegralListPage;

    /**
     * initHandler builds a Handler with no Looper argument, which throws on a thread without a
     * Looper. So a background caller gets one prepared here; the internal handler binds to the
     * main thread.
     */
    private TaskManager() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            try {
                if (Looper.myLooper() == null)
                    Looper.prepare();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //增加登陆监听
        UserManager.getInstance().attach(onLoginStateInterface);
        initHandler();
        // The login listener is attached before this refresh, so a later login also triggers a
        // fetch; logged-out users get no list until they log in.
        if (UserManager.getInstance().isLogin()) {
            refresh(null, null);
        }
    }

    public static TaskManager getInstance() {
        // Created on the first call, with no locking; destoryInstance only drops the reference, so
        // the next call builds a new manager that attaches another login listener and may start
        // another fetch.
        if (smanager == null) {
            smanager = new TaskManager();
        }
        return smanager;
    }

    public static void destoryInstance() {
        if (smanager != null)
            smanager = null;
    }

    /**
     * 通知所有的监听
     */
    public void notifyAllListeners() {
        if (mListeners == null) {
            LogUtils.d("TaskManager notifyAllListeners mListeners == null");
        } else {
            LogUtils.d("TaskManager notifyAllListeners ");
            // Null entries are skipped here; setOnChangeListener can store one null once.
            for (onTaskListener onChangeListener : mListeners) {
                if (onChangeListener != null) {
                    onChangeListener.onRefresh();
                }
            }
        }
    }

    private LoginStateInterface onLoginStateInterface = new LoginStateInterface() {
        @Override
        public void update(boolean isLogin) {
            if (isLogin) {
                //登陆成功 刷新任务
                refresh(null, null);
                LogUtils.d("TaskManager login refresh tasklistpage");
            } else {
                LogUtils.d("TaskManager logout set tasklistpage = null");
                // With the page gone, getUnfinishedCount returns 0 and isComplete falls back to a
                // new GetIntegralListData for every id.
                getIntegralListPage = null;
            }
            LogUtils.d("TaskManager LoginStateInterface isLogin " + isLogin);
        }
    };

    /**
     * 获取未完成的任务数量
     */
    public int getUnfinishedCount() {
        int result = 0;
        // Example: a list of four tasks with one finished gives 3; no page or no data gives 0.
        if (getIntegralListPage != null && getIntegralListPage.mData != null) {
            for (GetIntegralListData data : getIntegralListPage.mData) {
                if (!data.isFinish()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * 获取所有的任务
     */
    public GetIntegralListPage getTaskListPage() {
        return getIntegralListPage;
    }

    /**
     * 获取签到的任务数据
     */
    public TaskData getSignData() {
        return null;
    }

    private Handler mHandler;

    /**
     * 刷新数据
     */
    public void refresh(Handler outHandler, BaseFragmentActivity context) {
        if (context == null) {
            try {
                context = (BaseFragmentActivity) SolteTroApplication.mContext;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.d("TaskManager refresh err , " + e);
            }
        }
        if (getIntegralListPage == null) {
            LogUtils.d("TaskManager getIntegralListPage == null ,create");
            // The page is built once and then reused; later calls only add their handler to it.
            // Without an outHandler the internal mHandler is used, so a finished fetch reaches
            // notifyAllListeners.
            getIntegralListPage = new GetIntegralListPage(outHandler == null ? mHandler : outHandler);
        }
        getIntegralListPage.addHandler(outHandler == null ? mHandler : outHandler);
        // Background refreshes from the constructor and the login listener also come through here,
        // and the wait dialog is turned off for every call.
        getIntegralListPage.setShowWaitDialogState(false);
        getIntegralListPage.refresh(TestUrl);
    }


    /**
     * 增加监听
     */
    public void setOnChangeListener(onTaskListener onChangeListener) {
        if (mListeners == null) {
            mListeners = new ArrayList<onTaskListener>();
        }
        LogUtils.d("TaskManager setOnChangeListener " + (onChangeListener == null));
        // A listener added twice is stored once, so it is notified once per refresh.
        if (!mListeners.contains(onChangeListener)) {
            mListeners.add(onChangeListener);
        }
    }

    /**
     * 移除某个监听
     */
    public void removeListener(onTaskListener mListener) {
        if (mListeners == null || !mListeners.contains(mListener))
            return;
        mListeners.remove(mListener);
    }

    /**
     * 初始化
     */
    private void initHandler() {
        // Bound to the main Looper, so listener callbacks run on the UI thread whichever thread
        // created the manager. The default handling runs first, and then 392301, the task-list
        // success code, triggers the notification.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                LogUtils.d("TaskManager mHandler msg " + msg.what);
                switch (msg.what) {
                    // 任务列表获取成功
                    case 392301:
                        notifyAllListeners();
                        break;
                }
            }
        };
    }

    /**
     * 分享任务
     */
    public void doShareTask(Context context) {
        doTask(context, ShARE_MARK, null);
    }
    /**
     * 完善个人资料任务
     */
    public void doPerfectPDTask(Context context) {
        doTask(context, PrefectPersonData, null);
    }
    /**
     * 弹幕打赏任务
     */
    public void doReward_Danmu(Context context) {
        doTask(context, Reward_Danmu, null);
    }
    /**
     * 直播间打赏任务
     */
    public void doReward_LiveRoom(Context context) {
        doTask(context, Reward_LiveRoom, null);
    }

    /**
     * 签到任务
     */
    public void doSignTask(Context context, Handler outHandler) {
        doTask(context, SIGN_MARK, outHandler);
    }

    private void doTask(final Context context, final String taskId, final Handler outHandler) {

        // isComplete gives null for a finished task, the listed entry for an unfinished one, or a
        // new object when the id is not listed or no list is loaded; an entry with an empty id is
        // only logged.
        final GetIntegralListData data = isComplete(taskId);
        if (data != null) {
            if (TextUtils.isEmpty(data.id)) {
                LogUtils.d("taskmanager do task , task not exist , id == " + taskId);
            } else {
                SubmitIntegralPage submitIntegralPage = new SubmitIntegralPage(null);
                // Handler() binds to the calling thread's Looper, so doTask must run on a thread
                // that has one. On submit success (39123011) it shows the reward dialog, as a
                // system alert for tasks 1, 6 and 5. It then refreshes the list with outHandler,
                // so the caller hears of both the submission and the reload.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // 提交任务成功
                        if (msg.what == 39123011) {
                            //提交任务成功 显示dialog
                            DialogTask.showTaskResult(context, data.integral, ((GetIntegralListData) data).name,taskId.equals(TaskManager.PrefectPersonData)
                                    || taskId.equals(TaskManager.Reward_Danmu) || taskId.equals(TaskManager.Reward_LiveRoom));
                            TaskManager.this.refresh(outHandler, null);
                        }
                    }
                };
                submitIntegralPage.addHandler(handler);
                // outHandler is null for every do*Task method except doSignTask.
                submitIntegralPage.addHandler(outHandler);
                // When logged out nothing is sent, so neither handler gets a callback.
                if (UserManager.getInstance().isLogin()) {
                    submitIntegralPage.setShowWaitDialogState(false);
                    submitIntegralPage.refresh(data.id, data.name);
                }
            }
        }
    }


    /**
     * 根据任务的id判断是否已完成
     *
     * @param id 任务id
     * @return 未完成的任务数据，已完成则返回null
     */
    public GetIntegralListData isComplete(String id) {
        GetIntegralListData data;
        // Linear scan: the first entry whose id matches decides the result, and any later
        // duplicate is never seen.
        if (getIntegralListPage != null && ListUtils.isValid(getIntegralListPage.mData)) {
            for (int i = 0; i < getIntegralListPage.mData.size(); i++) {
                data = getIntegralListPage.mData.get(i);
                if (TextUtils.equals(data.id, id)) {
                    if (data.isFinish())
                        return null;
                    else
                        return data;
                }
            }
        }
        //假如没有返回 则任务不存在 或者列表请求失败 则自己自己建一个数据
        return new GetIntegralListData();
    }

    public boolean isCanDo(String id) {
        GetIntegralListData data = isComplete(id);
        // True only for an unfinished task whose integral text is non-empty; a finished task gives
        // null and so returns false.
        if (data != null && !TextUtils.isEmpty(data.integral)) {
            return true;
        } else {
            return false;
        }
    }
}
