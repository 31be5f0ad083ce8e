/*
 * Adds randomly coloured hearts to a HeartLayout through a main-looper Handler that runs two
 * self-reposting loops. One loop repeats while a touch is held, and the other adds a set count of
 * hearts. Every heart goes through sendHeart, which ignores calls less than 250 ms after the last
 * added heart, so both loops share one rate limit.
 */
package cn.soltetro.widget.heartlayout;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Random;

public class HeartSendUtils {
    private static final int MSG_WHAT_HEART = 0x4e21;
    private static final int MSG_WHAT_HEART_COUNT = MSG_WHAT_HEART+1;
    private static final int TIME_MIN_DELAY = 250;

    private long lastSendTime = 0;
    private boolean isTouchingSend = false;
    private int count = 0;

    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            // Once a non-null activity is finishing, messages are dropped and never reposted, so
            // both loops end.
            if(activity == null || !activity.isFinishing()){
                super.dispatchMessage(msg);
                switch (msg.what) {
                    case MSG_WHAT_HEART:
                        sendHeart();
                        if (isTouchingSend) {
                            delaySend();
                        }
                        break;
                    case MSG_WHAT_HEART_COUNT:
                        // Example: sendSomeHeart(3) handles messages at about 0, 250 and 500 ms,
                        // lowering count to 0. The message at 750 ms finds 0 and posts nothing
                        // more.
                        if(count>0){
                            count --;
                            sendHeart();
                            handler.sendEmptyMessageDelayed(MSG_WHAT_HEART_COUNT,TIME_MIN_DELAY);
                        }
                        break;
                }
            }
        }

    };
    HeartLayout heartLayout;

    private Activity activity;
    public HeartSendUtils(Activity activity,HeartLayout heartLayout) {
        // Only the layout is required. With a null activity, the finishing check never drops
        // messages.
        if(heartLayout == null){
            throw  new NullPointerException("heartlayout is null , init err ");
        }
        this.activity = activity;
        this.heartLayout = heartLayout;
    }

    public void delaySend() {
        handler.sendEmptyMessageDelayed(MSG_WHAT_HEART,TIME_MIN_DELAY);
    }

    public void sendHeart() {
        long curTime = System.currentTimeMillis();
        // With the last heart added at 1000 ms, a call at 1200 ms is ignored and a call at 1250 ms
        // adds a heart.
        if(curTime - lastSendTime >= TIME_MIN_DELAY){
            lastSendTime = curTime;
            heartLayout.addHeart(randomColor());
        }
    }
    public  void startTouchingSend() {
        isTouchingSend = true;
        handler.sendEmptyMessage(MSG_WHAT_HEART);
    }
    public  void stopTouchingSend() {
        isTouchingSend = false;
        handler.removeMessages(MSG_WHAT_HEART);
    }


    public void sendSomeHeart(int count) {
        // Replaces any remaining count rather than adding to it, and the check prevents a second
        // loop from starting.
        this.count = count;
        if (!handler.hasMessages(MSG_WHAT_HEART_COUNT)) {
            handler.sendEmptyMessage(MSG_WHAT_HEART_COUNT);
        }
    }
    public  void stopSomeHeart( ) {
        handler.removeMessages(MSG_WHAT_HEART_COUNT);
    }

    private int randomColor() {
        Random random = new Random();
        return Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
    }
}
