/*
 * List adapter for a chapter list in which the user ticks chapters to download, with each row
 * showing whether that chapter is already on disk or in the download queue. A chapter's download
 * state starts at -10 and is resolved by getDownLoadState, which scans the download folder and
 * then the DownloadManager queue. Rows are drawn at once and the check runs in an
 * UpDateDownLoadState task, whose result is written back to the chapter and to whichever row still
 * carries that chapter's url tags. Clicks, selectAll and clearDeleteState change each chapter's
 * isChecked and keep the external count label and select-all box in step; pauseWork can hold
 * queued checks until it is called with false.
 */
package cn.privilin.cloudfm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.privilin.cloudfm.downloadmanager.DownloadData;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;

import java.io.File;
import java.util.ArrayList;

public class AlbumDownLoadControlAdapter extends BaseAdapter 
{
    /**
     * Views passed in by the caller: the task looks rows up in listView by tag, and row clicks
     * update selectCount and selectAllBt.
     */
    private Context context;
    private LayoutInflater inflater;
    private AlbumChaptersListData mData;
    private ListView listView;
    private CheckBox selectAllBt;
    private TextView selectCount;
    
	/**
	 * Guards mPauseWork; background checks wait on this monitor while it is true.
	 */
	private final Object mPauseWorkLock = new Object();
	private boolean mPauseWork = false;
    
    public AlbumDownLoadControlAdapter(Context context, AlbumChaptersListData data, CheckBox selectAllBt, 
            TextView selectCount, ListView listView) {
        this.context = context;
        this.mData = data;
        this.selectAllBt = selectAllBt;
        this.selectCount = selectCount;
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        // Obtains the download manager singleton here; the returned instance is not kept.
        DownloadManager.getInstance();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.mList.size() : 0;
    }

