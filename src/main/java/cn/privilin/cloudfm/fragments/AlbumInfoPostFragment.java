/*
 * Shows an album's community page: a header with the cover, a blurred title bar and backdrop, a
 * play item, and a one-row list whose only row is a WebView that loads the community's post list.
 * initUI wires the views, reads the album ID and an optional AlbumData from the host activity's
 * intent extras, registers the shared handler with the activity and requests album details.
 * Replies arrive on that handler, which fills the header and then requests community details to
 * set up the follow and sign-in buttons. If the album has no community, the activity is closed and
 * replaced by a plain album details screen. Pages inside the WebView call back through
 * custom-scheme links, which handleUrl decodes into Action objects for handleActionData, for
 * example to resize the row. A collection-change listener re-requests the details, and onDestroy
 * unregisters it and frees the WebView and the play item.
 */
package cn.privilin.cloudfm.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.Action;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.CloseAndInLinkData;
import cn.soltetro.protocol.CommunityInfo;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.GetCommunityDetailsPage;
import cn.soltetro.protocol.SetWebViewHightData;
import cn.soltetro.protocol.SignCommunityPage;
import cn.soltetro.protocol.UploadAlbumData;
import cn.soltetro.stickylist.CustomRelativelayout;
import cn.soltetro.stickylist.CustomStickyListHeadersAdapter;
import cn.soltetro.stickylist.IOnStickyScrollListener;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.InterfaceCollectChange;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.VersionDiffUtils;
import cn.soltetro.utils.blur.Bitmap2Blur;
import cn.privilin.cloudfm.Dialog_shared;
import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.CollectionBean;
import cn.privilin.cloudfm.layout.LayoutAlbumInfoHead;
import cn.privilin.cloudfm.layout.LayoutPlayItem;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be a BaseFragmentActivity, because initUI and both refresh methods cast
 * to it to register the handler and protocol pages. Every button, the failure view and the
 * header's follow and sign buttons send their clicks to the single onClick below.
 */
public class AlbumInfoPostFragment extends CommenInitFragment implements View.OnClickListener{
    public static final String S_URL = "URL";
    // the community's post list the app loaded, and the page shown now
    private String postsURL, curPageURL;
    /**
     * 需要显示的专辑ID
     */
    public static final String S_ID = "ID";
    /**
     * 是否有滚动动画
     */
    private boolean isAnimation = true;

    /**
     * 专辑信息
     */
    public AlbumData albumData;

    /**
     * 请求专辑数据
     */
    private AlbumDetailsPage albumDetailsPage;

    /**
     * Set in onGetAlbumDetailOk to the first entry of the album's communityInfoList. It stays null
     * until that reply arrives, so the post and sign branches of onClick check it before use, and
     * refreshCommunityInfo reads its id.
     */
    private CommunityInfo communityInfo;

    /**
     * Created in initUI before any reply arrives. onGetAlbumDetailOk and handleActionData call
     * notifyDataSetChanged on it to make the single web row redraw.
     */
    private listAdapter adapter;

    /**
     * listview
     */
    private ListView listView;

    /**
     * 图片的拉伸控制
     */
    private CustomRelativelayout layout_cus;

    /**
     * 节目详情
     */
    private LayoutPlayItem item_play;

