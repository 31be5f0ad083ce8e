/*
 * Shows the list of programmes for one recommended item passed in through the Intent, and lets the
 * user share an episode through third-party channels. onCreate reads the item, builds a
 * SpecialListProtocol request and sends it; the protocol reports back through mHandler by message
 * code. When the title's special_type is "special", the page also requests related recommendations
 * with RecommendTripleProtocol and appends them to the list. Otherwise the list rows are shown on
 * their own. The adapter is redrawn on PlayManager callbacks, and two popups (pop and sharepop)
 * carry the share actions, with pop sliding in and out through delayed handler messages.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecommendTripleProtocol;
import cn.soltetro.protocol.SpecialListProtocol;
import cn.soltetro.protocol.UpRankListData;
import cn.soltetro.protocol.UpRecommendTripleData;
import cn.soltetro.thirdparty.ShareMode;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.widget.CustomMenu;
import cn.soltetro.widget.SharePop;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.CommonListAdapter;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.ui.Values;

import java.util.ArrayList;

/**
 * 推荐分类列表页面
 * 
 */
public class SecSpecialListActivity extends BaseSecondFragmentActivity implements PlayManager.IPlayInfoChangeCallback {
    // 打开列表需要的参数
    public final static String SID_DATA = "data";
    /**
     * The optional action string read under this key is handed unchanged to the
     * SpecialListProtocol constructor in initIntent.
     */
    public final static String SID_ActionName = "action";
    // 频道列表
    private ListView mListView;
    /**
     * Created only in initIntent when the Intent carries a GeneralBaseData, and reused by the
     * retry click on failLayout.
     */
    private SpecialListProtocol mSpecialListProtocol;
    /**
     * Created lazily by initrecommend, so it is non-null only once the list result has asked for
     * recommendations.
     */
    private RecommendTripleProtocol mTripleProtocol;
    /**
     * Made visible when a request fails and no rows are held; tapping it hides it again and
     * re-sends the list request.
     */
    private RelativeLayout failLayout; // 没成功加载的view

    private final int Share_Show = 100; // 显示分享界面
    private final int Share_Hide = 101; // 隐藏分享界面
    private View line;
    /**
     * Length in milliseconds of both the slide-in and slide-out animations, and also the delay
     * before the popup is dismissed.
     */
    public final int POPWINDOW_DURATION_Share = 300;

    public CommonListAdapter mRecomAdapter;
    /**
     * Request parameters kept so the failLayout retry can resend exactly the same query.
     */
    private UpRankListData upData;
    /**
     * The item the page was opened for; its id keys both the list request and the recommendation
     * request.
     */
    GeneralBaseData d;

    /* 分享相关 */
    String sharename;
    String shareurl;
    String playUrla;
    SharePop sharepop;
    private AlbumData album;
    private IWXAPI api;
    private Tencent tencent;
    /* 分享相关 */

    private ArrayList<RecomBaseData> dataList = new ArrayList<RecomBaseData>();
    /**
     * Must run before any merge method, since both write rows into mRecomAdapter.
     */
    private void setAdapter() {
        mRecomAdapter = new CommonListAdapter(this);
        mListView.setAdapter(mRecomAdapter);
    }

