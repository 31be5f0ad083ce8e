/*
 * Binds a list of FileData entries to list rows, each showing a downloaded file, a folder of
 * downloads, or an entry marked as a back path. The owner passes the list in and can swap it with
 * setDownloadFileList; setIsEdite switches rows between normal and selection mode, and setLogo
 * hides the per-row album image. getView reads each entry's flags, size and name, plus the current
 * play data from PlayManager, to pick icons, texts, text color and spoken descriptions. Taps on a
 * folder's delete area post the row position to the handler given at construction, and the owner
 * acts on it.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils.FileData;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * 下载列表的适配器
 */
public class DownLoad_Adapter_Album extends BaseAdapter {

    private LayoutInflater inflater; //视图容器 
    private Context mContext;
    /**
     * Holds the caller's list object itself, so changes the caller makes show on the next redraw;
     * getView also writes mIsDelete into its entries.
     */
    private ArrayList<FileData> downloadFileList = new ArrayList<FileData>();
    /**
     * Edit mode: when true, rows show the selection box and their spoken descriptions speak of
     * selecting.
     */
    private boolean isOperate = false;
    /**
     * An empty string means no shared logo; any other value hides the image area of every row. It
     * must not be null, since getView calls equals on it.
     */
    private String logo = "";
    /**
     * Receives delete requests from folder rows; it stays null when the two-argument constructor
     * is used.
     */
    private Handler fragHadler;

