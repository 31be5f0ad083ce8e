/*
 * Shows one DJ's profile and album list, and lets the user follow the DJ or share the profile to
 * social apps. The DJ URL, ID and title arrive as intent extras; a DjDetailsPage is built on a
 * worker thread, and mHandler then fills the two-page header pager and starts the album list load
 * through DJAlbumListPage, whose results come back to the same handler. urlHandler receives the
 * logo reachability check and also drives the share popup's slide-in and delayed dismissal. The
 * follow button toggles the DJ through PlayHeartBeatManager and adjusts the follower count
 * locally. The header views are created in initSlideView, so onCreate must build them before
 * initIntent and initListener touch them.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soltetro.protocol.DJAlbumListPage;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.DjDetailsPage;
import cn.soltetro.protocol.DjDetailsPageData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecommendSlideProtocol;
import cn.soltetro.protocol.UpDjAlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.soltetro.utils.PlayHeartBeatManager;
import cn.soltetro.widget.CustomMenu;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;
import cn.privilin.cloudfm.lib.CustomViewpager;
import cn.privilin.cloudfm.lib.HeaderListView1;
import cn.privilin.cloudfm.lib.ListViewHeaderInterface;
import cn.privilin.cloudfm.lib.SlideView;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.StatusesAPI;
import com.weibo.android.ui.Values;

import java.util.ArrayList;

/**
 * Also acts as the list's title-back callback and as the receiver of Weibo share results routed
 * through onNewIntent.
 */
public class DJDetailsActivity extends BaseSecondFragmentActivity implements ListViewHeaderInterface, IWeiboHandler.Response {
    /**
     * Extra keys read by initIntent; a caller should put all three, because each is read with
     * getString and any that is absent comes back as null.
     */
    public final static String S_URL = "URL";
    public final static String S_ID = "ID";
    public final static String S_TITLE = "TITLE";

    protected final static int ShowBack = 0;
    private IWXAPI api;
    private HeaderListView1 mListView;
    private View lines;
    private CommonListAdapter mAdapter;

    private RelativeLayout introLayout;
    private RelativeLayout albumLayout;
    private LinearLayout follow_dj_layout;
    private ImageView backImage, backImage2, dj_header, follow_dj_img;
    private TextView dj_name, dj_introduce, dj_intro, albumCount, play_count, followers_count, follow_dj_txt;
    private ScrollView dj_scroll;

    private LinearLayout failLayout;

    /**
     * Loaded from the S_URL extra and passed with id to DjDetailsPage.
     */
    private String url = "";

    /**
     * DJ id from the S_ID extra; used for the DJ page refresh and as the djd field of the album
     * list query.
     */
    private String id = "";

    private String title = "";

    /**
     * Same value as Share_Show, but the two are sent to different handlers, so they never meet in
     * one switch.
     */
    private final int InitLocalDataFinish = 100;

    /**
     * Assigned on the worker thread in initLocalData before InitLocalDataFinish is posted, so
     * mHandler sees it when that message runs.
     */
    private DjDetailsPage mPage;

    private DJAlbumListPage mAlbumPage;

    private PlayHeartBeatManager hManager;

    /**
     * Cleared when the DJ or album load finishes; no other code in this class reads either flag.
     */
    private boolean isShowDjWait = true;
    private boolean isShowAlbumWait = true;
    /**
     * Set by urlHandler from the reachability result that StatusesAPI.isUrlValid reports for the
     * DJ logo.
     */
    private boolean isUrlValid = false;
    /**
     * The DJ record taken from the first page item in initData; it stays null until then, and the
     * share and follow actions depend on it.
     */
    private DjData album;
    /**
     * Passed to QQ as req_type; both QQ share branches set it to 1 before building their params.
     */
    private int shareType = 1;
    private IWeiboShareAPI mWeiboShareAPI = null;
    private WeiboMultiMessage weiboMessage = null;