    /**
     * Returns the position itself, not the chapter; callers read chapters from mData.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder = null;
        // Reuses a recycled row only when its tag is a ViewHolder; otherwise the row is inflated
        // and its child lookups are cached in a new holder.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.album_download_control_item, null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.down_state = (TextView) convertView.findViewById(R.id.down_state);
            holder.up_time = (TextView) convertView.findViewById(R.id.up_time);
            holder.file_size = (TextView) convertView.findViewById(R.id.file_size);
            holder.duration_time = (TextView) convertView.findViewById(R.id.duration_time);
            holder.check_image = (ImageView) convertView.findViewById(R.id.check_image);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
            convertView.setTag(holder);
        }
        final ChaptersData chapter = (ChaptersData)mData.mList.get(position);
        holder.title.setText(chapter.name);
        holder.file_size.setText(chapter.size);
        holder.up_time.setText(CommUtils.getCount(chapter.listened_count));
        holder.duration_time.setText(chapter.duration);
        
        // These url tags let UpDateDownLoadState find the row later. A recycled row is retagged
        // here, so a late result for a chapter that has scrolled away finds no view and only
        // updates the data.
        holder.down_state.setTag(chapter.url);
    	holder.check_image.setTag(chapter.url + "img");
    	
        if (chapter.isChecked) {        	
			CommUtils.setCacheImageResource(holder.check_image, R.drawable.comm_checkbox_checked);
        } else {
			CommUtils.setCacheImageResource(holder.check_image, R.drawable.comm_checkbox_unchecked);
        }
        
        // -10 means the state is not known yet. The row is drawn blank and a background check is
        // started. A chapter that is neither on disk nor queued stays at -10, so every bind of its
        // row starts a new check.
        if (chapter.downloadState == -10) {
        	//待处理
        	if (chapter.isChecked) {
        		holder.layout.setContentDescription("取消选中" + chapter.name);
        	} else {
        		holder.layout.setContentDescription("选中" + chapter.name);
        	}
	        holder.down_state.setCompoundDrawables(null, null, null, null);
	        holder.down_state.setText("");
	        try
	        {
	        	UpDateDownLoadState udd = new UpDateDownLoadState(context, chapter, listView);
	        	udd.execute((Void)null);
	        }
	        catch (Exception e1) {
				e1.printStackTrace();
			}
        } else if (chapter.downloadState == 0) {
        	// 已下载，无法选中
        	if (!chapter.isChecked) {
        		holder.layout.setContentDescription(chapter.name + "已加入下载队列,无法再添加下载"); 
        	}
        	// setCompoundDrawables draws nothing for a drawable without bounds, so they are set to
        	// its minimum size first.
        	Drawable drawable = context.getResources().getDrawable(R.drawable.icon_classdl_h);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	holder.down_state.setCompoundDrawables(drawable, null, null, null);
        	holder.down_state.setText("    ");        	
	        CommUtils.setCacheImageResource(holder.check_image, R.drawable.icon_yixiazai);
        } else if (chapter.downloadState == 1) {
        	// 正在下载，无法选中
            holder.down_state.setText("下载中");
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_xiazaizhong);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	holder.down_state.setCompoundDrawables(drawable, null, null, null);
        	
        	if (!chapter.isChecked) {
        		holder.layout.setContentDescription(chapter.name + "已加入下载队列,无法再添加下载"); 
            }
	        CommUtils.setCacheImageResource(holder.check_image, R.drawable.icon_yixiazai);
        } else if (chapter.downloadState == 2) {
        	// 暂停，无法选中
        	Drawable drawable = context.getResources().getDrawable(R.drawable.icon_xiazaizhong);
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	holder.down_state.setCompoundDrawables(drawable, null, null, null);
        	holder.down_state.setText("下载中");     
        	        	
        	if (!chapter.isChecked) {
        		holder.layout.setContentDescription(chapter.name + "已加入下载队列,无法再添加下载"); 
            }
	        CommUtils.setCacheImageResource(holder.check_image, R.drawable.icon_yixiazai);
        } else {
        	if (chapter.isChecked) {
        		holder.layout.setContentDescription("取消选中" + chapter.name);
        	} else {
        		holder.layout.setContentDescription("选中" + chapter.name);
        	}
	        holder.down_state.setCompoundDrawables(null, null, null, null);
	        holder.down_state.setText("");
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) 
            {
            	// Chapters already on disk or queued can't be ticked; the flag is cleared in case
            	// it had been set and a toast explains why.
            	if (chapter.downloadState == 0 || chapter.downloadState == 1 || chapter.downloadState == 2) {
            		chapter.isChecked = false;
            		Toast.makeText(context, "此章节已下载", Toast.LENGTH_SHORT).show();
            		return;
            	}
            	
            	selectOneItem(position);
            	upDateSelectCount();
                notifyDataSetChanged();
                
                // isSelectAll may resolve pending states here, scanning the folder on the UI
                // thread, before the select-all box is synced.
                if (isSelectAll()) {
                    selectAllBt.setChecked(true);
                } else {
                    selectAllBt.setChecked(false);
                }
            }            
        });
        return convertView;
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
    
    /**
     * States still at -10 are resolved first so that chapters already downloaded or queued are
     * skipped when selecting all. Unselecting clears every chapter whatever its state.
     */
    public void selectAll(boolean isAll) {
        if (mData != null && mData.mList.size() > 0) {
            for (int i = 0; i < mData.mList.size(); i++) {
                ChaptersData data = (ChaptersData)mData.mList.get(i);
                if (data.downloadState == -10) {
                	int state = getDownLoadState(data); 
                	data.downloadState = state;
                	// isDownload is set for 0, 1 and 2 only.
                	if (state != -1 && state != -10) {
                		data.isDownload = true;
                	}
                }
                if (isAll) {
                	if (data.downloadState == 0 || data.downloadState == 1 || data.downloadState == 2) {
                		
                	} else {
                		data.isChecked = true;
                	}
                    
                } else {
                	data.isChecked = false;
                }
            }
        }
    }
    
    /**
     * True only when the list is non-empty and each chapter is ticked or has isDownload set. For
     * example, with one chapter ticked and another downloaded the result is true; an empty or null
     * list gives false.
     */
    public boolean isSelectAll() {
        boolean isAll = true;
        if (mData != null && mData.mList.size() > 0) {
            for (int i = 0; i < mData.mList.size(); i++) {
            	ChaptersData data = (ChaptersData)mData.mList.get(i);
                if (data.downloadState == -10) {
                	int state = getDownLoadState(data);  
                	data.downloadState = state;
                	if (state != -1 && state != -10) {
                		data.isDownload = true;
                	}
                }
                if (!data.isChecked && !data.isDownload) {
                    isAll = false;
                    return isAll;
                }
            }
        } else {
            isAll = false;
        }
        return isAll;
    }
    
    /**
     * Toggles without checking download state; the click listener filters states 0 to 2 first.
     */
    public void selectOneItem(int position) 
    {
    	ChaptersData data = (ChaptersData)mData.mList.get(position);
        data.isChecked = !data.isChecked;
    }
    
