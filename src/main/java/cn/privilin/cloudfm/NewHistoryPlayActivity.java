/*
 * Lists the user's play history and offers an edit mode for deleting several records at once.
 * Every onResume runs getDataList, which builds a NewHistoryPlayPage off the main thread. It then
 * copies that page's mData into mDataList and shows the fail layout when there is nothing to list.
 * inToEdit switches between normal and edit mode: edit mode swaps the play bar for the edit bar,
 * which holds the select-all box, the cancel button and the delete button. Delete asks for
 * confirmation, removes the flagged records through historyPlayPage and reloads. historyPlayPage
 * is set only when a load finishes, so clear-all and delete rely on that load having completed.
 */
package cn.privilin.cloudfm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.HistoryPlayData;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.NewHistoryPlayPage;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import java.util.ArrayList;

public class NewHistoryPlayActivity extends BaseSecondFragmentActivity {

	private ListView listView;
	private NewHistoryPlay_Adapter adapter;
	private RelativeLayout playbar_layout,edit_bar;
	private CheckBox select_check;
	private TextView select_count;
	private Button delete_btn,cancel_btn;
	private final int LoadOK = 100;
	private LinearLayout failLayout;
	/**
	 * getDataList clears and refills this list in place rather than replacing it.
	 */
	public ArrayList<HistoryPlayData> mDataList = new ArrayList<HistoryPlayData>();
	NewHistoryPlayPage historyPlayPage;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historyplay);
		mCurActivityShowMenu.add(R.id.menu_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		initPlayState();
		initView();
		adapter = new NewHistoryPlay_Adapter(this,mDataList,select_check);
		listView.setAdapter(adapter);
		select_check.setContentDescription("选择所有收听历史记录");
		select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the box selects every row, sets the box's spoken label to "cancel
				// select all" and refreshes the count.
				if(isChecked)
				{
					select_check.setContentDescription("取消全选");
					adapter.selectAll(isChecked);
					updateSelectCheck(true);
					updateSelectCount(adapter.getSelectCount());
				}
				else if(adapter.isSelectAll())
				{
					// Unchecking clears every selection only while the adapter reports that all
					// rows are selected. Otherwise the existing row marks are kept.
					select_check.setContentDescription("选择所有收听历史记录");
					adapter.selectAll(isChecked);
					updateSelectCheck(false);
					updateSelectCount(adapter.getSelectCount());
				}
				// The list is redrawn after either change so the row check marks match the
				// adapter's state.
				adapter.notifyDataSetChanged();	
			}
		});
		delete_btn.setContentDescription("删除所选收听历史记录");
		cancel_btn.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				adapter.setSelectState(false);
				adapter.notifyDataSetChanged();	
				exitEditState();
			}
		});
		delete_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {			
				//弹出提示框，询问是否确定
				final ArrayList<Boolean> isDelete = adapter.getIsDelete();
				// The dialog appears only when at least one flag is true. With no flag set, the
				// toast below is shown instead.
				if(isHaveDelete(isDelete))
				new AlertDialog.Builder(NewHistoryPlayActivity.this)
				.setTitle("提示")
				.setMessage("是否要删除该收听历史")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						historyPlayPage.removeRecord(isDelete);
						// The reload runs asynchronously, so the rows change only when
						// onPostExecute refills mDataList. The next line passes that same list to
						// the adapter.
						getDataList();
						adapter.setDataList(mDataList);
						adapter.setSelectState(false);
						adapter.notifyDataSetChanged();	
						LogUtils.ShowToast(NewHistoryPlayActivity.this, getString(R.string.Select_Del_Success), 1);
						// Leaving edit mode resets the select-all box, the count text and the edit
						// button icon.
						exitEditState();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();	
				else
				{
					CommUtils.showToast(getApplicationContext(),getResources().getString(R.string.mypage_nodata_edit_history));
				}
			}
		});
		LogUtils.t("history oncreate over ");
	}
	private void initView() {
		setTitle(R.string.activty_title_history);
		listView = (ListView)findViewById(R.id.listView);
		playbar_layout = (RelativeLayout)findViewById(R.id.playbar_layout);
		edit_bar = (RelativeLayout)findViewById(R.id.edit_bar);
		select_check = (CheckBox)findViewById(R.id.select_check);
		select_count = (TextView)findViewById(R.id.select_count);
		delete_btn = (Button)findViewById(R.id.delete_btn);
		cancel_btn = (Button)findViewById(R.id.cancel_btn);
		failLayout = (LinearLayout)findViewById(R.id.failLayout);
		CommUtils.setCacheImageResource((ImageView)findViewById(R.id.failImage), R.drawable.icon_nomessage);
		findViewById(R.id.btn_clearAll).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clearAll();
            }
        });
	}
    protected void clearAll() {
        // This needs historyPlayPage, which is assigned only after a load has finished.
        historyPlayPage.clearRecord();
        mDataList.clear();
        failLayout.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }
	private void getDataList() {
		
		AsyncTask<String, Integer, NewHistoryPlayPage> asyn = new AsyncTask<String, Integer, NewHistoryPlayPage>() {
			@Override
			protected NewHistoryPlayPage doInBackground(String... params) {
				// Constructing the page is the whole background step. The result is applied on the
				// main thread in onPostExecute.
				NewHistoryPlayPage listRecords = new NewHistoryPlayPage();
				return listRecords;
			}

			protected void onPostExecute(NewHistoryPlayPage result) {
				super.onPostExecute(result);
				historyPlayPage = result;
				// The old rows are cleared before the fail layout is chosen, so an empty result
				// shows no stale entries.
				mDataList.clear();
				if(historyPlayPage != null && historyPlayPage.mData.size()>0)
				{
				    failLayout.setVisibility(View.GONE);
				}
				else
				{
				    failLayout.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < historyPlayPage.mData.size(); i++) {
				    mDataList.add(historyPlayPage.mData.get(i));
				}
				adapter.notifyDataSetChanged();
			}
		};
		asyn.execute("");
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // The history is reloaded on every resume, including the first one after onCreate.
	    getDataList();
	}
	
	private boolean isHaveDelete(ArrayList<Boolean> isDelete)
	{
		boolean isHave = false;
		// The loop stops at the first true flag. An empty list returns false.
		for(int i = 0; i < isDelete.size(); ++i)
		{
			if(isDelete.get(i))
			{
				isHave = true;
				break;
			}
		}
		return isHave;
	}
	
	/***
	 * 更新列表全选或全取消的状态
	 * 
	 * @param checked
	 */
	public void updateSelectCheck(boolean checked) {
		select_check.setChecked(checked);
	}

	/***
	 * 更新已选删除的数目
	 * 
	 * @param count
	 */
	public void updateSelectCount(int count) {
		// For example, a count of 3 shows "已选3".
		select_count.setText("已选" + count);
	}
	

	
	public void exitEditState() {//退出编辑模式
		playbar_layout.setVisibility(View.VISIBLE);
		edit_bar.setVisibility(View.GONE);
		updateSelectCheck(false);
		updateSelectCount(0);
		setEditBtnImage(R.drawable.title_delete_btn);
	}

	/**
	 * The title bar's edit button: enters edit mode (select marks on the rows, the edit bar in
	 * place of the play bar), or leaves it when already in it.
	 */
	public void inToEdit() {
		// When edit mode is already on, the same button leaves it: row marks are cleared and the
		// play bar comes back.
		if (adapter.isSelectState()) {
			adapter.setSelectState(false);
			adapter.notifyDataSetChanged();
			exitEditState();
			return;
		}
		// Edit mode is refused when there is no history; a toast is shown instead.
		if (mDataList.size() == 0) {
			CommUtils.showToast(this, getString(R.string.player_history_empty));
			return;
		}
		adapter.setSelectState(true);
		adapter.notifyDataSetChanged();
		playbar_layout.setVisibility(View.GONE);
		edit_bar.setVisibility(View.VISIBLE);
		// Edit mode starts with nothing selected and a count of 0, and the edit button shows its
		// confirm icon.
		updateSelectCheck(false);
		updateSelectCount(0);
		setEditBtnImage(R.drawable.title_delete_btn_ok);
	}
}
