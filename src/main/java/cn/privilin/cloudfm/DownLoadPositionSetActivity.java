/*
 * Lets the user choose whether downloads are stored on primary external storage or on a second
 * storage volume. onCreate binds the views, and then initData measures each volume and fills in
 * its title and free/total text. initData also resolves a writable app folder on the second volume
 * and marks whichever path DownLoadPositonManager holds as the current choice. initListener wires
 * the two rows. Tapping the row that is not current asks for confirmation, stops all downloads,
 * drops the DownloadManager singleton, swaps icons and accessibility descriptions, and saves the
 * new path.
 */
package cn.privilin.cloudfm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DownLoadPositonManager;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SDCardScanner;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

import java.io.File;
import java.util.List;

public class DownLoadPositionSetActivity extends BaseSecondFragmentActivity{
	
	private LinearLayout ph_path_layout;
	private LinearLayout sd_path_layout;
	
	private TextView ph_path_title;      	
	private TextView ph_path_size;       	
	private ImageView ph_path_img;			
	private TextView sd_path_title;    	
	private TextView sd_path_size;  		
	private ImageView sd_path_img;  		
	/**
	 * Second-volume path picked in initData, or its Android/data package folder when the app
	 * folder there cannot be created; it stays empty when no second volume is found.
	 */
	private String sd_Path = ""; 
	
	/**
	 * Cleared only when neither folder can be created on the second volume; the SD row then shows
	 * a toast instead of offering the switch.
	 */
	private boolean isCanReadSdcard = true;
	
