/*
 * Builds one recommendation row from the first content item of a RecomAdData, filling it only when
 * that item is a ContentGeneralBaseData wrapping AlbumData. The constructor inflates the row and
 * then calls setData. setData fills the logo, name, description, play count, episode count and
 * favourites count, and can be called again to rebind the same view. Null data hides the row. A
 * tap goes to performItemClick first and falls back to the bound data's OnClick.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.ContentBaseData;
import cn.soltetro.protocol.ContentGeneralBaseData;
import cn.soltetro.protocol.RecomAdData;
import cn.soltetro.protocol.RecomBaseData;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;

/**
 * 推荐页面，专辑列队
 */
public class LayoutRecommDjAlbums extends BaseLayout
{
	/**
	 * Kept from construction so setData can load the count icons from resources.
	 */
	private Context context;

	public LayoutRecommDjAlbums(Context context, ViewGroup parent,RecomBaseData content)
	{

		init(context, parent, content);
	}

	private void init(Context context, ViewGroup parent, RecomBaseData data)
	{
		mData = data;
		
		initView(context, parent, data.type);
		
		setData(data);
	}

	private void initView(Context context, ViewGroup parent, int type)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;

		// attachToRoot is false, so parent only supplies layout params and the view is not added
		// to it here.
		mView = inflater.inflate(R.layout.layout_item_dj_chapter, parent, false);
	}

	@Override
	public void setData(RecomBaseData rdata)
	{
		mData = rdata;
		
		if(mData != null){
			mView.setVisibility(View.VISIBLE);
			// Only index 0 of contentList is shown; an empty list throws here, as does data that
			// is not a RecomAdData.
			ContentBaseData cbd = ((RecomAdData)mData).contentList.get(0);
			if(cbd instanceof ContentGeneralBaseData){
				ContentGeneralBaseData content = (ContentGeneralBaseData)cbd;
				if(content.data != null){
					if(content.data instanceof AlbumData){
						AlbumData data = (AlbumData)content.data;
						
						ImageView logo = (ImageView)mView.findViewById(R.id.logo);
						CommUtils.SetImage(logo, data.getLogo());

						TextView title = (TextView)mView.findViewById(R.id.title);
						title.setText(data.name);

						TextView content1 = (TextView)mView.findViewById(R.id.content);
						content1.setText(data.getcontentText());
						
						// 播放数量
						TextView content_play = (TextView) mView.findViewById(R.id.content_play);
						// listened_count is shown as the raw string, without CommUtils formatting.
						content_play.setText(data.listened_count);

						// 集数
						String chapters_count = "0";
						TextView content_dur = (TextView) mView.findViewById(R.id.content_dur);
						// chapter_count takes priority over chapters_count, and "0" is used when
						// both are null or empty; e.g. chapter_count "" with chapters_count "12"
						// gives "12集".
						if (!TextUtils.isEmpty(data.chapter_count))
						{
							chapters_count = data.chapter_count;
						}else if (!TextUtils.isEmpty(data.chapters_count))
						{
							chapters_count = data.chapters_count;
						}
						// setCompoundDrawables draws with the drawable's current bounds, so each
						// freshly loaded icon is sized to its minimum width and height first.
						Drawable drawable= context.getResources().getDrawable(R.drawable.icon_sound);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示 
						//左 上 右 下
						content_dur.setCompoundDrawables(drawable, null, null, null);
						content_dur.setText(chapters_count+"集");
						content_dur.setVisibility(View.VISIBLE);

						// 收藏数量
						TextView content_focus = (TextView) mView.findViewById(R.id.content_focus);
						String favorites_count = "0";
						// A null or empty favorites_count shows "0".
						if (!TextUtils.isEmpty(data.favorites_count))
						{
							favorites_count = data.favorites_count;
						}
						Drawable drawable1= context.getResources().getDrawable(R.drawable.icon_shoucang);
						drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());//必须设置图片大小，否则不显示 
						content_focus.setCompoundDrawables(drawable1, null, null, null);
						content_focus.setText(favorites_count);
						content_focus.setVisibility(View.VISIBLE);

						// 添加点击事件
						mView.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								// A true result means an item-click handler consumed the tap.
								// mData is read at click time, so a later setData also changes
								// what the fallback calls.
								if (!performItemClick(v)) {
									mData.OnClick(v);
								}
							}
						});
					}else if(content.data instanceof ChaptersData){
						
					}
				}
			}
			
		}else{
			// GONE rather than INVISIBLE, so an empty row takes no space.
			mView.setVisibility(View.GONE);
		}
	}

}
