/*
 * Shows the contents of a download folder and lets the user open subfolders, play files, and
 * select and delete entries. refreshList reads the folder through FileUtils into mFileList, builds
 * mAodListData from it for playback, and hands the list to the adapter. Edit mode (mIsOperate)
 * changes item taps from navigating to toggling each entry's mIsDelete flag. Deletion goes through
 * a confirmation dialog, either for all flagged entries or for one position that the adapter posts
 * to fragHandler as message 0. After a delete the list is reloaded, and the host activity and the
 * OnEditListener are notified.
 */
package cn.privilin.cloudfm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadRecordManager;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.PlayManager;
import cn.privilin.cloudfm.downloadmanager.DownloadData;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.BaseFragment;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class DownLondFragment_Child1 extends BaseFragment {
    /**
     * The list backing the adapter. Each entry's mIsDelete flag is its selection state.
     * refreshList replaces this reference rather than filling it, so the adapter is given the new
     * list on every refresh.
     */
    public ArrayList<FileUtils.FileData> mFileList = new ArrayList<FileUtils.FileData>();
    /**
     * Receives edit-state toggles from a long press and from exitEditState, and onDel after a
     * deletion. It stays null when the no-argument constructor is used, which is also the one
     * Android calls when it recreates a fragment.
     */
    private OnEditListener mListener;
    /**
     * Playable form of the current listing, rebuilt on each refresh so that getAodListIndex
     * positions line up with the files shown.
     */
    private AodListData mAodListData = new AodListData();
    /**
     * Folder currently listed. It starts at FileUtils.getDownloadPath() and changes on back
     * navigation or after an emptied folder is removed.
     */
    private String mCurPath;
    private ListView mListView = null;
    public DownLoad_Adapter_Album mAblumAdpter = null;
    /**
     * True while edit mode is on. In that mode taps toggle selection instead of opening a folder
     * or playing a file.
     */
    private boolean mIsOperate;
    private LinearLayout failLayout;
    private ImageView failImageView;

    /**
     * Position last received through fragHandler, passed straight to delete(int).
     */
    protected Integer deletePosition;

    public DownLondFragment_Child1() {

    }

    public DownLondFragment_Child1(OnEditListener onEditListener) {
        mListener = onEditListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the layout's root layout params are not applied against
        // the container.
        View mView = inflater.inflate(R.layout.download_fragment_child1, null);
        mListView = (ListView) mView.findViewById(R.id.download_list1);
        failLayout = (LinearLayout) mView.findViewById(R.id.failLayout);
        failImageView = (ImageView) mView.findViewById(R.id.failImage);
        // The failLayout block is the empty-state view, shown whenever the listing has no entries.
        CommUtils.setCacheImageResource(failImageView, R.drawable.icon_nomessage);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The refreshList call at the end of this method sets this visibility again from the
        // folder's real contents.
        if (mFileList.size() > 0) {
            failLayout.setVisibility(View.GONE);
        } else {
            failLayout.setVisibility(View.VISIBLE);
        }
        // The adapter gets fragHandler so that it can request a single-item delete by sending
        // message 0 with the position as an Integer in obj.
        mAblumAdpter = new DownLoad_Adapter_Album(getActivity(), mFileList, fragHandler);
        mListView.setAdapter(mAblumAdpter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                LogUtils.d("setOnItemClickListener ");
                ImageView imageView = (ImageView) view.findViewById(R.id.select_button);
                FileUtils.FileData data = mFileList.get(position);
                // In edit mode a tap only flips the entry's flag and swaps the select icon:
                // page_6_12 when clearing, page_6_11 when setting. The back entry is never
                // selectable.
                if (mIsOperate == true) {
                    if (data.isBackPath == false) {
                        if (data.mIsDelete) {
                            imageView.setVisibility(View.VISIBLE);
                            CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_12);
                            data.mIsDelete = false;
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            CommUtils.setViewBackgroundResource(imageView, R.drawable.page_6_11);
                            data.mIsDelete = true;
                        }
                        mAblumAdpter.setDownloadFileList(mFileList);
                        mAblumAdpter.notifyDataSetChanged();
                    }
                } else {
                    // Outside edit mode, a position beyond the list is only logged.
                    if (position < mFileList.size()) {
                        onItemonClick(data, position, view);
                    } else {
                        LogUtils.DebugLog("Magina data is empty!");
                    }
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A long press does not change mIsOperate directly. It asks the listener to switch
                // to the opposite of the current state, and returning true consumes the event so
                // no click follows.
                if (mListener != null) {
                    mListener.setEditState(!isEdit());
                }
                return true;
            }
        });
        // The first listing always starts at the download root.
        mCurPath = FileUtils.getDownloadPath();
        refreshList();
    }

    private void onItemonClick(FileUtils.FileData fileData, int position, View view) {
        // There are three cases: the back entry moves up one folder, a folder opens in a new
        // screen, and a file starts playback.
        if (fileData.isPath) {
            if (fileData.isBackPath) {
                String bf_path = fileData.filePath;
                // Keeps everything up to and including the last separator. For example,
                // "/sd/dl/album" becomes "/sd/dl/".
                String parth = bf_path.substring(0, bf_path.lastIndexOf(File.separator) + 1);
                refreshList(parth);
            } else {
                //删除红点
                DownLoadRecordManager.getInstance().deleteAlbumShow(
                        fileData.filePath);
                // The folder's red-dot marker is cleared before opening it. The folder path is
                // sent under the key "FoldPaht", the same key onActivityResult reads back, with
                // request code 198.
                Intent intent_more = new Intent(getActivity(), MineDownLoadMoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Title", fileData.fileName);
                bundle.putString("FoldPaht", fileData.filePath);
                intent_more .putExtras(bundle);
                getActivity().startActivityForResult(intent_more, 198);

            }
        } else {
            //enter player activity
            ActivityUtils.startPlayActivity(getActivity(), mAodListData, getAodListIndex(fileData), view, true);
            LogUtils.d("download to play "+mAodListData.programName);
        }
    }

    /**
     * Linear search comparing each playlist item's url with the file path. When nothing matches it
     * returns 0, so playback starts at the first item.
     */
    private int getAodListIndex(FileUtils.FileData fileData) {
        int ret = 0;
        for (int i = 0; i < mAodListData.mList.size(); i++) {
            if (((GeneralBaseData) mAodListData.mList.get(i)).url.equals(fileData.filePath)) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Does nothing when the state is unchanged. When entering edit mode it first clears every
     * flag, so old selections never carry over, and only then stores the new state and redraws.
     */
    public void edite(boolean isEdite) {
        if (mIsOperate != isEdite) {
            if (mIsOperate == false) {
                select(false);
            }
            mIsOperate = isEdite;
            mAblumAdpter.setIsEdite(mIsOperate);
            // 刷新适配器
            mAblumAdpter.notifyDataSetChanged();
        }
    }

    /**
     * True when at least one entry is not the back entry. An empty list gives false.
     */
    public Boolean isCanEdit() {
        boolean isCanEdit = false;
        if (mFileList != null && mFileList.size() > 0) {
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).isBackPath == false) {
                    isCanEdit = true;
                }
            }
        } else {
            isCanEdit = false;
        }
        return isCanEdit;
    }

    /**
     * Selecting all flags every entry except the back entry. Deselecting clears every flag.
     */
    public void select(boolean isSelect) {
        if (isSelect) {
            for (FileUtils.FileData data : mFileList) {
                data.mIsDelete = !data.isBackPath;
            }
        } else {
            for (FileUtils.FileData data : mFileList) {
                data.mIsDelete = false;
            }
        }
        mAblumAdpter.notifyDataSetChanged();

    }

    public void refreshList() {
        refreshList(mCurPath);
    }

    /**
     * Works before the views or adapter exist, because failLayout and the adapter are
     * null-checked. The listing, empty view, playlist and adapter are updated in that order.
     */
    public void refreshList(String path) {
        mCurPath = path;
        mFileList.clear();
        mFileList = FileUtils.getFileList(path, true);
        if (mFileList.size() > 0) {
            if (failLayout != null) {
                failLayout.setVisibility(View.GONE);
            }
        } else {
            if (failLayout != null) {
                failLayout.setVisibility(View.VISIBLE);
            }
        }
        if (mFileList != null) {
            mAodListData = AodListData.convertListData(mFileList);
        }
        if (mAblumAdpter != null) {
            mAblumAdpter.setDownloadFileList(mFileList);
            mAblumAdpter.notifyDataSetChanged();
        }
    }

    public void delete() {
        // Shallow copy: the dialog callback works on the entries as listed now, while still
        // sharing the same FileData objects and their flags.
        final ArrayList<FileUtils.FileData> fileList = new ArrayList<FileUtils.FileData>(mFileList);
        if (isHaveDelete(fileList)) {
            if (fileList.size() > 0) {
                boolean isContentPlay = false;
                String name = "";
                // Checks whether a flagged folder holds the playing file. The play URL's folder
                // prefix is compared with the entry path plus "/". For example,
                // "/sd/dl/album/a.mp3" gives "/sd/dl/album/", which matches the entry
                // "/sd/dl/album". The loop stops at the first flagged match.
                String playUrl = PlayManager.getInstance().getPlayUrl();
                for (int i = 0; i < fileList.size(); i++) {
                    String filePath = fileList.get(i).filePath + "/";
                    String playFilePath = playUrl.substring(0, playUrl.lastIndexOf(File.separator) + 1);
                    if (fileList.get(i).mIsDelete == true && filePath.equals(playFilePath)) {
                        // A name is used only when getPlayFileName finds the playing file inside
                        // that folder. An empty result leaves deletion allowed.
                        String temp = getPlayFileName(fileList.get(i).filePath, playUrl);
                        if(!temp.equals("")){
                            isContentPlay = true;
                            name = temp;
                        }
                        break;
                    }
                }
                // Deletion is refused only when such a match exists and the player reports state
                // 4. The toast shows the file name without its extension.
                if (isContentPlay && PlayManager.getInstance().getPlayState() == 4) {
                    Toast.makeText(getActivity(), "《" + getDeleteExtraName(name) + "》正在播放,请先停止播放再删除", Toast.LENGTH_SHORT).show();
                } else {
                    if (isHaveLoading()) {
                    }
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.setContent("是否确认删除该文件");
                    dialog.setOnCancelListener("取消", null);
                    dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {

                        @Override
                        public void onClick(View v) {
                            // On confirm, each flagged entry is removed from disk together with
                            // its red-dot marker and its download record.
                            for (int i = 0; i < fileList.size(); i++) {
                                if (fileList.get(i).mIsDelete) {
                                    FileUtils.deleteFileOrPath(fileList.get(i).filePath);
                                    // 红点数据
                                    DownLoadRecordManager.getInstance().deleteAlbumShow(fileList.get(i).filePath);
                                    DownLoadRecordManager.getInstance().deleteAlbumRecord(fileList.get(i).filePath);
                                }
                            }
                            if (fileList.size() != 0) {
                                LogUtils.ShowToast(getActivity(), getString(R.string.Select_Del_Success), Toast.LENGTH_LONG);
                            }
                            // 删除空文件夹
                            if (new File(mCurPath).listFiles() == null) {
                                new File(mCurPath).delete();
                                int pos = mCurPath.lastIndexOf(File.separator);
                                refreshList(mCurPath.substring(0, pos + 1));

                                select(true);
                            } else {
                                refreshList();
                            }

                            // The host activity refreshes its in-progress view, because deleted
                            // folders may have belonged to running downloads.
                            if (getActivity() instanceof MineDownLoadActivity) {
                                ((MineDownLoadActivity) getActivity()).refreshLoading();
                                LogUtils.d("down notify refresh loading ");
                            }

                            if (mListener != null) {
                                mListener.onDel();
                            }
                            // Multi-delete always leaves edit mode afterwards.
                            exitEditState();
                        }

                    });
                    dialog.show();
                }
            }
        } else {
            CommUtils.showToast(getActivity(),
                    getActivity().getResources().getString(R.string.mypage_nodata_edit_album));
        }
    }

    /**
     * Single-item variant triggered from the adapter through fragHandler. Unlike delete(), it
     * inspects only the entry at position, always reloads the current folder, and does not leave
     * edit mode. It still requires at least one flagged entry in the list.
     */
    public void delete(final int position) {
        final ArrayList<FileUtils.FileData> fileList = new ArrayList<FileUtils.FileData>(mFileList);
        if (isHaveDelete(fileList)) {
            if (fileList.size() > 0) {
                boolean isContentPlay = false;
                String name = "";
                String playUrl = PlayManager.getInstance().getPlayUrl();
                String filePath = fileList.get(position).filePath + "/";
                String playFilePath = playUrl.substring(0, playUrl.lastIndexOf(File.separator) + 1);
                if (fileList.get(position).mIsDelete == true && filePath.equals(playFilePath)) {
                    String temp = getPlayFileName(fileList.get(position).filePath, playUrl);
                    if(!temp.equals("")){
                        isContentPlay = true;
                        name = temp;
                    }
                }
                if (isContentPlay && PlayManager.getInstance().getPlayState() == 4) {
                    Toast.makeText(getActivity(), "《" + getDeleteExtraName(name) + "》正在播放,请先停止播放再删除", Toast.LENGTH_SHORT).show();
                } else {
                    if (isHaveLoading()) {
                    }
                    ConfirmDialog dialog = new ConfirmDialog(getActivity());
                    dialog.setContent("是否确认删除该文件");
                    dialog.setOnCancelListener("取消", null);
                    dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {

                        @Override
                        public void onClick(View v) {
                            if (fileList.get(position).mIsDelete) {
                                FileUtils.deleteFileOrPath(fileList.get(position).filePath);
                                // 红点数据
                                DownLoadRecordManager.getInstance().deleteAlbumShow(fileList.get(position).filePath);
                                DownLoadRecordManager.getInstance().deleteAlbumRecord(fileList.get(position).filePath);
                            }
                            refreshList();

                            if (getActivity() instanceof MineDownLoadActivity) {
                                ((MineDownLoadActivity) getActivity()).refreshLoading();
                                LogUtils.d("down notify refresh loading ");
                            }

                            if (mListener != null) {
                                mListener.onDel();
                            }
                        }

                    });
                    dialog.show();
                }
            }
        } else {
            CommUtils.showToast(getActivity(),
                    getActivity().getResources().getString(R.string.mypage_nodata_edit_album));
        }
    }

    /**
     * True when a flagged entry's folder equals some download's save folder. That save folder is
     * built as the download root plus saveFloder and compared with filePath plus the separator.
     * Scanning stops at the first hit.
     */
    private Boolean isHaveLoading() {
        boolean isHave = false;
        DownloadManager dm = DownloadManager.getInstance();
        ArrayList<DownloadData> list = dm.getFileList();
        ArrayList<FileUtils.FileData> fileList = mFileList;
        for (int i = 0; i < fileList.size() && isHave == false; i++) {
            if (fileList.get(i).mIsDelete) {
                for (int j = 0; j < list.size(); j++) {
                    DownloadData data = list.get(j);
                    String path = FileUtils.getDownloadPath();
                    String saveFolder = path + data.saveFloder;
                    if (saveFolder.equals(fileList.get(i).filePath + File.separator)) {
                        isHave = true;
                        break;
                    }
                }
            }
        }
        return isHave;
    }

    /**
     * True as soon as any entry in the given list is flagged.
     */
    private boolean isHaveDelete(final ArrayList<FileUtils.FileData> fileList) {
        boolean isHaveDelete = false;
        for (int i = 0; i < fileList.size(); i++) {
            if (fileList.get(i).mIsDelete) {
                isHaveDelete = true;
                break;
            }
        }
        return isHaveDelete;
    }

    @Override
    public void onDestroy() {
        // After this, mFileList is null. isAllSelect, getSelectCount and getTotalCount check for
        // null for this reason.
        System.out.println("dev " + getClass().getSimpleName() + " onDestroy is called.");
        super.onDestroy();
        if (mListView != null) {
            mListView.setAdapter(null);
        }

        if (mFileList != null) {
            mFileList.clear();
            mFileList = null;
        }
    }

    /**
     * Toggles edit mode and returns true only when it was turned on. When nothing is editable, a
     * toast is shown and the mode stays off.
     */
    public boolean setEdit() {
        boolean ret = true;
        if (!isEdit()) {
            if (!isCanEdit()) {
                Context context = getActivity();
                if (context != null) {
                    Toast.makeText(context, "没有可编辑文件", Toast.LENGTH_SHORT).show();
                }
                ret = false;
            } else {
                ret = true;
                edite(true);
            }
        } else {
            ret = false;
            edite(false);
        }

        return ret;
    }

    public boolean isEdit() {
        return mIsOperate;
    }

    /**
     * The back entry is ignored. An empty list counts as all selected.
     */
    public boolean isAllSelect() {
        if (mFileList == null) {
            return false;
        } else {
            // 默认全选
            boolean isAllSelect = true;
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).mIsDelete == false && mFileList.get(i).isBackPath == false) {
                    isAllSelect = false;
                }
            }
            return isAllSelect;
        }
    }

    /**
     * Counts flagged entries, excluding the back entry, and returns 0 after onDestroy.
     */
    public int getSelectCount() {
        int count = 0;
        if (mFileList != null) {
            for (int i = 0; i < mFileList.size(); i++) {
                if (mFileList.get(i).mIsDelete && mFileList.get(i).isBackPath == false) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Only notifies the activity and the listener. mIsOperate itself changes only through edite.
     */
    public void exitEditState() {
        if (getActivity() != null && getActivity() instanceof MineDownLoadActivity) {
            ((MineDownLoadActivity) getActivity()).exitEditState();
        }
        if (mListener != null) {
            mListener.setEditState(false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the current folder on every resume, so changes made in other screens appear.
        refreshList();
    }

    // 去掉文件扩展名
    private String getDeleteExtraName(String nameTemp) {
        // With no dot, lastIndexOf returns -1 and substring throws. The exception is caught and
        // the name is returned unchanged. For example, "song.mp3" becomes "song".
        try {
            nameTemp = nameTemp.substring(0, nameTemp.lastIndexOf("."));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nameTemp;
    }

    // 获取文件夹中正在播放的文件名
    public String getPlayFileName(String fileData, String playUrl) {
        // Returns the name of the child whose absolute path equals playUrl. It returns "" when the
        // path is a file, is not a directory, or has no such child.
        File fatherFile = new File(fileData);
        String ret = "";
        if(fatherFile.isFile()){

        }else if(fatherFile.isDirectory()){
            File[] array = fatherFile.listFiles();
            if (array != null) {
                for (int i = 0; i < array.length; i++) {
                    if(array[i].getAbsolutePath().equals(playUrl)){
                        ret = array[i].getName();
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Sums the fileCount of every listed entry, and returns 0 for an empty or cleared list.
     */
    public int getTotalCount() {
        int total = 0;
        if (mFileList != null && mFileList.size() > 0) {
            for (FileUtils.FileData file : mFileList) {
                total += file.fileCount;
            }
        }
        return total;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the returned folder now lists nothing, and the matching entry has no running
        // download, the folder, its red dot and its record are removed, and the list is reloaded.
        String path = data.getStringExtra("FoldPaht");
        int removeIndex = -1;
        if (!TextUtils.isEmpty(path)) {
            ArrayList<FileUtils.FileData> list = FileUtils.getFileList(path, false);
            if (list.size() <= 0) {
                for (FileUtils.FileData item : mFileList) {
                    if (item != null) {
                        if (item.filePath != null && item.filePath.equals(path) && !isHaveDownloading(item)) {
                            removeIndex = mFileList.indexOf(item);
                            break;
                        }
                    }
                }
             }
            if (removeIndex >= 0) {
                FileUtils.deleteFileOrPath(mFileList.get(removeIndex).filePath);
                // 红点数据
                DownLoadRecordManager.getInstance().deleteAlbumShow(
                        mFileList.get(removeIndex).filePath);
                DownLoadRecordManager.getInstance().deleteAlbumRecord(
                        mFileList.get(removeIndex).filePath);
                mFileList.remove(removeIndex);
                refreshList();
            }
        }
    }

    /**
     * Matches by substring: any download whose saveFloder contains the entry's fileName counts as
     * running.
     */
    private boolean isHaveDownloading(FileUtils.FileData item) {
        boolean retDownloading = false;
        if (item != null && item.fileName != null) {
            DownloadManager dm = DownloadManager.getInstance();
            ArrayList<DownloadData> list = dm.getFileList();
            if (list != null && list.size() > 0) {
                for (DownloadData data : list) {
                    if (data != null && data.saveFloder != null && data.saveFloder.contains(item.fileName)) {
                        retDownloading = true;
                        break;
                    }
                }
            }
        }
        return retDownloading;
    }

    /**
     * Handler() without a Looper binds to the thread that constructs the fragment. Message 0
     * carries the adapter position to delete(int). Other message codes are ignored.
     */
    Handler fragHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                deletePosition = (Integer) msg.obj;
                delete(deletePosition);
            }
        }
    };

}
