/*
 * Handles Weibo login and sharing with the Sina SDK. login starts SSO authorization; authListener
 * parses the token and, when the session is valid, getUserInfo loads the profile through UsersAPI.
 * It fills headPhoto, sex and nickName and calls onSuccess with the token and uid, while failures
 * send 609002 and cancels send 609003 through sendMSG. share creates the share API on every call.
 * Without the Weibo app it authorizes and uploads text and a picture through StatusesAPI; with the
 * app it builds a WeiboMultiMessage and hands it to the app. The context passed in must be an
 * Activity, since init casts it for SsoHandler.
 */
package cn.soltetro.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.soltetro.task.TaskManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博授权
 *
 */
public class SinaUtils extends UserLoginUtils implements IUserShare {
    public static final int MSG_WHAT_ERR_NOINSTILL = 6080091;

    /**
     * Built once in init from the consumer key, the callback URL and the scope list; mSsoHandler
     * is built from it.
     */
    private AuthInfo mAuthInfo;


    /**
     * Used for both the login flow and the no-app share flow.
     */
    private SsoHandler mSsoHandler;

    /**
     * 微博授权 token
     */
    private Oauth2AccessToken mAccessToken;


    /**
     * mContext must be assigned before init, which reads it.
     */
    public SinaUtils(Context context) {
        mContext = context;
        init();
    }

    /**
     * The scopes are requested as one comma-separated string. SsoHandler depends on mAuthInfo, so
     * it is built second.
     */
    private void init() {
        // 创建微博实例
        mAuthInfo = new AuthInfo(mContext, Values.Sina.SINA_CONSUMER_KEY,
                Values.Sina.URL_ACTIVITY_CALLBACK,
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,"
                        + "statuses_to_me_read,follow_app_official_microblog,"
                        + "invitation_write");
        mSsoHandler = new SsoHandler((Activity) mContext, mAuthInfo);

    }

    @Override
    protected void login(Handler outHandler) {
        super.login(outHandler);

        // Authorization ends in authListener, which continues with getUserInfo only on a valid
        // session.
        mSsoHandler.authorize(authListener);
    }