    /**
     * 处理协议返回及背景设置消息
     */
    private Handler handler = new Handler() {

        // Overrides dispatchMessage, so the default dispatch runs first and this switch runs after
        // it. The switch is skipped once the activity is gone or finishing, because every branch
        // touches views or the activity. Protocol pages and disHead_bg post to this handler. It is
        // also registered on the host activity and passed to the share dialog.
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Share-related notices for a missing or unsupported third-party app are handed to
                // ThirdPartyCommen, which shows the message for that code.
                case ThirdPartyCommen.MSG_WHAT_WECHAT_NOINSTALL:
                case ThirdPartyCommen.MSG_WHAT_WECHAT_NONAPI:
                case ThirdPartyCommen.MSG_WHAT_SINA_NOINSTALL:
                    ThirdPartyCommen.showNotice(getActivity(), msg.what);
                    break;
                // Both of these codes run onGetAlbumDetailOk, which reads the first entry of
                // albumDetailsPage.mData. Code 201 only tells the loading listener that loading
                // failed.
                case 200:
                case 202:// an unchanged reply (e.g. cached by the player) still carries the album
                    onGetAlbumDetailOk();// 获得专辑详细数据了
                    break;

                case 201:
                    if (onLoadingListener != null) {
                        onLoadingListener.onLoadingErr();
                    }
                    break;
                // Posted by disHead_bg from a worker thread. The bitmap is the title-bar slice of
                // the blurred cover and is set as the background here, on the handler's thread.
                // Any failure is only printed.
                case 100001: {
                    try {
                        VersionDiffUtils.setBackground(layout_title,
                                new BitmapDrawable((Bitmap) msg.obj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                    break;
                // Same as above, but for the taller backdrop slice, which is set on bg_foggy.
                case 100002: {
                    try {

                        VersionDiffUtils.setBackground(bg_foggy,
                                new BitmapDrawable((Bitmap) msg.obj));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                    break;

                // Both codes run onGetCommunityDetailsOk, which reads
                // getCommunityDetailsPage.mData to set the follow and sign buttons.
                case 68130:
                    onGetCommunityDetailsOk();
                    break;

                case 68132:
                    onGetCommunityDetailsOk();
                    break;

                // Switches the sign button to its signed text and background directly, without
                // reloading the community details.
                case 681310:
                    setSignState(true);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Created on the first share click and reused after that. A click while it is showing does
     * nothing.
     */
    private Dialog_shared dialog_shared;

    /**
     * Kept so that onDestroy can remove this exact listener instance from CollectionManager.
     */
    private InterfaceCollectChange collectChange;

    /**
     * btn_focus and btn_sign are not looked up in rootView. initHeadView takes them from the
     * header view.
     */
    private TextView title, btn_focus, btn_sign,btn_essence,btn_action,btn_dj_post,btn_programes;
    private RelativeLayout layout_title;
    private ImageView btn_share,btn_back,btn_post;
    private ImageView bg_foggy;//高斯背景

    /**
     * Handed to CustomRelativelayout as its head view, while headView itself is handed over as the
     * view to translate.
     */
    private View disView;
    private LayoutAlbumInfoHead headView;//头部
    /**
     * The header's natural height, measured once in initUI.
     */
    private int height_sticky = 0;//头部高度

    private View failView;

    /**
     * Built lazily by getWebView and then reused as the list's only row, by the retry click and by
     * onDestroy.
     */
    private WebView webView;

    private GetCommunityDetailsPage getCommunityDetailsPage;
    /**
     * Width-to-height ratio of the header, computed in initUI.
     */
    private double wh = 0.0;
    private int moveDis = 0;

    public AlbumInfoPostFragment() {
        super();
    }

    /**
     * Takes the album from the first reply entry. When the album has at least one community, this
     * method requests community details, ends the loading state, fills the header and redraws the
     * web row, which can now build its URL from the community ID. With no community, the activity
     * finishes with no transition animation and opens the community-less album details screen,
     * passing it the album just read.
     */
    private void onGetAlbumDetailOk() {
        albumData = albumDetailsPage.mData.get(0).mData.album;
        if (albumData.communityInfoList.size() > 0) {
            communityInfo = albumData.communityInfoList.get(0);
            refreshCommunityInfo();
            if (onLoadingListener != null) {
                onLoadingListener.onLoadingOver();
            }
            updateUI();
			// Makes listAdapter.getView run again now that albumData carries a community ID, so
			// the post list URL can load.
			if(adapter!=null)
					adapter.notifyDataSetChanged();
        } else {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            ActivityUtils.startAlbumDetailsActivity_noCommunity(getActivity(),albumData,false);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initUI() {
    	// Order matters here. The adapter is set first, initHeadView must run before headView is
    	// measured, and the extras are read only after title, headView and item_play exist,
    	// because they are filled straight from the extras.
    	listView = (ListView) rootView.findViewById(R.id.listView);
    	adapter = new listAdapter();
    	listView.setAdapter(adapter);
		failView=rootView.findViewById(R.id.failView);
		failView.setOnClickListener(this);

		btn_share=(ImageView) rootView.findViewById(R.id.btn_share);
        btn_essence=(TextView) rootView.findViewById(R.id.btn_essence);
        btn_action=(TextView) rootView.findViewById(R.id.btn_action);
        btn_dj_post=(TextView) rootView.findViewById(R.id.btn_dj_post);
        btn_programes=(TextView) rootView.findViewById(R.id.btn_programes);
        btn_back=(ImageView) rootView.findViewById(R.id.btn_back);
        btn_post=(ImageView) rootView.findViewById(R.id.btn_post);
        layout_title=(RelativeLayout) rootView.findViewById(R.id.layout_title);

        btn_post.setOnClickListener(this);
        btn_dj_post.setOnClickListener(this);
        btn_action.setOnClickListener(this);
        btn_essence.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        btn_programes.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        initHeadView();

        disView=rootView.findViewById(R.id.disView);

        //获得头部图高度
        headView.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so these are the header's natural size before
        // any layout. For example, 720 by 360 gives height_sticky 360 and wh 2.0.
        height_sticky=headView.getMeasuredHeight();
        wh=(double)headView.getMeasuredWidth()/(double)height_sticky;
        title=(TextView) rootView.findViewById(R.id.tv_title);
        bg_foggy=(ImageView) rootView.findViewById(R.id.bg_foggy);

        layout_cus = (CustomRelativelayout) rootView
                .findViewById(R.id.layout_cus);
        // Only when this flag is set does the custom layout forward drags and flings to the list,
        // using the checks below.
        if (isAnimation) {// 动画
            layout_cus.setListener(new IOnStickyScrollListener() {

                @Override
                public void onFling(float velocity) {
                    // Turns the fling velocity into a pixel distance that the list scrolls
                    // smoothly over 1000 ms.
                    listView.smoothScrollBy((int) velocity, 1000);
                }

                @Override
                public void onChildMove(float dis) {
                    // API 19 and later have ListView.scrollListBy, which moves the rows
                    // themselves. Older versions fall back to scrollBy on the view, and only when
                    // that direction still has room. For example, dis = -30 needs childCanMoveDown
                    // to be true, and dis = 30 needs childCanMoveUp.
                    if (Build.VERSION.SDK_INT >= 19) {
                        listView.scrollListBy((int) dis);
                    } else {
                        if ((childCanMoveDown() && dis < 0) || (childCanMoveUp() && dis > 0)) {
                            listView.scrollBy(0, (int) dis);
                        }

                    }
                }

                @Override
                public View getHeadView() {
                    return disView;
                }

                @Override
                public boolean childCanMoveDown() {
                    // Returns false for an empty list, or when the first row is at position 0 and
                    // flush with the top, meaning the list is already at its start. Otherwise it
                    // returns true.
                    View view = listView.getChildAt(0);
                    if (view == null) {
                        return false;
                    }
                    if (listView.getFirstVisiblePosition() == 0
                            && view.getTop() == 0
                            ) {
                        return false;
                    }
                    return true;
                }

                @Override
                public boolean childCanMoveUp() {
                    boolean can = true;
                    // When the last row is visible, the list can scroll further only while that
                    // row's bottom extends past the list's height. For example, with a height of
                    // 800, a bottom of 1200 gives true and a bottom of 800 gives false. While the
                    // last row is off screen, the answer is true.
                    if (listView.getLastVisiblePosition() >= listView.getCount() - 1) {
                        View view = listView.getChildAt(listView
                                .getLastVisiblePosition() - listView.getFirstVisiblePosition());
                        if (view == null) {
                            can = false;
                        } else {
                            if (listView.getHeight() >= view.getBottom()) {
                                can = false;
                            } else {
                                can = true;
                            }
                        }
                    } else {
                        can = true;
                    }
                    return can;
                }

                @Override
                public boolean childCanMove() {
                    View view = listView.getChildAt(0);
                    if (view == null) {
                        return false;
                    }
                    // Returns false when the list is empty, or when the first row fits inside the
                    // list, starts at position 0 and sits flush at the top, so there is nothing to
                    // scroll. Otherwise it defers to the two direction checks.
                    if (!(listView.getHeight() < view.getBottom()
                            ||
                            listView.getFirstVisiblePosition() != 0
                            || view.getTop() != 0)) {
                        return false;
                    }
                    return childCanMoveDown() || childCanMoveUp();
                }

                @Override
                public View getTranView() {
                    return headView;
                }
            });
        }

        item_play = (LayoutPlayItem) rootView.findViewById(R.id.item_play);

        // The extras are read without a null check, so the starting intent must carry a bundle.
        Bundle b = getActivity().getIntent().getExtras();

        // When the caller asked for a login check and no user is logged in, the login screen opens
        // on top. Loading continues either way.
        boolean checkLogin = b.getBoolean("extra_check_login");
        if (checkLogin && UserManager.getInstance().isLogin() == false) {
            ActivityUtils.startSelcetLoginActivity(getActivity());
        }

        // An AlbumData passed under "data" fills the header, play state and title at once, before
        // the network reply arrives. Other GeneralBaseData types are ignored here.
        GeneralBaseData gb = (GeneralBaseData) b.getSerializable("data");
        if (gb != null) {
            if (gb instanceof AlbumData) {
                headView.init((AlbumData) gb);
                item_play.setIsPlay(((AlbumData) gb).album_direct);
                title.setText(gb.name);
            }

        }


        final String id = b.getString(S_ID);

        ((BaseFragmentActivity) getActivity()).addHandler(handler);

        // Called after the handler is registered with the host activity, so the reply is delivered
        // to this fragment.
        refreshAlbumDetail(id);

        // Any collection change updates the follow state and re-requests the same album's details,
        // which runs onGetAlbumDetailOk again when the reply arrives.
        CollectionManager.getInstance().addCollectChange(
                collectChange = new InterfaceCollectChange() {

                    @Override
                    public void CollectChanged() {
                        updateFocusState();
                        refreshAlbumDetail(id);
                    }
                });
    }

    /**
     * 获取webview
     * @return
     */
    private WebView getWebView(){
        // Built once and cached, so the list row, the retry click and onDestroy all act on the
        // same instance. It has a transparent background, keeps its web database under the app's
        // private "database" directory, sends links through MyWebViewClient and passes downloads
        // to MyWebViewDownLoadListener.
        if(webView==null){
            webView = new WebView(getActivity());
            webView.getSettings().setJavaScriptEnabled(true); // enable
            // javascript
            webView.setHorizontalScrollBarEnabled(true);
            webView.setVerticalScrollBarEnabled(true);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setBackgroundColor(0);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setDatabaseEnabled(true);
            String dir = getActivity().getApplicationContext().getDir("database", getActivity().MODE_PRIVATE)
                    .getPath();
            webView.getSettings().setDatabasePath(dir);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setGeolocationEnabled(true);
            webView.setDownloadListener(new MyWebViewDownLoadListener());
            webView.setWebViewClient(new MyWebViewClient(getActivity()));
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            // Returns false for every event, so touches still reach the WebView's own scrolling
            // and links.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            break;
                    }
                    return false;
                }
            });
        }
        return webView;
    }
    
    
    /**
     * Parses the first element of a JSON array into an Action. If parsing fails, the error is only
     * printed and the partly filled Action is still checked below.
     */
    public void handleActionData(String data) {
        Action act = new Action();
        try {
            JSONObject jo = JsonUtils.getJsonArray(new JSONArray(data), 0);
            act.parse(jo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For load events, only set_webview_height is acted on. Its height is converted with
        // CommUtils.dip2px into newHeight, and the row is redrawn so that getView applies it.
        if (act.event.equals("load")) {
            if (TextUtils.equals(act.doString, "set_webview_height")) {
                SetWebViewHightData sdata = (SetWebViewHightData) act.iData;
                if (sdata == null) {
                    return;
                }
                newHeight = CommUtils.dip2px(getActivity(), Integer.valueOf(sdata.height).intValue());
                if(adapter!=null)
					adapter.notifyDataSetChanged();
                
            } 
        }else if (act.event.equals("click")) {
        	LogUtils.d("soltetro_action handleActionData " +act+"--"+data);
            // close_and_in_link with _do 29 opens the given URL in a new web screen and finishes
            // this activity. With any other _do value, it runs the action data's own onClick when
            // there is data.
            if (TextUtils.equals(act.doString, "close_and_in_link")) {
                if(act._do == 29) {
                    CloseAndInLinkData cData = (CloseAndInLinkData)act.iData;
                    ActivityUtils.startWebView(getActivity(), cData.url, cData.name, "");
                    ActivityUtils.finishActivity(getActivity());
                } else if (act.iData != null) {
                    act.iData.onClick(webView);
                }
            }else if(act.iData != null){
                act.iData.onClick(webView);
            } else {
                CommUtils.showToast(getActivity(),"暂不支持："+data);
            }
        }else {
            CommUtils.showToast(getActivity(),"暂不支持："+data);
        }
    }
    /**
     * 圈子详情返回
     */
    protected void onGetCommunityDetailsOk() {
        //设置签到状态
        if (getCommunityDetailsPage.mData.size() > 0) {
            // Only the first entry is used, and an empty reply leaves the buttons untouched. Not
            // signed and not joined shows the follow button and returns. Not signed but joined
            // shows the sign button. Signed leaves visibility as it is and only restyles the sign
            // button.
            boolean is_signed = getCommunityDetailsPage.mData.get(0).is_signed;
            if (!is_signed) {
                if (!getCommunityDetailsPage.mData.get(0).is_add) {
                    btn_focus.setVisibility(View.VISIBLE);
                    btn_sign.setVisibility(View.GONE);
                    return;
                } else {
                    btn_focus.setVisibility(View.GONE);
                    btn_sign.setVisibility(View.VISIBLE);
                }
            }
            setSignState(is_signed);
        }
    }

    /**
     * 设置是否已签到状态
     *
     * @param is_signed 是否已签到
     */
    private void setSignState(boolean is_signed) {
        // The signed state uses the translucent background, and the unsigned state uses the blue
        // one.
        btn_sign.setText(is_signed ? "已签" : "签到");
        int i = is_signed ? R.drawable.sh_btn_26fff : R.drawable.sh_btn_blue2;
        btn_sign.setBackgroundResource(i);
    }

    /**
     * 刷新圈子详情
     */
    protected void refreshCommunityInfo() {
        // The page is created and registered with the host only once. Every call re-requests
        // details for communityInfo.id, so communityInfo must already be set by
        // onGetAlbumDetailOk.
        if (getCommunityDetailsPage == null) {
            getCommunityDetailsPage = new GetCommunityDetailsPage(handler);
            getCommunityDetailsPage.setShowWaitDialogState(false);
            ((BaseFragmentActivity) getActivity()).addProtocolPage(getCommunityDetailsPage);
        }
        getCommunityDetailsPage.refresh(((CommunityInfo) communityInfo).id);


    }

    @Override
    public void onResume() {
        super.onResume();
        // setRefreshColl(true) marks a pending refresh. The flag is cleared before the community
        // details and the web page are reloaded, so each request runs only once, on the next
        // resume.
        if (isRefreshColl) {
            setRefreshColl(false);
            refreshCommunityInfo();
            if(webView!=null)
                webView.reload();
        }
    }

    /**
     * Needs the album reply already in albumDetailsPage, because the play item is filled from its
     * first entry.
     */
    private void updateUI() {

        headView.init(albumData);
        title.setText(((AlbumData) albumData).name);
        //更新头部数据
        item_play.init(albumDetailsPage.mData.get(0).mData);

        updateFocusState();
    }

    @Override
    public void onDestroy() {
    	// The WebView is destroyed first. Then the listener is removed, so a later collection
    	// change no longer calls refreshAlbumDetail on this fragment. Then the play item is
    	// released.
    	if(webView!=null){
    		webView.destroy();
    	}
        CollectionManager.getInstance().removeCollectChange(collectChange);
        if (item_play != null) {
            item_play.release();
        }
        super.onDestroy();
    }
    /**
     * 模糊background
     */
    private void disHead_bg(Bitmap bitmap) {
        // Runs on a worker thread started by the header's image listener. It only builds bitmaps
        // and hands them to the handler, which does the view work. A null or recycled cover is
        // skipped.
        if (bitmap != null && !bitmap.isRecycled()) {
            Bitmap gBitmap = Bitmap2Blur.getBitmap_Blur(getActivity(), bitmap, 15);
            if (gBitmap != null) {

                int b_w = gBitmap.getWidth();

                // Scales the on-screen title-bar height into blurred-bitmap pixels by b_w over the
                // screen width. The multiplication comes first so integer division keeps
                // precision. For example, a 150 px bar with a 360 px wide blur on a 1080 px screen
                // gives 150 * 360 / 1080 = 50.
                int h = getResources().getDimensionPixelSize(R.dimen.height_newalbum_top) * b_w / CommUtils.getScreenWidth();

                Bitmap titleBg = Bitmap.createBitmap(gBitmap, 0, 0, b_w, h);
                Message msg = new Message();
                msg.what = 100001;
                msg.obj = titleBg;
                handler.sendMessage(msg);

                int h_2 = 0;
                // The backdrop covers 240 dp, scaled the same way, and is clipped to the blurred
                // bitmap's height so that createBitmap stays inside its source.
                h_2 = CommUtils.dip2px(getActivity(), 240) * b_w
                        / CommUtils.getScreenWidth();
                if (h_2 > gBitmap.getHeight()) {
                    h_2 = gBitmap.getHeight();
                }
                Bitmap bg = Bitmap.createBitmap(gBitmap, 0, 0, b_w, h_2);
                Message msg2 = new Message();
                msg2.what = 100002;
                msg2.obj = bg;
                handler.sendMessage(msg2);

            }
        }

    }
    
    /**
     * 刷新详情
     * 
     * @param id
     */
    public void refreshAlbumDetail(String id) {
        // Stores the ID in refreshId and asks for page 1 of the album's chapters. The page object
        // is created and registered with the host only once. Later calls reuse it with the new
        // request data, and the reply comes back to the handler.
        refreshId = id;
        final UploadAlbumData uploadAlbumData = new UploadAlbumData();
        uploadAlbumData.pno = "1";
        uploadAlbumData.amd = id;
        uploadAlbumData.csb = "desc"; // 按时间降序排序

        if (albumDetailsPage == null) {
            albumDetailsPage = new AlbumDetailsPage("", uploadAlbumData, handler, null, false);
            albumDetailsPage.setShowWaitDialogState(false);
            ((BaseFragmentActivity) getActivity()).addProtocolPage(albumDetailsPage);
        }
        albumDetailsPage.refresh(uploadAlbumData);

    }

    private View initHeadView() {
        // The header is looked up only once, and later calls return the cached view. The follow
        // and sign buttons belong to the header.
        if (headView == null) {
            headView = (LayoutAlbumInfoHead) rootView.findViewById(R.id.headView);
            btn_focus = headView.btn_focus;
            btn_sign = headView.btn_sign;
            btn_focus.setOnClickListener(this);
            btn_sign.setOnClickListener(this);

            headView.setLogoDisListener(new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(final String imageUri, View view, final Bitmap loadedImage) {

                    // Each completed cover load starts its own thread for the blur, keeping that
                    // work off the thread that delivers the callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            disHead_bg(loadedImage);

                        }
                    }).start();

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        return headView;
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_albuminfopost;
    }

    /**
     * 类似关注
     */
    private void updateFocusState() {
    }
    /**
     * 是否刷新类似关注
     */
    private boolean isRefreshColl = false;
    /**
     * Read and cleared in onResume, where it triggers a reload of the community details and the
     * web page.
     */
    public void setRefreshColl(boolean isRefreshColl) {
        this.isRefreshColl = isRefreshColl;
    }
    
    /**
     * An adapter with a single row, the WebView, and a sticky header built from the control-bar
     * layout. The section and header-ID methods return fixed values because there is only one
     * section.
     */
    private class listAdapter extends BaseAdapter implements CustomStickyListHeadersAdapter, SectionIndexer
    {

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
    				if (convertView == null) {
                        // The row is always the cached WebView from getWebView, so a recycled
                        // convertView is that same instance.
                        convertView = getWebView();
    				}
                final WebView webView = (WebView) convertView;
                // A pending height from set_webview_height is applied only once the row has layout
                // params, which means after the list has laid it out once. It is then reset to -1,
                // so later redraws keep the height already set.
                if(newHeight>0) {
                    AbsListView.LayoutParams lp = (AbsListView.LayoutParams) webView.getLayoutParams();
                    if(lp != null) {
                        lp.height = newHeight;
                        webView.setLayoutParams(lp);
                        webView.setBackgroundColor(0xff000000);
                        newHeight = -1;
                    }
                }


                // The URL is built only once the album's first community has an ID. Before the
                // reply arrives, the row stays blank.
                if(albumData != null && albumData.communityInfoList != null
                        && albumData.communityInfoList.size() > 0
                        && !TextUtils.isEmpty(albumData.communityInfoList.get(0).id)) {
                    String id = albumData.communityInfoList.get(0).id;
                    final String url = CommUtils.getPostsUrl(id);
                        Object tag = convertView.getTag();
                        LogUtils.d("load post list url tag " + tag + "==" + id);
                        // The tag holds the community ID that is already loaded, so a redraw for
                        // the same ID returns without reloading. For example, the redraw after a
                        // height change does not restart the page.
                        if(tag != null) {
                            String oldId = (String)tag;
                            if(TextUtils.equals(id, oldId)) {
                                return convertView;
                             }
                        }
                        // Both URLs are reset here, so handleUrl's same-host check compares the
                        // list against itself until a new page starts.
                        postsURL = curPageURL = url;
                        webView.loadUrl(url);
                    webView.setWebChromeClient(new WebChromeClient(){
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            super.onProgressChanged(view, newProgress);
                            LogUtils.d("load post list url newProgress " + newProgress);
                        }
                    });
                        LogUtils.d("load post list url " + url);
                        // Tagged after the load starts, so the next redraw for this community
                        // skips the reload.
                        convertView.setTag(id);
                } else {
                    LogUtils.d("load post list url null");
                }
    				
    				return convertView;
    			}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// The control-bar header is inflated once and reused whenever the list passes it
				// back as convertView.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_albuminfo_control, null);
			}
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			return 0;
		}
    	
    }
    
    /**
     * 0 before any height action, positive while a height is waiting to be applied, and -1 after
     * getView has applied it.
     */
    private int newHeight = 0;
    /**
     * Set by refreshAlbumDetail to the last album ID that was requested.
     */
    public String refreshId = "";


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivityUtils.finishActivity(getActivity());
                break;
            case R.id.btn_share:
                //分享
            if (albumData != null) {
                if(dialog_shared == null) {
                    dialog_shared = new Dialog_shared(getActivity());
                }
                if(!dialog_shared.isShowing()) {
                    // When the album has no share URL, the share and play URLs are taken from the
                    // first chapter in the reply, or else from the first program's radio. With
                    // neither available, a toast appears and the dialog is not shown. The values
                    // are written into albumData, so later shares skip this step.
                    if(TextUtils.isEmpty(albumData.share_play_url) && albumDetailsPage != null && albumDetailsPage.mData != null &&
                            albumDetailsPage.mData.size() > 0 && albumDetailsPage.mData.get(0).mData != null){
                        AlbumChaptersListData listData = albumDetailsPage.mData.get(0).mData;
                        if(listData.mList.size() > 0) {
                            albumData.share_play_url = listData.mList.get(0).share_play_url;
                            albumData.url = listData.mList.get(0).url;
                        } else {
                            if(ListUtils.isValid(albumData.programDatas)) {
                                albumData.share_play_url = albumData.programDatas.get(0).radio.share_play_url;
                                albumData.url = albumData.programDatas.get(0).radio.url;
                            } else {
                                Toast.makeText(getActivity(), "该栏目不支持分享", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                    dialog_shared.initSharedData(albumData,handler);
                    dialog_shared.show();

                }
            }

                break;

            case R.id.failView:

                // Retry reloads the current page and hides the failure view. MyWebViewClient shows
                // it again if the load fails.
                getWebView().reload();
                failView.setVisibility(View.GONE);
                break;

            case R.id.btn_post:
                // 发帖
                if(communityInfo!=null){
                    // Opens the community's post-sending page in a web screen titled for posting.
                    ActivityUtils.startWebView(v.getContext(), CommUtils.getSendPostsUrl(((CommunityInfo) communityInfo).id), "发帖", "");
                }
                break;

            case R.id.btn_essence:
                //精华
                if(albumData!=null&&albumData.communityInfoList!=null&&albumData.communityInfoList.size()>0&&!TextUtils.isEmpty(((CommunityInfo)albumData.communityInfoList.get(0)).id)){
                    // The essence, activity and DJ buttons each use the same guard on the first
                    // community's ID. Each opens a different CommUtils URL with an empty title.
                    String id = ((CommunityInfo)albumData.communityInfoList.get(0)).id;
                    ActivityUtils.startWebView(v.getContext(), CommUtils.getEssenceUrl(id), "", "");
                }
                break;

            case R.id.btn_action:
                //活动
                if(albumData!=null&&albumData.communityInfoList!=null&&albumData.communityInfoList.size()>0&&!TextUtils.isEmpty(((CommunityInfo)albumData.communityInfoList.get(0)).id)){
                    String id = ((CommunityInfo)albumData.communityInfoList.get(0)).id;
                    ActivityUtils.startWebView(v.getContext(), CommUtils.getCommunityActionUrl(id), "", "");
                }
                break;




            case R.id.btn_dj_post:
                //DJ推荐
                if(albumData!=null&&albumData.communityInfoList!=null&&albumData.communityInfoList.size()>0&&!TextUtils.isEmpty(((CommunityInfo)albumData.communityInfoList.get(0)).id)){
                    String id = ((CommunityInfo)albumData.communityInfoList.get(0)).id;
                    ActivityUtils.startWebView(v.getContext(), CommUtils.getDjPostsUrl(id), "", "");
                }
                break;
            case R.id.btn_programes:
                // The host must be a NewAlbumInfoActivity. A failed cast or an empty reply is
                // caught and printed.
                if(albumDetailsPage != null){
                    try {
                        ((NewAlbumInfoActivity) getActivity()).change2Program(albumDetailsPage.mData.get(0).mData.album);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.btn_focus:
                // 加关注
                if(albumData != null){
                    // Following requires a logged-in user. Otherwise the login screen opens and
                    // nothing else happens.
                    if(UserManager.getInstance().isLogin() == false){
                        ActivityUtils.startSelcetLoginActivity(v.getContext());
                        return;
                    }
                    CollectionManager cManager = CollectionManager.getInstance();
                    DatabaseHelper dbHelper = DatabaseHelper
                            .getInstance(getActivity().getApplicationContext());
                    AlbumChaptersListData ad = new AlbumChaptersListData();
                    ad.album = albumData;
                    CollectionBean cb = CollectionBean.convertAlbum2CollectionBean(ad);
                    // An album already in the collection is removed, and otherwise it is added.
                    // For removal, only a result above 0 counts as success. For adding, only a
                    // result below 0 counts as failure, so 0 counts as failure on removal but
                    // success on adding. A successful add swaps the follow button for the sign
                    // button right away.
                    if (cManager.isHaveCollection(dbHelper, ((AlbumData)albumData).id) == CollectionManager.CollType.COLL_HAVE) {
                        int ret = cManager.add(dbHelper, cb, "delete");
                        if (ret > 0) {
                            CommUtils.showToast(getActivity(), "取消关注成功");
                        }else{
                            CommUtils.showToast(getActivity(), "取消关注失败");
                        }
                    } else {
                        int ret = cManager.add(dbHelper, cb, "add");
                        if (ret < 0) {
                            CommUtils.showToast(getActivity(), "添加关注失败");
                        }else{
                            CommUtils.showToast(getActivity(), "添加关注成功");
                            btn_focus.setVisibility(View.GONE);
                            btn_sign.setVisibility(View.VISIBLE);
                        }
                    }

                }

                break;
            case R.id.btn_sign:
                // 签到按钮
                if(communityInfo!=null&&getCommunityDetailsPage!=null&&getCommunityDetailsPage.mData.size()>0) {
                    // Signing is sent only when the community is not yet signed and a user is
                    // logged in. The page reports back through the handler and is not registered
                    // with the host.
                    if (!getCommunityDetailsPage.mData.get(0).is_signed) {
                        if(UserManager.getInstance().isLogin()==false){
                            ActivityUtils.startSelcetLoginActivity(v.getContext());
                            return;
                        }
                        SignCommunityPage page = new SignCommunityPage(handler);
                        page.setShowWaitDialogState(false);
                        page.refresh(((CommunityInfo) communityInfo).id);
                    }
                }
                break;
		default:
			break;
        }
    }

    /**
     * Takes over every navigation. Custom-scheme links are consumed by handleUrl, other URLs are
     * loaded into the same view, and true is returned in both cases.
     */
    final class MyWebViewClient extends WebViewClient {

        Activity action;

        public MyWebViewClient(Activity solteTro_Action) {
            action = solteTro_Action;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	LogUtils.d("web shouldOverrideUrlLoading "+url);
            if(!handleUrl(url))
                view.loadUrl(url);
            return true;
        }

        private boolean handleUrl(final String url) {
        	LogUtils.d("web handleUrl "+url);
            boolean ret = false;
            // A link counts as an action only when it begins with the app's meta-data scheme
            // followed by "://". It is split on "=" and must have exactly two parts, so a payload
            // containing another "=" is consumed but not run. The payload also runs only when
            // CommUtils.isSameHost accepts postsURL and curPageURL.
            int index = url.indexOf(CommUtils.getMetaData("scheme") + "://");
            if (index == 0) {
                String[] s = url.split("=");
                if (s.length == 2 && CommUtils.isSameHost(postsURL, curPageURL)) {
                    final String data = URLDecoder.decode(s[1]);
                    LogUtils.d("soltetro_action handleUrl " + url);
                    handleActionData(data);
                }
                // Scheme links are reported as handled even when their payload was skipped, so
                // they are never loaded as pages.
                ret = true;
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Tracks the page now loading, which feeds the same-host check in handleUrl.
            curPageURL = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error shows the retry view. When LogUtils.ShowStyle is set, a dialog also
            // lists the error code, description and failing URL.
            failView.setVisibility(View.VISIBLE);
            if(LogUtils.ShowStyle) {
                String text = "errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl;
                CommUtils.showDialog(getActivity(), "出错了", text);
            }
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Downloads are not saved here. The URL is handed to whichever app handles ACTION_VIEW
            // for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    
}
