/*
 * Base class for one reusable item holder. DanmuBaseAdapter adds its view, animates it, removes it
 * and then queues the holder for reuse.
 */
package cn.soltetro.widget.bulletscreen;

import android.content.Context;
import android.view.View;

public abstract class TanmuBaseData {
    /**
     * 弹幕对应的view，动画执行的时候，不要对它进行操作
     */
    public abstract View getView(Context context);

    /**
     * 初始化或更新单条弹幕的布局
     */
    public abstract void updateView(IDanmuContent mDanmuContent);
    /**
     * 获取高度
     */
    public abstract int getHeight();
}
