/*
 * Builds the "mine" screen as a LinearLayout that inflates its layout into itself, routes its rows
 * and buttons to one click handler, and switches its header between a logged-in and a logged-out
 * look. The constructor builds the UI first, then registers the view with the subscription,
 * collection, user and task managers, whose callbacks drive later refreshes. Logged-in refreshes
 * go through updateLoginLayout, which updates the sign button and starts an integral query. That
 * query reports to countHander, and getMyIntegralInfoPage doubles as an in-flight flag, so no new
 * query starts until the handler clears it. Collection and subscription changes post delayed,
 * coalesced counts to the same handler.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.GetMyIntegralInfoPage;
import cn.soltetro.task.TaskManager;
import cn.soltetro.task.onTaskListener;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.InterfaceCollectChange;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayHeartBeatManager;
import cn.soltetro.utils.SubscribeManager;
import cn.soltetro.utils.TextViewUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.LoginStateInterface;

/**
 * 我的页面
 *
 */
public class MineView extends LinearLayout implements View.OnClickListener,
        LoginStateInterface, SubscribeManager.onSubscribeListener {
    /**
     * Used for inflation, resources, login dialogs and starting activities, so it must be a
     * context that can start activities and show dialogs.
     */
    private Context context;
    private View rootView;
    private RelativeLayout mine_login;
    private ImageView headPortrait; // 头像
    private TextView login_tv1; // 用户名

    /**
     * Header background, swapped between a logged-in and a logged-out drawable by
     * updateLoginLayout; sized to the screen width in initUI.
     */
    private ImageView imageView1; // 背景图

    private LinearLayout mine_logout;
    private LinearLayout mine_setting;

    private LinearLayout mine_focus;
    private LinearLayout mine_history;

    private LinearLayout mine_order;

    private TextView tv_intergral;

    private TextView btn_sign;// 签到

    private TextView tv_privateletter;// 我的私信

    /**
     * initUI must run before any listener is registered, because the callbacks reach views such as
     * mine_logout and tv_intergral without null checks. The field initializers for
     * mInterfaceCollectChange and countHander run before this body, so both exist when they are
     * handed to the managers.
     */
    public MineView(Context context) {
        super(context);
        this.context = context;

        initUI();

        SubscribeManager.getInstance().addOnListener(this);

        CollectionManager.getInstance().addCollectChange(
                mInterfaceCollectChange);
        updateCollCount();

        UserManager.getInstance().attach(this);

        // Each task change re-reads the sign state and the integral; both calls do nothing while
        // logged out.
        TaskManager.getInstance().setOnChangeListener(new onTaskListener() {

            @Override
            public void onRefresh() {
                updateSignState();
                refreshMyIntegral();
            }
        });
    }

    private void initUI() {
        // With attachToRoot true, inflate returns this view itself, so rootView and this are the
        // same object.
        rootView = LayoutInflater.from(context).inflate(R.layout.mineview,
                this, true);

        // This local hides the field of the same name; the field is bound to the same view further
        // down.
        ImageView imageView1 = (ImageView) rootView
                .findViewById(R.id.imageView1);
        // Example: a 1080 px wide screen gives a 1080 px wide image whose height wraps its
        // content, capped at 540 px by the 0.5 ratio.
        int width = CommUtils.getScreenWidth();
        ViewGroup.LayoutParams params = imageView1.getLayoutParams();
        params.width = width;
        params.height = LayoutParams.WRAP_CONTENT;
        imageView1.setLayoutParams(params);
        imageView1.setMaxWidth(width);
        imageView1.setMaxHeight((int) (width * 0.5));

        mine_login = (RelativeLayout) rootView.findViewById(R.id.mine_login);
        mine_logout = (LinearLayout) rootView.findViewById(R.id.mine_logout);

        mine_history = (LinearLayout) rootView.findViewById(R.id.mine_history);
        mine_order = (LinearLayout) rootView.findViewById(R.id.mine_order);
        mine_setting = (LinearLayout) rootView.findViewById(R.id.mine_setting);

        mine_focus = (LinearLayout) rootView.findViewById(R.id.mine_focus);
        mine_login.setOnClickListener(this);
        mine_logout.setOnClickListener(this);

        mine_history.setOnClickListener(this);
        mine_order.setOnClickListener(this);

        mine_setting.setOnClickListener(this);

        mine_focus.setOnClickListener(this);
        rootView.findViewById(R.id.mine_download).setOnClickListener(this);
        rootView.findViewById(R.id.mine_activity).setOnClickListener(this);
        rootView.findViewById(R.id.mine_community).setOnClickListener(this);
        rootView.findViewById(R.id.mine_msg).setOnClickListener(this);
        rootView.findViewById(R.id.mine_intergral).setOnClickListener(this);
        rootView.findViewById(R.id.mine_collect_layout).setOnClickListener(this);
        rootView.findViewById(R.id.mine_notice).setOnClickListener(this);
        rootView.findViewById(R.id.mine_more).setOnClickListener(this);
        headPortrait = (ImageView) rootView
                .findViewById(R.id.headPortrait);
        headPortrait.setOnClickListener(this);
        this.imageView1 = (ImageView) rootView
                .findViewById(R.id.imageView1);
        login_tv1 = (TextView) rootView.findViewById(R.id.login_tv1);

        tv_intergral = (TextView) rootView.findViewById(R.id.tv_intergral);
        btn_sign = (TextView) rootView.findViewById(R.id.btn_sign);
        btn_sign.setOnClickListener(this);
        tv_privateletter = (TextView) rootView.findViewById(R.id.tv_privateletter);
        // 根据私信未读标记显示红点
        if(SolteTroMainActivity.showMyPrivateMsgRedDot == 0){
            showMyPrivateMsgRedDot(false);
        }else{
            showMyPrivateMsgRedDot(true);
        }
    }

    public void showMyPrivateMsgRedDot(boolean isShow){
        // The null check lets callers outside this view use the method safely only after initUI
        // has bound the text view.
        if(tv_privateletter != null){
            if (isShow){
                Drawable img = getResources().getDrawable(R.drawable.shape_radiu_23);
                // setCompoundDrawables draws nothing for a drawable without bounds, so they are
                // set to its minimum size first.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                tv_privateletter.setCompoundDrawables(null,null,img,null);
                // The dot sits to the right of the text with a 3 dp gap, converted to pixels for
                // the current density.
                tv_privateletter.setCompoundDrawablePadding(CommUtils.dip2px(context, 3));
            }else{
                tv_privateletter.setCompoundDrawables(null,null,null,null);
            }
        }
    }

    /**
     * 更新签到状态
     */
    private void updateSignState(boolean isSign) {
        // true gives the highlighted "签到" style with its left icon; false gives the dimmed "已签到"
        // style and removes every compound drawable. The logged-out branch of updateLoginLayout
        // always passes false.
        if (btn_sign != null) {
            if (isSign) {
                btn_sign.setText("签到");
                btn_sign.setBackgroundResource(R.drawable.shape_radiu_24);
                btn_sign.setTextColor(getResources().getColor(R.color.write));
                TextViewUtils.setTextViewLeftDrawable(btn_sign,R.drawable.icon_sign);
            } else {
                btn_sign.setText("已签到");
                btn_sign.setBackgroundResource(R.drawable.shape_radiu_25);
                btn_sign.setTextColor(getResources().getColor(R.color.transparent50f));
                btn_sign.setCompoundDrawables(null,null,null,null);
            }
        }
    }

    /**
     * 更新签到状态
     */
    private void updateSignState() {
        if (btn_sign != null) {
            // When logged out nothing changes here; the logged-out branch of updateLoginLayout
            // sets the button itself.
            if (UserManager.getInstance().isLogin()) {
                // Passes true exactly when TaskManager.isComplete("3") returns a non-null value.
                updateSignState(TaskManager.getInstance().isComplete(
                        "3") != null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sign-in, messages, community, activity, integral and focus require login and otherwise
        // show a login dialog. Download, order, radio favourites, messages, more, history, setting and the head portrait open
        // directly.
        switch (v.getId()) {
            case R.id.btn_sign: {
                if (UserManager.getInstance().isLogin()) {
                    TaskManager.getInstance().doSignTask(v.getContext(), null);
                } else {
                    CommUtils.LoginDialog(
                            context,
                            context.getString(R.string.send_comment_no_login));
                }
            }
            break;
            // This row is shown only while logged out, so tapping it always asks the user to log
            // in.
            case R.id.mine_logout:
                {
                    CommUtils.LoginDialog(
                            context, context.getString(R.string.send_comment_no_login));
                }
                break;
            case R.id.headPortrait:
                {
                    ActivityUtils.startUserDetailActivity(context);
                }
                break;
            case R.id.mine_msg:
                {
                    if (UserManager.getInstance().isLogin()) {
                        ActivityUtils.startWebView(v.getContext(),
                                GetConf.getInstance().getPrivateLetterUrl(),
                                "", "");
                    } else {
                        // This prompt is an inline string rather than the shared no-login string
                        // resource used by the other cases.
                        CommUtils.LoginDialog(context, "发私信需要登录，是否现在登录？");
                    }
                }
                break;
            case R.id.mine_community: {
                if (UserManager.getInstance().isLogin()) {
                    ActivityUtils.startWebView(v.getContext(),
                            GetConf.getInstance().getCommunityUrl(), "", "");
                } else {
                    CommUtils.LoginDialog(
                            context,
                            context.getString(R.string.send_comment_no_login));
                }
            }
            break;
            case R.id.mine_activity: {
                if (UserManager.getInstance().isLogin()) {
                    ActivityUtils.startWebView(v.getContext(),
                            GetConf.getInstance().getMyActivityUrl(), "", "");
                } else {
                    CommUtils.LoginDialog(
                            context,
                            context.getString(R.string.send_comment_no_login));
                }
            }
            break;
            case R.id.mine_download:
                ActivityUtils.startDownLoadActivity(v.getContext());
                break;
            case R.id.mine_intergral:
                if (UserManager.getInstance().isLogin()) {
                    ActivityUtils.startMineTaskActivity(v.getContext());
                } else {
                    CommUtils.LoginDialog(
                            context,
                            context.getString(R.string.send_comment_no_login));
                }
                break;
            case R.id.mine_order: {
                ActivityUtils.startCollecionAlbumActivity(context);
            }
            break;
            case R.id.mine_focus:
                {
                    if (UserManager.getInstance().isLogin()) {
                        ActivityUtils.startAttentionActivity(context);
                    } else {
                        CommUtils.LoginDialog(
                                context,
                                context.getString(R.string.send_comment_no_login));
                    }
                }
                break;
            case R.id.mine_history:
                {
                    ActivityUtils.startHistoryPlayActivity(context);
                }
                break;
            case R.id.mine_setting:
                ActivityUtils.startMineSettingActivity(context);
                break;
            case R.id.mine_collect_layout:
                ActivityUtils.startCollecionActivity(context);
                break;
            case R.id.mine_notice:
                ActivityUtils.startMyMsgActivity(context);
                break;
            case R.id.mine_more:
                ActivityUtils.startActivity(context, MineMoreActivity.class);
                break;
        }
    }

    // 采集频道数目改变监听
    private InterfaceCollectChange mInterfaceCollectChange = new InterfaceCollectChange() {

        @Override
        public void CollectChanged() {
            // Counts the "radio" entries through the database helper, built from the application
            // context rather than the view's context.
            int collChannelCount = CollectionManager.getInstance()
                    .getColltionCount(
                            DatabaseHelper.getInstance(context
                                    .getApplicationContext()),
                            "radio");
            // Removing any pending message first and posting the new one after 100 ms coalesces
            // bursts: three changes within 100 ms yield one message carrying the last count.
            countHander.removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = collChannelCount;
            countHander.sendMessageDelayed(msg, 100);
        }
    };

    private void updateCollCount() {
    }

    // 积分信息
    private GetMyIntegralInfoPage getMyIntegralInfoPage;
    // 处理积分查询结果
    private Handler countHander = new Handler() {
        // super.dispatchMessage runs first, so any callback or handleMessage processing happens
        // before the switch below.
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Example: if the first entry of mData reports a current integral of 120, the
                // label shows "120"; a null page or a list that ListUtils.isValid rejects leaves
                // it at "0".
                case 39201:
                {
                    String integral = "0";
                    if (getMyIntegralInfoPage != null
                            && ListUtils.isValid(getMyIntegralInfoPage.mData)) {
                        integral = "" + getMyIntegralInfoPage.mData.get(0).getCurrent_integral();
                    }

                    if (tv_intergral != null) {
                        tv_intergral.setText(integral);
                    }
                }
                // The block above has no break, so all three codes clear getMyIntegralInfoPage,
                // which lets the next refreshMyIntegral start a fresh query.
                case 39211:
                case 39221:
                    getMyIntegralInfoPage = null;
                    break;
            }
        };
    };

    /**
     * Re-reads the login state each time the screen comes back, so changes made elsewhere show up
     * in the header.
     */
    public void onResume() {
        updateLoginLayout();
    }

    /**
     * 检查我的信息任务
     */
    private void checkMyinfoTask() {
        // The profile task runs only when task "1" can still be done and both the head image and
        // the sex value are non-empty.
        if (TaskManager.getInstance().isCanDo(
                "1") // 检查任务状态
                && !TextUtils.isEmpty(UserManager.getInstance().getHead())// 头像不为空
                && !TextUtils.isEmpty(UserManager.getInstance().getSexEn())) {// 性别不为空
            TaskManager.getInstance().doPerfectPDTask(context);
        }
    }

    /**
     * 刷新积分
     */
    private void refreshMyIntegral() {
        // 如果已经登录,更新积分
        if (UserManager.getInstance().isLogin()) {
            // A non-null page means a query is still in flight; returning here keeps overlapping
            // queries from being started.
            if (getMyIntegralInfoPage != null) {
                return;
            }

            // The page reports back through countHander, whose handling of the result codes resets
            // this field.
            getMyIntegralInfoPage = new GetMyIntegralInfoPage(countHander);
            // The query runs in the background without a wait dialog, and refresh is called with
            // an empty string.
            getMyIntegralInfoPage.setShowWaitDialogState(false);
            getMyIntegralInfoPage.refresh("");
        }

    }

    @Override
    public void update(boolean bool) {
        // Resets the head portrait's tag to an empty string before updateLoginLayout loads the
        // avatar again.
        headPortrait.setTag("");
        updateLoginLayout();
        // A true argument marks a login, after which the profile task is checked.
        if (bool){
            checkMyinfoTask();
        }

        //登出时删除缓存的频道
        if (!bool){
            // On logout the locally cached friend data held by the heartbeat manager is deleted.
            PlayHeartBeatManager.getInstance(context).deleteLocalFriends();
        }

    }

    private void updateLoginLayout()
    {
        UserManager um = UserManager.getInstance();
        // Logged in shows the login header with avatar, nickname, sign state and integral; logged
        // out shows the default avatar, the logged-out background and an integral of "0".
        if (um.isLogin() )
        {
            LogUtils.d("UserManager MineView isLogin name " + um.getNickName());
            mine_logout.setVisibility(View.GONE);
            mine_login.setVisibility(View.VISIBLE);
            CommUtils.setImage(headPortrait, um.getHead(),
                    SolteTroApplication.getDjOption());
            login_tv1.setText(um.getNickName());
            CommUtils.setImageViewResource(imageView1, R.drawable.bg_my_h);
            // Both calls depend on the login checked above; refreshMyIntegral may return at once
            // if a query is already pending.
            updateSignState();
            refreshMyIntegral();
        }
        else
        {
            LogUtils.d("UserManager MineView is not login ");
            CommUtils.setCacheImageResource(headPortrait,
                    R.drawable.mine_user_photo_default);
            mine_logout.setVisibility(View.VISIBLE);
            mine_login.setVisibility(View.GONE);
            CommUtils.setImageViewResource(imageView1, R.drawable.bg_my_l);
            // Passing false shows the "已签到" style while logged out.
            updateSignState(false);

            // Only the label is reset; a query already in flight may still write its result when
            // it returns.
            tv_intergral.setText("0");
        }
    }

    public void onDestroy() {

    }

    @Override
    public void onSubscribeChanged() {
        // Reads the size of the manager's list directly and posts it as message 1, coalesced over
        // 100 ms like the collection count.
        int albumUpdateCount = SubscribeManager.getInstance().mData.size();
        countHander.removeMessages(1);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = albumUpdateCount;
        countHander.sendMessageDelayed(msg, 100);
    }
}
