/*
 * Renders a recommendation section header with a title, an optional divider and an optional "more"
 * link. setData shows the divider according to under_line and shows the link only when the
 * shortcut text is non-empty. Taps on the link are debounced and passed to the bound data's
 * OnClick.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.protocol.RecomTitleData;
import cn.soltetro.utils.ClickUtils;
import cn.privilin.cloudfm.R;

public class LayoutRecommTitle extends BaseLayout {
    private TextView title, more;
    private View dividView;

    public LayoutRecommTitle(Context context, ViewGroup viewGroup, RecomBaseData td) {
        super();
        init(context, viewGroup, td);
    }

    private void init(Context context, ViewGroup viewGroup, RecomBaseData data) {
        initView(context, viewGroup);
        setData(data);
    }

    private void initView(Context context, ViewGroup viewGroup) {
        mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recom_title_layout, viewGroup,
                false);
        title = (TextView) mView.findViewById(R.id.title);
        more = (TextView) mView.findViewById(R.id.more);
        dividView = mView.findViewById(R.id.divid_view);
        // The divider stays hidden until setData decides from under_line.
        dividView.setVisibility(View.GONE);
        more.setOnClickListener(moreClick);
    }

    /**
     * Field initializers run right after super(), so this listener already exists when the
     * constructor's init reaches initView and attaches it.
     */
    public View.OnClickListener moreClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // ClickUtils.isFastDoubleClick decides what counts as too fast, and such taps are
            // dropped.
            if (ClickUtils.isFastDoubleClick()) {
                // 快速连续点击视为非法
                return;
            }
            if (mData != null) {
                mData.OnClick(v);
            }
        }
    };

    @Override
    public void setData(RecomBaseData data) {
        this.mData = data;
        if (this.mData != null) {
            mView.setVisibility(View.VISIBLE);
        } else {
            mView.setVisibility(View.GONE);
            return;
        }

        // Non-null data must be a RecomTitleData, and its shortcut must be non-null because
        // shortcut.text is read unconditionally.
        RecomTitleData rtd = (RecomTitleData) this.mData;
        dividView.setVisibility(rtd.under_line ? View.VISIBLE : View.GONE);
        title.setText(rtd.title);
        if (!TextUtils.isEmpty(rtd.shortcut.text)) {
            more.setVisibility(View.VISIBLE);
        } else {
            more.setVisibility(View.GONE);
        }
        more.setText(rtd.shortcut.text);
        title.setContentDescription("\u00a0");
        // Accessibility services describe the link as a fixed prefix followed by the section
        // title, while the title itself gets a fixed description.
        more.setContentDescription("\u8fdb\u5165" + rtd.title);
    }
}