    /**
     * @Description: 构造函数 
     */
    public DownLoad_Adapter_Album(Context context, ArrayList<FileData> mList) {
        super();
        mContext = context;
        downloadFileList = mList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Use this constructor when folder rows must report delete taps.
     */
    public DownLoad_Adapter_Album(Context context, ArrayList<FileData> mList,
                                  Handler handler) {
        super();
        fragHadler = handler;
        mContext = context;
        downloadFileList = mList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setLogo(String l) {
        logo = l;
    }

    @Override
    public int getCount() {
        return downloadFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    @SuppressLint("UseValueOf")
    public View getView(final int position, View convertView, ViewGroup parent) { //配置视图
        // Reads straight from the list, so position must lie in 0..getCount()-1.
        final FileData data = (FileData) downloadFileList.get(position);
        ViewHolder mHolder = null;
        // New rows inflate the layout once and cache their widgets in a ViewHolder kept as the
        // tag; recycled rows reuse that holder, so each widget state must be set on every call or
        // it carries over from an earlier row.
        if (convertView == null) {
            //优化ListView
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.download_adapter_child1, null);
            // Locates the UI widget for data binding within a list item
            mHolder.ibDelete = (ImageButton) convertView.findViewById(R.id.ib_delete);
            mHolder.rlDelete = (RelativeLayout) convertView.findViewById(R.id.rl_delete);
            mHolder.size_tView = (TextView) convertView.findViewById(R.id.file_size);
            mHolder.title_tView = (TextView) convertView.findViewById(R.id.file_title);
            mHolder.iView = (ImageView) convertView.findViewById(R.id.select_button);
            mHolder.fileOrFolder = (ImageView) convertView.findViewById(R.id.file_or_folder);
            mHolder.headlayout = (RelativeLayout) convertView.findViewById(R.id.headlayout);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        mHolder.iView.setTag(new Integer(position));
        @SuppressWarnings("unused")
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isOperate) {// 可编辑状态
            mHolder.title_tView.setContentDescription("选中,"
                    + getDeleteExtraName(data.fileName));// 内容描述
            mHolder.iView.setVisibility(View.VISIBLE);// 展现选择按钮
        } else {
            mHolder.iView.setVisibility(View.GONE);// 隐藏选择按钮
        }
        // 选择框状态
        if (data.mIsDelete) {
            CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_checked);
        } else {
            CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_unchecked);
        }
        // Bytes to megabytes: a length of 1572864 gives 1.5, shown later as "1.50M".
        double size = data.length / 1024.0 / 1024.0;
        if (!logo.equals("")) {// 已设置logo时不显示图片
            mHolder.headlayout.setVisibility(View.GONE);
        } else if (!data.isBackPath) {
            // Album info is looked up by filePath; a missing record or an empty logo leaves the
            // local logo null when passed to setImage.
            AlbumMessageData albumMsg = AlbumMessageData
                    .getMessage(data.filePath);
            String logo = null;
            if (albumMsg != null && !albumMsg.logo.equals("")) {
                logo = albumMsg.logo;
            }
            mHolder.headlayout.setVisibility(View.VISIBLE);
            CommUtils.setImage(mHolder.fileOrFolder, logo,
                    SolteTroApplication.getAlbumRoundOption(mContext.getApplicationContext()));
        }
        // Hidden by default; only a non-back folder row turns it back on below, so a recycled row
        // does not keep another row's delete button.
        mHolder.rlDelete.setVisibility(View.GONE);
        if (!data.isPath) {// 代表是文件
            mHolder.title_tView.setContentDescription("播放,"
                    + getDeleteExtraName(data.fileName));// 内容描述
            mHolder.size_tView.setText(String.format("%.2f", size) + "M");
            CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_file);
        } else {
            mHolder.title_tView.setContentDescription("进入,"
                    + getDeleteExtraName(data.fileName) + "下载列表");// 内容描述
            if (data.isBackPath) {// 返回项显示路径的最后一段
                // Shows the text after the last separator: "/a/b/album" gives "album"; with no
                // separator lastIndexOf gives -1, plus one is 0, and the whole path is shown.
                mHolder.size_tView
                        .setText(data.filePath.substring(data.filePath
                                .lastIndexOf(File.separator)
                                + File.separator.length()));
            } else {
                mHolder.size_tView.setText(data.fileCount + " 期节目");
                mHolder.rlDelete.setVisibility(View.VISIBLE);
                // Marks the folder for its own delete button; in edit mode the marks are the
                // user's, so they are left alone.
                if (!isOperate) {
                    data.mIsDelete = true;// 初始化为true
                }
                // Listeners are set again on each call, replacing those bound to the row's
                // previous position.
                setDeleteListener(mHolder.rlDelete, position, data,
                        mHolder.ibDelete);
            }
            CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_folder);
        }
        mHolder.size_tView.setContentDescription("\u00a0");// 增加空getContentDescription()
        // Runs after the folder branch so the back icon replaces the folder icon, and hides the
        // selection box even in edit mode.
        if (data.isBackPath) {
            CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_back);
            mHolder.iView.setVisibility(View.GONE);
        }

        PlayManager pm = PlayManager.getInstance();
        GeneralBaseData playDate = pm.getCurPlayData();
        // Highlights the row whose filePath equals the playing AodData url; any other play data,
        // or none, gives the normal title color.
        if (playDate instanceof AodData) {
            AodData bean = (AodData) playDate;
            if (bean.url.equals(data.filePath)) {
                mHolder.title_tView.setTextColor(mContext.getResources().getColor(
                        R.color.radio_check_text_color));
            } else {
                mHolder.title_tView.setTextColor(mContext.getResources().getColor(
                        R.color.comm_list_title_text));
            }
        } else {
            mHolder.title_tView.setTextColor(mContext.getResources().getColor(
                    R.color.comm_list_title_text));
        }
        mHolder.title_tView.setText(getDeleteExtraName(data.fileName));
        // Back-play names are split at the first underscore: "News_0800" gives the title "News"
        // and the size text "0800".
        if (data.isBackPlay) {
            String fileName = getDeleteExtraName(data.fileName);
            mHolder.title_tView.setText(getBackPlayName(fileName));
            mHolder.size_tView.setText(getBackPlayTime(fileName));
        }
        // Replaces the descriptions set earlier so edit mode speaks what a tap will do: unselect a
        // marked row, select an unmarked one.
        if (isOperate) {
            if (data.mIsDelete) {
                mHolder.title_tView.setContentDescription("取消选中"
                        + getDeleteExtraName(data.fileName));
            } else {
                mHolder.title_tView.setContentDescription("选中"
                        + getDeleteExtraName(data.fileName));
            }
        }
        return convertView;
    }

    /**
     * @Description: 设置图标的监听
     */
    private void setDeleteListener(RelativeLayout rl,
                                   final int position, FileData data, ImageButton ib) {
        rl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                // The area and the button send the same message: what is 0 and obj is the boxed
                // row position.
                Message.obtain(fragHadler, 0, position).sendToTarget();
            }
        });
        ib.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                Message.obtain(fragHadler, 0, position).sendToTarget();
            }
        });
    }

    /**
     * @Description: 修改是否可编辑
     */
    public void setIsEdite(boolean arg) {
        // Only rows drawn after this call reflect the new mode.
        isOperate = arg;
    }

    /**
     * @Description: 修改数据集 
     */
    public void setDownloadFileList(ArrayList<FileData> pDownloadFileList) {
        // Replaces the reference only; rows change on the next redraw.
        downloadFileList = pDownloadFileList;
    }

    /**
     * @Description: 返回数据集 
     */
    public ArrayList<FileData> getDownloadFileList() {
        return downloadFileList;
    }

    /**
     * Caches one row's widgets so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView size_tView;
        TextView title_tView; // 节目条目
        TextView length_tView; // 节目长度
        ImageView iView; //选择标志 
        ImageButton iButton; // 播放按钮
        ImageButton ibDelete; // 删除按钮
        RelativeLayout rlDelete;
        ImageView fileOrFolder;
        RelativeLayout headlayout;
    }

    /**
     * Cuts from the last dot on: "song.mp3" gives "song", "a.b.mp3" gives "a.b"; names without a
     * dot come back unchanged. A null name throws inside the try, the trace is printed and null is
     * returned.
     */
    private String getDeleteExtraName(String fileName) {
        try {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * 返播节目名称
     */
    private String getBackPlayName(String fileName) {
        // The name must contain an underscore; otherwise pos is -1 and substring(0, -1) throws.
        int pos = fileName.indexOf("_");
        String bpName = fileName.substring(0, pos);
        return bpName;
    }

    /**
     * 返播时间点
     */
    private String getBackPlayTime(String fileName) {
        // Takes everything after the first underscore, so "a_b_c" gives "b_c"; with no underscore
        // pos + 1 is 0 and the whole name is returned.
        int pos = fileName.indexOf("_");
        String bpTime = fileName.substring(pos + 1, fileName.length());
        return bpTime;
    }

}
