/*
 * Lists the crash reports that ExceptionHandler keeps on disk. The list is reloaded from the files
 * on every resume and after a clear, so it always matches what is stored. The adapter rows are
 * built from mReports in the same order, so a tapped position indexes straight into mReports.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Debug list of the saved exception reports (ExceptionHandler), newest first. A tap opens
 * AllExcDetailActivity with extras name/time/content; the button deletes them all.
 */
public class AllExcListActivity extends Activity {
	private ListView mListView;
	private TextView mEmptyView;
	/**
	 * Replaced as a whole by refresh; the click listener reads it by row position, so it must stay
	 * in step with the adapter rows.
	 */
	private List<ExceptionHandler.Report> mReports = new ArrayList<ExceptionHandler.Report>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_exc_list);
		mListView = (ListView) findViewById(R.id.exc_list);
		mEmptyView = (TextView) findViewById(R.id.exc_empty);
		// When there are no reports the adapter is empty and the ListView shows exc_empty instead.
		mListView.setEmptyView(mEmptyView);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ExceptionHandler.Report r = mReports.get(position);
				Intent intent = new Intent(AllExcListActivity.this, AllExcDetailActivity.class);
				intent.putExtra("name", r.name);
				intent.putExtra("time", r.time);
				intent.putExtra("content", r.content);
				startActivity(intent);
			}
		});
		findViewById(R.id.exc_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExceptionHandler.clearReports();
				// Clearing deletes the files; the reload then finds none, so the list empties.
				refresh();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up reports written while this screen was not in front.
		refresh();
	}

	private void refresh() {
		mReports = ExceptionHandler.loadReports();
		List<String> rows = new ArrayList<String>();
		for (ExceptionHandler.Report r : mReports) {
			// Each row is two lines: the report's time text first, then its title.
			rows.add(r.time + "\n" + r.name);
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