    /**
     * One entry per chapter, in list order, holding its isChecked flag.
     */
    public ArrayList<Boolean> getIsDelete() 
    {
        ArrayList<Boolean> isDelete = new ArrayList<Boolean>();
        if (mData != null && mData.mList.size() > 0) {
            for (int i = 0; i < mData.mList.size(); i++) {
            	ChaptersData data = (ChaptersData)mData.mList.get(i);
                isDelete.add(data.isChecked);
            }
        }
        return isDelete;
    }
    
    /**
     * After unchecking everything the count label turns empty, since getSelectStr returns "" when
     * no chapter is ticked.
     */
    public void clearDeleteState() {
        if (mData != null && mData.mList.size() > 0) {
            for (int i = 0; i < mData.mList.size(); i++) {
            	ChaptersData data = (ChaptersData)mData.mList.get(i);
            	data.isChecked = false;
            }
        }
        upDateSelectCount();
        selectAllBt.setChecked(false);
    }
    
    /**
     * Counts ticked chapters and adds up their size strings, read as a number followed by a
     * one-letter unit k, m or g (any case) in powers of 1024. An unknown unit adds nothing. If the
     * text before the unit doesn't parse as a float, the method returns that chapter's trimmed
     * size string instead.
     */
    public String getSelectStr() {
        String selectStr = "";
        int num = 0;
        long totalSize = 0;
        float size;
        String hz;
        String str = "";
        if (mData != null && mData.mList.size() > 0) {
            for (int i = 0; i < mData.mList.size(); i++) { 
            	GeneralBaseData baseData = (GeneralBaseData)mData.mList.get(i);
            	ChaptersData data = (ChaptersData)mData.mList.get(i);
                if (data.isChecked) {
                    num++;
                    str = data.size != null ? data.size.trim() : null;
                    if (!TextUtils.isEmpty(str)) 
                    {
                    	// The last character is the unit; for "3.5M" the unit is "m" and the
                    	// number 3.5, giving 3.5 × 1024 × 1024 = 3670016 bytes.
                    	hz = str.trim().substring(str.length() - 1).toLowerCase();
                    	String numStr = str.substring(0, str.length() - 1);
                    	try 
                    	{
                    		size = Float.valueOf(numStr);
						} 
                    	catch (Exception e) 
						{
							e.printStackTrace();
							return str;
						}
                    	
                    	if (TextUtils.equals(hz, "m")) {
							totalSize = (long) (totalSize + size * 1024 * 1024);
						} else if (TextUtils.equals(hz, "k")) {
							totalSize = (long) (totalSize + size * 1024);
						} else if (TextUtils.equals(hz, "g")) {
							totalSize = (long) (totalSize + size * 1024 * 1024 * 1024);
						}
                    }
                }
            }
        }
        // The total is shown in the largest unit it exceeds, using integer division. For example,
        // "3.5M" plus "512K" gives 3670016 + 524288 = 4194304 bytes, which exceeds 1048576, so the
        // label reads 4M for 2 chapters.
        if (num <= 0) {
            selectStr = "";
        } else {
            String sizeStr = "";
            if (totalSize > 1024 * 1024 * 1024) {
                sizeStr = totalSize / 1024 / 1024 / 1024 + "G";
            } else if (totalSize > 1024 * 1024) {
                sizeStr = totalSize / 1024 / 1024 + "M";
            } else {
                sizeStr = totalSize / 1024 + "K";
            }
            selectStr = "已选" + num + "集，共" + sizeStr;
        }
        return selectStr;
    }
    
    public void upDateSelectCount() {
        if (selectCount != null) {
            selectCount.setText(getSelectStr());
        }
    }
    
    /*
	 * 获取下载状态 
	 */
	public int getDownLoadState(ChaptersData cData) 
	{
		int result = -10;
		boolean hasDown = hasDownloaded(cData.name + ".mp3", FileUtils.getDownloadPath());
		if (hasDown) {
			result = 0;
		} else {
			//判断是否在当前下载队列
			DownloadManager dm = DownloadManager.getInstance();
			ArrayList<DownloadData> list = dm.getFileList();
			if (list == null) {
				result = -10;
			} else {
				for (int i = 0; i < list.size(); i++) {
					DownloadData data = list.get(i);
					if (data.url.equals(cData.url)) 
					{
						if (data.running()) {
							result = 1;
						} else {
							result = 2;
						}
					}
				}
			}
		}
		return result;
	}
	
