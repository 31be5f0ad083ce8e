/*
 * Creates a spacer row for a recommendation list, with optional divider lines at its top and
 * bottom. The constructor inflates the view and applies the given data through setData, which may
 * be called again to toggle the lines.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomSpaceData;
import cn.privilin.cloudfm.R;

/**
 * 占位控件
 */
public class LayoutSpace extends BaseLayout {
    private View lineTop;
    private View lineBottom;

    public LayoutSpace(Context context, ViewGroup parent, RecomBaseData td) {
        init(context, parent, td);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        initView(context, parent);
        setData(data);
    }

    private void initView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.recom_space, parent, false);
        lineTop = mView.findViewById(R.id.line_top);
        lineBottom = mView.findViewById(R.id.line_bottom);
        // Layout param heights are in pixels, so each divider is forced to one pixel tall whatever
        // the XML says; this runs before setData, so the height holds when a line is later shown.
        lineTop.getLayoutParams().height = 1;
        lineBottom.getLayoutParams().height = 1;
    }

    @Override
    public void setData(RecomBaseData data) {
        if (data != null) {
            // Non-null data must be a RecomSpaceData or the cast throws; null data leaves both
            // lines as they are.
            RecomSpaceData rsd = (RecomSpaceData) data;
            lineTop.setVisibility(rsd.lineTop ? View.VISIBLE : View.GONE);
            lineBottom.setVisibility(rsd.lineBottom ? View.VISIBLE : View.GONE);
        }
    }
}
