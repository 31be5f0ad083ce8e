package cn.soltetro.task;

/**
 * Told by TaskManager when a fresh task list has arrived (a task was done or the list reloaded).
 */
public interface onTaskListener {

	void onRefresh();
}
