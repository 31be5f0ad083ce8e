/*
 * Runs a splash screen. init binds the manager to an activity and reads the locally stored ad, and
 * run then posts a message to the handler. The handler tries to load an ad image, first from the
 * network copy and then from the local one. With no image the splash activity finishes. With an
 * image the state becomes ADER, the image fades in, and the activity finishes after the show time,
 * or sooner if a tap's action says so. requestData asks the protocol for fresh data, which arrives
 * as netData and is downloaded when no cached file exists for it. One static instance keeps its
 * state between launches, so init resets it and activityExit drops the activity and any pending
 * messages.
 */
package cn.soltetro.openscreen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.WelcomeInfoProtocol;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.NewLogUtils;
import cn.privilin.cloudfm.IntroduceActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.WelcomeAd;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class OpenScreenManager implements View.OnClickListener{
    /**
     * openScreenState picks both the message that openRunLogic posts and what flushView shows.
     */
    public static final int SHOW_STATE_EMPTY = 0;
    public static final int SHOW_STATE_FIRST = 1;
    public static final int SHOW_STATE_ADER = 2;

    /**
     * These are private message codes for mHandler. The switch in the handler needs them to differ
     * from each other and from the codes the protocol posts.
     */
    private static final int FINISH_FRIST = 198761;
    private static final int FINISH_EMPTY = 198762;
    private static final int FINISH_ADER = 198763;

    /**
     * The FINISH_EMPTY handler sets this to ADER once an ad image loads, and init sets it back to
     * EMPTY.
     */
    private int openScreenState = SHOW_STATE_EMPTY;
    /**
     * getInstance creates this lazily without locking. destory clears it, so the next getInstance
     * builds a fresh manager.
     */
    private static OpenScreenManager instance;
    private BaseFragmentActivity mActivity;
    /**
     * localData is the ad the protocol holds when init runs, netData is set when the protocol
     * posts a result, and curData is whichever of the two supplied aderDrawable, which onClick
     * uses.
     */
    private WelcomeAd localData;
    private WelcomeAd netData;
    private WelcomeAd curData;
    private boolean first;
    private Drawable aderDrawable;

    /**
     * Both times are in milliseconds and are added together for the timed exit: 4000 + 1000 = 5000
     * for a still image, or 3000 + 1000 = 4000 for a GIF.
     */
    public long ADERPAGE_SHOW_TIME = 4 * 1000;
    public long ADER_ANIMATION_SHOW_TIME = 1 * 1000;

    private WelcomeInfoProtocol mWelcomeInfoProtocol = null;

    private AnimationSet adAplaAnSet;

    /**
     * Both times and the state are reset here because the singleton keeps values between launches
     * (a GIF ad changes ADERPAGE_SHOW_TIME, an ad leaves the state at ADER). The protocol is
     * created once and reused.
     */
    public void init(BaseFragmentActivity activity) {
        if (activity != null) {
            openScreenState = SHOW_STATE_EMPTY;
            ADERPAGE_SHOW_TIME = 4 * 1000;
            ADER_ANIMATION_SHOW_TIME = 1 * 1000;
            curData = null;
            first = false;
            mActivity = activity;
            if (mWelcomeInfoProtocol == null) {
                mWelcomeInfoProtocol = new WelcomeInfoProtocol(null, mHandler, mActivity, true);
                mWelcomeInfoProtocol.setShowWaitDialogState(false);
                mWelcomeInfoProtocol.setDownThreadPriority(true);
            }
            localData = mWelcomeInfoProtocol.getWelcomeAd();
            // The fade length is read after the reset above, so every launch fades in over 1000
            // ms.
            adAplaAnSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(ADER_ANIMATION_SHOW_TIME);
            adAplaAnSet.addAnimation(alphaAnimation);
            initFirstLogoView();
        }
    }

    private void initFirstLogoView() {
        ImageView welcome_version_image = (ImageView) mActivity.findViewById(R.id.first_pub_image);
        OpenScreenUtils.initFirstLogoView(mActivity, welcome_version_image);
    }

    /**
     * There is no locking here, so every call must come from the same thread.
     */
    public static OpenScreenManager getInstance() {
        if (instance == null) {
            instance = new OpenScreenManager();
        }
        return instance;
    }

    public void run() {
        openRunLogic();
    }

    public void requestData() {
        // This creates the protocol if init has not already done so. refresh(null) starts a fetch
        // whose result reaches mHandler as message 470 or 472.
        if (mWelcomeInfoProtocol == null) {
            mWelcomeInfoProtocol = new WelcomeInfoProtocol(null, mHandler, mActivity, true);
            mWelcomeInfoProtocol.setShowWaitDialogState(false);
            mWelcomeInfoProtocol.setDownThreadPriority(true);
        }
        if(mWelcomeInfoProtocol != null) {
            mWelcomeInfoProtocol.refresh(null);
        }
    }

    public void openRunLogic() {
        // The same guard runs in each entry point that touches the activity. Once finish() has
        // run, isFinishing is true, so later calls return here.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        first = false;
        if (first) {
            openScreenState = SHOW_STATE_FIRST;
        }
        switch (openScreenState) {
        // The EMPTY state posts a message instead of loading directly. The load therefore runs in
        // a later handler pass, after flushView below has shown the logo.
        case SHOW_STATE_EMPTY:
            mHandler.sendEmptyMessage(FINISH_EMPTY);
            break;
        case SHOW_STATE_FIRST:
            mHandler.sendEmptyMessage(FINISH_FRIST);
            break;
        case SHOW_STATE_ADER:
            // In the ADER state the image fades in, and FINISH_ADER is posted to fire after show
            // time plus fade, for example 4000 + 1000 = 5000 ms for a still image.
            GifImageView backgroundView = (GifImageView) mActivity.findViewById(R.id.ImageView01);
            backgroundView.startAnimation(adAplaAnSet);
            mHandler.sendEmptyMessageDelayed(FINISH_ADER, ADERPAGE_SHOW_TIME + ADER_ANIMATION_SHOW_TIME);
            break;
        }
        // This runs after the switch so the views match whatever state this pass chose.
        flushView();
    }
    public void startActivity(Class<? extends BaseFragmentActivity> activityClass) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ActivityUtils.startActivity(mActivity, activityClass);
    }

    public void finishActivity(){
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        mActivity.finish();
    }

    /**
     * In the path that does not go to IntroduceActivity, this only finishes the splash activity;
     * no other activity is started here.
     */
    private void startMainActivity(boolean clicked) {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        String message = "";
        if (first) {
            Intent intent = new Intent(mActivity, IntroduceActivity.class);
            ActivityUtils.startActivityLeftOut(mActivity, intent);
        } else {
            WelcomeAd welcomeAd = mWelcomeInfoProtocol.getWelcomeAd();
            if(welcomeAd != null) {
                message = welcomeAd.welcome_message;
            }
            if (clicked) {
                SolteTroApplication.isFromWelcome = 0;
            } else {
                SolteTroApplication.isFromWelcome = 0;
            }
        }
        finishActivity();
        // The platform applies a custom transition only when it is requested right after finish(),
        // which is why this line follows finishActivity.
        mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void flushView() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        ImageView logo_image = (ImageView) mActivity.findViewById(R.id.welcome_logo_image);
        GifImageView backgroundView = (GifImageView) mActivity.findViewById(R.id.ImageView01);
        // The listener is bound again on every pass. Setting the same listener twice has no extra
        // effect.
        backgroundView.setOnClickListener(this);
        ImageView welcome_version_image = (ImageView) mActivity.findViewById(R.id.first_pub_image);
        View fistView = mActivity.findViewById(R.id.welcome_version_layout);
        switch (openScreenState) {
        case SHOW_STATE_EMPTY:
            logo_image.setVisibility(View.VISIBLE);
            // The bitmap is cleared so that no earlier ad image stays attached while the view is
            // hidden.
            backgroundView.setImageBitmap(null);
            backgroundView.setVisibility(View.GONE);
            break;
        case SHOW_STATE_FIRST:
            logo_image.setVisibility(View.GONE);
            backgroundView.setVisibility(View.VISIBLE);
            // When the version image is hidden, its layout collapses to zero height and the
            // background loses its margins. The casts require a LinearLayout and a RelativeLayout
            // parent; any other parent type throws ClassCastException.
            if (welcome_version_image.getVisibility() == View.GONE) {
                LinearLayout.LayoutParams fistLp = (LinearLayout.LayoutParams) fistView.getLayoutParams();
                fistLp.setMargins(0, 0, 0, 0);
                fistLp.height = 0;
                fistView.setLayoutParams(fistLp);
                RelativeLayout.LayoutParams backLp = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
                backLp.setMargins(0, 0, 0, 0);
                backgroundView.setLayoutParams(backLp);
            }
            break;
        case SHOW_STATE_ADER:
            logo_image.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            // If there is no drawable, the view keeps whatever image it already had.
            if(aderDrawable != null) {
                backgroundView.setImageDrawable(aderDrawable);
            }
            break;
        }
    }

    private void getAderBitmapLogic() {
        // The network copy is tried first, and the local copy only when that gives no drawable. An
        // empty cached path, for example a network picture not yet downloaded, falls through to
        // localData. curData records which copy won.
        if(netData != null) {
            String curPath = OpenScreenUtils.getPathFromHasMap(netData.welcome_picture);
            if(!TextUtils.isEmpty(curPath)) {
                aderDrawable = OpenScreenUtils.getAderDrawable(mActivity.getApplicationContext(), curPath);
                if (aderDrawable != null) {
                    curData = netData;
                }
            }
        }
        if((aderDrawable == null) && (localData != null)) {
            String curPath = OpenScreenUtils.getPathFromHasMap(localData.welcome_picture);
            if(!TextUtils.isEmpty(curPath)) {
                aderDrawable = OpenScreenUtils.getAderDrawable(mActivity.getApplicationContext(), curPath);
                if (aderDrawable != null) {
                    curData = localData;
                }
            }
        }
        // The bottom view is only looked up here to log its height; nothing is changed.
        View boottom = mActivity.findViewById(R.id.layout1);
        if (boottom != null) {
            NewLogUtils.d("KSZ7","", "boottom.getHeight()=" + boottom.getHeight());
        }
    }

    private void imageDownLoadLogic() {
        if(netData != null) {
            String curPath = OpenScreenUtils.getPathFromHasMap(netData.welcome_picture);
            // A download starts only when no cached path exists, so a repeated result with the
            // same picture does not fetch it again.
            if(TextUtils.isEmpty(curPath)) {
                OpenScreenUtils.downOpenScreenImageThread(netData.welcome_picture);
            }
        }
    }

    public void activityExit() {
        // This drops every reference to the activity and its views so the long-lived singleton
        // holds no finished activity. Pending finish messages are removed so none of them fires
        // after mActivity is null.
        if (mActivity != null) {
            GifImageView backgroundView = (GifImageView) mActivity.findViewById(R.id.ImageView01);
            backgroundView.setImageBitmap(null);
            backgroundView.setImageDrawable(null);
        }
        if(aderDrawable != null) {
            aderDrawable = null;
        }
        adAplaAnSet = null;
        mActivity = null;
        if(mHandler != null) {
            mHandler.removeMessages(FINISH_FRIST);
            mHandler.removeMessages(FINISH_EMPTY);
            mHandler.removeMessages(FINISH_ADER);
        }
    }

    public void destory() {
        // After this call the old object has no handler and no data. Callers must get a new one
        // through getInstance rather than reuse it.
        instance = null;
        localData = null;
        netData = null;
        curData = null;
        first = false;
        activityExit();
        if(mHandler != null) {
            // Results the protocol has already posted are removed so they do not run against the
            // cleared fields.
            mHandler.removeMessages(470);
            mHandler.removeMessages(472);
        }
        mHandler = null;
    }

    @Override
    public void onClick(View v) {
        // A tap does something only after an ad has loaded. Before that, curData is null and the
        // tap is ignored.
        switch (v.getId()) {
        case R.id.ImageView01:
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            // Only the first action is used, and its return value decides whether the splash ends
            // at once. In that case the timed FINISH_ADER is removed so the exit does not run a
            // second time.
            if(curData != null && aderDrawable != null && curData.actionList != null && curData.actionList.size() > 0) {
                Action action = curData.actionList.get(0);
                boolean isFinish = false;
                if (action != null) {
                    isFinish = action.onClick(v);
                }
                if (isFinish) {
                    mHandler.removeMessages(FINISH_ADER);
                    finishActivity();
                    mActivity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
                }
                
            } else if(curData != null && !TextUtils.isEmpty(curData.welcome_click)) {
                ActivityUtils.startWapBrowser(mActivity, curData.welcome_click);
            }
            break;
        }
    }
    public void initBootomViewHeight() {
        // This needs init to have run first, since it reads mActivity without a null check. The
        // parent of the bottom view must be a RelativeLayout for the cast to succeed.
        View boottom = mActivity.findViewById(R.id.layout1);
        if (boottom != null) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) boottom.getLayoutParams();
            rlp.height = OpenScreenUtils.getBottomHeight(mActivity.getApplicationContext());
            boottom.setLayoutParams(rlp);
        }
    }
    /**
     * The Handler is bound to the Looper of the thread that creates the manager. It serves both
     * this class's own timers and the protocol's results.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FINISH_FRIST:
                Intent intent = new Intent(mActivity, IntroduceActivity.class);
                ActivityUtils.startActivityLeftOut(mActivity, intent);
                finishActivity();
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case FINISH_EMPTY:
                getAderBitmapLogic();  // 检查是否有开屏数据,如果没有数据返回Empty状态
                if (aderDrawable == null) {
                    startMainActivity(false);
                } else {
                    openScreenState = SHOW_STATE_ADER;
                    if(aderDrawable instanceof GifDrawable) {
                        // A GIF shows for 3000 ms after the fade. Adding the fade in openRunLogic
                        // gives 4000 ms in total.
                        ADERPAGE_SHOW_TIME = 3 * 1000;
                    }
                }
                // With an image, this second pass sees the ADER state and starts the fade and the
                // timer. With no image, the finish above has already run, so the guard in
                // openRunLogic returns.
                openRunLogic();
                break;
            case FINISH_ADER:
                startMainActivity(false);
                break;
            // results posted by the welcome info protocol
            case 470:
            case 472:
                // Each protocol result replaces netData. If loading happens after this,
                // getAderBitmapLogic prefers the new data.
                netData = mWelcomeInfoProtocol.getWelcomeAd();
                imageDownLoadLogic();
        }
        }
    };
}
