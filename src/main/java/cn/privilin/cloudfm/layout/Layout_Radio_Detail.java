/*
 * Builds a radio-album detail row for a list. The constructor inflates the row and binds the data,
 * and setData can rebind later. Binding goes through a RecomAdData to its first content item. When
 * that item wraps an AlbumData, it fills the logo, name, intro, a live badge and a DJ line, then
 * sends clicks on the whole row to the bound data.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

public class Layout_Radio_Detail extends BaseLayout {
    private Context context;

    public Layout_Radio_Detail(Context context, ViewGroup parent, RecomBaseData content) {
        init(context, parent, content);
    }

    private void init(Context context, ViewGroup parent, RecomBaseData data) {
        // init reads data.type before setData runs, so the constructor needs non-null data even
        // though setData itself accepts null.
        mData = data;
        initView(context, parent, data.type);
        setData(data);
    }

    private void initView(Context context, ViewGroup parent, int type) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        mView = inflater.inflate(R.layout.layout_item_radio_detail, parent, false);
    }

    @Override
    public void setData(RecomBaseData rdata) {
        mData = rdata;
        if (mData != null) {
            mView.setVisibility(View.VISIBLE);
            // Non-null data must be a RecomAdData whose contentList has at least one entry. Only
            // entry 0 is shown; a non-general item or a non-album payload leaves the widgets as
            // the layout defines them.
            ContentBaseData cbd = ((RecomAdData) mData).contentList.get(0);
            if (cbd instanceof ContentGeneralBaseData) {
                ContentGeneralBaseData content = (ContentGeneralBaseData) cbd;
                if (content.data != null && content.data instanceof AlbumData) {
                    AlbumData data = (AlbumData) content.data;
                    ImageView logo = (ImageView) mView.findViewById(R.id.logo);
                    CommUtils.SetImage(logo, data.logo);
                    TextView title = (TextView) mView.findViewById(R.id.title);
                    title.setText(data.name);
                    TextView content1 = (TextView) mView.findViewById(R.id.content);
                    content1.setText(data.intro);
                    TextView tv_live = (TextView) mView.findViewById(R.id.tv_live);
                    // The badge shows only when isLive() is true and is otherwise removed from
                    // layout, so rebinding from a live album to a non-live one hides it again.
                    tv_live.setVisibility(data.isLive() ? View.VISIBLE : View.GONE);
                    TextView dj = (TextView) mView.findViewById(R.id.dj);
                    dj.setText(data.getDjNameP());
                    // The listener reads mData at click time, so the item bound most recently
                    // receives the click.
                    mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mData.OnClick(view);
                        }
                    });
                }
            }
        } else {
            mView.setVisibility(View.GONE);
        }
    }
}
