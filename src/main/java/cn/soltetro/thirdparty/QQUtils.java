/*
 * Drives QQ login and sharing through the Tencent SDK, and reports results through the inherited
 * sendMSG and onSuccess. Login runs mTencent.login and stores the returned token and openid on
 * mTencent. It then fetches the profile with UserInfo and fills headPhoto, nickName and sex before
 * calling onSuccess. Share builds a Bundle for Qzone or QQ, or posts text through the SDK's Weibo
 * API; sharedListener shows toasts and, on success, calls TaskManager.doShareTask. The SDK
 * finishes through an activity result, so the host must pass that result to onReturned, which
 * hands it to loginListener or sharedListener by request code.
 */
package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.protocol.DjData;
import cn.soltetro.task.TaskManager;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import com.tencent.connect.UserInfo;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * qq登陆
 *
 */
public class QQUtils extends UserLoginUtils implements Handler.Callback, IUserShare {

    /**
     * Created once in init and shared by login, sharing and ready(); it holds the session token
     * and openid that later calls read.
     */
    private Tencent mTencent;
    /**
     * Reassigned by each login call and by a QQ_WB share that needs a login. onReturned passes
     * whichever instance was set last to the SDK for code 11101, so a share login replaces a
     * pending user-login listener.
     */
    private IUiListener loginListener;
    /**
     * Holds the last profile request built by getQQUserInfo.
     */
    private UserInfo mInfo;


    /**
     * mContext must be set before init, because createInstance reads it. It must also be an
     * Activity, since login and the QQ_WB share cast it.
     */
    public QQUtils(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
    }

    @Override
    protected void login(Handler outHandler) {
        super.login(outHandler);

        // Built before mTencent.login so that the same instance exists when onReturned forwards
        // the login activity result under code 11101.
        loginListener = new IUiListener() {

            @Override
            public void onCancel() {
                // 609003 is the code this class sends for a cancel; the profile request sends it
                // too.
                sendMSG(609003);
            }

            @Override
            public void onComplete(Object arg0) {
                // The token must be stored first. getQQUserInfo does nothing unless
                // mTencent.isSessionValid() is true afterwards, and in that case no message is
                // sent at all.
                initOpenidAndToken((JSONObject) arg0);

                getQQUserInfo();

            }

            @Override
            public void onError(UiError arg0) {
                Message msg = new Message();
                msg.what = 609002;
                // The SDK error code travels in msg.obj under what 609002, the same shape used
                // when the profile request fails.
                msg.obj = arg0.errorCode;
                sendMSG(msg);

            }

        };

        mTencent.login((Activity) mContext, "all", loginListener);
    }

    /**
     * Sets the token and openid only when access_token, expires_in and openid are all non-empty. A
     * missing key throws inside getString, and the catch leaves mTencent unchanged, so the session
     * stays invalid.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onReturned(Object... obj) {
        super.onReturned(obj);
        // Null or empty arguments return right after the superclass call, so nothing is forwarded.
        if (obj == null || obj.length <= 0) {
            return;
        }

        // Expects obj to hold the request code, the result code and an Intent. For the codes
        // below, all three must be present and of these types, or the casts and indexing throw.
        int returnCode = (Integer) obj[0];
        // 11101: 登录请求；10103、10104、11104: 分享请求
        if( returnCode == 11101) {
            int resultCode = (Integer) obj[1];
            Intent data = (Intent) obj[2];
            // Login results go to loginListener, whose onComplete runs initOpenidAndToken and then
            // getQQUserInfo.
            Tencent.onActivityResultData(returnCode, resultCode, data, loginListener);
        }
        else if( returnCode == 10103
                || returnCode == 10104
                || returnCode == 11104 ) {
            int resultCode = (Integer) obj[1];
            Intent data = (Intent) obj[2];
            // Share results reach sharedListener, which decides success from the response's ret
            // field.
            Tencent.onActivityResultData(returnCode, resultCode, data, sharedListener);
        }

    }


    /**
     * get user info
     */
    private void getQQUserInfo() {
        // Without a valid session, for example when initOpenidAndToken skipped the token, the
        // method returns silently and the caller gets no message.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    Message msg = new Message();
                    msg.what = 609002;
                    msg.obj = e.errorCode;
                    sendMSG(msg);

                }

                @Override
                public void onComplete(final Object response) {
                    LogUtils.d("getQQUserInfo onComplete " + response);
                    JSONObject json = (JSONObject) response;
                    QQData data = new QQData();
                    // Prefers figureurl_qq_2 and falls back to figureurl_qq_1 only when the first
                    // value is empty; an empty figureurl_qq_2 leaves head as the figureurl_qq_1
                    // value.
                    data.head = JsonUtils.getString(json, "figureurl_qq_2");
                    if (TextUtils.isEmpty(data.head)) {
                        data.head = JsonUtils.getString(json, "figureurl_qq_1");
                    }
                    headPhoto = data.head;
                    nickName = JsonUtils.getString(json, "nickname");
                    // Only the exact value 男 maps to male; any other gender value becomes female.
                    if (JsonUtils.getString(json, "gender").equals("男")) {
                        sex = "male";
                    } else {
                        sex = "female";
                    }

                    // The token and openid are read back from mTencent, where initOpenidAndToken
                    // stored them.
                    onSuccess("qq", mTencent.getQQToken().getAccessToken(), mTencent.getQQToken().getOpenId());

                }

