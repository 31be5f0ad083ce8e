/*
 * Stacks three views inside a LinearLayout inflated from recom_4x1_layout: a top divider when
 * hasDivid_top is set, a Layout4x1_text built from the RecomAdData's contentList, and a bottom
 * divider that is always added. setData passes a new contentList to the same child and does not
 * rebuild the views.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.privilin.cloudfm.R;

public class LayoutRecomm4x1_text extends BaseLayout {

    private Layout4x1_text layout4x1_text = null;

    public LayoutRecomm4x1_text(Context context, ViewGroup parent, RecomBaseData rad) {
        init(context, parent, rad);
    }

    /**
     * initView reads mData and creates layout4x1_text, so both must happen before setData runs.
     */
    private void init(Context context, ViewGroup parent, RecomBaseData rad) {
        mData = rad;
        initView(context, parent);
        setData(rad);

    }

    private void initView(Context context, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.recom_4x1_layout, parent, false);

        LinearLayout ll = (LinearLayout) mView;

        RecomAdData data = (RecomAdData) mData;
        if (data.hasDivid_top) {
            ll.addView(getLine(context, parent));
        }

        this.layout4x1_text = new Layout4x1_text(context, parent, data.contentList);
        ll.addView(this.layout4x1_text.mView);
        ll.addView(getLine(context, parent));
    }

    private View getLine(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View line = inflater.inflate(R.layout.line_e6, parent, false);
        return line;
    }

    /**
     * Any RecomBaseData that is not a RecomAdData fails this cast with a ClassCastException.
     */
    @Override
    public void setData(RecomBaseData rad) {
        mData = rad;
        RecomAdData data = (RecomAdData) mData;
        this.layout4x1_text.setData(data.contentList);
    }
}
