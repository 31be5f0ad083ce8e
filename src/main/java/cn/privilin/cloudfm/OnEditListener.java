/*
 * Declares callbacks for switching edit mode, setting selected count and select-all state, refresh
 * finish and deletion.
 */
package cn.privilin.cloudfm;

public interface OnEditListener {
    public abstract void setEditState(boolean edit);

    public abstract void setSelectCount(int count);

    public abstract void setIsSelectAll(boolean all);

    public abstract void refreshFinishCount();

    public abstract void onDel();
}
