/*
 * Shows a fixed row of title radio buttons and reports the chosen one to the listener as an index.
 * The index is the checked id minus the id of the first button. A position passed to check before
 * initUI has found the group is kept in selected and applied once initUI runs.
 */
package cn.privilin.cloudfm.fragments;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.privilin.cloudfm.R;

public class ClassificationTitle2Fragment extends CommenInitFragment implements
        RadioGroup.OnCheckedChangeListener {
    private onTitleCheckListener listener;
    private RadioGroup radioGroup;
    private int selected = 0;

    public interface onTitleCheckListener {
        public void onCheck(int type);
    }

    public void setListener(onTitleCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void initUI() {
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(this);
        // button ids are consecutive, so the index is an offset from the first one
        radioGroup.check(R.id.title_all + selected);
    }

    @Override
    public int getLayoutID() {
        return R.layout.fragment_title_weight_h;
    }

    /**
     * index is a child position here, while onCheckedChanged reports an id offset, so the two
     * agree only while child order follows id order. Once the group exists, setChecked passes
     * through the group to onCheckedChanged and so to the listener.
     */
    public void check(int index) {
        if (radioGroup != null) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(index);
            rb.setChecked(true);
        } else {
            selected = index;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index = checkedId - R.id.title_all;
        if (listener != null) {
            listener.onCheck(index);
        }
    }
}
