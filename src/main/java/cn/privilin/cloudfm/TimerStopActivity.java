/*
 * Shows a list of sleep-timer choices and hands the tapped row's index back to the calling
 * activity. onCreate sets the layout, then initUI sets the title and attaches an adapter holding
 * six fixed labels. Each row's click handler stores its position under "result", sets result code
 * 1000 and closes the screen through ActivityUtils.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

/**
 *
 * 定时关闭时间选择
 */
public class TimerStopActivity extends BaseFragmentActivity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_stop);

        initUI();
    }

    private void initUI() {
        initTitleBar();
        setTitle("定时关闭");

        // This lookup relies on setContentView having run first, which onCreate does before
        // calling initUI.
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new listViewAdapter());
    }

    private class listViewAdapter extends BaseAdapter{

        ArrayList<String> datas;

        listViewAdapter() {
            initData();
        }

        private void initData() {
            // The null check builds the labels only once per adapter; the constructor is the only
            // caller.
            if (datas == null) {
                datas = new ArrayList<String>();
                datas.add("10分钟");
                datas.add("20分钟");
                datas.add("30分钟");
                datas.add("60分钟");
                datas.add("90分钟");
                datas.add("取消定时");
            }
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public String getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The list never changes, so the position also serves as a stable id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; a new row is inflated only when none is supplied.
            if (convertView == null) {
                convertView = LayoutInflater.from(TimerStopActivity.this).inflate(R.layout.item_timer_stop, null);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.textView);
            tv.setText(getItem(position));
            // The listener is replaced on every bind, so a recycled row reports its current
            // position rather than the one it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The index is sent, not minutes: tapping "60分钟" returns 3, and "取消定时" returns
                    // 5.
                    intent.putExtra("result", position);
                    setResult(1000, intent);
                    ActivityUtils.finishActivity(TimerStopActivity.this);
                }
            });

            return convertView;
        }
    }
}
