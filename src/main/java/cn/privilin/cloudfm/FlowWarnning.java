/*
 * Edits the data-traffic warning settings: a quota number and an alert percentage held by the
 * SettingManager singleton. The seek bar spans only 0 to 50, so its progress is stored offset by
 * 50, giving percentages from 50 to 100. OK writes both values, saves FlowManager's defaults and
 * closes; Cancel closes without writing.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FlowManager;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SettingManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

public class FlowWarnning extends BaseSecondFragmentActivity {

	SettingManager sm = SettingManager.getInstance();
	private Button TrafficCancelButton; // 确定和取消
	private Button TrafficOKButton;
	private SeekBar TrafficSeekBar; // 报警百分比
	private EditText TrafficNumber; // 额度
	private int Percentage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A true orientation flag selects the portrait-named layout, otherwise the _land variant;
		// initView looks up the same view ids in either.
		if (SolteTroApplication.getScreenOrientation()) {
			setContentView(R.layout.traffic_monitoring_warning);
		} else {
			setContentView(R.layout.traffic_monitoring_warning_land);
		}

		mCurActivityHideMenu.add(R.id.menu_set);
		mCurActivityHideMenu.add(R.id.menu_account);
		mCurActivityHideMenu.add(R.id.menu_my_integral);
		initTitleBar();
		initView();
		ListenerTrafficWarningButton();

	}

	// 初始化界面
	private void initView() {
		setTitle("流量监控");
		TrafficOKButton = (Button) findViewById(R.id.Button_OK);
		TrafficCancelButton = (Button) findViewById(R.id.Button_Cancel);
		TrafficSeekBar = (SeekBar) findViewById(R.id.traffic_seekbar);
		TrafficNumber = (EditText) findViewById(R.id.traffic_key_id);

	}

	// 按钮设置
	private void ListenerTrafficWarningButton() {
		TrafficSeekBar.setMax(50);
		int availableTrafficMax = sm.getAvailable_TRAFFIC_MAX_NUMBER(); // 流量额度
		if (availableTrafficMax <= 0) { // 初始化没有设置，给默认值30
			availableTrafficMax = 30;
		}
		TrafficNumber.setText(availableTrafficMax + "");
		
		Percentage = sm.getPercentage();
		if (Percentage <= 0) { // 初始化没有设置，给默认值90
			Percentage = 90;
		}
		// Progress is the percentage minus 50: a stored 90 shows as 40, and releasing the thumb at
		// 30 yields 80.
		TrafficSeekBar.setProgress(Percentage-50);
		
		//监听滑动条的移动动作
		TrafficSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					// 停止拖动时触发
					@Override
					public void onStopTrackingTouch(SeekBar sb) {
						LogUtils.DebugLog("当前进度："
								+ TrafficSeekBar.getProgress());
						// Percentage changes only when a drag ends, never in onProgressChanged.
						Percentage = TrafficSeekBar.getProgress() + 50;
					}

					// 开始拖动时触发
					@Override
					public void onStartTrackingTouch(SeekBar sb) {

					}

					@Override
					// 拖动过程中触发
					public void onProgressChanged(SeekBar sb, int progress,
							boolean fromUser) {
					}
				});
		
		

		// OK 按钮
		TrafficOKButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 保存数据
				sm.setPercentage(Percentage);
				// The quota text is parsed by CommUtils.convert2int and saved as is; a zero or
				// negative result is shown as 30 the next time the screen opens.
				sm.setAvailable_TRAFFIC_MAX_NUMBER(CommUtils
						.convert2int(TrafficNumber.getText().toString()));
				FlowManager.saveDefaultData();
				ActivityUtils.finishActivity(FlowWarnning.this);
			}
		});
		// 取消按钮
		TrafficCancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				// Nothing is written to SettingManager here, so seek bar and quota edits are
				// discarded.
				ActivityUtils.finishActivity(FlowWarnning.this);
			}
		});
	};

}