    /**
     * Every callback here is empty, so an auth result has no effect in this activity.
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
        }

        @Override
        public void onWeiboException(WeiboException e) {
        }

        @Override
        public void onCancel() {
        }
    }

    private SsoHandler mSsoHandler;
    private Tencent tencent;
    /**
     * Posts 0, 1 or 2 from the URL check and Share_Show/Share_Hide from the share popup code all
     * run on the main thread here.
     */
    private Handler urlHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after finish() are dropped, so no view or popup is touched
            // while the activity is closing.
            if (isFinishing())
                return;
            switch (msg.what) {
                // 0: 地址可访问，1/2: 地址不可用
                case 0:
                    isUrlValid = true;
                    break;
                case 1:
                    isUrlValid = false;
                    break;
                case 2:
                    isUrlValid = false;
                    break;
                // Posted by showShareWindow right after the popup is shown with its content
                // invisible; the slide-in starts from here.
                case Share_Show:
                    View animView = pop.getContentView().findViewById(R.id.contentLayout);
                    animView.setVisibility(View.VISIBLE);
                    // Slides the content up from one full height below into place (its own height,
                    // read when the animation starts). fillAfter keeps it there after the animation ends.
                    TranslateAnimation tla = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                            Animation.RELATIVE_TO_SELF, 1.0f, Animation.ABSOLUTE, 0);
                    tla.setDuration(POPWINDOW_DURATION_Share);
                    tla.setInterpolator(new AccelerateDecelerateInterpolator());
                    tla.setFillAfter(true);
                    animView.startAnimation(tla);
                    break;
                // Arrives POPWINDOW_DURATION_Share ms after hideShareWindow starts the slide-out,
                // so the popup is dismissed just as the content leaves the screen.
                case Share_Hide:
                    // Clearing the flag lets the next hideShareWindow call animate again.
                    hideShareWindowing = false;
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                    break;
            }
        }
    };
    /**
     * Share_Show and Share_Hide are only handled by urlHandler.
     */
    private final int Share_Show = 100;
    private final int Share_Hide = 101;
    /**
     * One duration, 300 ms, serves the slide-in, the slide-out and the delay before dismissal, so
     * the three stay in step.
     */
    public final int POPWINDOW_DURATION_Share = 300;
    /**
     * Holds -1 until initData parses the DJ's follower count; the follow button then changes it
     * locally and never reloads it.
     */
    private int followersCount = -1;

    /**
     * Wires the follow button: a tap unfollows when the DJ is already a friend and follows
     * otherwise, and updates the background, a toast and the count.
     */
    private void initListener() {
        follow_dj_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The manager is normally set in initSlideView; this only covers the case where it
                // is still null.
                if (hManager == null) {
                    hManager = PlayHeartBeatManager.getInstance(getApplicationContext());
                }
                // A positive isFriend result is treated as already followed, so this branch sends
                // FRIEND_DELETE.
                if (hManager.isFriend(album) > 0) {
                    if (hManager.addFriends(album, PlayHeartBeatManager.FRIEND_RTP, "",
                            PlayHeartBeatManager.FRIEND_DELETE)) {
                        setFollowState(false);
                        CommUtils.showToast(getApplicationContext(), "取消关注成功");
                        // The count only drops while it is positive, so it never goes below zero;
                        // for example 1 becomes 0 and the view shows 0.
                        if (followersCount > 0) {
                            followersCount--;
                            followers_count.setText(CommUtils.getCountPlus(followersCount));
                        }
                    } else {
                        CommUtils.showToast(getApplicationContext(), "取消关注失败");
                    }
                } else {
                    if (hManager.addFriends(album, PlayHeartBeatManager.FRIEND_RTP, "",
                            PlayHeartBeatManager.FRIEND_ADD)) {
                        setFollowState(true);
                        CommUtils.showToast(getApplicationContext(), "添加关注成功");
                        followersCount++;
                        // The text is only updated when the count is not negative after the
                        // increment.
                        if (followersCount >= 0) {
                            followers_count.setText(CommUtils.getCountPlus(followersCount));
                        }
                    } else {
                        CommUtils.showToast(getApplicationContext(), "添加关注失败");
                    }
                }
            }
        });
    }

    /**
     * A reused instance reloads with the new extras; the intent is then handed to the Weibo API so
     * a share result started from this screen reaches onResponse.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        initIntent(intent);
        super.onNewIntent(intent);
        // mWeiboShareAPI only exists after a Sina Weibo share was started, so other intents skip
        // this step.
        if (mWeiboShareAPI != null) {
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
    }

    /**
     * Needs dj_name, which initSlideView creates; without extras it only logs and loads nothing.
     */
    private void initIntent(Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null) {
            url = b.getString(S_URL);
            id = b.getString(S_ID);
            title = b.getString(S_TITLE);

            // The passed title is shown at once, and initData later replaces it with the name from
            // the loaded data.
            dj_name.setText(title);
            setTitle(title);
            initLocalData(url, id);
        } else {
            LogUtils.DebugLog("请传入正确的参数：URL ID");
        }
    }

    /**
     * The order matters: initHeadView inflates the header that initSlide reads, setAdapter needs
     * that header, and initIntent and initListener use views that initSlide creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHandler(mHandler);
        addHandler(urlHandler);

        // The WeChat API is created and registered with the app id once here; both WeChat share
        // branches reuse it.
        api = WXAPIFactory.createWXAPI(this, Values.WECHAT_CONSUMER_APPID, true);
        api.registerApp(Values.WECHAT_CONSUMER_APPID);

        setContentView(R.layout.activity_dj_detail);

        mCurActivityShowMenu.add(R.id.menu_set);
        mCurActivityShowMenu.add(R.id.menu_exit);

        initTitleBar();
        setTitleLeftShow();
        initWaitGIF();
        initPlayState();
        initView();

        initHeadView();
        initSlide();
        setAdapter();
        initIntent(getIntent());
        initListener();

        // The share popup is built once; its item clicks go to listener and its touch and key
        // events close it.
        pop = CustomMenu.getMenu(this, listener, onTouchListenser, onKeyListener);
    }

    private void initSlide() {
        initSlideView();
    }

    /**
     * Required by ListViewHeaderInterface, since initView registers this activity with
     * setTitleBackInterface; nothing changes here when the list reports a scale.
     */
    @Override
    public void upDateTitleLayoutBack(float fScale) {
    }

    private PopupWindow pop;
    /**
     * Touch state for the intro page's ScrollView: the down position and whether a gesture
     * direction is still undecided (1) or already given to the pager (0).
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private int mIsDown = 1;

    /***
     * 打开菜单事件监听
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        // Any key event closes the share window and is consumed by returning true.
        @Override
        public boolean onKey(View v, int arg1, KeyEvent arg2) {
            hideShareWindow();
            return true;
        }
    };

    private View.OnTouchListener onTouchListenser = new View.OnTouchListener() {

        // A touch on the popup starts the slide-out but returns false, so the event is not
        // consumed.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (pop.isShowing()) {
                hideShareWindow();
            }

            return false;
        }
    };
    /**
     * Handles the share popup's items; each target builds its own message from the loaded DJ and
     * then closes the popup.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Nothing is shared before initData has set album.
            if (album == null) {
                return;
            }

            // The share text falls back from intro to introduction to a fixed default sentence,
            // and is then capped by getLenghtString.
            String subTitle = album.intro;
            if (TextUtils.isEmpty(subTitle.trim())) {
                subTitle = album.introduction;
            }
            if (TextUtils.isEmpty(subTitle.trim())) {
                subTitle = "我正在使用央广云电台收听哦，一起来听吧！";
            }
            subTitle = getLenghtString(subTitle);

            switch (v.getId()) {
                // Sends to a WeChat chat; when WeChat is missing it only shows a toast and closes
                // the popup.
                case R.id.livelayout1:
                    // 微信好友
                    if (!api.isWXAppInstalled()) {
                        CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
                        hideShareWindow();
                        break;
                    }
                    WXWebpageObject webpage = new WXWebpageObject();
                    // An empty share_play_url falls back to the common share URL from Values.
                    webpage.webpageUrl = "".equals(album.share_play_url) ? Values.COMM_SHARE_URL
                            : album.share_play_url;
                    WXMediaMessage msg1 = new WXMediaMessage(webpage);
                    // Title is name and intro joined by a colon; this uses the raw intro, not the
                    // truncated subTitle.
                    msg1.title =  album.name + ":" + album.intro;
                    msg1.description = album.intro;
                    Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    // The thumbnail is always the app launcher icon, turned into bytes by
                    // CommUtils.bmpToByteArray.
                    msg1.thumbData = CommUtils.bmpToByteArray(thumb, true);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // buildTransaction makes the id from "webpage" plus the current milliseconds,
                    // so each request gets its own id.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg1;
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    api.sendReq(req);

                    hideShareWindow();
                    break;
                // Same message as the chat branch, but sent to the WeChat timeline scene.
                case R.id.livelayout3:
                    // 微信朋友圈
                    if (!api.isWXAppInstalled()) {
                        CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
                        hideShareWindow();
                        break;
                    }
                    WXWebpageObject webpage1 = new WXWebpageObject();
                    webpage1.webpageUrl = "".equals(album.share_play_url) ? Values.COMM_SHARE_URL
                            : album.share_play_url;
                    WXMediaMessage msg2 = new WXMediaMessage(webpage1);
                    msg2.title = album.name + ":" + album.intro;
                    msg2.description = album.intro;
                    Bitmap thumb1 = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    msg2.thumbData = CommUtils.bmpToByteArray(thumb1, true);
                    SendMessageToWX.Req req1 = new SendMessageToWX.Req();
                    req1.transaction = buildTransaction("webpage");
                    req1.message = msg2;
                    req1.scene = SendMessageToWX.Req.WXSceneTimeline;
                    api.sendReq(req1);

                    hideShareWindow();
                    break;
                case R.id.livelayout10:
                    // QQ好友
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    shareType = 1;
                    final Bundle params = new Bundle();
                    params.putInt("req_type", shareType);
                    params.putString("title", "主播《" + album.name + "》");
                    params.putString("summary", "央广云电台为您推荐："+ subTitle + "\n点击查看更多>>");
                    if (!"".equals(album.share_play_url)) {
                        params.putString("targetUrl", album.share_play_url);
                    } else {
                        params.putString("targetUrl", Values.COMM_SHARE_URL);
                    }
                    // An empty DJ logo falls back to the common share logo.
                    if ("".equals(album.logo)) {
                        params.putString("imageUrl", Values.COMM_SHARE_LOGO);
                    } else {
                        params.putString("imageUrl", album.logo);
                    }

                    doShareToQQ(params);
                    hideShareWindow();
                    break;
                // Same fields as the QQ branch, but Qzone takes imageUrl as a string list, so the
                // single logo is wrapped in an ArrayList.
                case R.id.livelayout2:
                    // QQ空间
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                    shareType = 1;
                    final Bundle params1 = new Bundle();
                    params1.putInt("req_type", shareType);
                    params1.putString("title", "主播《" + album.name + "》");
                    params1.putString("summary", "央广云电台为您推荐："+ subTitle + "\n点击查看更多>>");
                    if (!"".equals(album.share_play_url)) {
                        params1.putString("targetUrl", album.share_play_url);
                    } else {
                        params1.putString("targetUrl", Values.COMM_SHARE_URL);
                    }
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    if ("".equals(album.logo)) {
                        imageUrls.add(Values.COMM_SHARE_LOGO);
                    } else {
                        imageUrls.add(album.logo);
                    }
                    params1.putStringArrayList("imageUrl", imageUrls);
                    doShareToQzone(params1);
                    hideShareWindow();
                    break;
                // Builds one plain-text post and hands it to the activity that ActivityUtils
                // starts for the Tencent platform.
                case R.id.livelayout4:
                    // 腾讯微博
                    String content1 = album.name + "。" + subTitle + album.share_play_url
                            + "（分享自@央广云电台）";
                    ActivityUtils.startShareToPlatformActivity(getApplicationContext(), Values.TencentName, content1);
                    hideShareWindow();
                    break;
                case R.id.livelayout7:
                    // 新浪微博
                    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(DJDetailsActivity.this,
                            Values.SINA_CONSUMER_KEY);
                    mWeiboShareAPI.registerApp();

                    weiboMessage = new WeiboMultiMessage();
                    WebpageObject mediaObject = new WebpageObject();
                    // Each web page object gets a new GUID as its identifier.
                    mediaObject.identify = Utility.generateGUID();
                    mediaObject.title = album.name;
                    mediaObject.description = album.name + "。央广云电台为您推荐："+ subTitle
                            + "（分享自@央广云电台）";
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                    mediaObject.setThumbImage(bmp);
                    mediaObject.actionUrl = album.share_play_url;
                    mediaObject.defaultText = album.name + "。央广云电台为您推荐："+ subTitle
                            + "（分享自@央广云电台）";
                    weiboMessage.mediaObject = mediaObject;
                    SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                    // The current milliseconds serve as the transaction id for this request.
                    request.transaction = String.valueOf(System.currentTimeMillis());
                    request.multiMessage = weiboMessage;
                    mWeiboShareAPI.sendRequest(DJDetailsActivity.this, request);
                    hideShareWindow();
                    break;
                case R.id.menu_item_txt_cancel:
                    hideShareWindow();
                    break;
            }
        }

    };

    /**
     * Main load flow: local data first, then DJ refresh results, then album list results, plus the
     * blurred background.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (isFinishing())
                return;

            switch (msg.what) {
                // The cached DJ data is shown first; when it is not empty the album list is
                // requested at once, and mPage.refresh(id) then fetches fresh DJ data.
                case InitLocalDataFinish:
                    initData();
                    if (mPage != null && mPage.mData.size() != 0) {
                        isShowDjWait = false;
                        refresh();
                    }
                    mPage.refresh(id);
                    break;
                // 主播信息加载成功
                case 240:
                    isShowDjWait = false;
                    initData();
                    refresh();
                    break;
                // 专辑列表加载成功
                case 230:
                case 232:
                    isShowAlbumWait = false;
                    mAdapter.notifyDataSetChanged();
                    hideWaitGIF();
                    // initAlbumListData swaps in the new list, or shows the empty state when there
                    // are no albums.
                    initAlbumListData();
                    break;
                // 主播信息加载失败
                case 241:
                    isShowDjWait = false;
                    isShowAlbumWait = false;
                    mAdapter.notifyDataSetChanged();
                    hideWaitGIF();

                    if (null != mPage && mPage.mData.size() != 0) {
                        failLayout.setVisibility(View.GONE);
                    } else {
                        failLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // 专辑列表加载失败
                case 231:
                    isShowAlbumWait = false;
                    mAdapter.notifyDataSetChanged();
                    hideWaitGIF();
                    Log.d("*", "加载失败");
                    if (null != mPage && mPage.mData.size() != 0) {
                        failLayout.setVisibility(View.GONE);
                    } else {
                        failLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // Posted by the logo download thread in initData once dataBitmap is decoded; the
                // header background becomes BlurFilter.BoxBlurFilter's result.
                case 0:
                    if (dataBitmap != null)
                        backImage.setImageDrawable(BlurFilter.BoxBlurFilter(dataBitmap));
                    break;
            }
        }
    };
    /**
     * Written by the download thread and read here on the main thread after message 0.
     */
    Bitmap dataBitmap = null;
    private View headView;

    /**
     * True from the start of a slide-out until Share_Hide, so repeated hide calls during the
     * animation do nothing.
     */
    private boolean hideShareWindowing = false;

    /**
     * The pager header is added before the adapter is attached; the album rows come from mAdapter
     * below it.
     */
    private void setAdapter() {
        mListView.addHeaderView(headView);

        mAdapter = new CommonListAdapter(this);

        mListView.setAdapter(mAdapter);
    }

    private RecommendSlideProtocol mSlideProtocol = null;

    private SlideView slView = null;
    protected CustomViewpager mViewPager;
    /**
     * The header pager's pages: index 0 is the DJ info card, index 1 is the scrollable
     * introduction.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    /**
     * Only list-level views are looked up here; the header widgets are bound later in
     * initSlideView.
     */
    private void initView() {
        mListView = (HeaderListView1) findViewById(R.id.listView);
        mListView.setDividerHeight(0);
        failLayout = (LinearLayout) findViewById(R.id.failLayout);
        lines = (View) this.findViewById(R.id.lines);

        mListView.setTitleBackInterface(this);
    }

    /**
     * Inflated without a parent; this must run before initSlideView, which finds its children in
     * headView.
     */
    private void initHeadView() {
        headView = LayoutInflater.from(this).inflate(R.layout.dj_list_info_header, null);

    }

    /**
     * DjDetailsPage is constructed off the main thread, with its wait dialog turned off, and then
     * mHandler is told to show what it holds.
     */
    private void initLocalData(final String url, final String id) {
        new Thread() {
            public void run() {
                super.run();
                mPage = new DjDetailsPage(url, id, mHandler, DJDetailsActivity.this);
                mPage.setShowWaitDialogState(false);
                mHandler.sendEmptyMessage(InitLocalDataFinish);
            }
        }.start();
    }

    /**
     * Uses only the first page item and does nothing when the page is empty.
     */
    protected void initData() {
        if (mPage.mData.size() > 0) {
            DjDetailsPageData data = mPage.mData.get(0);
            LogUtils.x("data.dj.logo " + data.dj.logo);
            setHeadView(data.dj.logo);
            final String url = data.dj.logo;
            // Downloads the logo bytes on a new thread each call; since initData runs on both
            // local and refreshed data, the logo may be fetched twice.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] data = NetUtils.GetHttpData(url, false);
                    if (data != null) {
                        dataBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        mHandler.sendEmptyMessage(0);
                    }
                }
            });
            thread.start();

            dj_name.setText(data.dj.name);


            dj_intro.setText(data.dj.intro);
            dj_introduce.setText(data.dj.introduction);
            setTitle(data.dj.name);
            album = data.dj;
            // The logo URL is checked with a StatusesAPI built with null; the answer comes to
            // urlHandler as 0, 1 or 2.
            StatusesAPI status = new StatusesAPI(null);
            status.isUrlValid(album.logo, urlHandler);
            play_count.setText(CommUtils.getCountPlus(data.dj.listened_count));
            followers_count.setText(CommUtils.getCountPlus(data.dj.followers_count));
            // A numeric copy of the count that the follow button can raise or lower.
            followersCount = CommUtils.IntegerObject(data.dj.followers_count);
            mAdapter.notifyDataSetChanged();

            if (hManager == null) {
                hManager = PlayHeartBeatManager.getInstance(getApplicationContext());
            }
            // The follow button's look is set from the manager's friend state each time data
            // arrives.
            if (hManager.isFriend(album) > 0) {
                setFollowState(true);

            } else {
                setFollowState(false);
            }
        }
    }

    /**
     * Only the background drawable shows the state; the follow icon and text are left as they are.
     */
    private void setFollowState(boolean flag) {
        if (flag)
            follow_dj_layout.setBackgroundResource(R.drawable.have_care);
        else
            follow_dj_layout.setBackgroundResource(R.drawable.comm_press_care);
    }

    /**
     * Each call makes a new DJAlbumListPage for this DJ id, with its wait dialog off; results
     * reach mHandler.
     */
    public void refresh() {
        UpDjAlbumData data = new UpDjAlbumData();
        data.djd = id;
        mAlbumPage = new DJAlbumListPage("", data, mHandler, null);
        mAlbumPage.setShowWaitDialogState(false);
        mAlbumPage.refresh(data);
    }

    /**
     * With no albums the list is cleared, a toast appears and the failure layout is shown;
     * otherwise the page data becomes the adapter list, with view type 6 in both cases.
     */
    protected void initAlbumListData() {
        albumCount.setText("专辑列表");
        if (mAlbumPage == null || mAlbumPage.mData == null || mAlbumPage.mData.size() == 0) {
            if (mAdapter != null) {
                ArrayList<GeneralBaseData> list = new ArrayList<GeneralBaseData>();
                mAdapter.setGeneralBaseDataList(list, 6);
                mAdapter.notifyDataSetChanged();
                CommUtils.showToast(this, "没有相应数据");
            }
            failLayout.setVisibility(View.VISIBLE);
        } else {
            ArrayList<GeneralBaseData> list = mAlbumPage.mData;
            mAdapter.setGeneralBaseDataList(list, 6);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Counts above 10000 are shown in units of 万 with integer division: "25000" gives "2万" and
     * "19999" gives "1万", while exactly "10000" stays "10000". Empty or null input gives "0".
     */
    public String getCount(String str_count) {
        String count = "0";
        if (TextUtils.isEmpty(str_count)) {
            count = "0";
        } else {
            int i = CommUtils.IntegerObject(str_count);
            if (i > 10000) {
                i = i / 10000;
                count = i + "万";
            } else {
                count = i + "";
            }
        }

        return count;
    }

    /**
     * Shows the divider line and lets CommUtils fit the name into the title view's current width.
     */
    public void setTitileShow(String name) {
        lines.setVisibility(View.VISIBLE);
        CommUtils.autoAdjustSetText(mTitleView, name, mTitleView.getWidth());
    }

    /**
     * Loads the avatar through CommUtils.setImage with the DJ image options; it does nothing while
     * dj_header is null.
     */
    public void setHeadView(String imageUrl) {
        if (dj_header != null) {
            if (dj_header.getLayoutParams() != null && dj_header.getLayoutParams().width <= 0) {

            }

            CommUtils.setImage(dj_header, imageUrl, SolteTroApplication.getDjOption());
        }

    }

    /**
     * Builds the two-page header pager inside headView and binds every header widget that later
     * code writes to.
     */
    private void initSlideView() {
        // A pager left from an earlier build is paused and dropped before the new one is bound.
        if (mViewPager != null) {
            mViewPager.onPause();
            mViewPager = null;
        }
        slView = (SlideView) headView.findViewById(R.id.page_indicator);

        albumCount = (TextView) headView.findViewById(R.id.albumCount);
        backImage = (ImageView) headView.findViewById(R.id.backImage);
        // The large background drawable may not fit in memory; on OutOfMemoryError a plain color
        // is used instead.
        try {
            backImage.setBackgroundResource(R.drawable.dj_bg);
        } catch (OutOfMemoryError e) {
            backImage.setBackgroundColor(getResources().getColor(R.color.play_bg_default));
        }
        slView.setImage(R.drawable.ppt_page_indicator_focused_white, R.drawable.ppt_page_indicator);
        mViewPager = (CustomViewpager) headView.findViewById(R.id.viewpager);
        mViewPager.setAutoSlide(false);


        // 指示中的小点
        slView.setTagImage(2);

        CommUtils.changeViewTabPagerSpeedScroll(mViewPager);

        // The indicator follows the selected page, and the pager is paused while a scroll is in
        // progress and resumed at state 0, which is ViewPager's idle state.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg1) {
                LogUtils.DebugLog("onPageSelected " + arg1);
                slView.updateIndex(arg1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                LogUtils.DebugLog("onPageScrollStateChanged " + arg0);
                if (arg0 == 0) {
                    mViewPager.onResume();
                } else {
                    mViewPager.onPause();
                }
            }
        });

        // Page 0: name, short intro, counts, avatar, follow button and share button.
        View head1View = LayoutInflater.from(this).inflate(R.layout.dj_header1, null);

        dj_intro = (TextView) head1View.findViewById(R.id.dj_intro);
        follow_dj_layout = (LinearLayout) head1View.findViewById(R.id.follow_dj_layout);
        follow_dj_img = (ImageView) head1View.findViewById(R.id.follow_dj_img);
        follow_dj_txt = (TextView) head1View.findViewById(R.id.follow_dj_txt);
        head1View.findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareWindow();
            }
        });
        // Obtained here so the follow button and initData can query friend state.
        hManager = PlayHeartBeatManager.getInstance(getApplicationContext());

        dj_name = (TextView) head1View.findViewById(R.id.dj_name);
        play_count = (TextView) head1View.findViewById(R.id.play_count);
        followers_count = (TextView) head1View.findViewById(R.id.followers_count);

        dj_header = (ImageView) head1View.findViewById(R.id.dj_header);

        // Called with an empty URL before any data exists; initData later loads the real logo.
        setHeadView("");


        pageViews.add(head1View);

        // Page 1: the full introduction inside a ScrollView.
        View head2View = LayoutInflater.from(this).inflate(R.layout.dj_header2, null);

        dj_introduce = (TextView) head2View.findViewById(R.id.dj_intro);
        dj_scroll = (ScrollView) head2View.findViewById(R.id.dj_scroll);

        // Splits gestures between the vertical ScrollView and the horizontal pager; it returns
        // false so the ScrollView still receives every event.
        dj_scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    // On down, the pager's touch handling is turned off and parents may not
                    // intercept, so a vertical drag scrolls the text.
                    case MotionEvent.ACTION_DOWN:
                        mIsDown = 1;
                        mLastMotionX = x;
                        mLastMotionY = y;
                        mViewPager.setDisTouchEnable(false);
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 横向滑动时交给ViewPager处理
                        if (mIsDown == 1) {
                            final float xDiff = Math.abs(x - mLastMotionX);
                            final float yDiff = Math.abs(y - mLastMotionY);
                            // The direction is decided once per gesture on a move; for example dx
                            // 30 against dy 10 hands the gesture back to the pager and feeds it
                            // this event, and mIsDown 0 stops further checks.
                            if (xDiff > yDiff) {
                                mViewPager.setDisTouchEnable(true);
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                mViewPager.onTouchEvent(event);
                                mIsDown = 0;
                            }

                        }
                        break;
                    // Up and cancel both give touch handling back to the pager and parents.
                    case MotionEvent.ACTION_UP:
                        mViewPager.setDisTouchEnable(true);
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mViewPager.setDisTouchEnable(true);
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }

                return false;
            }
        });

        pageViews.add(head2View);

        // 实例化viewpager的适配器
        mViewPager.setAdapter(new GuidePageAdapter());
    }

    private Oauth2AccessToken mAccessToken;

    private AuthInfo mAuthInfo;

    /**
     * Uses the pre-inflated views in pageViews as the page keys, so one view object is both the
     * page and its key.
     */
    private class GuidePageAdapter extends PagerAdapter {

        public int getCount() {
            return pageViews.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * 释放Item对象
         */
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // Removal is skipped for positions past the end of pageViews.
            if (arg1 < pageViews.size())
                ((ViewPager) arg0).removeView(pageViews.get(arg1));
        }

        /**
         * Adds the same stored view each time, so it must have been removed by destroyItem before
         * it is added again.
         */
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        public void finishUpdate(View arg0) {
        }

        public void startUpdate(View arg0) {
        }

        /**
         * Nothing is saved or restored across recreation.
         */
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        public Parcelable saveState() {
            return null;
        }

    }

    // 微博分享结果：0 成功，1 取消，2 失败
    @Override
    public void onResponse(BaseResponse baseResp) {
        switch (baseResp.errCode) {
            case 0:
                CommUtils.showToast(this, "发布成功");
                finish();
                break;
            case 1:
                CommUtils.showToast(this, "发布取消");
                finish();
                break;
            case 2:
                CommUtils.showToast(this, "发布失败");
                finish();
                break;
        }
    }

    /**
     * Uses the tencent instance that the click handler created just before; every callback is
     * empty, so the share outcome is not reported to the user.
     */
    private void doShareToQQ(final Bundle params) {

        tencent.shareToQQ(this, params, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError e) {
            }

        });
    }

    /**
     * Same pattern as doShareToQQ, sending the list-based params to Qzone.
     */
    private void doShareToQzone(final Bundle params) {

        tencent.shareToQzone(this, params, new IUiListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Object response) {
            }

            @Override
            public void onError(UiError e) {
            }
        });
    }

    /**
     * The adapter is detached from the list before the base class tears down.
     */
    @Override
    protected void onDestroy() {
        clearData();
        super.onDestroy();
    }

    private void clearData() {
        mListView.setAdapter(null);
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    /**
     * Text over 61 characters is cut to 57 plus "...", 60 in all; a 70-character intro becomes 60,
     * while exactly 61 stays as it is.
     */
    protected String getLenghtString(String subTitle) {
        if (subTitle.length() > 61) {
            subTitle = subTitle.substring(0, 57) + "...";
        }
        return subTitle;
    }

    private TextView collection_fly;

    /**
     * Slides the popup content down by its own height and leaves the dismissal to the delayed
     * Share_Hide message.
     */
    private void hideShareWindow() {
        if (pop.isShowing()) {
            if (!hideShareWindowing) {
                hideShareWindowing = true;
                View animView = pop.getContentView().findViewById(R.id.contentLayout);
                int h = animView.getHeight();
                // Moves from 0 to h pixels down on the y axis; for example a content height of 400
                // slides 400 pixels down.
                TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
                tla.setDuration(POPWINDOW_DURATION_Share);
                tla.setInterpolator(new AccelerateDecelerateInterpolator());
                tla.setFillAfter(true);
                animView.startAnimation(tla);
                urlHandler.sendEmptyMessageDelayed(Share_Hide, POPWINDOW_DURATION_Share);
            }
        }
    }

    /**
     * Opens the share popup once the DJ is loaded; urlHandler's Share_Show then slides its content
     * up.
     */
    private void showShareWindow() {
        if (album == null || pop.isShowing()) {
            return;
        }
        // The content is made invisible before Share_Show is posted, so it only appears when the
        // handler makes it visible and starts the slide-in on a later turn of the main loop.
        pop.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
        pop.getContentView().findViewById(R.id.contentLayout).setVisibility(View.INVISIBLE);
        urlHandler.sendEmptyMessage(Share_Show);
    }

    private final int hideCollectonAmim = 1013;

    /**
     * Runs only when collection_fly is not already visible; it starts the loaded animation
     * together with a vertical move and posts a message to urlHandler after the same 800 ms.
     */
    public void showCollectionAnim(View rl, View view) {
        if (collection_fly.getVisibility() != View.VISIBLE) {
            collection_fly.setVisibility(View.VISIBLE);
            int x, y;
            int[] location = new int[2];
            rl.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
            int h = rl.getHeight();
            AnimationSet animationSet = new AnimationSet(true);
            Animation animation = AnimationUtils.loadAnimation(rl.getContext(),
                    R.anim.alpha_scale_translate_paise);
            animationSet.addAnimation(animation);
            // Both x values are the view's screen x, so only y changes, from two row heights above
            // it to four; for y 500 and h 50 that is 400 to 300.
            TranslateAnimation tla = new TranslateAnimation(x, x, y - h * 2, y - h * 4);
            tla.setDuration(800);
            tla.setInterpolator(new AccelerateDecelerateInterpolator());
            animationSet.addAnimation(tla);
            tla.setFillAfter(true);
            view.setAnimation(animationSet);
            urlHandler.sendEmptyMessageDelayed(hideCollectonAmim, 800);
        }
    }

    /**
     * 获取微信接口调用时标示消息的唯一性，所以包含type中的一个唯一id 以及发送时的毫秒数
     **/
    private String buildTransaction(final String type) {
        // A null type yields only the millisecond count; otherwise the type comes first, as in
        // "webpage" followed by the current milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
