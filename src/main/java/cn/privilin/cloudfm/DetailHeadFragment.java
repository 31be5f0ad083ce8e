/*
 * Shows the header of a detail screen for either a DJ (type 4) or an album (type 6). refreshUI
 * stores the data and fills in the logo, background, title, intro and follow button, and for
 * albums it also builds a row of DJ avatars. Album follow state is read and written through
 * CollectionManager with the local DatabaseHelper, and DJ follow state through
 * PlayHeartBeatManager. Each follow toggle adjusts the shown count and re-renders the button. A
 * popup share menu slides in and out with animations timed by the handler, while the share buttons
 * open Dialog_shared instead.
 */
package cn.privilin.cloudfm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.GetConf;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayHeartBeatManager;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.blur.Bitmap2Blur;
import cn.soltetro.widget.CustomMenu;
import cn.privilin.cloudfm.bean.CollectionBean;
import cn.privilin.cloudfm.fragments.CommenInitFragment;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class DetailHeadFragment extends CommenInitFragment implements OnClickListener {
    private ImageView logo;
    private ImageView bg_foggy,btn_back, btn_home, btn_showMore, btn_shared;
    LinearLayout layout_dj;
    private ScrollView layout_center;
    LinearLayout btn_focus;
    private PopupWindow pop;
    /**
     * Set while the slide-out animation of the share popup runs, so repeated hide requests during
     * those 300 ms don't start a second animation or queue a second dismiss.
     */
    private boolean hideShareWindowing = false;
    private TextView tv_focus, tv_focus_count, title, content;
    private View btn_private_msg;
    /**
     * True while the header scroll view is at its top; showMore flips it and picks the scroll
     * direction and arrow icon from it.
     */
    private boolean isTop = true;
    /**
     * Retry counter for message 10000: it counts reloads of the header background and wraps back
     * to 0 on the fifth message.
     */
    private int count = 0;
    /**
     * Message codes for the handler: one runs the slide-in animation of the share popup, the other
     * dismisses the popup after the slide-out.
     */
    private final int Share_Show = 100;
    private final int Share_Hide = 101;
    /**
     * Length in milliseconds of both popup animations, and also the delay before the Share_Hide
     * dismiss, so the dismiss lands as the slide-out ends.
     */
    public final int POPWINDOW_DURATION_Share = 300;
    /**
     * Data last passed to refreshUI; stays null until then, and the pre-draw listener checks for
     * that before loading the background.
     */
    private GeneralBaseData baseData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_detail_head;
    }

    @Override
    public void initUI() {
        logo = (ImageView) rootView.findViewById(R.id.logo);
        bg_foggy = (ImageView) rootView.findViewById(R.id.bg_foggy);

        // 首次绘制前加载头部模糊背景
        bg_foggy.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself first, so this body runs only once, on the first
                // frame; returning true lets that frame draw.
                bg_foggy.getViewTreeObserver().removeOnPreDrawListener(this);
                bg_foggy.buildDrawingCache();
                // The background is loaded here only if refreshUI already ran before the first
                // draw; otherwise refreshUI loads it itself for album data.
                if (baseData!=null){
                    disHead_bg(baseData.logo);
                }
                return true;
            }
        });

        btn_back = (ImageView) rootView.findViewById(R.id.btn_back);
        btn_showMore = (ImageView) rootView.findViewById(R.id.btn_showMore);

        tv_focus = (TextView) rootView.findViewById(R.id.tv_focus);
        btn_focus = (LinearLayout) rootView.findViewById(R.id.btn_focus);
        tv_focus_count = (TextView) rootView.findViewById(R.id.tv_focus_count);

        btn_private_msg = rootView.findViewById(R.id.btn_private_msg);

        title = (TextView) rootView.findViewById(R.id.title);
        content = (TextView) rootView.findViewById(R.id.content);
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) content.getLayoutParams();
        // The intro text is capped at 70% of the screen width, e.g. 756 px on a 1080 px wide
        // screen.
        lp.width = (int) (CommUtils.getScreenWidth() * 0.7);
        content.setLayoutParams(lp);

        layout_dj = (LinearLayout) rootView.findViewById(R.id.layout_dj);
        layout_center = (ScrollView) rootView.findViewById(R.id.layout_center);
        initSharedLayout();

        btn_home = (ImageView) rootView.findViewById(R.id.btn_home);
        btn_home.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes album data; refreshUI hides this button for DJ data (type 4)
                // and for album data (type 6). The click only acts when the album has at least one
                // community entry, and it passes the click on to the first one.
                AlbumData data = (AlbumData) baseData;
                if (data.communityInfoList != null && data.communityInfoList.size() > 0) {
                    data.communityInfoList.get(0).onClick(v);
                }
            }
        });

        btn_shared = (ImageView) rootView.findViewById(R.id.btn_shared);

        rootView.findViewById(R.id.layout_share).setOnClickListener(this);
        btn_shared.setOnClickListener(this);


        layout_center.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the ScrollView never scrolls by finger;
                // its position changes only through fullScroll in showMore.
                if (!isTop) {

                }
                return true;
            }
        });

        btn_back.setOnClickListener(this);
        btn_private_msg.setOnClickListener(this);
        btn_showMore.setOnClickListener(this);
    }

    /**
     * Returns the same object it is given, not a copy. For an album with no share_play_url and a
     * valid program list, it writes the first program's radio share_play_url and url into that
     * object, so baseData itself is changed for later shares.
     */
    private GeneralBaseData getSharedData(GeneralBaseData baseData) {
        GeneralBaseData result = baseData;
        if (baseData instanceof AlbumData) {
            AlbumData albumData = (AlbumData) baseData;
            if (TextUtils.isEmpty(albumData.share_play_url) && ListUtils.isValid(albumData.programDatas)) {
                result.share_play_url = albumData.programDatas.get(0).radio.share_play_url;
                // The cast to RadioData is needed because url is read from the RadioData type;
                // share_play_url is read without it.
                result.url = ((RadioData) albumData.programDatas.get(0).radio).url;
            }
        }
        return result;
    }

    private void initSharedLayout() {
        // Builds the share popup once, in initUI. Each share item builds fresh SharedData from the
        // current baseData, passes it to the share call for the matching ShareMode together with
        // the handler, and then starts the slide-out.
        pop = CustomMenu.getMenu(getActivity(), new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedData data = new SharedData();
                data.init(getSharedData(baseData));
                switch (v.getId()) {
                    case R.id.livelayout1:// 微信
                        ThirdPartyCommen.getInstance().share(ShareMode.WECHAT, handler, getActivity(), data);
                        hideShareWindow();
                        break;
                    case R.id.livelayout2:// QQ空间
                        ThirdPartyCommen.getInstance().share(ShareMode.QQZONE, handler, getActivity(), data);
                        hideShareWindow();
                        break;
                    case R.id.livelayout3:// 微信朋友圈
                        ThirdPartyCommen.getInstance().share(ShareMode.WECHATRINF, handler, getActivity(), data);
                        hideShareWindow();
                        break;
                    case R.id.livelayout4:// QQ微博
                        ThirdPartyCommen.getInstance().share(ShareMode.QQ_WB, handler, getActivity(), data);
                        hideShareWindow();
                        break;
                    case R.id.livelayout7:// 新浪
                        ThirdPartyCommen.getInstance().share(ShareMode.SINA, handler, getActivity(), data);
                        hideShareWindow();
                        break;
                    case R.id.livelayout10:// QQ
                        ThirdPartyCommen.getInstance().share(ShareMode.QQ, handler, getActivity(), data);
                        hideShareWindow();
                        break;
                    case R.id.menu_item_txt_cancel:
                        hideShareWindow();
                        break;
                    default:
                        break;
                }
            }
        }, new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch routed here while the popup is showing starts the hide animation;
                // returning false leaves the touch unconsumed.
                if (pop.isShowing()) {
                    hideShareWindow();
                }
                return false;
            }
        }, new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Key events are never consumed here.
                return false;
            }
        });
    }

    private void hideShareWindow() {
        // The hide runs in two steps: slide the content down by its own height with fillAfter, so
        // it stays off screen, then dismiss the popup through Share_Hide after the same 300 ms,
        // which also clears the hideShareWindowing guard.
        if (pop.isShowing()) {
            if (hideShareWindowing == false) {
                hideShareWindowing = true;
                View animView = pop.getContentView().findViewById(R.id.contentLayout);
                // For example, with a 400 px content layout the view moves from offset 0 to 400 px
                // below, out of the popup's visible area.
                int h = animView.getHeight();
                TranslateAnimation tla = new TranslateAnimation(0, 0, 0, h);
                tla.setDuration(POPWINDOW_DURATION_Share);
                tla.setInterpolator(new AccelerateDecelerateInterpolator()); // 加速减速动画
                tla.setFillAfter(true);
                animView.startAnimation(tla);

                // 300毫秒后隐藏
                handler.sendEmptyMessageDelayed(Share_Hide, POPWINDOW_DURATION_Share);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The base dispatch runs first, so any callback or handleMessage of the message runs
            // before the switch below.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case Share_Show: {
                    View animView = pop.getContentView().findViewById(R.id.contentLayout);
                    animView.setVisibility(View.VISIBLE);
                    // The reverse of the hide animation: the content starts one full height below
                    // its place and slides up to offset 0. It is made visible first so that it is
                    // drawn while it moves.
                    int h = animView.getHeight();
                    TranslateAnimation tla = new TranslateAnimation(0, 0, h, 0);
                    tla.setDuration(POPWINDOW_DURATION_Share);
                    tla.setInterpolator(new AccelerateDecelerateInterpolator()); // 加速减速动画
                    tla.setFillAfter(true);
                    animView.startAnimation(tla);
                }
                break;
                case Share_Hide:
                    hideShareWindowing = false;
                    // The null and isShowing checks cover the case where the popup was already
                    // dismissed another way before the delayed message arrives.
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                    }
                    break;
                case 10000: {
                    // Each message reloads the header background until the counter reaches 5; the
                    // fifth message only resets it to 0, so messages 1 to 4 reload and the next
                    // round of four starts over.
                    count++;
                    if (count < 5) {
                        disHead_bg(baseData.logo);
                    } else {
                        count = 0;
                    }
                }
                break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onClick(View v) {

        switch (v.getId()) {
            // Finishes the hosting activity through ActivityUtils.
            case R.id.btn_back: //返回键响应函数
                ActivityUtils.finishActivity(getActivity());
                break;
            case R.id.layout_share:
            case R.id.btn_share:
            case R.id.btn_shared:
                // The share buttons open a new Dialog_shared built from the current baseData, with
                // null as its second argument, rather than the popup built in initSharedLayout.
                Dialog_shared dialog_shared = new Dialog_shared(getActivity());
                dialog_shared.initSharedData(baseData, null);
                dialog_shared.show();
                break;

            case R.id.btn_showMore:
                showMore();
                break;
            case R.id.btn_private_msg:
                // Private messages need a logged-in user. When logged in, only DJ data opens the
                // message page, built from the configured private letter list URL and the DJ id;
                // album data does nothing. When logged out, a dialog asks the user to log in.
                if (UserManager.getInstance().isLogin()) {
                    if (baseData instanceof DjData) {
                        DjData djData = (DjData) baseData;
                        String djd = djData.id;
                        String url = CommUtils.getPmDetailUrl(GetConf.getInstance().getPrivateLetterListUrl(), djd);
                        ActivityUtils.startWebView(v.getContext(), url, "", "");
                    }
                } else {
                    CommUtils.LoginDialog(getActivity(), "发私信需要登录，是否现在登录？");
                }
                break;

            default:
                break;
        }
    }

    private void disHead_bg(String url) {
        // Only non-DJ data gets a loaded background; for type 4, refreshUI sets a fixed drawable
        // instead. The image is shown in logo, and the loaded bitmap, or the default bitmap on
        // failure, is blurred with radius 15 into bg_foggy behind it.
        if (baseData.type != 4) {
            ImageLoader.getInstance().displayImage(url, logo, baseData.type == 4 ? SolteTroApplication.getDjOption()
                            : SolteTroApplication.getAlbumHeadOption(),
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            bg_foggy.setImageBitmap(Bitmap2Blur.getBitmap_Blur(logo.getContext(),
                                    CommUtils.getDefaulBitmap(logo.getContext()), 15));
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            bg_foggy.setImageBitmap(Bitmap2Blur.getBitmap_Blur(logo.getContext(), bitmap, 15));
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
        }

    }

    private void showMore() {
        // Scrolls to the end of the text block that is opposite to the current position, then
        // flips isTop to match.
        layout_center.fullScroll(isTop ? View.FOCUS_DOWN : View.FOCUS_UP);

        isTop = !isTop;
        if (isTop == false) {
            // When the view is now scrolled down, the arrow is drawn upside down: a new bitmap is
            // made by rotating the more_spec drawable by 180 degrees. Scrolling back up restores
            // the original resource.
            Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.more_spec)).getBitmap();
            Matrix matrix = new Matrix();
            matrix.setRotate(180f);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            btn_showMore.setImageBitmap(bitmap);
        } else {
            CommUtils.setImageViewResource(btn_showMore, R.drawable.more_spec);
        }
    }

    public void refreshUI(GeneralBaseData data) {
        // Null data is ignored and the previous content stays. Any other type only updates
        // baseData and hides the DJ bottom bar, because only types 4 and 6 fill the views.
        if (data != null) {
            baseData = data;
            // The DJ bottom bar is shown only for type 4.
            rootView.findViewById(R.id.layout_dj_bottom).setVisibility(baseData.type == 4 ? View.VISIBLE : View.GONE);
            if (baseData.type == 4) {
                btn_showMore.setVisibility(View.GONE);
                DjData djData = (DjData) data;
                CommUtils.setImage(logo, djData.logo, SolteTroApplication.getDjOption());
                bg_foggy.setImageResource(R.drawable.bg_dj_detail);
                // The DJ logo gets a shaped background; the album branch clears it to null, so
                // switching data types doesn't keep the old shape.
                logo.setBackground(getResources().getDrawable(R.drawable.shape_radiu_11));
                String content = djData.logo;
                title.setText(djData.name);
                this.content.setText(djData.intro);
                updateFocusBtn(djData);
                btn_home.setVisibility(View.GONE);
                btn_shared.setVisibility(View.INVISIBLE);
                btn_private_msg.setVisibility(View.VISIBLE);
            } else if (baseData.type == 6) {
                if (btn_home != null) {
                    btn_home.setVisibility(View.GONE);
                }
                AlbumData albumData = (AlbumData) data;
                // Album data loads its blurred background here on every refresh; the pre-draw
                // listener covers only the first frame.
                disHead_bg(baseData.logo);
                logo.setBackground(null);
                title.setText(baseData.name);
                content.setText(baseData.intro);
                btn_private_msg.setVisibility(View.GONE);
                updateFocusBtn(albumData);
                // Runs after updateFocusBtn, and the DJ row is rebuilt from albumDJDataList each
                // time.
                initDjLayout();
            }
        }
    }

    private void initDjLayout() {
        // Existing avatars are removed first, so repeated refreshes don't stack duplicates. The
        // list must be non-null, because its size is read for the log and for the loop.
        layout_dj.removeAllViews();
        final AlbumData albumData = (AlbumData) baseData;
        LogUtils.d("albumdata dj size " + albumData.albumDJDataList.size());
        for (int i = 0; i < albumData.albumDJDataList.size(); i++) {
            // Each avatar captures its own final djData, so a tap opens the details of that DJ;
            // the local logo hides the logo field inside the loop.
            final DjData djData = albumData.albumDJDataList.get(i);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dj_small, null);
            ImageView logo = (ImageView) view.findViewById(R.id.iv_dj_small);
            CommUtils.setImage(logo, djData.logo, SolteTroApplication.getDjOption());
            logo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.startDjDetailsActivity(v.getContext(), djData);
                }
            });
            layout_dj.addView(view);
        }
    }

    private void updateFocusBtn(final AlbumData data) {
        final CollectionManager cManager = CollectionManager.getInstance();
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity().getApplicationContext());

        StringBuffer sb = new StringBuffer();
        Drawable drawable;
        // The label and icon come from whether the album id is in the local collection: followed
        // gives the followed label and icon_guanzhu1, otherwise the follow label and
        // icon_guanzhu2. The count is added in full-width parentheses.
        if (cManager.isHaveCollection(dbHelper, data.id) == CollectionManager.CollType.COLL_HAVE) {
            sb.append("已关注");
            drawable = getResources().getDrawable(R.drawable.icon_guanzhu1);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_guanzhu2);
            sb.append("关注");
        }
        if (!TextUtils.isEmpty(data.collectionCount + "")) {
            sb.append("（" + data.collectionCount + "）");
        }
        // Compound drawables set with setCompoundDrawables need explicit bounds; here they take
        // the drawable's own minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_focus.setCompoundDrawables(drawable, null, null, null);
        tv_focus.setText(sb.toString());
        // The listener is set again on every render, so it always holds the latest data and
        // manager references. For album data it sits on tv_focus, while the DJ version sets it on
        // btn_focus.
        tv_focus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLogin() == false) {
                    ActivityUtils.startSelcetLoginActivity(v.getContext());
                } else {
                    AlbumChaptersListData ad = new AlbumChaptersListData();
                    ad.album = data;
                    CollectionBean cb = CollectionBean.convertAlbum2CollectionBean(ad);
                    // Follow state is checked again at click time rather than taken from the
                    // label, so the action matches the database even if the state changed since
                    // the last render.
                    if (cManager.isHaveCollection(dbHelper, ((AlbumData) data).id) == CollectionManager.CollType.COLL_HAVE) {
                        int ret = cManager.add(dbHelper, cb, "delete");
                        // Removal counts as success only when ret > 0, while adding below counts
                        // as success for any ret >= 0.
                        if (ret > 0) {
                            AlbumData newData = data;
                            int count = Integer.valueOf(newData.collectionCount);
                            count--;
                            // The count can't go below zero: unfollowing at 0 keeps 0, while
                            // unfollowing at 3 shows 2.
                            if (count < 0) {
                                count = 0;
                            }
                            // newData is the same object as data, so the new count is written into
                            // the album object itself and persists for later renders.
                            newData.collectionCount = count;
                            updateFocusBtn(newData);
                            CommUtils.showToast(getActivity(), "取消关注成功");
                        } else {
                            CommUtils.showToast(getActivity(), "取消关注失败");
                        }
                    } else {
                        // Adding at count 7 shows 8 after the re-render.
                        int ret = cManager.add(dbHelper, cb, "add");
                        if (ret < 0) {
                            CommUtils.showToast(getActivity(), "添加关注失败");
                        } else {
                            AlbumData newData = data;
                            int count = Integer.valueOf(newData.collectionCount);
                            count++;
                            newData.collectionCount = count;
                            updateFocusBtn(newData);
                            CommUtils.showToast(getActivity(), "添加关注成功");
                        }
                    }
                }
            }
        });
    }

    private void updateFocusBtn(final DjData djData) {
        StringBuffer sb = new StringBuffer();
        Drawable drawable;
        // A positive isFriend result means the DJ is already followed. The follower count goes in
        // its own view, tv_focus_count, and is cleared when followers_count is empty.
        if (PlayHeartBeatManager.getInstance(getActivity().getApplicationContext()).isFriend(djData) > 0) {
            sb.append("已关注");
            drawable = getResources().getDrawable(R.drawable.icon_guanzhu1);
        } else {
            drawable = getResources().getDrawable(R.drawable.icon_guanzhu2);
            sb.append("关注");
        }
        if (!TextUtils.isEmpty(djData.followers_count)) {
            tv_focus_count.setText("（" + djData.followers_count + "）");
        } else {
            tv_focus_count.setText("");
        }
        tv_focus.setText(sb.toString());
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_focus.setCompoundDrawables(drawable, null, null, null);
        btn_focus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserManager.getInstance().isLogin() == false) {
                    ActivityUtils.startSelcetLoginActivity(v.getContext());
                } else if (PlayHeartBeatManager.getInstance(getActivity().getApplicationContext()).isFriend(djData) > 0) {
                    if (PlayHeartBeatManager.getInstance(getActivity().getApplicationContext()).addFriends(djData,
                            PlayHeartBeatManager.FRIEND_RTP, "", PlayHeartBeatManager.FRIEND_DELETE)) {
                        DjData newData = djData;
                        // An empty or non-numeric followers_count counts as 0.
                        int count = CommUtils.IntegerObject(newData.followers_count);
                        count--;
                        if (count < 0) {
                            count = 0;
                        }
                        // The count is stored back as a string into the same DjData object; for
                        // example "5" becomes "4" after unfollowing, and "0" stays "0".
                        newData.followers_count = count + "";
                        updateFocusBtn(newData);
                        CommUtils.showToast(getActivity(), "取消关注成功");
                    } else {
                        CommUtils.showToast(getActivity(), "取消关注失败");
                    }
                } else {
                    if (PlayHeartBeatManager.getInstance(getActivity().getApplicationContext()).addFriends(djData,
                            PlayHeartBeatManager.FRIEND_RTP, "", PlayHeartBeatManager.FRIEND_ADD)) {
                        CommUtils.showToast(getActivity(), "添加关注成功");
                        DjData newData = djData;
                        // For example, a followers_count of "12" becomes "13" after a successful
                        // follow, and then the button is re-rendered.
                        int count = CommUtils.IntegerObject(newData.followers_count);
                        count++;
                        newData.followers_count = count + "";
                        updateFocusBtn(newData);
                    } else {
                        CommUtils.showToast(getActivity(), "添加关注失败");
                    }
                }
            }
        });
    }

}
