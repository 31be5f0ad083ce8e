package cn.soltetro.protocol;

/**
 * Details of one task, reply of getTaskDetail (GetTaskDetailPage): the same keys as a
 * getTaskList entry.
 */
public class TaskDetailData extends TaskData {

	private static final long serialVersionUID = 1L;
}
