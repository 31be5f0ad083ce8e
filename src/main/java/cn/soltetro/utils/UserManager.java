/*
 * Keeps the signed-in user's state in one shared instance: the login flag, the login mode, the
 * server profile (UserInfoData) and cached nickname, sex and head photo. This state is saved to
 * userKeeper.dat and read back in the constructor. Logins start through login (a third-party SDK
 * via ThirdPartyCommen) or loginByYouTing (an account page). Both report to the private
 * main-looper mHandler, which registers third-party logins with the server, fetches the profile,
 * updates state and forwards results to the caller's outHandler. setLogin tells attached observers
 * and saves state. The class also handles Easemob chat login and logout, and uploading the profile
 * and avatar after a third-party login.
 */
package cn.soltetro.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import cn.soltetro.protocol.UpLoginByThirdPartyData;
import cn.soltetro.protocol.UpUserInfoPage;
import cn.soltetro.protocol.UpUserPhotoData;
import cn.soltetro.protocol.UploadUserInfoData;
import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.protocol.UserInfoPage;
import cn.soltetro.protocol.UserLoginByThirdPartyPage;
import cn.soltetro.protocol.UserLoginData;
import cn.soltetro.protocol.UserLoginPage;
import cn.soltetro.protocol.upUserPhotoPage;
import cn.soltetro.thirdparty.LoginMode;
import cn.soltetro.thirdparty.ThirdPartyCommen;
import cn.soltetro.thirdparty.UserLoginUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.LoginStateInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.weibo.android.ui.BASE64Encoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import net.tsz.afinal.bitmap.download.SimpleHttpDownloader;

/**
 * 用户类操作管理类，唯一入口
 */
public class UserManager {

    /**
     * Created lazily by getInstance and cleared by destroyInstance.
     */
    private static UserManager gInstance = null;// 实例
    public int count = 0;

    // 具体观察者对象
    private Vector<LoginStateInterface> observersVector;

    // 数据
    private boolean isLogin = false;
    /**
     * Holds the login flag as it was before the latest setLogin, for isLoginStateChange. logout
     * sets it equal to isLogin, so no change is reported after signing out.
     */
    private boolean oldLoginState = isLogin;
    /**
     * NONE while signed out; updateLoginState(false, …) forces it back to NONE.
     */
    private LoginMode loginMode = LoginMode.NONE;
    /**
     * The server profile row. It is null when signed out or before the first fetch, and the
     * getters below then return defaults.
     */
    private UserInfoData mInfoData;

    /**
     * Cached copies filled from the SDK result bundle, from the server profile or from disk. The
     * getters refill them from mInfoData when they are empty.
     */
    private String nickName;
    private String sex;
    private String headPhoto;

    private boolean isLoginByThird = false;

    // 页面
    private Handler mHandler;
    /**
     * The caller's handler from the latest login or loginByYouTing call, so only one caller gets
     * results at a time. sendOutMsg drops messages while it is null.
     */
    private Handler outHandler;
    /**
     * Created on the first upServer call and then reused; case 1330 reads its mData.
     */
    private UserLoginByThirdPartyPage loginPage;
    /**
     * Replaced by each getUserInfo call; the profile-result cases read whichever page was built
     * last.
     */
    public UserInfoPage mUserInfoPage;
    /**
     * Set by loginByYouTing; cases 32510 and 32512 read its datas.
     */
    UserLoginPage userLoginPage;
    private UpUserInfoPage mUpUserInfoPage;
    private boolean isChangeUserInfo = false;

    /**
     * These codes and the two below go to outHandler. SUCCESS and FAIL come from the profile-fetch
     * results.
     */
    public static final int MSG_WAHT_YTLOGIN_FAIL = -3;// 婷听第三方登录服务器交互错误
    public static final int MSG_WAHT_YTLOGIN_NETWORK_ERROR = -1;// 婷听第三方登录向服务器发送请求时网络错误
    public static final int MSG_WAHT_YTLOGIN_PARAMETER_ERROR = -4;// 婷听第三方登录向服务器发送请求时，传送过去的参数有问题。
    public static final int MSG_WAHT_YTLOGIN_SUCCESS = 1;// 婷听第三方登录成功
    public static final int MSG_WAHT_YTLOGIN_NOACTIV = -5;// 激活失败