	/*
	 * 判断下载目录（含子目录）中是否已有该文件
	 */
	private boolean hasDownloaded(String fileName, String path) 
	{
		boolean result = false;
		File file = new File(path);
		File files[] = file.listFiles();
		if (files == null) 
		{
			result = false;
		} 
		else 
		{
			for (int i = 0; i < files.length; i++) 
			{
				if (files[i].isDirectory()) 
				{
					if (hasDownloaded(fileName, files[i].getPath())) 
					{
						result = true;
						break;
					}
				} 
				else 
				{
					if (files[i].getName().equals(fileName)) 
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Resolves one chapter's download state off the UI thread and then updates the data and, if
	 * still on screen, its row.
	 */
	class UpDateDownLoadState extends AsyncTask<Void, Integer, Integer>
	{
		private ChaptersData cData;
		private Context context;
		private ListView listView;
		
		UpDateDownLoadState(Context context, ChaptersData cData, ListView listView)
		{
			this.context = context;
			this.cData = cData;
			this.listView = listView;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Integer doInBackground(Void... params) 
		{
			// Blocks while pauseWork(true) is in force. The loop rechecks after every wake-up or
			// interrupt and stops waiting if this task is cancelled.
			synchronized (mPauseWorkLock) {
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
						
					}
				}
			}
			int result = getDownLoadState(cData);
			return result;
		}

		@Override
		protected void onPostExecute(Integer integer) 
		{
			// Written on the UI thread, so a later getView draws this state directly instead of
			// starting another check.
			cData.downloadState = integer;
			if (integer != -1 && integer != -10) {
				cData.isDownload = true;
			}
			// Looks the row up again by tag because the holder used when the task started may now
			// show another chapter.
			TextView tv = (TextView)listView.findViewWithTag(cData.url);
			ImageView img = (ImageView)listView.findViewWithTag(cData.url + "img");
			// The image is only updated when the state label is also found.
			if (tv != null) {
				switch (integer) {
				case 0:
					//已下载
					Drawable drawable = context.getResources().getDrawable(R.drawable.icon_classdl_h);
		        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		        	tv.setCompoundDrawables(drawable, null, null, null);
		        	tv.setText("    ");  
		        	cData.isDownload = true;
		        	if (img != null) {
						CommUtils.setCacheImageResource(img, R.drawable.icon_yixiazai);
					}
					break;
				case 1:
					//下载中
					Drawable downloadingd = context.getResources().getDrawable(R.drawable.icon_xiazaizhong);
					downloadingd.setBounds(0, 0, downloadingd.getMinimumWidth(), downloadingd.getMinimumHeight());
					tv.setCompoundDrawables(downloadingd, null, null, null);
					tv.setText("下载中");      
					cData.isDownload = true;   
					if (img != null) {
						CommUtils.setCacheImageResource(img, R.drawable.icon_yixiazai);
					}			
					break;
				case 2:
					//暂停
					Drawable downloadingd2 = context.getResources().getDrawable(R.drawable.icon_xiazaizhong);
					downloadingd2.setBounds(0, 0, downloadingd2.getMinimumWidth(), downloadingd2.getMinimumHeight());
					tv.setCompoundDrawables(downloadingd2, null, null, null);
					tv.setText("下载中");
					cData.isDownload = true;
					if (img != null) {
						CommUtils.setCacheImageResource(img, R.drawable.icon_yixiazai);
					}
					break;
				case -1:
					//正常
					tv.setText(cData.size);
					break;
				default:
					break;
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {

		}
		
		@Override
		protected void onCancelled(Integer result) {
			super.onCancelled(result);
	        synchronized (mPauseWorkLock) {
	            mPauseWorkLock.notifyAll();
	        }
		}
		
	}
	
	/**
	 * Pauses or resumes the processing.
	 *
	 * @param pauseWork true if the processing should be paused, false otherwise.
	 */
	public void pauseWork(boolean pauseWork) {
	    synchronized (mPauseWorkLock) {
	        mPauseWork = pauseWork;
	        if (!mPauseWork) {
	            mPauseWorkLock.notifyAll();
	        }
	    }
	}
	
    /**
     * Cached child views of one row, stored as the row's tag to avoid repeated findViewById calls.
     */
    private class ViewHolder {
        TextView title;
        TextView down_state;
        TextView up_time;
        TextView file_size;
        TextView duration_time;     
        ImageView check_image;
        LinearLayout layout;
    }
}
