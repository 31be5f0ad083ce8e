/*
 * Title bar view that inflates its own layout into itself when constructed, from XML or from code,
 * and lets callers change the title text.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.privilin.cloudfm.R;

/**
 * 电台|节目单 标题栏
 */
public class LayoutTitle extends RelativeLayout {

    private RelativeLayout mRootView;
    private TextView mTitle;
    private Context mContext;
    private TextView more;

    public LayoutTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public LayoutTitle(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    private void initUI() {
        // Passing this as root attaches the inflated children directly under this RelativeLayout,
        // so the findViewById calls below search them.
        LayoutInflater.from(mContext).inflate(R.layout.layout_title, this);
        mRootView = (RelativeLayout) findViewById(R.id.rLayout);
        mTitle = (TextView) findViewById(R.id.title);
        more = (TextView) findViewById(R.id.more);
    }

    public void setTitle(String title) {
        // If the layout has no title TextView, the call is ignored.
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

}