                @Override
                public void onCancel() {
                    sendMSG(609003);

                }
            };
            mInfo = new UserInfo(mContext, mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false tells the Handler that this callback did not handle the message.
        return false;
    }


    /**
     * Holds the QQ_WB text that share builds before share2Tweet sends it, possibly after a login
     * round trip.
     */
    private String content = "";
    /**
     * Shared by all three share modes; onReturned also routes codes 10103, 10104 and 11104 here.
     */
    private IUiListener sharedListener = new IUiListener() {
        @Override
        public void onCancel() {
            Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object response) {
            // Success needs a non-null response whose string form parses as JSON with ret equal to
            // 0. A null response, a parse error or any other ret falls through to the failure
            // toast below.
            if (response != null) {
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    if (jo != null) {
                        int ret = JsonUtils.getInt(jo, "ret");
                        if (ret == 0) {
                            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                            // The share task is credited only on this path, after the success
                            // toast.
                            TaskManager.getInstance().doShareTask(mContext);
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void share(ShareMode shareMode, Handler sharehandler,
                      Activity activity, SharedData baseData) {
        // Each mode reads title, subTitle, share_url and image_url from SharedData. An empty
        // share_url or image_url is replaced by COMM_SHARE_URL or COMM_SHARE_LOGO.
        if (shareMode == ShareMode.QQZONE) {
            final Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", baseData.title);
            params.putString("summary", baseData.subTitle);
            if (!"".equals(baseData.share_url)) {
                params.putString("targetUrl", baseData.share_url);
            } else {
                params.putString("targetUrl", com.weibo.android.ui.Values.COMM_SHARE_URL);
            }
            // Qzone takes image URLs as a list, so the single chosen URL is wrapped in one.
            final ArrayList<String> imageUrls = new ArrayList<String>();
            if ("".equals(baseData.image_url)) {
                imageUrls.add(com.weibo.android.ui.Values.COMM_SHARE_LOGO);
            } else {
                imageUrls.add(baseData.image_url);
            }
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent.shareToQzone(activity, params, sharedListener);
        } else if (shareMode == ShareMode.QQ) {
            final Bundle params = new Bundle();
            // A non-empty share_url selects req_type 1 with a link. Otherwise the request becomes
            // req_type 2 and carries audio_url from play_url when play_url is non-empty.
            if (!TextUtils.isEmpty(baseData.share_url)) {
                params.putInt("req_type", 1);
                params.putString("title", baseData.title);
                params.putString("summary", baseData.subTitle);
                if ("".equals(baseData.image_url)) {
                    params.putString("imageUrl", com.weibo.android.ui.Values.COMM_SHARE_LOGO);
                } else {
                    params.putString("imageUrl", baseData.image_url);
                }

                if (TextUtils.isEmpty(baseData.share_url)) {
                    params.putString("targetUrl", com.weibo.android.ui.Values.COMM_SHARE_URL);
                } else {
                    params.putString("targetUrl", baseData.share_url);
                }
                params.putInt("cflag", 0);
            } else {
                // 音频分享
                params.putInt("req_type", 2);
                params.putString("title", baseData.title);
                params.putString("summary", baseData.subTitle);
                if (!TextUtils.isEmpty(baseData.share_url)) {
                    params.putString("targetUrl", baseData.share_url);
                } else {
                    params.putString("targetUrl", com.weibo.android.ui.Values.COMM_SHARE_URL);
                }
                if ("".equals(baseData.image_url)) {
                    params.putString("imageUrl", com.weibo.android.ui.Values.COMM_SHARE_LOGO);
                } else {
                    params.putString("imageUrl", baseData.image_url);
                }
                if (!"".equals(baseData.play_url)) {
                    params.putString("audio_url", baseData.play_url);
                }
                params.putInt("cflag", 0);
            }
            mTencent.shareToQQ(activity, params, sharedListener);
        } else if (shareMode == ShareMode.QQ_WB) {
            // For DjData the text is cut to 34 characters plus an ellipsis before share_url is
            // appended. For example, a 50-character longStr keeps characters 0 to 33 and then gets
            // the ellipsis. Other types keep the full text.
            content = baseData.longStr;
            if (baseData.baseData instanceof DjData && content.length() > 34) {
                content = content.substring(0, 34) + "...";
            }
            content += baseData.share_url;
            // With a valid session and openid the post goes out at once. Otherwise a login runs
            // first, and this replacement loginListener posts the text after storing the new
            // token.
            if (ready()) {
                share2Tweet();
            } else {
                loginListener = new IUiListener() {
                    @Override
                    public void onError(UiError error) {
                        Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete(Object o) {
                        initOpenidAndToken((JSONObject) o);
                        if (ready()) {
                            share2Tweet();
                        } else {
                            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                    }
                };
                // The result of this login arrives through onReturned under 11101, so it reaches
                // the listener just assigned.
                int ret = mTencent.login((Activity) mContext, "all", loginListener);
                LogUtils.d("QQUtils share2Tweet  login " + ret);
            }
        }
    }


    private void share2Tweet() {
        // Sends content through the SDK's Weibo API with the current token. ready() must be true
        // first, and share checks it on both paths.
        Weibo qqWeibo = new Weibo(mContext, mTencent.getQQToken());
        qqWeibo.sendText(content, sharedListener);
    }

    private boolean ready() {
        boolean verified = false;
        // All three must hold: an instance exists, the session is valid and the openid is
        // non-null.
        if (null != mTencent && mTencent.isSessionValid() && mTencent.getQQToken().getOpenId() != null) {
            verified = true;
        }
        return verified;
    }

}
