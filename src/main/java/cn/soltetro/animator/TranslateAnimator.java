/*
 * Animates a view along a fixed Path while fading it out, and recycles views that have finished.
 * start either adds a new child to the parent or takes a hidden view from cacheView, then runs a
 * FloatAnimation on it. When that animation ends, a listener posts to the main looper to hide the
 * view and put it back in cacheView, so the next start reuses it instead of adding another child.
 * mCounter goes up on each animation start and down on each end.
 */
package cn.soltetro.animator;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import cn.soltetro.utils.ListUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class TranslateAnimator {

    private Path path;
    private final AtomicInteger mCounter = new AtomicInteger(0);
    private ArrayList<View> cacheView = new ArrayList<>();

    private Handler mHandler;

    public TranslateAnimator(Path path) {
        this.path = path;
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * When ListUtils.isValid accepts cacheView, the first cached view is animated instead of the
     * child argument. Only when it does not is child added to parent, so parent grows only while
     * no finished view is waiting.
     */
    public void start(View child, ViewGroup parent, int dur) {
        if (!ListUtils.isValid(cacheView)) {
            parent.addView(child);
            System.out.println(">>>>>>>>>>>>>> use new " + cacheView.size());
        } else {
            System.out.println(">>>>>>>>>>>>>> use cache " + cacheView.size());
            child = cacheView.get(0);
            cacheView.remove(0);
            child.setVisibility(View.VISIBLE);
        }
        FloatAnimation anim = new FloatAnimation(path, parent, child);
        anim.setDuration(dur);
        anim.setInterpolator(new LinearInterpolator());
        anim.setAnimationListener(new listener(child).getListener());
        anim.setInterpolator(new LinearInterpolator());
        child.startAnimation(anim);
    }

    static class FloatAnimation extends Animation {
        private PathMeasure mPm;
        private float mDistance;

        private View mView;

        public FloatAnimation(Path path, View parent, View child) {
            mPm = new PathMeasure(path, false);
            // The path length is read once here and reused for every frame.
            mDistance = mPm.getLength();
            mView = child;
            parent.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final Matrix matrix = t.getMatrix();
            // Only the position flag is used, so the view moves to the point at distance mDistance
            // × interpolatedTime without turning with the path. For example, with length 300 at
            // time 0.5 it sits 150 along the path with alpha 0.5.
            mPm.getMatrix(mDistance * interpolatedTime, matrix, PathMeasure.POSITION_MATRIX_FLAG);
            t.setAlpha(1 - interpolatedTime);
        }

    }

    private static float scale(double value, double inMin, double inMax, double outMin, double outMax) {
        return (float) (((value - inMin) / (inMax - inMin)) * (outMax - outMin) + outMin);
    }

    private class listener {
        private View child;

        private listener(View view) {
            this.child = view;
        }

        Animation.AnimationListener getListener() {
            return new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mCounter.incrementAndGet();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding and caching are posted to the main looper, so they run on the main
                    // thread after this callback returns.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            child.setVisibility(View.GONE);
                            System.out.println(">>>>>>>>>>>>>> add cache");
                            cacheView.add(child);
                        }
                    });
                    mCounter.decrementAndGet();
                }
            };
        }
    }

}
