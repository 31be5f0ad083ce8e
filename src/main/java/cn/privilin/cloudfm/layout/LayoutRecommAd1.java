/*
 * Lays out a row of three LayoutAd1 cells inside recom_three_layout. The screen width, less the
 * 4dp side padding, is split evenly among the cells. The cells are created once in initView;
 * setData only rebinds them and passes null to any cell beyond the end of contentList.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

import java.util.ArrayList;

public class LayoutRecommAd1 extends BaseLayout {
    /**
     * The width code below sets cells 0, 1 and 2 by index, so it covers every cell only while this
     * is 3.
     */
    public final static int LineCount = 3;

    private ArrayList<LayoutAd1> itemList = new ArrayList<LayoutAd1>();

    public LayoutRecommAd1(Context context, ViewGroup parent, RecomBaseData rad) {
        init(context, parent, rad);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData rad) {
        mData = rad;
        initView(context, parent);
        setData(rad);

    }

    private void initView(Context context, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = mInflater.inflate(R.layout.recom_three_layout, parent, false);

        LinearLayout ll = (LinearLayout) mView;

        int padding = CommUtils.dip2px(context, 4);
        ll.setPadding(padding, 0, padding, padding);

        RecomAdData d = (RecomAdData) mData;
        for (int i = 0; i < LineCount; i++) {
            // When there are fewer items than cells, the remaining cells get null; items past the
            // third are ignored.
            ContentBaseData c = null;
            if (i < d.contentList.size()) {
                c = d.contentList.get(i);
            }

            LayoutAd1 rl = new LayoutAd1(context, parent, c);
            itemList.add(rl);
            ll.addView(rl.mView);
        }

        // Integer division drops the remainder, so the first cells each get one pixel of it. For
        // example, a 1080px screen with 12px padding gives w = 352 and widths of 352, 352 and 352.
        int w = (CommUtils.getScreenWidth() - padding * 2) / LineCount;
        int r = (CommUtils.getScreenWidth() - padding * 2) % LineCount;
        // Example with a remainder: 1057px to share gives w = 352 and r = 1, so the widths are
        // 353, 352 and 352, and the first cell's right padding grows by the same pixel.
        itemList.get(0).mView.getLayoutParams().width = w + (r > 0 ? 1 : 0);
        itemList.get(0).mView.setPadding(padding, 0, padding + (r > 0 ? 1 : 0), 0);

        itemList.get(1).mView.getLayoutParams().width = w + (r > 1 ? 1 : 0);
        itemList.get(1).mView.setPadding(padding, 0, padding + (r > 1 ? 1 : 0), 0);

        itemList.get(2).mView.getLayoutParams().width = w;
        itemList.get(2).mView.setPadding(padding, 0, padding, 0);

        // View.setOnClickListener also marks the view clickable, so a null listener leaves the row
        // clickable with no action.
        mView.setOnClickListener(null);
    }

    @Override
    public void setData(RecomBaseData rad) {
        mData = rad;
        RecomAdData d = (RecomAdData) mData;
        for (int i = 0; i < LineCount; i++) {
            ContentBaseData c = null;
            // A null mData sends null to all three cells.
            if (mData != null) {
                if (i < d.contentList.size()) {
                    c = d.contentList.get(i);
                }
            }
            itemList.get(i).setData(c);
        }
    }
}
