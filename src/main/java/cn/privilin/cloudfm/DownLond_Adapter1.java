/*
 * Binds a list of downloaded files and folders to rows, treating each row as a playable file, a
 * folder entry, or a back entry that leads up a level. Each getView call reads one
 * FileUtils.FileData and reuses a recycled row through its ViewHolder. It then sets icons, size or
 * count text, the album logo, the selection checkbox, the playing marker and the accessibility
 * descriptions. Edit mode and the logo string are flags set from outside that change how later
 * getView calls draw rows. The PlayManager and DownLoadRecordManager singletons are queried on
 * every bind for the playing item and the badge count.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.AlbumMessageData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

public class DownLond_Adapter1 extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Backing list, holding the caller's list reference, so changes the caller makes to that list
     * show up on the next redraw.
     */
    private ArrayList<FileUtils.FileData> downloadFileList = new ArrayList<FileUtils.FileData>();
    /**
     * Rebuilt from the list in the constructor and again in setDownloadFileList, so it always
     * matches the list last handed in.
     */
    private AodListData mAodListData = new AodListData();
    /**
     * Edit mode: when true, rows show the selection checkbox and descriptions about selecting or
     * deselecting.
     */
    private boolean isOperate = false;
    /**
     * When non-empty, every row hides its header layout; when empty, album logos are loaded row by
     * row.
     */
    private String logo = "";


    public DownLond_Adapter1(Context context, ArrayList<FileUtils.FileData> downloadFileList) {
        this.mContext = context;
        this.downloadFileList = downloadFileList;
        mAodListData = AodListData.convertListData(downloadFileList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only rows bound after this call are affected; no redraw is started here.
     */
    public void setLogo(String logo) {
        this.logo = logo;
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
        return position;
    }

    @SuppressLint("UseValueOf")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        FileUtils.FileData data = downloadFileList.get(position);
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_down_playback_child, null);
            mHolder.size_tView = (TextView) convertView.findViewById(R.id.file_size);
            mHolder.time_tView = (TextView) convertView.findViewById(R.id.file_time);
            mHolder.file_date = (TextView) convertView.findViewById(R.id.file_date);
            mHolder.count = (TextView) convertView.findViewById(R.id.count);

            mHolder.title_tView = (TextView) convertView.findViewById(R.id.file_title);
            mHolder.size_img = (ImageView) convertView.findViewById(R.id.size_img);
            mHolder.view_playing = convertView.findViewById(R.id.view_playing);
            mHolder.iView = (ImageView) convertView.findViewById(R.id.select_button);
            mHolder.fileOrFolder = (ImageView) convertView.findViewById(R.id.file_or_folder);
            mHolder.headlayout = (RelativeLayout) convertView.findViewById(R.id.headlayout);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        // Stores the row position on the checkbox view, and does so on every bind because a
        // recycled row may have belonged to another position.
        mHolder.iView.setTag(new Integer(position));
        new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (isOperate) {
            mHolder.title_tView.setContentDescription("选中," + getDeleteExtraName(data.fileName));
            mHolder.iView.setVisibility(View.VISIBLE);
        } else {
            mHolder.iView.setVisibility(View.GONE);
        }

        // The checkbox drawable follows mIsDelete even while the checkbox is hidden, so it is
        // already correct when edit mode turns on.
        if (data.mIsDelete) {
            CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_checked);
        } else {
            CommUtils.setViewBackgroundResource(mHolder.iView, R.drawable.comm_checkbox_unchecked);
        }

        // Bytes to megabytes, e.g. 5,242,880 bytes gives 5.0, which is shown below as "5.00M".
        double size = (double) data.length / 1024 / 1024;
        // A non-empty logo hides the header; otherwise non-back rows load the album logo for their
        // path and pass null to CommUtils.setImage when no message or an empty logo is found.
        if (!logo.equals("")) {
            mHolder.headlayout.setVisibility(View.GONE);
        } else if (!data.isBackPath) {
            AlbumMessageData albumMsg = AlbumMessageData.getMessage(data.filePath);
            String logo = null;
            if (albumMsg != null && !albumMsg.logo.equals("")) {
                logo = albumMsg.logo;
            }
            CommUtils.setImage(mHolder.fileOrFolder, logo, SolteTroApplication.getAlbumRoundOption(mContext));
            mHolder.headlayout.setVisibility(View.VISIBLE);
        }
        // Files show their size in MB and the file icon, while folders hide size and duration and
        // show either the last path segment or the episode count.
        if (data.isPath == false) {
            mHolder.title_tView.setContentDescription("播放," + getDeleteExtraName(data.fileName));
            mHolder.size_img.setVisibility(View.VISIBLE);
            mHolder.time_tView.setVisibility(View.VISIBLE);
            mHolder.size_tView.setText(String.format("%.2f", size)
                    + "M");
            CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_file);
        } else {
            mHolder.size_img.setVisibility(View.GONE);
            mHolder.time_tView.setVisibility(View.GONE);
            mHolder.title_tView.setContentDescription("进入," + getDeleteExtraName(data.fileName) + "下载列表");

            if (data.isBackPath) {
                // Text after the last separator, e.g. "/a/b/album" gives "album".
                mHolder.size_tView.setText(data.filePath.substring(data.filePath.lastIndexOf(File.separator) + File.separator.length()));
            } else {
                mHolder.size_tView.setText(data.fileCount+" 期节目");
            }
            CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_folder);
        }

        // Sets a single non-breaking space as the size label's description, so accessibility
        // services announce that instead of the size text.
        mHolder.size_tView.setContentDescription("\u00A0");
        // Runs after the file and folder branch so the back icon replaces the folder icon, and it
        // hides the checkbox even in edit mode.
        if (data.isBackPath) {
            CommUtils.setViewBackgroundResource(mHolder.fileOrFolder, R.drawable.download_back);
            mHolder.iView.setVisibility(View.GONE);
        }

        PlayManager pm = PlayManager.getInstance();
        GeneralBaseData playDate = pm.getCurPlayData();
        // The playing marker shows only when the current play item is an AodData whose url equals
        // this file's path; for any other kind of play data the title colour is also reset.
        if (playDate instanceof AodData) {
            AodData bean = (AodData) playDate;
            if (bean.url.equals(data.filePath)) {
                mHolder.view_playing.setVisibility(View.VISIBLE);
            } else {
                mHolder.view_playing.setVisibility(View.GONE);
            }
        } else {
            mHolder.view_playing.setVisibility(View.GONE);
            mHolder.title_tView.setTextColor(mContext.getResources().getColor(R.color.comm_list_title_text));
        }

        // The count badge appears only when the record manager shows the album and reports a count
        // above zero.
        if (DownLoadRecordManager.getInstance().isAlbumShow(data.filePath)) {
            int count = DownLoadRecordManager.getInstance().getAlbumCount(data.filePath);
            if (count > 0) {
                mHolder.count.setText(count + "");
                mHolder.count.setVisibility(View.VISIBLE);
            } else {
                mHolder.count.setVisibility(View.GONE);
            }
        } else {
            mHolder.count.setVisibility(View.GONE);
        }

        mHolder.title_tView.setText(getDeleteExtraName(data.fileName));
        // Replay file names hold a name and a time split at the first underscore; the title gets
        // the part before it and the date line gets the part after.
        if (data.isBackPlay) {
            String fileName = getDeleteExtraName(data.fileName);
            mHolder.title_tView.setText(getBackPlayName(fileName));
            mHolder.file_date.setText(getBackPlayTime(fileName));
            mHolder.file_date.setVisibility(View.VISIBLE);
        } else {
            mHolder.file_date.setVisibility(View.GONE);
        }
        // Placed last so that in edit mode the description matches the current selection,
        // overriding those set above.
        if (isOperate) {
            if (data.mIsDelete) {
                mHolder.title_tView.setContentDescription("取消选中" + getDeleteExtraName(data.fileName));
            } else {
                mHolder.title_tView.setContentDescription("选中" + getDeleteExtraName(data.fileName));
            }
        }


        return convertView;
    }

    /**
     * Affects only later binds; the caller has to trigger a redraw.
     */
    public void setIsEdite(boolean isEdite) {
        this.isOperate = isEdite;
    }

    /**
     * Replaces the list reference and rebuilds mAodListData from the new list.
     */
    public void setDownloadFileList(ArrayList<FileUtils.FileData> pDownloadFileList) {
        this.downloadFileList = pDownloadFileList;
        mAodListData = AodListData.convertListData(pDownloadFileList);
    }

    public ArrayList<FileUtils.FileData> getDownloadFileList() {
        return downloadFileList;
    }

    /**
     * Caches the child views of each inflated row, so findViewById runs once per row rather than
     * on every bind.
     */
    class ViewHolder {
        ImageView iView;
        ImageButton iButton;
        TextView length_tView;
        TextView size_tView;
        TextView time_tView;
        TextView file_date;
        TextView count;
        TextView title_tView;
        View view_playing;
        ImageView size_img;
        ImageView fileOrFolder;
        RelativeLayout headlayout;
    }

    /**
     * 替换不需要显示的内容
     */
    private String getDeleteExtraName(String fileName) {
        // Cuts the name at its last dot, e.g. "song.mp3" gives "song"; with no dot, lastIndexOf
        // gives -1, substring throws, and the name comes back unchanged.
        try {
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileName;
    }

    /**
     * 获得回放文件节目名字
     */
    private String getBackPlayName(String fileName) {
        // Needs an underscore: without one, indexOf gives -1 and substring(0, -1) throws. E.g.
        // "News_08&30" gives "News".
        int pos = fileName.indexOf("_");
        String name = fileName.substring(0, pos);
        return name;
    }

    /**
     * 获得回放文件播放时间
     */
    private String getBackPlayTime(String fileName) {
        // Takes the text after the first underscore and turns each & into a colon, e.g.
        // "News_08&30" gives "08:30"; with no underscore the whole name is used.
        int pos = fileName.indexOf("_");
        return fileName.substring(pos + 1, fileName.length()).replace("&", ":");
    }
}
