/*
 * Keeps a list of RefreshData update records, saved to subscribe.dat in the history-play folder
 * and loaded when the single instance is built, and reports whether followed programs or albums
 * have updates. refresh(outHandler) asks UpDataMessagePage for new records. The result comes back
 * to mHandler on the main thread, which on success sends REFRESH_OK to outHandler and calls
 * saveData. saveData merges and saves the records on a background thread, then starts the album
 * check against mHandler, which calls notifyChanged on every registered onSubscribeListener when a
 * followed album has updates, and then starts auto-download. The count and remove methods select
 * records by parent_id together with a record_type of "chapter" for albums or "aod" for programs.
 */
package cn.soltetro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RefreshData;
import cn.soltetro.protocol.UpDataMessagePage;
import cn.privilin.cloudfm.bean.CollectionBean;
import cn.privilin.cloudfm.bean.RadioItemBean;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class SubscribeManager
{
    /**
     * Stays null until the first addOnListener call, so every reader checks for null first.
     */
    private ArrayList<onSubscribeListener> mListeners;
    /**
     * Built on the first getInstance call; release sets it back to null and setInstance can
     * replace it.
     */
    private static SubscribeManager gInstance = null;
    /**
     * Set in the constructor to folderPath plus subscribe.dat; every save and the initial load use
     * this path.
     */
    public String savePath = null;
    public String folderPath = SolteTroApplication.gFileFolderHistoryPlay + File.separator;
	/**
	 * Replaced in the constructor by the list loaded from savePath. Background threads started by
	 * saveData, the remove methods and autoDownload add to it, remove from it and write it back.
	 */
	public ArrayList<RefreshData> mData = new ArrayList<RefreshData>();
	
	/**
	 * Created by the first refresh call with mHandler as its result handler, then reused; its
	 * mData holds the records from the latest fetch.
	 */
	public UpDataMessagePage mPage = null;
	/**
	 * The handler from the latest refresh call, which replaces any earlier one; it gets REFRESH_OK
	 * when a fetch returns records and again after the merge is saved.
	 */
	public Handler outHandler = null;
	/**
	 * Result codes sent to callers' handlers: the general check uses 0 and 1, the program check 2
	 * and 3, and the album check 4 and 5; mHandler also receives 4 and 5.
	 */
	public static final int HAVE_REFRESH = 1;
	public static final int NOT_HAVE_REFRESH = 0;
	
	public static final int HAVE_REFRESH_Pro = 3;
	public static final int NOT_HAVE_REFRESH_Pro = 2;
	
	public static final int HAVE_REFRESH_Album= 5;
	public static final int NOT_HAVE_REFRESH_Album = 4;
	
	/**
	 * Sent only to outHandler, never handled by mHandler.
	 */
	public static final int REFRESH_OK = 100;
	
	private SubscribeManager()
	{
        // A thread other than the main one gets a Looper prepared first; the handler binds to the
        // main thread, whose Looper runs.
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            try
            {
                if (Looper.myLooper() == null)
                    Looper.prepare();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
		// Handles fetch results from mPage and album check results; because it runs on the main
		// Looper, listeners are notified on the main thread.
		mHandler = new Handler(Looper.getMainLooper())
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case UpDataMessagePage.MSG_WHAT_OK:
                        LogUtils.d("updatemsg  submanager UpDataMessagePage.MSG_WHAT_OK ");
                        // The do/while(false) lets the inner break skip the rest when there is no
                        // page or no data; the break after the loop then leaves the switch.
                        do  
                        {
                        if(mPage == null || mPage.mData == null)
                            break;
                        
                        // An empty fetch sends nothing and does not touch the saved file.
                        if (mPage.mData.size() > 0)
                        {
                            if(outHandler != null)
                                outHandler.sendEmptyMessage(REFRESH_OK);
                            saveData();
                        }
                       }while(false);
                        break;
                    case UpDataMessagePage.MSG_WHAT_FAIL:
                        LogUtils.d("updatemsg  submanager  UpDataMessagePage.MSG_WHAT_FAIL");
                        break;
                    case UpDataMessagePage.MSG_WHAT_DATA_NOT_CHANGE:
                        LogUtils.d("updatemsg  submanager UpDataMessagePage.MSG_WHAT_DATA_NOT_CHANGE");
                        break;
                    case NOT_HAVE_REFRESH_Album:
                        LogUtils.d("updatemsg  submanager NOT_HAVE_REFRESH_Album");
                        break;
                    case HAVE_REFRESH_Album:
                        LogUtils.d("updatemsg  submanager HAVE_REFRESH_Album");
                        // Only a found album update reaches the listeners; NOT_HAVE_REFRESH_Album
                        // is logged and dropped.
                        notifyChanged();
                        break;
                }
                
            }
            
            
        };
		CollectionManager.getInstance();
		savePath = folderPath + "subscribe.dat";
        // Whatever the file holds is cast unchecked to a list of RefreshData; a null result leaves
        // an empty list instead.
        Object data = ObjectUtils.loadObjectData(savePath);
        if(data != null)
            mData = (ArrayList<RefreshData>)data;
        else
            mData = new ArrayList<RefreshData>();
	}
    /**
     * The first call runs the constructor, which reads the saved file on the calling thread.
     */
    public static SubscribeManager getInstance()
    {
        if (gInstance == null)
            gInstance = new SubscribeManager();
        return gInstance;
    }
    
    /**
     * 添加监听值改变
     */
    public void addOnListener(onSubscribeListener listener)
    {
        
        if (mListeners == null)
            mListeners = new ArrayList<onSubscribeListener>();
            
        // A listener that is already present (by equals) is not added again, so it is notified
        // once per change.
        if (!mListeners.contains(listener))
            mListeners.add(listener);
    }
    /**
     * 移除监听
     */     
    public void removeOnListener(onSubscribeListener listener)
    {
        
        // Removing a listener that was never added, or removing one before any was added, does
        // nothing.
        if (mListeners != null && mListeners.contains(listener))
            mListeners.remove(listener);            
    }
    
    /**
     * 释放
     */
    public static void release()
    {
        // After release, the next getInstance builds a new instance that reloads the records from
        // the file.
        if (gInstance != null)
        {
            if (gInstance.mListeners != null)
                gInstance.mListeners.clear();
            gInstance = null;
        }
        
    }

    protected void notifyChanged()
    {
    	
        // Returns at once when no listener has been added.
        if (mListeners == null || mListeners.size() <= 0)
            return;
        for (onSubscribeListener listener : mListeners)
        {
            if (listener != null)
                listener.onSubscribeChanged();
        }

    }
  
    /**
     * Replaces the shared instance as given, null included; the next getInstance builds a new one
     * if it is null.
     */
    public static void setInstance(SubscribeManager Instance)
    {
    	gInstance = Instance;
    }
    public Handler mHandler = null;
    /**
     * Merges on a new thread: each record of the latest fetch is appended unless an equal record
     * is already in mData. For example, a stored list [A, B] and a fetched list [B, C] give [A, B,
     * C]. The whole list is then written to savePath before the album check starts.
     */
    protected void saveData()
    {
        new Thread()
        {
            public void run()
            {
                if (mPage != null)
                {
                    ArrayList<RefreshData> data = mPage.mData;
                    for (int i = 0; i < data.size(); i++ )
                    {
                        RefreshData d = data.get(i);
                        if (!mData.contains(d))
                        {
                            mData.add(d);
                        }
                    }
                }
                
                
                ObjectUtils.saveObjectData(mData, savePath);
                // Starts another thread; its verdict comes back to mHandler, which notifies
                // listeners when an album matches.
                checkAlubmHaveRefresh(mHandler, SolteTroApplication.mContext);
                if(outHandler != null)
                    outHandler.sendEmptyMessage(REFRESH_OK);
                // New chapters of followed albums are downloaded when the setting is on (Wi-Fi only).
                if (SolteTroApplication.mContext != null)
                    autoDownload(SolteTroApplication.mContext);
            }
        }.start();
    }
    /**
     * The fetch is asynchronous: its outcome arrives later as a message on mHandler, not as a
     * return value.
     */
    public void refresh(Handler outHandler)
    {
    	this.outHandler = outHandler;
    	if(mPage == null)
    		mPage = new UpDataMessagePage(mHandler, null);
    	mPage.refresh("");
    }
    /**
     * 是否有更新
     */     
    public void checkHaveRefresh(final Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                if(mData == null)
                {
                    handler.sendEmptyMessage(NOT_HAVE_REFRESH);
                    return;
                }
                    
                boolean iscollection = false;
                Vector<RadioItemBean> collectionLists = CommUtils.ReadFavorates_Program();
                Vector<RadioItemBean> collectionAlbumLists ;
                if(collectionLists != null)
                {
                    for(int i = 0;i<mData.size();i++)
                    {
                        String id = mData.get(i).parent_id;
                        for(int j = 0;j<collectionLists.size();j++)
                        {
                            String proID = collectionLists.get(j).ChannelID;
                            if(id.equals(proID))
                            {
                               iscollection = true;
                               // This break leaves only the inner loop; the outer loop keeps
                               // scanning, which does not change the result once a match is found.
                               break;
                            }
                        }
                        
                    }
                    
                    if(iscollection)
                    {
                        handler.sendEmptyMessage(HAVE_REFRESH);
                        return;
                    }
                    else
                    {//专辑
                        collectionAlbumLists = CommUtils.ReadFavorates_Album();
                        if(collectionAlbumLists != null)
                        {
                            for(int i = 0;i<mData.size();i++)
                            {
                                String id = mData.get(i).parent_id;
                                for(int j = 0;j<collectionAlbumLists.size();j++)
                                {
                                    String albumID = collectionAlbumLists.get(j).ChannelID;
                                    if(id.equals(albumID))
                                    {
                                        iscollection = true;
                                        break;
                                    }
                                }
                                
                            }
                            
                            if(iscollection)
                            {
                                handler.sendEmptyMessage(HAVE_REFRESH);
                                return;
                            }
                            else
                            {
                                handler.sendEmptyMessage(NOT_HAVE_REFRESH);
                            }
                        }
                    }
                }
                
            }
        }.start();
        
    }
    /**
     *是否有节目更新
     */     
    public void checkProgramHaveRefresh(final Handler handler)
    {
        new Thread()
        {
            public void run()
            {
                if(mData == null)
                {
                    handler.sendEmptyMessage(NOT_HAVE_REFRESH_Pro);
                    return;
                }
                    
                boolean iscollection = false;
                Vector<RadioItemBean> collectionLists = CommUtils.ReadFavorates_Program();
                
                if(collectionLists != null)
                {
                    for(int i = 0;i<mData.size();i++)
                    {
                        String id = mData.get(i).parent_id;
                        for(int j = 0;j<collectionLists.size();j++)
                        {
                            String proID = collectionLists.get(j).ChannelID;
                            if(id.equals(proID))
                            {
                               iscollection = true;
                               break;
                            }
                        }
                        
                    }
                    
                    if(iscollection)
                    {
                        handler.sendEmptyMessage(HAVE_REFRESH_Pro);
                        return;
                    }
                    else
                    {
                        handler.sendEmptyMessage(NOT_HAVE_REFRESH_Pro);
                        
                    }
                }
                
            }
        }.start();
    }
    /**
     *是否有专辑更新
     */     
    public void checkAlubmHaveRefresh(final Handler handler,final Context context)
    {
        new Thread()
        {
            public void run()
            {
                
                LogUtils.d("updatemsg  submanager checkAlubmHaveRefresh thread start " + (mData == null));
                // With no record list, both handlers are told there is no album update.
                if(mData == null || mData.size()< 0)
                {
                    handler.sendEmptyMessage(NOT_HAVE_REFRESH_Album);
                    mHandler.sendEmptyMessage(NOT_HAVE_REFRESH_Album);
                    return;
                }
                
                boolean iscollection = false;
                DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);	
                Looper.prepare();
                ArrayList<CollectionBean> collectionLists = CollectionManager.getInstance().getCollList(dbHelp,"album");
           
                // A null collection ends the thread without sending any message to either handler.
                if(collectionLists == null)
                {
                    LogUtils.d("updatemsg  submanager checkAlubmHaveRefresh thread collectionLists == null return ");
                    return;
                }
                
                LogUtils.d("updatemsg  submanager checkAlubmHaveRefresh thread mData size " + mData.size());
                for(int i = 0;i<mData.size();i++)
                {
                    String id = mData.get(i).parent_id;
                    LogUtils.d("updatemsg 更新专辑rec id ：" +id+" -- "+mData.get(i).album_name+"--"+mData.get(i).record_name);
                    for(int j = 0;j<collectionLists.size();j++)
                    {
                        String albumID = collectionLists.get(j).rid;
                        LogUtils.d("updatemsg 更新专辑 local id ："+ albumID + collectionLists.get(j).ChannelName);
                        if(id.equals(albumID))
                        {
                            LogUtils.d("updatemsg 更新专辑："+collectionLists.get(j).ChannelName);
                           iscollection = true;
                           break;
                        }
                    }
                    
                }
                
                // Every result goes to both the caller's handler and mHandler, and mHandler calls
                // notifyChanged on HAVE_REFRESH_Album. When the handler passed in is mHandler
                // itself, HAVE_REFRESH_Album reaches it only once.
                if(iscollection)
                {
                    if(handler != mHandler)
                        handler.sendEmptyMessage(HAVE_REFRESH_Album);
                    mHandler.sendEmptyMessage(HAVE_REFRESH_Album);
                    return;
                }
                else
                {
                    handler.sendEmptyMessage(NOT_HAVE_REFRESH_Album);
                    mHandler.sendEmptyMessage(NOT_HAVE_REFRESH_Album);
                    
                }
                
            }
        }.start();
    }
    /**
     * Counts records whose parent_id equals albumID and whose record_type is "chapter". For
     * example, records for album X typed chapter, chapter and aod give 2.
     */
    public int checkAlubmRefreshCount(String albumID)
    {
        int count = 0;
        if(mData != null)
        {
            
            for(int i = 0;i<mData.size();i++)
            {
                String id = mData.get(i).parent_id;
                String type = mData.get(i).record_type;
                if(id.equals(albumID) && type.equals("chapter"))
                {
                    count++;
                }
            }
        }
       return  count;
    }
    /**
     * Counts records whose parent_id equals ProgramID and whose record_type is "aod"; chapter
     * records of the same id are not counted.
     */
    public int checkProgramRefreshCount(String ProgramID)
    {
        int count = 0;
        if(mData != null)
        {
            
            for(int i = 0;i<mData.size();i++)
            {
                String id = mData.get(i).parent_id;
                String type = mData.get(i).record_type;
                if(id.equals(ProgramID) && type.equals("aod"))
                {
                    count++;
                }
            }
        }
       return  count;
    }
    /**
     * Removes the matching "aod" records on a new thread without writing the file, so the removal
     * is saved only when a later call writes mData.
     */
    public void removeProgramRefresh(final String ProgramID)
    {
        new Thread()
        {
            public void run()
            {
                if(mData != null)
                {
                    Iterator<RefreshData> sListIterator = mData.iterator();
                    while(sListIterator.hasNext())
                    {
                        RefreshData data = sListIterator.next();
                        String id = data.parent_id;
                        String type = data.record_type;
                        if(id.equals(ProgramID) && type.equals("aod"))
                        {
                            sListIterator.remove();
                        }
                    }
                }
            }
        }.start();
    }
    /**
     * Removes the matching "chapter" records on a new thread and then writes the whole list to
     * savePath.
     */
    public void removeAlubmRefresh(final String albumID)
    {
        new Thread()
        {
            public void run()
            {
                if(mData != null)
                {
                    int count = 0;
                    Iterator<RefreshData> sListIterator = mData.iterator();
                    while(sListIterator.hasNext())
                    {
                        RefreshData data = sListIterator.next();
                        String id = data.parent_id;
                        String type = data.record_type;
                        if(id.equals(albumID) && type.equals("chapter"))
                        {
                            count++;
                            sListIterator.remove();
                        }
                    }
                    ObjectUtils.saveObjectData(mData, savePath);
                }
            }
        }.start();
    }
    /**
     * Works only when the auto-load setting is on and Wi-Fi is connected. It queues each record
     * whose parent_id matches an album in the collection, whose album has auto-download enabled,
     * and whose isHaveDownLoad flag is still false. The album's name, address and logo are copied
     * into each queued item.
     */
    public void autoDownload(final Context context)
    {
        SettingManager setManager = SettingManager.getInstance();
        if(setManager.isAutoLoad())
        {
          ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
          // A missing Wi-Fi NetworkInfo gives a null state, which counts as not connected, so
          // nothing is downloaded.
          NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
          if(wifi == NetworkInfo.State.CONNECTED) //wifi
          {
              final DownloadManager mDownloadManager = DownloadManager.getInstance();
              new Thread()
              {
                  public void run()
                  {
                      if(mData != null)
                      {
                          
                          DatabaseHelper dbHelp = DatabaseHelper.getInstance(context);  
                          CollectionManager cManager = CollectionManager.getInstance();
                          AutoLoadManager autoManager = AutoLoadManager.getInstance();
                          ArrayList<CollectionBean> collectionLists = cManager.getCollList(dbHelp,"album");
                          if(collectionLists != null)
                          {
                              ArrayList<GeneralBaseData> downloadList = new ArrayList<GeneralBaseData>() ;
                              for(int i = 0;i<mData.size();i++)
                              {
                                  RefreshData refreshData = mData.get(i);
                                  String id = refreshData.parent_id;
                                  for(int j = 0;j<collectionLists.size();j++)
                                  {
                                      CollectionBean album = collectionLists.get(j);
                                      String albumID = album.rid;
                                      if(id.equals(albumID) && autoManager.isAutoDownload(albumID)
                                              && !refreshData.isHaveDownLoad)
                                      {
                                          // The flag is set before the list is saved, so later
                                          // passes skip this record even though the download is
                                          // only queued.
                                          refreshData.isHaveDownLoad = true;
                                          ToDownloadData data = new ToDownloadData();
                                          data.id = refreshData.record_id;
                                          data.name = refreshData.record_name;
                                          data.url = refreshData.record_playurl;
                                          data.albumId = albumID;
                                          data.albumName = album.ChannelName;
                                          data.albumUrl = album.ChannelAddress;
                                          data.albumLogo = album.RadioLogo;
                                          downloadList.add(data);
                                      }
                                  }
                                  
                              }
                              // The list is saved and handed to DownloadManager even when nothing
                              // matched, in which case downloadList is empty.
                              ObjectUtils.saveObjectData(mData, savePath);
                              mDownloadManager.addNoToast(downloadList, context);
                          }
                      }
                  }
              }.start();
          }
        }
      }
    /**
     *清空更新表 
     */     
    public void clearData()
    {
        // Writes the emptied list, so the cleared state survives a restart.
        if(mData != null)
        {
            mData.clear();
            ObjectUtils.saveObjectData(mData, savePath);
        }
           
    }
    
    /**
     * When the updates come from mHandler, the callback runs on the main thread, because
     * notifyChanged is called there.
     */
    public interface onSubscribeListener
    {
        /**
         * 订阅更新
         */
        public void onSubscribeChanged();
    }
}
