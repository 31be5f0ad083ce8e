/*
 * Shows or hides a connection-status banner from the state passed to flushViewFromState.
 * Connecting shows a waiting title. Success shows a success title and hides the banner one second
 * later. Failure or any unknown state hides it at once. Each call first cancels a pending delayed
 * hide, so an older success cannot hide a newer state.
 */
package cn.privilin.cloudfm.liveroom.layout;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privilin.cloudfm.R;

public class JoinRoomToastView extends RelativeLayout {
	/**
	 * 正在连接服务器
	 */
	public static final int CONNECTING = 6510;
	/**
	 * 服务器连接成功
	 */
	public static final int CONNECT_SUCESS = 6511;
	/**
	 * 服务器连接失败
	 */
	public static final int CONNECT_FAIL = 6512;

	private Context mContext;
	private View rootView;
	private Handler handler;
	private Runnable hideRunnable;

	public JoinRoomToastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	private void initView() {
		// With this view as parent, inflate returns this view, so rootView's visibility toggles
		// the whole banner.
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.join_room_dialog, this);
	}

	public void flushViewFromState(int state) {
		TextView titleView = (TextView) rootView
				.findViewById(R.id.join_room_title);
		if (handler != null && hideRunnable != null) {
			handler.removeCallbacks(hideRunnable);
		}
		switch (state) {
		case CONNECTING:
			rootView.setVisibility(View.VISIBLE);
			titleView.setText("正在连接服务器");
			break;
		case CONNECT_SUCESS:
			rootView.setVisibility(View.VISIBLE);
			titleView.setText("连接成功");
			// new Handler() binds to the calling thread's Looper, so calls must come from a thread
			// that has one.
			handler = new Handler();
			hideRunnable = new Runnable() {

				@Override
				public void run() {
					rootView.setVisibility(View.GONE);
				}
			};
			handler.postDelayed(hideRunnable, 1000L);
			break;
		case CONNECT_FAIL:

			rootView.setVisibility(View.GONE);
			break;

		default:
			rootView.setVisibility(View.GONE);
			break;
		}
	}
}
