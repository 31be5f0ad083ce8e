/*
 * Activity that binds the user's QQ account. When no valid session exists it logs in through the
 * Tencent SDK, and then it requests the QQ profile. The profile callback builds a QQData and posts
 * it to the activity handler, which calls UpToken. UpToken encrypts the QQ access token, its
 * expiry, the open id and the common parameters, and sends them through StatusesAPI to the server
 * action upUserWeiboAccessToken. bindhandler then reports the outcome and closes the activity.
 */
package cn.soltetro.thirdparty;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.protocol.FirstQQData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.android.api.StatusesAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class QQBind extends BaseSecondFragmentActivity {
    private final String SCOPE = "get_simple_userinfo,get_info,add_weibo,add_t del_t,add_pic_t,get_repost_list,get_other_info "
            + "get_fanslist"
            + "get_idollist"
            + ",add_idol,del_idol,add_share,check_page_fans";
    private SharedPreferences preferences;
    private static final String APP_ID = "YOUR_QQ_APP_ID";

    private Handler handler;
    public QQAuth mQQAuth;
    private Tencent mTencent;
    /**
     * Message codes passed from the profile callback to handler.
     */
    private final int getQQMessageSuccess = -103;
    private final int getQQMessageFailed = -104;
    private UserInfo mInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_activity);
        preferences = SolteTroApplication.mContext.getSharedPreferences("SolteTro", MODE_PRIVATE);
        mQQAuth = QQAuth.createInstance(APP_ID, this);
        mTencent = Tencent.createInstance(APP_ID, this);

        // Without a valid session, QQ login starts and the profile is fetched when it completes.
        // With one, updateUserInfo below uses it.
        if (!mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object arg0) {
                    // Login succeeded, so the session is now valid and the profile request can go
                    // ahead.
                    updateUserInfo();
                }

                @Override
                public void onError(UiError arg0) {
                    LogUtils.ShowToast(QQBind.this, getString(R.string.LoginFaild), Toast.LENGTH_LONG);
                }
            };
            mTencent.login(this, "all", listener);
        }
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Drops results that arrive after the activity has started finishing, so no toast
                // or bind request follows a closing screen.
                if (QQBind.this == null || QQBind.this.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case getQQMessageFailed:
                        LogUtils.ShowToast(QQBind.this, getString(R.string.LoginFaild), Toast.LENGTH_LONG);
                        break;
                    case getQQMessageSuccess:
                        QQData map = (QQData) msg.obj;
                        UpToken(map);
                        break;
                }
            }
        };
        addHandler(handler);
        // Called now that handler is assigned. With a valid session this requests the profile.
        updateUserInfo();
    }

    private void updateUserInfo() {
        // Does nothing without a valid session; after a fresh login it is called again from the
        // login listener's onComplete.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {

                }

                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    handler.sendMessage(msg);
                    // The profile arrives as a JSONObject; a missing key makes getString throw,
                    // which takes the catch branch and shows the login-failed toast.
                    JSONObject json = (JSONObject) response;
                    try {
                        QQData data = new QQData();
                        // Falls back to figureurl_qq_1 when figureurl_qq_2 is empty.
                        data.head = json.getString("figureurl_qq_2");
                        if (TextUtils.isEmpty(data.head)) {
                            data.head = json.getString("figureurl_qq_1");
                        }
                        data.qqName = json.getString("nickname");
                        // Only the exact value 男 maps to male; any other gender value becomes
                        // female.
                        if (json.getString("gender").equals("男")) {
                            data.sex = "male";
                        } else {
                            data.sex = "female";
                        }
                        // A new message is obtained because the previous one has already been
                        // queued and cannot be reused.
                        msg = handler.obtainMessage();
                        msg.obj = data;
                        msg.what = getQQMessageSuccess;
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        LogUtils.PST(e);
                        msg = handler.obtainMessage();
                        msg.what = getQQMessageFailed;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            mInfo = new UserInfo(this, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }


    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding here is what lets the SDK deliver the login result to the listener given to
        // mTencent.login.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean ready() {
        boolean ready = mTencent.isSessionValid() && mTencent.getOpenId() != null;
        if (!ready) {
            Toast.makeText(this, "login and get openId first, please!", Toast.LENGTH_SHORT).show();
        }
        return ready;
    }

    private void UpToken(QQData data) {
        // The wait dialog stays up until bindhandler receives what 4.
        showWaitDialog("正在绑定...");
        Handler bindhandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 4) {
                    hideWaitDialog();
                    // arg1 0 means bound and -1 means failed; any other arg1 hides the dialog but
                    // leaves the activity open.
                    if (msg.arg1 == 0) {
                        CommUtils.showToast(QQBind.this, "绑定成功");
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            // 获取推荐数据
                            String first_qqzone = bundle.getString("first_qqzone");
                            String sina_friend_ids = bundle.getString("sina_friend_ids");
                            if (!TextUtils.isEmpty(sina_friend_ids)) {
                                CommUtils.add_idol(sina_friend_ids);
                            }
                            if (!TextUtils.isEmpty(first_qqzone)) {
                                FirstQQData fdata = new FirstQQData();
                                try {
                                    fdata.parse(new JSONObject(first_qqzone));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        finish();
                    } else if (msg.arg1 == -1) {
                        finish();
                        CommUtils.showToast(QQBind.this, "绑定失败,请重试");
                    }
                }
            }

        };
        String para1 = CommUtils.GetCommonParameter();
        StatusesAPI statusApi = new StatusesAPI(null);
        // Each token field is encoded with ToEncoder before joining, and the expiry is sent as
        // decimal text of its seconds value.
        String paraUpToken = "wpf=qq" + //
                "&ats=" + CommUtils.ToEncoder(mTencent.getQQToken().getAccessToken()) + //
                "&eid=" + CommUtils.ToEncoder(Long.toString(mTencent.getQQToken().getExpireTimeInSecond())) + //
                "&uid=" + CommUtils.ToEncoder(mTencent.getQQToken().getOpenId()) + //
                "&" + para1;
        // The whole query is encrypted into one parameter, and then the action name and
        // format=json are added unencrypted around it.
        String paraRealToken = CommUtils.GetEncryptPara(paraUpToken);
        paraRealToken = "action=upUserWeiboAccessToken&" + paraRealToken + "&format=json";

        LogUtils.DebugLog("up paraRealToken");
        // The result arrives later on bindhandler, which was created on this thread.
        statusApi.userWeiboAccessToken(paraRealToken, bindhandler);

    }

}