    /**
     * Sent to outHandler after the server answers the third-party registration started in
     * upServer.
     */
    public static final int MSG_LOGIN_OK = 6010001;
    public static final int MSG_LOGIN_FAIL = 6010002;

    /**
     * Builds mHandler before reading saved state. If the saved flag says logged in, it starts a
     * profile refresh that uses its own handler.
     */
    private UserManager() {
        LogUtils.d("UserManager new ");
        observersVector = new Vector<LoginStateInterface>();

        if (mHandler == null) {
            // Bound to the main looper, so every case below runs on the UI thread, even for
            // results posted from downAndUpFile's worker thread.
            mHandler = new Handler(Looper.getMainLooper()) {
                // Remembers the platform from the SDK callback until case 1330 uses it. An unknown
                // "mode" string leaves the previous value in place.
                private LoginMode mode = LoginMode.NONE;

                // 具体的操作方法
                @Override
                public void dispatchMessage(Message msg) {
                    // Runs any message callback or handleMessage before the switch below.
                    super.dispatchMessage(msg);
                    switch (msg.what) {
                    // 普通第三方登录MSG_WHAT_OK
                    case UserLoginUtils.MSG_WHAT_OK: {
                        LogUtils.d("UserManager UserLoginUtils.MSG_WHAT_OK");
                        // The caller gets a fresh copy of the SDK success message, because msg is
                        // still being dispatched and cannot be sent again. This tells the caller
                        // that the SDK step finished before the server step starts.
                        Message msg2 = new Message();
                        msg2.what = msg.what;
                        sendOutMsg(msg2);
                        Bundle bundle = msg.getData();
                        String tpf = bundle.getString("mode");
                        String ats = bundle.getString("token");
                        String uid = bundle.getString("oid");
                        nickName = bundle.getString("nickName");
                        sex = bundle.getString("sex");
                        headPhoto = bundle.getString("headPhoto");
                        // These strings are the inverse of gettpf; upServer passes the same string
                        // to the server.
                        if (tpf.equals("wechat")) {
                            mode = LoginMode.WECHAT;
                        } else if (tpf.equals("qq")) {
                            mode = LoginMode.QQ;
                        } else if (tpf.equals("sina_weibo")) {
                            mode = LoginMode.SINA;
                        }

                        // The server's answer returns to this handler as case 1330 or 1331.
                        upServer(tpf, ats, uid);

                        break;
                    }
                    // 第三方登录后，向后台注册；数据无效时按失败处理
                    case 1330:
                        if (loginPage != null && loginPage.mData != null
                                && loginPage.mData.size() > 0) {
                            // Stores the first row as the profile and signs in with the platform
                            // saved in the SDK case. setLogin saves to disk here, before the
                            // nickname, sex and photo fields below are set, so those fields reach
                            // disk only on a later saveUserData.
                            updateLoginState(true, mode, loginPage.mData.get(0));
                            sendOutEmptyMsg(MSG_LOGIN_OK);
                            
                            // When the server already has both nickname and sex, they replace the
                            // SDK values. Otherwise the SDK values captured above are uploaded
                            // through tryUpUserInfo.
                            if (!TextUtils
                                    .isEmpty(UserManager.this.mInfoData.nickname)
                                    && !TextUtils
                                            .isEmpty(UserManager.this.mInfoData.sex)) {
                                UserManager.this.nickName = UserManager.this.mInfoData.nickname;
                                UserManager.this.sex = UserManager.this.mInfoData.sex;
                            } else {
                                tryUpUserInfo();
                            }
                            // With no server photo, the avatar URL is downloaded and uploaded. In
                            // a third-party mode, getHead returns the SDK headPhoto because that
                            // field is not empty.
                            if(TextUtils
                            		.isEmpty(UserManager.this.mInfoData.photo)){
                            	downAndUpFile(getHead());
                            }
                            else{
                            	UserManager.this.headPhoto = UserManager.this.mInfoData.photo;
                            }
                            break;
                        }
                    case 1331:
                        sendOutEmptyMsg(MSG_LOGIN_FAIL);
                        break;
                    // 请求用户信息的回调结果；数据无效时按失败处理
                    case UserInfoPage.MSG_WHAT_OK:
                        if (mUserInfoPage != null && mUserInfoPage.mData != null
                                && mUserInfoPage.mData.size() > 0) {
                            sendOutEmptyMsg(MSG_WAHT_YTLOGIN_SUCCESS);
                            // loginMode was set by onLoginByYouTingOK: WECHAT when a WeChat
                            // binding exists, YOUTING otherwise.
                            updateLoginState(true, loginMode,
                                    mUserInfoPage.mData.get(0));
                            break;
                        }
                    case UserInfoPage.MSG_WHAT_FAIL:
                    case UserInfoPage.MSG_WHAT_DATA_NOT_CHANGE:
                        // updateLoginState(false, …) ignores the mode argument. It sets NONE,
                        // clears mInfoData, notifies observers and saves.
                        updateLoginState(false, LoginMode.YOUTING, null);
                        sendOutEmptyMsg(UserManager.MSG_WAHT_YTLOGIN_FAIL);
                        break;
                    // 上传头像的回调结果
                    case upUserPhotoPage.MSG_WHAT_OK:
                        LogUtils.d("usermanager upUserPhotoPage.MSG_WHAT_OK");
                        break;
                    case upUserPhotoPage.MSG_WHAT_FAIL:
                        LogUtils.d("usermanager upUserPhotoPage.MSG_WHAT_FAIL");
                        break;
                    case upUserPhotoPage.MSG_WHAT_DATA_NOT_CHANGE:
                        LogUtils.d("usermanager upUserPhotoPage.MSG_WHAT_DATA_NOT_CHANGE");
                        break;
                    // 上传用户信息的回调结果
                    case UpUserInfoPage.MSG_WHAT_OK:
                        LogUtils.d("usermanager UpUserInfoPage.MSG_WHAT_OK");
                        break;
                    case UpUserInfoPage.MSG_WHAT_FAIL:
                        LogUtils.d("usermanager UpUserInfoPage.MSG_WHAT_FAIL");
                        break;
                    case UpUserInfoPage.MSG_WHAT_DATA_NOT_CHANGE:
                        LogUtils.d("usermanager UpUserInfoPage.MSG_WHAT_DATA_NOT_CHANGE");
                        break;
                    // 婷听账号登录的回调结果
                    case 32510:
                    case 32512:
                        // When datas is empty, nothing is forwarded from here. loginByYouTing also
                        // registered the caller's handler on the page, so the caller can act on
                        // the page's result there.
                        if (ListUtils.isValid(userLoginPage.datas)) {
                            onLoginByYouTingOK(userLoginPage.datas.get(0));
                        }
                        break;
                    case 32511:
                        break;

                    // The copy keeps only what and obj; arg1, arg2 and any Bundle data are not
                    // forwarded.
                    default:// 其他情况则透传
                        Message message = this.obtainMessage();
                        message.what = msg.what;
                        message.obj = msg.obj;
                        sendOutMsg(message);
                    }
                }

            };
        }
        // Restores saved fields. With no saved file, the defaults above stay in place.
        readUserData();
        if (isLogin) {
            LogUtils.d("UserManager new  islogin refreshData_server");
            refreshData_server();

        }
    }

