/*
 * Shows a result dialog after a task is submitted. It fills in the task description and the reward
 * count, and the OK button cancels the dialog. When sys is set, the window becomes a system alert.
 * Its width is then set from the screen width that CommUtils reports.
 */
package cn.soltetro.task;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

public class DialogTask{

    public static void showTaskResult(final Context context, String point, final String content, boolean sys) {
        final Dialog datailDialog = new Dialog(context,R.style._dialog_bg);
        datailDialog.setContentView(R.layout.dialogtask);
        datailDialog.setCanceledOnTouchOutside(true);

        TextView task_des = (TextView) datailDialog.findViewById(R.id.task_des);
        TextView task_count = (TextView) datailDialog.findViewById(R.id.task_count);
        TextView btn_ok = (TextView) datailDialog.findViewById(R.id.btn_ok);

        task_des.setText("任务完成：" + content);
        task_count.setText("获得" + point + "阳光币");

        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                datailDialog.cancel();
            }
        });

        Window dialogWindow = datailDialog.getWindow();
        // TaskManager sets sys for tasks 1, 5 and 6; on Android this window type needs the overlay
        // permission.
        if(sys){
            dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Screen size is initialised lazily; if it is still unknown afterwards, the width keeps
        // the layout default.
        if (CommUtils.getScreenWidth() <= 0) {
            CommUtils.initScreenSize(context);
        }
        if (CommUtils.getScreenWidth() > 0) {
            // Example: with a screen width of 1080 and dip2px returning 351 for 117 dp, the dialog
            // is 729 px wide.
            lp.width = CommUtils.getScreenWidth() - CommUtils.dip2px(context, 117.0F); // 设置宽度
        }
        dialogWindow.setAttributes(lp);
        datailDialog.show();
    }
}
