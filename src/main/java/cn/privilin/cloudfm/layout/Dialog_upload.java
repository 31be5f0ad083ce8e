/*
 * Dialog that shows upload progress fed by NetUtils; the back key and outside taps cannot close
 * it. show() registers its handler as a NetUtils post listener and cancel() removes it, so
 * messages are received only between those calls. A progress message carries the current size in
 * arg1 and the total in arg2. Reaching 100 percent closes the dialog after 300 ms.
 */
package cn.privilin.cloudfm.layout;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NetUtils;
import cn.privilin.cloudfm.R;

public class Dialog_upload extends Dialog {

	private ProgressBar upload_bar;
	private Context mContext;
	private TextView upload_tv;
	private ImageView close;

	public Dialog_upload(Context context) {
		super(context, R.style._dialog_bg);
		mContext = context;
		initUI();
	}
	
	
	/**
	 * Handles only message code 95159; any other code is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case 95159: {
				updateRate(msg.arg1,msg.arg2);
				break;
			}


				
			}
		}

		
	};


	private long startT = 0;
	protected void updateRate(int currSize, int totalSize) {
			// Integer percent, e.g. 512 of 2048 gives 25. totalSize must be non-zero.
			int rate = (int) ((long) currSize * 100 / totalSize);
			 LogUtils.d("mp3 upload dialog "+currSize+"  "+totalSize);

			startT = System.currentTimeMillis();

			if (upload_bar != null) {
				upload_bar.setProgress(rate);
			}
			if (upload_tv != null) {
				upload_tv.setText("录音上传中...    " + rate + "%");
			}
			if(rate >= 100){
				// The delay keeps the full bar on screen briefly before the dialog closes.
				// Exceptions from cancel are printed rather than thrown.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						try {
							cancel();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, 300);
			}
	}



	@Override
	public void cancel() {
		super.cancel();
		NetUtils.removePostLisenter(mHandler);
	}

	@Override
	public void show() {
		super.show();
		NetUtils.addPostListner(mHandler);
	}


	private void initUI(){
		setContentView(R.layout.dialog_upload);
		upload_bar = (ProgressBar) findViewById(R.id.upload_bar);
		
		close = (ImageView) findViewById(R.id.close);
		
		upload_tv = (TextView) findViewById(R.id.upload_tv);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets NetUtils.isBreak before closing. Closing the dialog also unregisters the
				// handler.
				NetUtils.isBreak = true;
				Dialog_upload.this.cancel();
			}
		});
	}

}