    /**
     * Receives both network results and the share-popup animation steps on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops late results once the activity is closing, so no views are touched after
            // finish.
            if (isFinishing()) 
                return;
        	switch (msg.what) {
        	case Share_Show:// 显示分享菜单
        	    
        		// Slides the content up from one full height below its place to its final
        		// position, e.g. a 240 px panel starts 240 px lower and rises over 300 ms.
        		View popview = pop.getContentView().findViewById(R.id.contentLayout);
        		popview.setVisibility(View.VISIBLE);
        		int hight = popview.getHeight();
        		TranslateAnimation animation = new TranslateAnimation(0, 0, hight, 0);
        		animation.setDuration(POPWINDOW_DURATION_Share);
        		animation.setInterpolator(new AccelerateDecelerateInterpolator());
        		animation.setFillAfter(true);
        		popview.startAnimation(animation);
        		break;
        	case Share_Hide:
        	    // Clears the guard set in hideShareWindow so the next hide request can animate
        	    // again.
        	    hideShareWindowing = false;
        		if (pop != null) {
        			if (pop.isShowing()) {
        				pop.dismiss();
        			}
        		}
        		break;
            // Falls through on purpose: 282 only adds an extra hide of the wait indicator before
            // the same merge as 280.
            case 282:
                hideWaitGIF();
                // 继续执行推荐合并
            case 280:
                hideWaitGIF();
                mergeListData2();
                break;
            // A failed recommendation request shows the retry view only when the recommendation
            // list is also empty.
            case 281:
                if (mTripleProtocol.mData.dataList.size() <= 0) {
                    failLayout.setVisibility(View.VISIBLE);
                }
                hideWaitGIF();
                break;
            // Falls through into the list-result handling below after hiding the wait indicator.
            case 612:
                hideWaitGIF();
                // 继续按专题列表结果处理
            case 610:
                // For the "special" type the wait indicator stays up and the list is not shown
                // yet; the merge happens later, when the recommendation result arrives as 280 or
                // 282.
                if (!TextUtils.isEmpty(mSpecialListProtocol.mData.title.special_type) && mSpecialListProtocol.mData.title.special_type.equals("special")) {//专辑不需要取推荐
                    initrecommend();
                    return;
                }
                hideWaitGIF();
                mergeListData();
                break;
            // A failed list request shows the retry view only when no rows were loaded, so a
            // failure after earlier rows keeps them on screen.
            case 611:
                if (mSpecialListProtocol.mData.dataList.size() <= 0) {
                    failLayout.setVisibility(View.VISIBLE);
                }
                hideWaitGIF();
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * 普通合并
     */
    protected void mergeListData() {
        // Returns without touching the adapter when there is nothing to show, which also covers
        // the call from onCreate before any result has arrived.
        if (mSpecialListProtocol.mData == null || mSpecialListProtocol.mData.dataList.size() == 0) {
            return;
        }
        setTitle(mSpecialListProtocol.mData.title.text);
        dataList = mSpecialListProtocol.mData.dataList;
        mRecomAdapter.setRecomBaseDataList(dataList);
    }
    
    /**
     * 取完推荐后，合并
     */
    protected void mergeListData2() {
        // Same guard as mergeListData: with an empty programme list the recommendations are not
        // shown either.
        if (mSpecialListProtocol.mData == null || mSpecialListProtocol.mData.dataList.size() == 0) {
            return;
        }
        setTitle(mSpecialListProtocol.mData.title.text);
        dataList = mSpecialListProtocol.mData.dataList;
        // Recommendations, when present, are appended in place into mSpecialListProtocol's list,
        // because dataList is that same object.
        if(mTripleProtocol.mData != null && mTripleProtocol.mData.dataList.size() > 0){
            dataList.addAll(mTripleProtocol.mData.dataList);
        }
        mRecomAdapter.setRecomBaseDataList(dataList);
    }
    
