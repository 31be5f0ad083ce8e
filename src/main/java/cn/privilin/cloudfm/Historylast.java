/*
 * Shows the programs of the station that is currently playing, so the user can pick a past program
 * to listen to again. initView attaches a HisListAdapter that starts with no data. refresh then
 * loads PlayManager's radio details when the play type is 1 or 5, fills the adapter and scrolls to
 * the current program. The close text shows a toast and passes this activity to
 * ActivityUtils.finishUpToBottomActivity.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

/**
 * 
 * <p>
 * Description: 历史回听列表<br>
 * </p>
 */
public class Historylast extends BaseSecondFragmentActivity {
	private TextView titleName;
	private TextView close;
	private ListView listView;
	private HisListAdapter adapter;
	private RadioProgramSchedulePage page = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyplaylast);
		
		initView();
		
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommUtils.showToast(Historylast.this, "关闭当前界面");
				ActivityUtils.finishUpToBottomActivity(Historylast.this);
			}
		});
	}
	
	/**
     * 刷新。
     */
    public void refresh() {
    	
        PlayManager pm = PlayManager.getInstance();
    	if (pm.getPlayType() == 1 || pm.getPlayType() == 5) {

            if (listView != null) {
            	
                // Requests index 0. The adapter is filled only when that page has at least one
                // entry in mData, and the first entry becomes the playlist used for playback.
                page = pm.getRadioDetails(0);
                
                if (page != null && page.mData != null && page.mData.size() > 0) {
                    
                    adapter.setData(page.getProgramList(), 0);
                    adapter.setPlayListData(page.mData.get(0));

                    // Scrolls the list to the program index that CommUtils.getCurrentProgramIndex
                    // reports.
                    listView.setSelection(CommUtils.getCurrentProgramIndex(page.getProgramList()));

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            adapter.notifyDataSetChanged();
                        }
                    });

                }
                // Runs even when no page was loaded, so the list redraws with whatever data the
                // adapter already holds.
                adapter.notifyDataSetChanged();
            }
        }
    }
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		titleName = (TextView) findViewById(R.id.titleName);
		close = (TextView) findViewById(R.id.close_his);
		// Created with null data, which getCount treats as zero rows until refresh supplies a
		// page.
		adapter = new HisListAdapter(getApplicationContext(), null);
		listView.setAdapter(adapter);
		refresh();
	}
}
