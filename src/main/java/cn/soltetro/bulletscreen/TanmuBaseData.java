package cn.soltetro.bulletscreen;

import android.content.Context;
import android.view.View;

/**
 * An item shown on the bullet screen; it supplies its view and its height for layout.
 */
public abstract class TanmuBaseData {
    public abstract View getView(Context context);

    public abstract int getHeight();
}
