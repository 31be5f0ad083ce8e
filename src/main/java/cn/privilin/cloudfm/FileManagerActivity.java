/*
 * Browses the file system one directory per screen and copies single files to external storage.
 * onCreate lists the directory from the "rootpath" extra, or the parent of the app's files
 * directory, into one TreeMap per entry with keys APath, name, length and time, shown through a
 * SimpleAdapter. Tapping a directory starts another instance on that path, tapping a file asks the
 * system to view it, and long-pressing a file stores its position in longp and opens the copy
 * dialog. Confirming starts copyThread, whose copyFile posts byte counts to handler, which drives
 * the progress dialog pd.
 */
package cn.privilin.cloudfm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

public class FileManagerActivity extends BaseSecondFragmentActivity
{
	private String rootpath = null;
	private ArrayList<TreeMap<String, String>> data = new ArrayList<TreeMap<String, String>>();
	private ProgressDialog pd = null;
	private static final int COPYLEN = 1;
	private static final int COPYEND = 2;
	private static final int DGCOPY = 1;
	/**
	 * Position of the long-pressed file awaiting confirmation, or -1 when none is pending.
	 */
	private int longp = -1;
	private Handler handler = new Handler() {
		
    	@Override  
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		if(!isFinishing()){
    			switch(msg.what){
    			case COPYLEN:
    				// arg1 is the running byte count, matching the byte-length max set on pd.
    				pd.setProgress(msg.arg1);
    				break;
    			case COPYEND:
    				pd.dismiss();
    				break;
    			}
    		}
    	}
	};

	
	@Override
	protected Dialog onCreateDialog(int id) {
	 Dialog dialog = null;
	 super.onCreateDialog(id);
	 switch(id) {
	 case DGCOPY:
		// With no pending position no dialog is built and null is returned.
		if(longp < 0)
			break;
	    dialog = new AlertDialog.Builder(FileManagerActivity.this)
	    .setMessage("Copy this file")
	    .setPositiveButton(R.string.Warn_Yes, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int whichButton) { 
	         	// The position is read when Yes is tapped, not when the dialog is built, so the
	         	// dialog that showDialog caches per id still copies the latest long-pressed file;
	         	// longp is then reset.
	         	TreeMap<String,String> node = data.get(longp);
	     		longp = -1;
	     		File file = new File(node.get("APath"));
	     		pd = new ProgressDialog(FileManagerActivity.this);
	     		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	     		pd.setMax((int)file.length());
	     		pd.setCancelable(true);
	     		pd.show();
	     		copyThread thread = new copyThread();
	     		thread.file = file;
	     		thread.start();
	         }
				
	     })
	    .setNegativeButton(R.string.Warn_No1, new DialogInterface.OnClickListener() {
				
	     	public void onClick(DialogInterface dialog, int whichButton) { 
	              
	           }
	       }).create();
	     break;
	    }
		return dialog;
	}

	
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addHandler(handler);
        Bundle bd = this.getIntent().getExtras();
		if(bd != null)
		{
			this.rootpath = bd.getString("rootpath");
		}
		// With no extra, or no "rootpath" key in it, browsing starts one level above the app's
		// files directory.
		if(rootpath == null)
		{
			rootpath = this.getFilesDir().getParent();
		}
		File file = new File(rootpath);
		// A file path returns before any content view is set.
		if(file.isFile())
			return;
		File[] flist = file.listFiles();
		int len = flist.length;
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		for(int i = 0;i < len;i ++)
		{
			TreeMap<String,String> node = new TreeMap<String,String>();
			node.put("APath", flist[i].getAbsolutePath());
			node.put("name", flist[i].getName());
			if(flist[i].isFile())
				node.put("length",String.valueOf(flist[i].length()));
			else
				node.put("length", "path");
			node.put("time",sf.format(new Date(flist[i].lastModified())));
			data.add(node);
		}
		SimpleAdapter adapter = new SimpleAdapter(this,data,R.layout.filemanager,
				new String[]{"name","length","time"},new int[]{R.id.fmname,R.id.fmlength,R.id.fmtime});
		ListView ls = new ListView(this);
		ls.setAdapter(adapter);
		ls.setOnItemClickListener(ols);
		ls.setOnItemLongClickListener(lols);
		ls.setBackgroundColor(Color.BLACK);
		setContentView(ls);
    }
    private AdapterView.OnItemClickListener ols = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TreeMap<String,String> node = data.get(position);
			File file = new File(node.get("APath"));
			if(file.isDirectory())
			{
				Intent intent  = new Intent(FileManagerActivity.this,FileManagerActivity.class);
				intent.putExtra("rootpath",node.get("APath"));
				FileManagerActivity.this.startActivity(intent);
			}
			else if(file.isFile()){
				
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				String type = FileUtils.getMIMEType(file);
				intent.setDataAndType(Uri.fromFile(file),type);
				FileManagerActivity.this.startActivity(intent);
			}
		}
	};
	private AdapterView.OnItemLongClickListener lols = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				int position, long id) {
			
			TreeMap<String,String> node = data.get(position);
			File file = new File(node.get("APath"));
			if(file.isFile())
			{
				longp = position;
				showDialog(DGCOPY);
				return true;
			}
			return false;
		}
	};
    
	private boolean copyFile(File file)
	{
		// The copy goes to a yt folder at the external storage root under the same name; an
		// existing file there is deleted first.
		File dfile = new File(Environment.getExternalStorageDirectory().getPath() + "/yt/" + file.getName());
		if(dfile.exists())
			dfile.delete();
		dfile.getParentFile().mkdirs();
		try {
			FileInputStream fi = new FileInputStream(file);
			FileOutputStream fo = new FileOutputStream(dfile);
			byte[] buffer = new byte[1024];
			int len = 0,clen = 0;
			Message msg;
			try {
				while(true)
				{
					len = fi.read(buffer);
					if(len < 0)
						break;
					fo.write(buffer, 0, len);
					// A progress message goes out after every chunk of up to 1024 bytes: a
					// 2500-byte file reports 1024, 2048 and 2500, then COPYEND dismisses pd.
					clen += len;
					msg = handler.obtainMessage(COPYLEN, clen, 0);
					handler.sendMessage(msg);
				}
				msg = handler.obtainMessage(COPYEND, 0, 0);
				handler.sendMessage(msg);
				fi.close();
				fo.close();
			} catch (IOException e) {
				// Read, write or open failures still send COPYEND so the dialog closes, and are
				// logged; the method returns true on every path.
				handler.sendEmptyMessage(COPYEND);
				LogUtils.PST(e);
			}
			
		} catch (FileNotFoundException e) {
			handler.sendEmptyMessage(COPYEND);
			LogUtils.PST(e);
		}
		return true;
	}
	private class copyThread extends Thread{
		public File file;
		@Override
		public void run() {
			// Runs off the UI thread, so results reach the screen only through handler messages.
			CommUtils.setThreadPriorityNormal();
			super.run();
			copyFile(file);
		}
	}
}
