/*
 * Drives a queue of animated item views inside a ViewGroup. Each showNextDanmu call takes a pooled
 * holder, lets the subclass bind content and layout params for the next index, adds the holder's
 * view and starts the subclass's animation. When the animation ends, the view is removed and the
 * holder returns to views, so holders are reused first-in, first-out. init must run before the
 * first show.
 */
package cn.soltetro.widget.bulletscreen;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.util.ArrayList;

public abstract class DanmuBaseAdapter {
    protected Context context;
    protected ViewGroup viewGroup;
    /**
     * Raw counter that rises by one per shown item. The subclass maps it to a real position
     * through getIndex.
     */
    private int index = 0;
    public ArrayList<TanmuBaseData> views = new ArrayList<>();
    public void init(Context context,ViewGroup viewGroup){
        this.context = context;
        this.viewGroup = viewGroup;
    }
    /**
     * 显示弹幕
     */
    private void showTanmu(int index){
        // The mapped position must be below getItemCount, otherwise this throws before any view is
        // added.
        if(getIndex(index) >= getItemCount()){
            throw new ArrayIndexOutOfBoundsException(" current index is "+getIndex(index)+",but getItemCount() retrun "+getItemCount());
        }
        // This is null when no finished holder is pooled, and getTanmuBaseData must then return a
        // new, non-null holder.
        TanmuBaseData data = getCycleBaseData();
        data = getTanmuBaseData(data,getIndex(index));
        viewGroup.addView(data.getView(context),getLayoutParam(data,getIndex(index)));
        Animation animation = getAnimation(data);
        if (animation == null) {
            throw new NullPointerException("animation is null , index == "+index);
        }
        animation.setAnimationListener(new DanmuAnimationListener(data));
        data.getView(context).startAnimation(animation);
        this.index++;
        if(index >= getItemCount()){
        }
    }
    /**
     * Takes the oldest returned holder off the front of views, or returns null when the pool is
     * empty.
     */
    private TanmuBaseData getCycleBaseData() {
        TanmuBaseData data = null;
        if(views!=null && views.size()>0 ){
            data = views.get(0);
            views.remove(0);
        }
        return data;
    }
    //显示下一条弹幕
    public void showNextDanmu() {
        // With zero items this does nothing and does not advance the counter.
        if(getItemCount()>0){
            showTanmu(index);
        }
    }
    /**
     * 重写这个方法，通过返回itemcount显示弹幕数量
     */
    public abstract int getItemCount();
    /**
     * 重写这个方法，绑定布局，添加数据
     */
    public abstract TanmuBaseData getTanmuBaseData(TanmuBaseData objRect,int index);
    /**
     * 重写这个方法，返回卡片布局layoutparam
     */
    public abstract ViewGroup.LayoutParams getLayoutParam(TanmuBaseData objRect,int index);
    /**
     * 重写这个方法，设置卡片动画
     */
    public abstract Animation getAnimation(TanmuBaseData objRect);
    /** 返回实际使用的弹幕内容下标 */
    public abstract int getIndex(int index);
    /**获取当前弹幕内容
     */
    public abstract IDanmuContent getIDanmContent(int index);
    public abstract void start();
    public abstract void stop();

    private class DanmuAnimationListener implements Animation.AnimationListener{
        private TanmuBaseData data;
        protected DanmuAnimationListener(TanmuBaseData data) {
            this.data = data;
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Detaches the view before requeueing its holder, so the holder can be bound and added
            // again.
            data.getView(context).clearAnimation();
            //从parent移除掉view
            viewGroup.removeView(data.getView(context));
            //放回队列
            views.add(data);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }


}
