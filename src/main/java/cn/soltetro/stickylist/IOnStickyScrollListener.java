/*
 * Supplies the sticky layout's header and translated views, reports whether content can scroll,
 * and receives leftover drag and fling amounts.
 */
package cn.soltetro.stickylist;

import android.view.View;

public interface IOnStickyScrollListener {
    public View getHeadView();
    public View getTranView();

    public boolean childCanMove();

    public boolean childCanMoveDown();
    public boolean childCanMoveUp();

    public void onChildMove(float distance);

    public void onFling(float velocityY);
}