    /**
     * Asks for recommendations tied to the current item's id; the reply comes back to mHandler as
     * 280, 281 or 282.
     */
    private void initrecommend() {
        UpRecommendTripleData upData = new UpRecommendTripleData();
        upData.rtp = "special";
        upData.rid = ((GeneralBaseData) d).id;
        mTripleProtocol = new RecommendTripleProtocol(null, upData, mHandler, this);
        mTripleProtocol.setShowWaitDialogState(false);
        mTripleProtocol.refresh(upData);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addHandler(mHandler);
        setContentView(R.layout.sec_page_special);
        mCurActivityShowMenu.add(R.id.menu_set);
        mCurActivityShowMenu.add(R.id.menu_exit);
        // Registered before setAdapter runs, which is why both play callbacks check mRecomAdapter
        // for null.
        PlayManager.getInstance().addPlayInfoChangeCallback(this);
        initTitleBar();
        initWaitGIF();
        initPlayState();
        initView();
        initIntent(getIntent());
        setAdapter();
        mergeListData();
        api = WXAPIFactory.createWXAPI(this, Values.WECHAT_CONSUMER_APPID, true);
        api.registerApp(Values.WECHAT_CONSUMER_APPID);
        // The menu popup must exist before any share animation or touch callback runs, since they
        // dereference pop directly.
        pop = CustomMenu.getMenu(this, listener, onTouchListenser, onKeyListener);
        sharepop = new SharePop(this, listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the PlayManager instance stops calling back
        // into this destroyed activity.
        PlayManager.getInstance().removePlayInfoChangeCallback(this);
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.mListView);
        failLayout = (RelativeLayout) findViewById(R.id.failLayout);
        CommUtils.initListView(mListView);
        line = findViewById(R.id.line);
        // Retry relies on initIntent having built mSpecialListProtocol and upData.
        failLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                failLayout.setVisibility(View.GONE);
                showWaitGIF();
                mSpecialListProtocol.refresh(upData);
            }
        });
    }

    /**
     * Without extras or without a GeneralBaseData under SID_DATA, no request is built and the
     * title is left unset.
     */
    private void initIntent(Intent intent) {
        Bundle b = intent.getExtras();
        if (b != null) {
            d = (GeneralBaseData) b.getSerializable(SID_DATA);
            String action = b.getString(SID_ActionName);
            if (d != null) {
                String title = ((GeneralBaseData) d).name;
                setTitle(title);
                // Requests the rows by the item's id with an empty ordering field; the same object
                // is reused for retries.
                upData = new UpRankListData();
                upData.rkt = "fromid";
                upData.rid = ((GeneralBaseData) d).id;
                upData.oby = "";
                mSpecialListProtocol = new SpecialListProtocol(null, upData, mHandler, this, action);

                // 请求节目单状态
                mSpecialListProtocol.setShowWaitDialogState(false);
                mSpecialListProtocol.refresh(upData);
            }
        }
    }

    /**
     * Both play callbacks only redraw the rows, so per-row play state follows PlayManager.
     */
    @Override
    public void playInfoChanged() {
        if (mRecomAdapter != null) {
            mRecomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void playIndexChanged() {
        if (mRecomAdapter != null) {
            mRecomAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The hideShareWindowing flag stops a second key or touch from restarting the slide-out while
     * one is already running.
     */
    private void hideShareWindow() {
		if(pop.isShowing() && !hideShareWindowing) {
			hideShareWindowing = true;
			View popView = pop.getContentView().findViewById(R.id.contentLayout);
	        int pHeight = popView.getHeight();
	        
	        // Slides the panel down by its own height, the reverse of Share_Show; fill-after keeps
	        // it off screen until dismissal.
	        TranslateAnimation animation = new TranslateAnimation(0, 0,0, pHeight);
	        animation.setDuration(POPWINDOW_DURATION_Share);
	        animation.setInterpolator(new AccelerateDecelerateInterpolator());
	        animation.setFillAfter(true);
	        // The popup is dismissed by Share_Hide only after the same 300 ms delay, so the
	        // animation can finish first.
	        popView.startAnimation(animation);
	        //延迟消失popwindow
	        mHandler.sendEmptyMessageDelayed(Share_Hide, POPWINDOW_DURATION_Share);
		}
    }
    
	private PopupWindow pop;
	/**
	 * A null chapter is ignored; otherwise the share payload is set before the share popup opens,
	 * so the click listener always shares the latest chapter.
	 */
	public void share(ChaptersData data) {
		if (data != null) {
			sharedData = new SharedData().init(data);
			sharepop.showShareWindow(findViewById(R.id.allLayout));
		}
	}

	/**
	 * Any key while the menu popup has focus starts the slide-out and is consumed by returning
	 * true.
	 */
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			hideShareWindow();
			return true;
		}
	};

	/**
	 * Returns false so the touch still reaches the popup after the hide is started.
	 */
	private View.OnTouchListener onTouchListenser = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (pop.isShowing()) {
				hideShareWindow();
			}
			return false;
		}
	};
	
	// QQ分享
	private void doShareToQQ(final Bundle params) {
		// 分享时，自定义的监听器实现
		IUiListener listener = new IUiListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Object response) {
			}

			@Override
			public void onError(UiError e) {
			}
		};
		tencent.shareToQQ(SecSpecialListActivity.this, params, listener);
	}

	private void doShareToQzone(final Bundle params) {
		// 分享时，自定义的监听器实现
		IUiListener listener = new IUiListener() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onComplete(Object response) {
			}

			@Override
			public void onError(UiError e) {
			}
		};
		tencent.shareToQzone(SecSpecialListActivity.this, params, listener);
	}

	// 构建唯一标示
	private String buildTransaction(final String type) {
		// Prefixes the current time in milliseconds with the type, e.g. "img" gives
		// "img1700000000000"; a null type yields the bare timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	// 文本超过61个字时截断
	protected String getLenghtString(String subTitle) {
		// Anything longer than 61 characters is cut to its first 57 plus "...", giving 60
		// characters; exactly 61 is kept whole.
		if (subTitle.length() > 61) {
			return subTitle.substring(0, 57) + "...";
		} else {
			return subTitle;
		}
	}
	/**
	 * True from the start of the slide-out until Share_Hide runs.
	 */
	private boolean hideShareWindowing = false;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private WeiboMultiMessage weiboMessage = null;
	private SharedData sharedData;

	private int shareType = 1;
	/**
	 * Turns error codes reported by ThirdPartyCommen during sharing into user notices; 608009 gets
	 * its own toast, the two named codes use ThirdPartyCommen.showNotice.
	 */
	private Handler sharehandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 608009: // 未安装微信
				CommUtils.showToast(getApplicationContext(), "您没有安装微信客户端，请下载后使用！");
				break;
			case ThirdPartyCommen.MSG_WHAT_WECHAT_NONAPI:
			case ThirdPartyCommen.MSG_WHAT_SINA_NOINSTALL:
				ThirdPartyCommen.showNotice(getApplicationContext(), msg.what);
				break;
			default:
				break;
			}
		}
	};
	// 分享界面操作Listener
	private android.view.View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each channel shares the current sharedData and then closes sharepop; the two Weibo
			// channels also slide out the menu popup.
			switch (v.getId()) {
			case R.id.livelayout1:// 微信好友分享
				ThirdPartyCommen.getInstance().share(ShareMode.WECHAT,
						sharehandler, SecSpecialListActivity.this,sharedData);
				sharepop.hideShareWindow();

				break;
			case R.id.livelayout2: // QQ空间分享
				ThirdPartyCommen.getInstance().share(ShareMode.QQZONE,
						sharehandler, SecSpecialListActivity.this,sharedData);

				sharepop.hideShareWindow();
				break;
			case R.id.livelayout3:// 微信朋友圈分享
				ThirdPartyCommen.getInstance().share(ShareMode.WECHATRINF,
						sharehandler, SecSpecialListActivity.this,sharedData);

				sharepop.hideShareWindow();

				break;
			case R.id.livelayout4: // QQ微博分享
				ThirdPartyCommen.getInstance().share(ShareMode.QQ_WB,
						sharehandler, SecSpecialListActivity.this,sharedData);

				sharepop.hideShareWindow();
				hideShareWindow();
				break;
			case R.id.livelayout7: // 新浪微博分享
				ThirdPartyCommen.getInstance().share(ShareMode.SINA,
						sharehandler, SecSpecialListActivity.this,sharedData);

				sharepop.hideShareWindow();
				hideShareWindow();
				break;
			case R.id.livelayout10: // QQ好友分享
				ThirdPartyCommen.getInstance().share(ShareMode.QQ,
						sharehandler, SecSpecialListActivity.this,sharedData);
				sharepop.hideShareWindow();
				break;
			case R.id.menu_item_txt_cancel:
				sharepop.hideShareWindow();
				break;

			default:
				break;
			}
		}
	};
}