    /**
     * Creation is serialized on the CollectionManager class lock, so concurrent first calls build
     * one instance. destroyInstance clears the field without that lock.
     */
    public static UserManager getInstance() {
        synchronized (CollectionManager.class) {
            if (gInstance == null) {
                gInstance = new UserManager();
                LogUtils.d("UserManager create instance ");
            }
            return gInstance;
        }
    }

    /**
     * Drops only the static reference. The next getInstance builds a new instance and re-reads the
     * saved file.
     */
    public static void destroyInstance() {
        gInstance = null;
        LogUtils.d("UserManager release ");
    }

    /**
     * Sets isLogin directly instead of through setLogin, so observers are not told and nothing is
     * saved. That waits for the profile result in mHandler, which calls updateLoginState.
     */
    protected void onLoginByYouTingOK(UserLoginData data) {
        if (mInfoData == null) {
            mInfoData = new UserInfoData();
        }
        mInfoData.register_name = data.register_name;
        mInfoData.resister_password = data.resister_password;
        isLogin = true;
        if (!TextUtils.isEmpty(data.bind_weixin)) {
            loginMode = LoginMode.WECHAT;
            // For an account bound to WeChat, the WeChat binding value replaces the registered
            // name.
            mInfoData.register_name = data.bind_weixin;
        } else {
            loginMode = LoginMode.YOUTING;
        }

        getUserInfo(mHandler, null);
    }