	/**
	 * Shown when the second volume is not writable; tapping it opens SDTipActivity.
	 */
	private TextView foolText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_position_set);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle("下载位置");
		
		// Must run before initData and initListener, which dereference the view fields it assigns.
		initView();
		
		initData();
		
		initListener();
		
	}
	
	private void initListener() {
		foolText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.startActivity(DownLoadPositionSetActivity.this,
						SDTipActivity.class);
			}
		});
		
		ph_path_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The primary path is read fresh on each tap. When it already equals the stored
				// path, the tap does nothing.
				final String ph_path=Environment.getExternalStorageDirectory().getAbsolutePath(); 
				
				final DownLoadPositonManager dm = new DownLoadPositonManager();
				// Downloads are stopped and the DownloadManager instance dropped once the user
				// confirms the change.
				if (!dm.getPath().equals(ph_path)) {
					
					// Cancel does nothing, so the stored path and icons change only after
					// confirmation.
					new AlertDialog.Builder(DownLoadPositionSetActivity.this).setTitle("提示").setMessage("如果切换存储位置将导致原存储文件不能继续被访问,请问是否继续您的操作？").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 1 停止当前所有的下载
									DownloadManager.getInstance().stopAll();
									// 2 销毁所有下载类
									DownloadManager.setInstance(null);
									ph_path_layout.setContentDescription("下载存储位置为手机内部存储");
									sd_path_layout.setContentDescription("下载存储位置为手机内部存储,点击可以切换为SD卡存储");
									CommUtils.setImageViewResource(ph_path_img, R.drawable.icon_dldress_h);
									CommUtils.setImageViewResource(sd_path_img, R.drawable.icon_dldress_l);
									// The primary row becomes highlighted and the stored path is
									// set to the primary storage root.
									dm.setPath(ph_path); 
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					
				}
			}
		});
		sd_path_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked first, so an unwritable card never reaches the confirmation dialog.
				if(!isCanReadSdcard){
					Toast.makeText(DownLoadPositionSetActivity.this, "由于系统限制，央广云电台无法获得此SD卡的读写权限，您无法设置此SD卡作为存储位置", Toast.LENGTH_LONG).show();
					return;
				}
				final DownLoadPositonManager dm = new DownLoadPositonManager();
				if (!dm.getPath().equals(sd_Path)) {
					
					new AlertDialog.Builder(DownLoadPositionSetActivity.this).setTitle("提示").setMessage("如果切换存储位置将导致原存储文件不能继续被访问,请问是否继续您的操作？").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 1 停止当前所有的下载
									DownloadManager.getInstance().stopAll();
									// 2 销毁所有下载类
									DownloadManager.setInstance(null);
									ph_path_layout.setContentDescription("下载存储位置为SD卡存储,点击可以切换为手机内部存储");
									sd_path_layout.setContentDescription("下载存储位置为SD卡存储");
									CommUtils.setImageViewResource(sd_path_img, R.drawable.icon_dldress_h);
									CommUtils.setImageViewResource(ph_path_img, R.drawable.icon_dldress_l);
									// Stores sd_Path as it was resolved in initData, which may be
									// the package folder rather than the card root.
									dm.setPath(sd_Path); 
								}
							}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
			}
		});
	}

	private void initData() {
		// A second volume is assumed only when the scanner returns more than one path; with one or
		// none only the primary row is filled.
		List<String> lists = SDCardScanner.getExtSDCardPaths();
		if (lists.size() > 1) {
			// 手机存储情况
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			double all = CommUtils.getTotalInternalMemorySize(path); // 总
			double available = CommUtils.getAvailableInternalMemorySize(path); // 可用
			
			File file = new File(path +File.separator+ SolteTroApplication.getAppBaseFolder()+File.separator+"download"+File.separator);
			File file1 = new File(path +File.separator+ SolteTroApplication.getAppBaseFolder()+File.separator+"download_program"+File.separator);
			
			double document = CommUtils.getDocumentSize(file); // 我的电台已用
			double fDocument = CommUtils.getDocumentSize(file1); // 我的节目已用
			
			double document_all = document + fDocument;
			
			// Example: all=100 GB, available=40, downloads=10 gives first=(100-40-10)/100*100=50
			// and second=60.
			int firstProgress = (int) ((all - available-document_all) / all * 100); // 其他已用
			int secProgress = (int) ((all - available) / all * 100); // 已用
			
			ph_path_title.setText("存储卡1（"+path+File.separator+SolteTroApplication.getAppBaseFolder()+"）");
			ph_path_size.setText("可用" + CommUtils.getFileSize(available) + "，总共" + CommUtils.getFileSize(all));
			// When the downloads are too small to change the integer percentage, second is bumped
			// by 1, as long as it stays under 100.
			if (firstProgress == secProgress && secProgress<99&&document_all!=0){
				secProgress += 1;
			}
			// When the two percentages differ by under 5 and first+5 stays below 100, first is
			// raised by 5.
			if(secProgress-firstProgress<5 && firstProgress+5 < 100)
				firstProgress+=5;

			// Skips the primary path and breaks after the first other entry, so at most one second
			// volume is shown.
			for (String sdPath : lists) {
				if (sdPath.equals(path)) {
					continue;
				}
				sd_Path = sdPath;
				
				File folederfile = new File(sdPath +File.separator+ SolteTroApplication.getAppBaseFolder());
				// When the app folder cannot be made on the card, the code falls back to the
				// package folder under Android/data on the same card.
				if(!folederfile.exists()){
					boolean isSucess = folederfile.mkdirs();
					if(!isSucess){
						String packageDownPath = sdPath +File.separator+"Android"+File.separator+"data"+File.separator+"cn.privilin.cloudfm"+File.separator+SolteTroApplication.getAppBaseFolder();
						File newFile = new File(packageDownPath);
						LogUtils.d("sd path "+packageDownPath);
						boolean b = newFile.exists();
						if(!b){
							// 不存在则尝试在应用私有目录下创建
							LogUtils.d("sd path cache "+SolteTroApplication.mContext.getExternalCacheDir().getPath());
							b = newFile.mkdirs();
						}
						LogUtils.d("sd path is create "+ b);
						// If this folder also fails, the card is marked unusable. If it succeeds,
						// sd_Path points at the package folder instead of the card root.
						if(!b){
							isCanReadSdcard = false;
							foolText.setVisibility(View.VISIBLE);
						}else{
							foolText.setVisibility(View.GONE);
							isCanReadSdcard = true;
							sd_Path = sdPath +File.separator+"Android"+File.separator+"data"+File.separator+"cn.privilin.cloudfm";
						}
					}
				}
				
				sd_path_layout.setVisibility(View.VISIBLE);

				// Sizes and folder paths use the card root sdPath, not the possibly redirected
				// sd_Path.
				double all1 = CommUtils.getTotalInternalMemorySize(sdPath); // 总
				double available1 = CommUtils.getAvailableInternalMemorySize(sdPath); // 可用
				
				File sdfile = new File(sdPath + File.separator+SolteTroApplication.getAppBaseFolder()+File.separator+"download"+File.separator);
				File sdfile1 = new File(sdPath + File.separator+SolteTroApplication.getAppBaseFolder()+File.separator+"download_program"+File.separator);
				
				double sddocument = CommUtils.getDocumentSize(sdfile); // 我的电台已用
				double sdfDocument = CommUtils.getDocumentSize(sdfile1); // 我的节目已用
				
				double sddocument_all = sddocument + sdfDocument;
				
				int sdfirstProgress = (int) ((all1 - available1-sddocument_all) / all1 * 100); // 其他已用
				int sdsecProgress = (int) ((all1 - available1) / all1 * 100); // 已用

				sd_path_title.setText("存储卡2（"+sdPath+File.separator+SolteTroApplication.getAppBaseFolder()+"）");
				sd_path_size.setText("可用" + CommUtils.getFileSize(available1) + "，总共" + CommUtils.getFileSize(all1));
				// Same one-point and five-point adjustments as for the primary volume, using the
				// card's totals.
				if (sdfirstProgress == sdsecProgress && sdsecProgress<99&&sddocument_all!=0){
					sdsecProgress += 1;
				}
				if(sdsecProgress-sdfirstProgress<5 && sdfirstProgress+5 < 100)
					sdfirstProgress+=5;
				break;
			}
			
			// The stored path decides the highlight: anything other than the primary root counts
			// as the SD choice.
			DownLoadPositonManager dm = new DownLoadPositonManager();
			String download_path = dm.getPath();
			String ph_path=Environment.getExternalStorageDirectory().getAbsolutePath();
			
			if(download_path.equals(ph_path)){
				ph_path_layout.setContentDescription("下载存储位置为手机内部存储");
				sd_path_layout.setContentDescription("下载存储位置为手机内部存储,点击可以切换为SD卡存储");
				CommUtils.setImageViewResource(ph_path_img, R.drawable.icon_dldress_h);
				CommUtils.setImageViewResource(sd_path_img, R.drawable.icon_dldress_l);
			}else{
				ph_path_layout.setContentDescription("下载存储位置为SD卡存储,点击可以切换为手机内部存储");
				sd_path_layout.setContentDescription("下载存储位置为SD卡存储");
				CommUtils.setImageViewResource(sd_path_img, R.drawable.icon_dldress_h);
				CommUtils.setImageViewResource(ph_path_img, R.drawable.icon_dldress_l);
				// Rewrites the stored path on every visit where the card is usable, so it follows
				// the folder chosen in the loop above.
				if (isCanReadSdcard && sd_Path.length() > 0) {
					dm.setPath(sd_Path); 
				}
			}
		} else {
			// 手机存储情况
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			double all = CommUtils.getTotalInternalMemorySize(path); // 总
			double available = CommUtils.getAvailableInternalMemorySize(path); // 可用
			
			File file = new File(path +File.separator+ SolteTroApplication.getAppBaseFolder()+File.separator+"download"+File.separator);
			File file1 = new File(path +File.separator+ SolteTroApplication.getAppBaseFolder()+File.separator+"download_program"+File.separator);
			
			double document = CommUtils.getDocumentSize(file); // 我的电台已用
			double fDocument = CommUtils.getDocumentSize(file1); // 我的节目已用
			
			double document_all = document + fDocument;
			
			int firstProgress = (int) ((all - available-document_all) / all * 100); // 其他已用
			int secProgress = (int) ((all - available) / all * 100); // 已用
			
			ph_path_title.setText("存储卡1（"+path+File.separator+SolteTroApplication.getAppBaseFolder()+"）");
			ph_path_size.setText("可用" + CommUtils.getFileSize(available) + "，总共" + CommUtils.getFileSize(all));
			if (firstProgress == secProgress && secProgress<99&&document_all!=0){
				secProgress += 1;
			}
			if(secProgress-firstProgress<5 && firstProgress+5 < 100)
				firstProgress+=5;

			CommUtils.setImageViewResource(ph_path_img, R.drawable.icon_dldress_h);
		}
	}

	/**
	 * Maps each layout id to its field; every other method here relies on these fields being
	 * non-null.
	 */
	private void initView() {
		ph_path_layout = (LinearLayout) findViewById(R.id.shoujiLayout);
		sd_path_layout = (LinearLayout) findViewById(R.id.sdLayout);
		
		ph_path_title = (TextView) findViewById(R.id.position_set_shoujiSD_title);      	
		ph_path_size = (TextView) findViewById(R.id.position_set_shoujiSD_size);       	
		ph_path_img = (ImageView) findViewById(R.id.position_set_shoujiSD_img);			
		sd_path_title = (TextView) findViewById(R.id.position_set_SD_title);    	
		sd_path_size = (TextView) findViewById(R.id.position_set_SD_size);  		
		sd_path_img = (ImageView) findViewById(R.id.position_set_SD_img);  	
		foolText = (TextView) findViewById(R.id.dp_fool);
	}

}