    /**
     * 微博认证授权回调类
     */
    private WeiboAuthListener authListener = new WeiboAuthListener() {

        @Override
        public void onCancel() {
            sendMSG(609003);

        }

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // An invalid session yields what 609002 with a message. When the Bundle holds a code,
            // it is appended; for example, code abc gives 授权失败 followed by a line reading Obtained
            // the code: abc.
            if (mAccessToken.isSessionValid()) {
                getUserInfo();

            } else {
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }

                Message msg = new Message();
                msg.what = 609002;
                msg.obj = message;
                sendMSG(msg);

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Message msg = new Message();
            msg.what = 609002;
            // SDK exceptions use the same 609002 shape, carrying the exception message.
            msg.obj = e.getMessage();
            sendMSG(msg);

        }
    };


    /**
     * Needs mAccessToken already set to a valid session, which authListener checks before calling.
     * The uid string must parse as a long, or parseLong throws before any request starts.
     */
    protected void getUserInfo() {
        UsersAPI usersAPI = new UsersAPI(null, Values.Sina.SINA_CONSUMER_KEY, mAccessToken);
        long uid = Long.parseLong(mAccessToken.getUid());
        usersAPI.show(uid, new RequestListener() {

            @Override
            public void onWeiboException(WeiboException e) {
                Message msg = new Message();
                msg.what = 609002;
                msg.obj = e.getMessage();
                sendMSG(msg);
                LogUtils.d("sina getUserInfo onWeiboException "
                        + e.getMessage());

            }

            @Override
            public void onComplete(String res) {
                LogUtils.d("sina getUserInfo onComplete " + res);

                try {
                    JSONObject jo = new JSONObject(res);
                    headPhoto = JsonUtils.getString(jo, "profile_image_url");
                    // Gender m maps to male, and every other value maps to female.
                    sex = JsonUtils.getString(jo, "gender").equals("m") ? "male"
                            : "female";
                    nickName = JsonUtils.getString(jo, "screen_name");

                    // Reports the platform name sina_weibo with the access token and uid.
                    onSuccess("sina_weibo", mAccessToken.getToken(),
                            mAccessToken.getUid());
                } catch (JSONException e) {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 609002;
                    // A JSON failure is reported as 609002 with the exception object itself in
                    // obj, not a string.
                    msg.obj = e;
                    sendMSG(msg);
                }

            }
        });

    }

    /**
     * Returns the handler built in init, so it is non-null after construction.
     */
    public SsoHandler getSsoHandler() {
        return mSsoHandler;
    }


    // 微博分享接口
    private IWeiboShareAPI mWeiboShareAPI = null;

    @Override
    public void share(ShareMode shareMode, Handler sharehandler,
                      final Activity activity, final SharedData baseData) {
        // A new share API is created and registered with the given activity on every share call.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, Values.Sina.SINA_CONSUMER_KEY);
        mWeiboShareAPI.registerApp();

        // 未安装微博客户端时，授权后通过接口直接发布
        if (!mWeiboShareAPI.isWeiboAppInstalled()) {
            // This authorization replaces mAccessToken and ends in its own listener, not
            // authListener, so it sends no sendMSG messages and only shows toasts.
            mSsoHandler.authorize(new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException e) {
                    Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onComplete(Bundle values) {
                    mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                    if (null != mAccessToken && mAccessToken.isSessionValid()) {
                        StatusesAPI statusesAPI = new StatusesAPI(activity, Values.Sina.SINA_CONSUMER_KEY, mAccessToken);

                        // Posts longStr with share_url appended, plus the image at image_url. Only
                        // the success callback credits the share task.
                        statusesAPI.upload(baseData.longStr + baseData.share_url,
                                CommUtils.getBitmapFull(mContext, baseData.image_url),
                                "0.0", "0.0", new RequestListener() {

                                    @Override
                                    public void onWeiboException(WeiboException e) {
                                        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onComplete(String response) {
                                        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                                        TaskManager.getInstance().doShareTask(activity);
                                    }
                                });

                    } else {
                        Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {
                    Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // 初始化微博的分享消息
            weiboMessage = new WeiboMultiMessage();

            TextObject textObject = new TextObject();

            // An empty longStr is replaced on the caller's SharedData object itself, so the
            // default text persists after this call.
            if (TextUtils.isEmpty(baseData.longStr)) {
                baseData.longStr = "星河电台为您推荐（分享自@星河电台）";
            }
            // Without link-card support, the picture is attached and share_url goes into the text.
            // With it, the URL becomes the card's actionUrl and the text is longStr alone.
            if (!baseData.supportLinkCard) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageObject(CommUtils.getBitmap_noCompressed(activity, baseData.image_url));
                weiboMessage.imageObject = imageObject;

                textObject.text = baseData.longStr + baseData.share_url;
            } else {
                WebpageObject mediaObject = new WebpageObject();
                // Each card gets a fresh GUID as its identifier.
                mediaObject.identify = Utility.generateGUID();
                mediaObject.title = baseData.title;
                mediaObject.description = baseData.subTitle;

                // 设置缩略图
                mediaObject.setThumbImage(CommUtils.getBitmap(mContext, baseData.image_url));
                mediaObject.actionUrl = baseData.share_url;
                mediaObject.defaultText = "星河电台为您推荐（分享自@星河电台）";

                weiboMessage.mediaObject = mediaObject;

                textObject.text = baseData.longStr;
            }

            weiboMessage.textObject = textObject;
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // 用transaction唯一标识一个请求
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            // 发送请求消息到微博，唤起微博分享界面
            mWeiboShareAPI.sendRequest(activity, request);
        }
    }

    /**
     * Rebuilt by each share that reaches an installed Weibo app; the no-app path leaves it
     * untouched.
     */
    private WeiboMultiMessage weiboMessage = null;  // 分享
}
