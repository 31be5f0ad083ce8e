/*
 * Builds one programme row from the first content item of a RecomAdData, and fills it only when
 * that item's type is 7 and it is cast to ChaptersData. setData fills the title, album name, play
 * count, duration and cover, and marks the row when PlayManager's current item has the same id. It
 * then checks the activity held in SolteTroApplication.mContext to decide whether to show a
 * download button, the update time and a row click listener. The download icon comes from
 * DownloadManager's queue or from a matching .mp3 that hasDownloaded finds under the download
 * path.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.DetailActivity;
import cn.privilin.cloudfm.DetailAlbumListActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SearchActivity;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;

/**
 * 推荐页面，节目列队
 */
public class LayoutRecommDjChapters  extends BaseLayout
{
	/**
	 * Used by the download callbacks for toasts and by update-time formatting.
	 */
	private Context context;
	private LayoutInflater inflater;

	public LayoutRecommDjChapters(Context context, ViewGroup parent,RecomBaseData td)
	{
		init(context, parent, td);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData data)
	{
		initView(context, parent);
		setData(data);
	}

	private void initView(Context context, ViewGroup parent)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		mView = inflater.inflate(R.layout.layout_item_dj_chapter, parent, false);
	}


	@Override
	public void setData(RecomBaseData rdata)
	{
		mData = rdata;
		if(mData != null){
			mView.setVisibility(View.VISIBLE);
			final RecomAdData rtd = (RecomAdData)mData;
			// Only index 0 is read, and it is cast to ContentGeneralBaseData without a check.
			ContentGeneralBaseData cbd = (ContentGeneralBaseData)rtd.contentList.get(0);
			
			GeneralBaseData gbd = cbd.data;
			// Only type code 7 is handled; the ChaptersData cast below relies on it.
			if(gbd.type == 7){
				final ChaptersData data = (ChaptersData)gbd;

				TextView title = (TextView)mView.findViewById(R.id.title);
				title.setText(data.name);
				
				TextView content = (TextView)mView.findViewById(R.id.content);
				content.setText(((AlbumData)data.album).name);
				

				// 播放数量
				TextView content_play = (TextView) mView.findViewById(R.id.content_play);
				// getCount formats the raw listened_count for display.
				content_play.setText(CommUtils.getCount(data.listened_count));

				// 总时长
				TextView content_dur = (TextView) mView.findViewById(R.id.content_dur);
				content_dur.setText(data.duration);
				// 收藏数量
				TextView content_focus = (TextView) mView.findViewById(R.id.content_focus);
				content_focus.setVisibility(View.GONE);
				
				ImageView logo = (ImageView)mView.findViewById(R.id.logo);
				CommUtils.SetImage(logo, data.album.getLogo());

				View view_playing = mView.findViewById(R.id.view_playing);
				// Ids are compared with equals at bind time, so the marker changes only when
				// setData runs again. No current item hides it.
				if(PlayManager.getInstance().getCurPlayData() != null && ((GeneralBaseData)PlayManager.getInstance().getCurPlayData()).id.equals(data.id)){
					view_playing.setVisibility(View.VISIBLE);
				}else{
					view_playing.setVisibility(View.GONE);
				}
				
				final ImageView btn_download = (ImageView) mView.findViewById(R.id.btn_download);
				// The button is made visible only when the current context is DetailActivity or
				// DetailAlbumListActivity. Otherwise the branch is empty and the button keeps its
				// visibility from the layout.
				if(SolteTroApplication.mContext == null || (!(SolteTroApplication.mContext instanceof DetailActivity) && !(SolteTroApplication.mContext instanceof DetailAlbumListActivity))){
				}else{
					//只有在专辑内，精品界面才下载按钮，其它界面没有
					btn_download.setVisibility(View.VISIBLE);
					// In those screens the album name is dropped and the title is given two lines
					// instead.
					content.setVisibility(View.GONE);
					title.setSingleLine(false);
					title.setLines(2);
					title.setMaxLines(2);
					// Counts as downloaded if the url is queued or a file named exactly name plus
					// ".mp3" exists anywhere under the download path (e.g. "Ep1" looks for
					// "Ep1.mp3"). The click listener is cleared so a rebound row keeps no earlier
					// handler.
					if(DownloadManager.getInstance().isAddDownloadList(data.url) || hasDownloaded(data.name+".mp3", FileUtils.getDownloadPath())){
						btn_download.setOnClickListener(null);
						CommUtils.setImageViewResource(btn_download, R.drawable.icon_classdl_h);
					}else{
						CommUtils.setImageViewResource(btn_download, R.drawable.icon_classdl_l);
						btn_download.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 当前是移动网络，需要用户确认是否
								if (CommUtils.isDataFlowConnect(v.getContext().getApplicationContext()) && PrefUtils.getPrefBoolean(v.getContext(), "data_flow_download_tip", true))
								{
									// The prompt appears only on a mobile data connection while
									// the pref data_flow_download_tip is still true, its default.
									ConfirmDialog dialog = new ConfirmDialog(v.getContext()); 
									dialog.setContent("是否确认使用移动流量下载"); 
									dialog.setOnCancelListener("取消", null);
									dialog.setOnConfirmListener("确认", new CustomDialogInterface.onConfirmListener() {
										@Override
										public void onClick(View v)
										{
											// Confirming turns the tip off, so later taps on
											// mobile data go straight to the unprompted branch.
											PrefUtils.setPrefBoolean(v.getContext(), "data_flow_download_tip", false);
											// isHaveLoad is checked before adding. An addNoToast
											// result of 1 means added, any other value is reported
											// as failure, and only success switches to the filled
											// icon.
											if(DownloadManager.getInstance().isHaveLoad(data)){
												CommUtils.showToast(context, "已下载");
											}else if(DownloadManager.getInstance().addNoToast(data, context) == 1){
												CommUtils.showToast(context, "添加下载成功");
												CommUtils.setImageViewResource(btn_download, R.drawable.icon_classdl_h);
											}else{
												CommUtils.showToast(context, "添加下载失败");
											}
										}});
									dialog.show();
			            		}else{
									// Same check-then-add sequence as the confirm callback, run
									// without a prompt.
									if(DownloadManager.getInstance().isHaveLoad(data)){
										CommUtils.showToast(context, "已下载");
									}else if(DownloadManager.getInstance().addNoToast(data, context) == 1){
										CommUtils.showToast(context, "添加下载成功");
										CommUtils.setImageViewResource(btn_download, R.drawable.icon_classdl_h);
					            	}else{
										CommUtils.showToast(context, "添加下载失败");
									}
			            		}
							}
						});
					}
				}
				
				// 更新时间
				TextView updateTime = (TextView) mView.findViewById(R.id.updateTime);
				// Hidden in search results or when uptime is null or empty.
				if(SolteTroApplication.mContext instanceof SearchActivity || TextUtils.isEmpty(data.uptime)){
					updateTime.setVisibility(View.GONE);
				}else{
					updateTime.setVisibility(View.VISIBLE);
					updateTime.setText(CommUtils.getTimeDisplay(data.uptime, context));
				}
				// On the search screen the row takes its own taps: the chapter tab's item click gets
				// them (it also counts the click), the All tab has none and the chapter opens itself.
				// Elsewhere no row listener is set here.
				if(SolteTroApplication.mContext instanceof SearchActivity){
					mView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!performItemClick(v)) {
								data.onClick(v);
							}
						}
					});
				}
				
			}
		}else{
			mView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Depth-first search of path and all its subdirectories for a file whose name equals fileName
	 * exactly, case included. Returns at the first match. If path cannot be listed, listFiles
	 * gives null and the result is false.
	 */
	private boolean hasDownloaded(String fileName, String path)
	{
		boolean result = false;
		File file = new File(path);
		File[] files = file.listFiles();
		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				if (files[i].isDirectory())
				{
					if (hasDownloaded(fileName, files[i].getPath()))
					{
						return true;
					}
				} else
				{
					if (files[i].getName().equals(fileName))
					{
						return true;
					}
				}
			}
		}
		return result;
	}
}
