package cn.privilin.cloudfm.lib;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.soltetro.protocol.ProgramData;

/**
 * Base of the list fragments. A programme list sets the programme an error report is about
 * (setProgramData) and then opens the report page of the hosting screen (showErrorPage).
 */
public class BaseFragment extends Fragment {
	protected ProgramData mProgramData;
	protected String mProgramDate = "";

	/** date is "yyyy-MM-dd " for yesterday or tomorrow, "" for today. */
	public void setProgramData(ProgramData data, String date) {
		mProgramData = data;
		mProgramDate = date == null ? "" : date;
	}

	public void showErrorPage() {
		Activity a = getActivity();
		if (!(a instanceof BaseFragmentActivity)) {
			return;
		}
		BaseFragmentActivity act = (BaseFragmentActivity) a;
		if (mProgramData == null) {
			act.showErrorPage();
			return;
		}
		StringBuilder target = new StringBuilder();
		if (mProgramData.radio != null && mProgramData.radio.name != null) {
			target.append(mProgramData.radio.name).append(' ');
		}
		target.append(mProgramDate.trim()).append(' ').append(mProgramData.start_time).append('-')
				.append(mProgramData.end_time).append(' ').append(mProgramData.name)
				.append('(').append(mProgramData.id).append(')');
		act.showErrorPage(BaseFragmentActivity.ERRORMODELIVE, target.toString().trim());
	}
}
