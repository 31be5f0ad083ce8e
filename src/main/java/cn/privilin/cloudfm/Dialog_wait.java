/*
 * Wraps a spinner ProgressDialog with a one-minute auto-close: show(Handler) schedules
 * MSG_WHAT_DELAY on the given or internal Handler, and hide() cancels that message and dismisses
 * the dialog if it is showing.
 */
package cn.privilin.cloudfm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class Dialog_wait{

    private Context mContext;

    private ProgressDialog mProgressDialog;
    
    public static final int MSG_WHAT_DELAY = 123;
    private Handler uiHandler;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this object; on MSG_WHAT_DELAY it calls hide().
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_DELAY:
                	hide();
                    break;
            }
        }
    };

    public Dialog_wait(Context c) {
        mContext = c;
        init();
    }
    
    private void init() {
    	mProgressDialog = new ProgressDialog(mContext);
        setMsg("正在加载");
        // 设定滚动条的风格  
       	setStyle(ProgressDialog.STYLE_SPINNER);
    }

    public void setCanceledOnTouchOutside(boolean b) {
        mProgressDialog.setCanceledOnTouchOutside(b);
    }

    public void setCancel(boolean b) {
        mProgressDialog.setCancelable(b);
    }

    public void setMsg(String msg) {
        mProgressDialog.setMessage(msg);
    }

    public void setStyle(int style) {
        mProgressDialog.setProgressStyle(style);
    }
    
    public void show(Handler handler){
        // When a caller passes its own Handler, the timeout message goes there instead, and that
        // handler must react to MSG_WHAT_DELAY for the dialog to close.
        if (null == handler) {
            uiHandler = mHandler;
        } else {
            uiHandler = handler;
        }
        // 60 * 1000 ms is 60 seconds.
        uiHandler.sendEmptyMessageDelayed(MSG_WHAT_DELAY, 60 * 1000);
        mProgressDialog.show();
    }
    
    public void hide(){
    	// uiHandler is null until the first show(), so an earlier hide() only checks the dialog.
    	if(null != uiHandler){
			uiHandler.removeMessages(MSG_WHAT_DELAY);
		}
    	if(mProgressDialog.isShowing())
    		mProgressDialog.dismiss();
    }

}