    /**
     * On success it replaces the profile and all three cached fields, even with empty server
     * values, then saves. On failure it only sends FAIL to outHandler and leaves the login state
     * as it was.
     */
    public void refreshData_server() {
        getUserInfo(new Handler(Looper.getMainLooper()) {

            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                // 请求用户信息的回调结果；数据无效时按失败处理
                case UserInfoPage.MSG_WHAT_OK:
                    if (mUserInfoPage != null && mUserInfoPage.mData != null
                            && mUserInfoPage.mData.size() > 0) {
                        mInfoData = mUserInfoPage.mData.get(0);
                        nickName = mInfoData.nickname;
                        sex = mInfoData.sex;
                        headPhoto = mInfoData.photo;
                        saveUserData();
                        break;
                    }
                case UserInfoPage.MSG_WHAT_FAIL:
                case UserInfoPage.MSG_WHAT_DATA_NOT_CHANGE:
                    sendOutEmptyMsg(UserManager.MSG_WAHT_YTLOGIN_FAIL);
                    break;
                }
            }
        }, null);
    }

    /**
     * Re-reads the saved file over the in-memory fields. If no object loads, the current fields
     * stay.
     */
    public void refreshData() {
        readUserData();
    }

    public void logout_HX() {
        // Logs out of the chat server only while connected; otherwise it does nothing.
        if (EMChatManager.getInstance().isConnected()) {
            EMChatManager.getInstance().logout();
        }
    }

    public void setHXLogin(Context mContext) {
        // Starts chat login only when the CommUtils credentials are both non-empty. The callbacks
        // are empty, so success or failure is not reported anywhere.
        if (!"".equals(CommUtils.getHXUserName())
                && !"".equals(CommUtils.getHXUserPassword())) {
            EMChatManager.getInstance().login(CommUtils.getHXUserName(),
                    CommUtils.getHXUserPassword(), new EMCallBack() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onProgress(int progress, String status) {
                        }

                        @Override
                        public void onError(int code, String message) {
                        }
                    });
        }
    }

    /**
     * Compares the flag before and after the last setLogin. For example, false then setLogin(true)
     * gives true, and a second setLogin(true) gives false.
     */
    public boolean isLoginStateChange() {
        return oldLoginState != isLogin;
    }

    /**
     * Each call replaces mUserInfoPage, so the 330 handlers read the request made last. Only the
     * given handler gets the answer: the start-up refresh must not reach mHandler, whose failure
     * case signs the user out (an offline start would end the saved session).
     */
    private void getUserInfo(Handler handler, BaseFragmentActivity activity) {
        mUserInfoPage = new UserInfoPage(null, handler, activity);
        mUserInfoPage.setShowWaitDialogState(false);
        mUserInfoPage.refresh(null);
    }

    /**
     * An account login bound to WeChat has mode WECHAT, so it returns false here.
     */
    public boolean isLoginByYouTing() {
        boolean rValue = false;
        if (loginMode == LoginMode.YOUTING) {
            rValue = true;
        }
        LogUtils.d("usermanager isLoginByYouTing " + rValue);
        return rValue;
    }

    public void logout() {
        // Observers are told and state is saved while the old profile and mode are still set.
        // clearUserData below then overwrites that saved copy.
        setLogin(false);
        headPhoto = "";
        sex = "";
        nickName = "";
        mInfoData = null;
        loginMode = LoginMode.NONE;
        oldLoginState = isLogin;

        mUpUserInfoPage = new UpUserInfoPage(null, null);
        isLoginByThird = false;
        clearUserData();

        // 清除用户基本信息
        CommUtils.WriteRegisterINFO("", "", "", "", "");

        logout_HX();
    }

    /**
     * Vector allows duplicates, so an observer attached twice gets two updates. detach removes one
     * occurrence per call.
     */
    public void attach(LoginStateInterface observer) {
        observersVector.addElement(observer);
    }

    public void detach(LoginStateInterface observer) {
        observersVector.removeElement(observer);
    }

    private void notifyObservers(boolean isLogin) {
        // Walks a snapshot from observers(), so an observer may attach or detach during update
        // without breaking the loop.
        for (Enumeration<LoginStateInterface> observers = observers(); observers
                .hasMoreElements();) {
            observers.nextElement().update(isLogin);
        }
    }

    @SuppressWarnings("unchecked")
    public Enumeration<LoginStateInterface> observers() {
        // Clones the list but not the observers, so later attach or detach calls do not change an
        // enumeration already handed out.
        return ((Vector<LoginStateInterface>) observersVector.clone()).elements();
    }

    /**
     * When newLoginState is false, mode is ignored. infoData is stored as given, null included,
     * and setLogin then notifies observers and saves.
     */
    public void updateLoginState(boolean newLoginState, LoginMode mode,
            UserInfoData infoData) {
        if (newLoginState) {
            loginMode = mode;
        } else {
            loginMode = LoginMode.NONE;
        }
        mInfoData = infoData;
        setLogin(newLoginState);
    }

    public void clearUserData() {
        String url = getUserDataPath();
        // Writes null to the same path that saveUserData and readUserData use.
        ObjectUtils.saveObjectData(null, url);
    }

    private String getUserDataPath() {
        String url = FileUtils.getAppBasePath();
        // Falls back to external storage under the app folder when no base path is set.
        // readUserData builds the same path inline, so keep both in step.
        if (TextUtils.isEmpty(url)) {
            url = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + SolteTroApplication.getAppBaseFolder() + "/";
        }
        return url + "userKeeper.dat";
    }

    /**
     * Saves a snapshot of the flag, mode, profile and cached fields.
     */
    private void saveUserData() {
        String url = getUserDataPath();
        UserKeeper keeper = new UserKeeper();
        keeper.isLogin = isLogin;
        keeper.mode = loginMode;
        keeper.infoData = mInfoData;
        keeper.nickName = nickName;
        keeper.sex = sex;
        keeper.headPhoto = headPhoto;
        CommUtils.saveObjectData(keeper, url);
        LogUtils.d("UserManager saveUserData  islogin " + keeper.isLogin);
    }

    private void readUserData() {
        String url = FileUtils.getAppBasePath();
        if (TextUtils.isEmpty(url)) {
            url = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + SolteTroApplication.getAppBaseFolder() + "/";
        }
        url += "userKeeper.dat";
        LogUtils.d("UserManager readUserData  " + url + " -- "
                + new File(url).exists());
        Object obj = CommUtils.loadObjectData(url);
        if (obj != null) {
            // Assumes the stored object is a UserKeeper; any other type throws ClassCastException
            // here.
            UserKeeper keeper = (UserKeeper) obj;
            isLogin = keeper.isLogin;
            loginMode = keeper.mode;
            mInfoData = keeper.infoData;
            nickName = keeper.nickName;
            sex = keeper.sex;
            headPhoto = keeper.headPhoto;
            LogUtils.d("UserManager readUserData  obj ok");
        } else {
            LogUtils.d("UserManager readUserData  obj null");
        }
    }

    /**
     * In YOUTING mode a non-empty server photo always wins. Other modes keep the SDK photo and
     * take the server's only when the cache is empty. Either way the chosen value is cached in
     * headPhoto.
     */
    public String getHead() {
        String hv;
        if (loginMode == LoginMode.YOUTING) {
            if (mInfoData != null && !TextUtils.isEmpty(mInfoData.photo)) {
                headPhoto = mInfoData.photo;
            }
            hv = headPhoto;
        } else {
            if (TextUtils.isEmpty(headPhoto) && mInfoData != null) {
                headPhoto = mInfoData.photo;
            }
            hv = headPhoto;
        }
        return hv;
    }

    public String getNickName() {
        String nickName2;
        // The same rule as getHead: in YOUTING mode the server nickname replaces the cache when it
        // is non-empty, and other modes fall back to it only when the cache is empty.
        if (loginMode == LoginMode.YOUTING) {
            if (mInfoData != null && !TextUtils.isEmpty(mInfoData.nickname)) {
                nickName = mInfoData.nickname;
            }
            nickName2 = nickName;
        } else {
            if (TextUtils.isEmpty(nickName) && mInfoData != null) {
                nickName = mInfoData.nickname;
            }
            nickName2 = nickName;
        }
        return nickName2;
    }

    public String getSex() {
        String sex2;
        // Refills an empty cache from the profile. Only "male" maps to 男; "female", "" or null all
        // give 女.
        if (TextUtils.isEmpty(sex) && mInfoData != null) {
            sex = mInfoData.sex;
        }
        sex2 = sex;
        return "male".equals(sex2) ? "男" : "女";
    }

    public String getSexEn() {
        String sex2;
        // In YOUTING mode it always copies the server value, even an empty one, whenever a profile
        // exists.
        if (loginMode == LoginMode.YOUTING) {
            if (mInfoData != null) {
                sex = mInfoData.sex;
            }
            sex2 = sex;
        } else {
            if (TextUtils.isEmpty(sex) && mInfoData != null) {
                sex = mInfoData.sex;
            }
            sex2 = sex;
        }
        return sex2;
    }

    public LoginMode getLoginMode() {
        return loginMode;
    }

    /**
     * Like the getters below, it returns "" when there is no profile, otherwise the stored field,
     * which may itself be null.
     */
    public String getRegisterName() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.register_name;
        }
        return rValue;
    }

    public String getPwd() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.resister_password;
        }
        return rValue;
    }
    
    public String getQQToken() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.qq_token;
        }
        return rValue;
    }

    public String getQQOpenId() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.qq_id;
        }
        return rValue;
    }

    public String getSinaToken() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.sina_weibo_token;
        }
        return rValue;
    }

    public String getSinaUid() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.sina_weibo_id;
        }
        return rValue;
    }

    public String getChatName() {
        return getNickName();
    }

    public String getWeChatId() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.wechat_id;
        }
        return rValue;
    }

    public String getWeChatToken() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.wechat_token;
        }
        return rValue;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        LogUtils.d("UserManager setLogin " + isLogin);
        oldLoginState = this.isLogin;
        this.isLogin = isLogin;
        notifyObservers(isLogin);
        saveUserData();
    }

    public void login(Handler handler, LoginMode mode, Activity activity) {

        // Does nothing while already logged in, and outHandler is replaced only when a login
        // actually starts. YOUTING is a no-op here.
        if (!isLogin()) {
            outHandler = handler;
            if (mode == LoginMode.QQ || mode == LoginMode.SINA
                    || mode == LoginMode.WECHAT) {
                // 第三方登录时，先进行相应的登录，然后将信息发送到婷听服务器得到一个token，详见mHandler
                ThirdPartyCommen.getInstance().login(mHandler, mode, activity);
            } else if (mode == LoginMode.YOUTING) {
                // 婷听登录由loginByYouTing处理，这里不做操作
            }
        }
    }

    public void loginByYouTing(Handler handler, String userNameStr,
            String passwordStr) {
        outHandler = handler;
        // Not guarded by isLogin. The page reports to mHandler, and the caller's handler is added
        // too.
        userLoginPage = new UserLoginPage(mHandler);
        userLoginPage.addHandler(handler);
        userLoginPage.setShowWaitDialogState(false);
        userLoginPage.refresh(userNameStr, passwordStr);
    }

    private void sendOutEmptyMsg(int what) {
        Message msg = new Message();
        msg.what = what;
        sendOutMsg(msg);
    }

    private void sendOutMsg(Message msg) {
        // Messages are silently dropped when no caller handler is set.
        if (outHandler != null) {
            LogUtils.d("UserManager out msg what " + msg.what + " msg " + msg);
            outHandler.sendMessage(msg);
        }
    }

    private void upServer(String tpf, String ats, String uid) {
        if (loginPage == null) {
            // Built once and shown with a wait dialog; later logins reuse it with new data.
            loginPage = new UserLoginByThirdPartyPage(null, mHandler, null);
            loginPage.setShowWaitDialogState(true);
        }
        UpLoginByThirdPartyData data = new UpLoginByThirdPartyData();
        data.tpf = tpf;
        data.ats = ats;
        data.uid = uid;

        loginPage.refresh(data);
    }

    public void UpUserInfo(Handler handler, UploadUserInfoData uploadData,
            BaseFragmentActivity activity) {
        // Replaces the page on each call; results go only to the given handler.
        mUpUserInfoPage = new UpUserInfoPage(handler, activity);
        mUpUserInfoPage.setShowWaitDialogState(false);
        mUpUserInfoPage.refresh(uploadData);
    }
    protected void tryUpUserInfo() {
        // In third-party modes the getters return the SDK values cached in the SDK case, because
        // those fields are non-empty.
        LogUtils.d("usermanager tryUpUserInfo " + getNickName());
        UploadUserInfoData mode = new UploadUserInfoData();
        mode.unk = getNickName();
        mode.usx = getSexEn();
        UpUserInfo(mHandler, mode, null);
    }
    
    private void downAndUpFile(final String url) {
		// The current milliseconds make the file name unique. If the file exists anyway, the
		// thread does nothing.
		final String savePath=SolteTroApplication.gFileFolderDownImage+File.separator+System.currentTimeMillis()+".jpg";
		new Thread() {
			public void run() {
				try {
					File down_file = new File(savePath);
					if (!down_file.exists()) {
						CommUtils.makesureFileExist(savePath);
						OutputStream output;
						output = new FileOutputStream(savePath);
						boolean down_res;
						try {
							SimpleHttpDownloader down = new SimpleHttpDownloader();
							// The stream is closed in finally whether the download succeeds or
							// throws.
							down_res = down.downloadToLocalStreamByUrl(url,
									output);
						} finally {
							output.close();
						}
						if (down_res) {
							Bitmap bm = CommUtils.initImage(savePath);
							// The image is decoded, turned into bytes, then the bitmap is released
							// and the temp file deleted before Base64 encoding.
							byte[] updata = CommUtils.Bitmap2Bytes(bm);
							bm.recycle();
							down_file.delete();
							String upString = BASE64Encoder.encode(updata);
							UpUserPhotoData photodata = new UpUserPhotoData();
							photodata.phc = upString;
							photodata.phe = "jpg";							
							// The upload result returns to mHandler, where it is only logged. Any
							// exception in this thread is printed and dropped.
							upUserPhotoPage upPhoto = new upUserPhotoPage(photodata,mHandler, null);													
							upPhoto.setShowWaitDialogState(false);
							upPhoto.refresh(null, photodata, null, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};

		}.start();
	}
    //add chat room
    public String getChatPhoto() {
    	return getHead();
    }
    
    public String getChatSex() {
        String chatSex;
        // Unlike getSex, it returns the raw stored value, such as "male", not a translated label.
        if (TextUtils.isEmpty(sex) && mInfoData != null) {
        	sex = mInfoData.sex;
        }
        chatSex=sex;
        return chatSex;
    }
    
    public String getThirdId(){
    	// Picks the platform id that matches loginMode; "" for YOUTING or NONE.
    	if(loginMode == LoginMode.QQ){
    		return getQQOpenId();
    	}
    	else if (loginMode == LoginMode.SINA) {
    		return getSinaUid();
    	}
    	else if(loginMode == LoginMode.WECHAT) {
    		return getWeChatId();
    	}
    	else{
    		return "";
    	}
    }
    
    public String gettpf(){
    	// The inverse of the mapping in the SDK success case; "" for non-third-party modes.
    	if(loginMode == LoginMode.QQ){
    		return "qq";
    	}
    	else if (loginMode == LoginMode.SINA) {
    		return "sina_weibo";
    	}
    	else if(loginMode == LoginMode.WECHAT) {
    		return "wechat";
    	}
    	else{
    		return "";
    	}
    }
    
    public String getHXUserName() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.chatroom_username;
        }
        return rValue;
    }

    public String getHXUserStatus() {
        // Defaults to "1" only when there is no profile; otherwise it returns the stored value.
        String rValue = "1";
        if (mInfoData != null) {
            rValue = mInfoData.chatroom_status;
        }
        return rValue;
    }

    public String getHXUserPassword() {
        String rValue = "";
        if (mInfoData != null) {
            rValue = mInfoData.chatroom_password;
        }
        return rValue;
    }
    
    
}
