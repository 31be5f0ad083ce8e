package cn.privilin.cloudfm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.soltetro.utils.SettingManager;

/**
 * Settings page for the play buffer: how many seconds of audio the player collects before the
 * first sound (sent to the play service as SetBufferTime). Five steps on a seek bar.
 */
public class PlayBuffer extends Activity {
	/** Seconds for the five steps (strings play_buffer_item1..5). */
	public static final int[] BUFFER_SECONDS = { 1, 2, 4, 6, 8 };
	private static final int[] ITEM_TEXT = { R.string.play_buffer_item1, R.string.play_buffer_item2,
			R.string.play_buffer_item3, R.string.play_buffer_item4, R.string.play_buffer_item5 };

	private TextView mValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_buffer_main);
		mValue = (TextView) findViewById(R.id.play_buffer_progress_bar);
		SeekBar seekBar = (SeekBar) findViewById(R.id.play_buffer_seekbar_main);
		seekBar.setMax(BUFFER_SECONDS.length - 1);
		int step = stepOf(SettingManager.getInstance().getPlayBuffer());
		seekBar.setProgress(step);
		mValue.setText(ITEM_TEXT[step]);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				mValue.setText(ITEM_TEXT[progress]);
				if (fromUser) {
					SettingManager.getInstance().setPlayBuffer(BUFFER_SECONDS[progress]);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				SettingManager.getInstance().setPlayBuffer(BUFFER_SECONDS[bar.getProgress()]);
			}
		});
	}

	/** The step whose seconds are closest to the stored value. */
	private static int stepOf(int seconds) {
		int best = 0;
		for (int i = 1; i < BUFFER_SECONDS.length; i++) {
			if (Math.abs(BUFFER_SECONDS[i] - seconds) < Math.abs(BUFFER_SECONDS[best] - seconds)) {
				best = i;
			}
		}
		return best;
	}
}
