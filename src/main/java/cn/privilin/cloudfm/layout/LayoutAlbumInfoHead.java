/*
 * Builds the header shown above an album by inflating a fixed layout into itself; init(AlbumData)
 * then fills the cover, author row, listen and collection counts and intro text. Both constructors
 * run bindViews first, which init depends on because it writes to the views bindViews looks up.
 * The album stored by init is shared with the intro click handler and the DJ avatar handler, which
 * read it at click time. setLogoDisListener has to be called before init to take effect, because
 * disLogo passes whatever listener is set at that moment to the image loader.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.GetCommunityDetailsData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.AppServerUtils;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class LayoutAlbumInfoHead extends RelativeLayout {
	
    public static int Mode_Bar = 1;
    
    private View rootView;
	private RelativeLayout headerlayout, headimagelayout;
    private ImageView logo, listenImage,  authorImage, introTips;
	public TextView btn_sign, btn_focus;
	private TextView listen_name, tv_author, books, update, intro_album;
	private AlbumData album;
	
	/**
	 * Starts at 0 and changes only through setMode; updateUIMode compares it against 0 and
	 * Mode_Bar.
	 */
	private int mode = 0;
	private ImageLoadingListener listener;
	private Context context; 

	/**
	 * Only later disLogo calls use this listener; a load that has already started keeps the
	 * listener it was given.
	 */
	public void setLogoDisListener(ImageLoadingListener li) {
		listener = li;
	}
	
	private void bindViews() {
		// With a non-null root, inflate attaches the layout to this view, so rootView is this
		// header and the looked-up views are its descendants.
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_albuminfo_head,this);
		headerlayout = (RelativeLayout)rootView.findViewById(R.id.headerlayout);
		headimagelayout = (RelativeLayout)rootView.findViewById(R.id.headimagelayout);
		logo = (ImageView)rootView.findViewById(R.id.logo);
		listenImage = (ImageView)rootView.findViewById(R.id.listenImage);
		listen_name = (TextView)rootView.findViewById(R.id.listen_name);
		btn_sign = (TextView)rootView.findViewById(R.id.btn_sign);
		btn_focus = (TextView)rootView.findViewById(R.id.btn_focus);
		authorImage = (ImageView)rootView.findViewById(R.id.authorImage);
		tv_author = (TextView)rootView.findViewById(R.id.tv_author);
		books = (TextView)rootView.findViewById(R.id.books);
		update = (TextView)rootView.findViewById(R.id.update);
		introTips = (ImageView)rootView.findViewById(R.id.introTips);
		intro_album = (TextView)rootView.findViewById(R.id.intro_album);
		// Uses the album from the latest init, so a tap before any init passes a null album.
		intro_album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startAlbumInfoIntroActivity(context, album, false);
			}
		});
	}

	public LayoutAlbumInfoHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		bindViews();
	}
	
	public LayoutAlbumInfoHead(Context context) {
		super(context);
		this.context = context;
		bindViews();
	}
	

	/**
	 * An empty URL leaves the current image in place. The tag holds the last raw URL requested, so
	 * repeating init with the same logo starts no second load. The loader is given the URL after
	 * AppServerUtils.getTempIp has mapped it, while the tag keeps the unmapped one.
	 */
	private void disLogo(String logoUrl) {
		if (!TextUtils.isEmpty(logoUrl)) {
			Object tag = logo.getTag();
			if (tag != null) {
				String oldUrl = (String)tag;
				if (TextUtils.equals(oldUrl, logoUrl))
					return;
			}
    		ImageLoader.getInstance().displayImage(AppServerUtils.getTempIp(logoUrl), logo, listener);
    		logo.setTag(logoUrl);
		}
	}
	
	/**
	 * A null argument is ignored and the previous contents stay. For the author, the first owner
	 * takes precedence, then the first DJ; with neither, the row is cleared. ownerList and
	 * albumDJDataList must be non-null because size() is called on both.
	 */
	public void init(AlbumData data) {
		if (data != null) {
			this.album = data;
			String logoUrl = album.getLogo();
			disLogo(logoUrl);
			if (album.ownerList.size() > 0) {
				tv_author.setText(album.ownerList.get(0).nickname);
				// Removes a DJ click handler left by an earlier init, so an owner's photo does not
				// open DJ details.
				authorImage.setOnClickListener(null);
				if (!TextUtils.isEmpty(album.ownerList.get(0).user_photo)) {
					authorImage.setVisibility(View.VISIBLE);
					CommUtils.setImage(authorImage, album.ownerList.get(0).user_photo, SolteTroApplication.getDjOption());
				} else {
					authorImage.setVisibility(View.GONE);
				}
			} else if (album.albumDJDataList.size() > 0) {
				tv_author.setText(((DjData) album.albumDJDataList.get(0)).name);
				if (!TextUtils.isEmpty(((DjData) album.albumDJDataList.get(0)).logo)) {
					authorImage.setVisibility(View.VISIBLE);
					CommUtils.setImage(authorImage, ((DjData) album.albumDJDataList.get(0)).logo, SolteTroApplication.getDjOption());
	            	// The handler reads album at click time, so it follows whichever album was
	            	// bound most recently.
	            	authorImage.setOnClickListener(new OnClickListener() {
	    				@Override
	    				public void onClick(View view) {
	    					ActivityUtils.startDjDetailsActivity(context, album.albumDJDataList.get(0));
	    				}
	    			});
				} else {
					authorImage.setVisibility(View.GONE);
				}
			} else {
				authorImage.setVisibility(View.GONE);
				tv_author.setText("");
			}
			// The raw listened_count_ is parsed as an int for formatting. If it is null or not a
			// number, the raw value is shown instead.
			try {
				listen_name.setText(CommUtils.getCount(Integer.valueOf(album.listened_count_)));
			} catch (Exception e) {
				e.printStackTrace();
				listen_name.setText(album.listened_count);
			}
			// Uses the same fallback as the listen count: if CommUtils.getCount throws,
			// collectionCount is passed to setText unchanged.
			try {
				books.setText(CommUtils.getCount(album.collectionCount));
			} catch (Exception e) {
				e.printStackTrace();
				books.setText(album.collectionCount);
			}
			intro_album.setText(album.intro);
		}
	}
	
	/**
	 * Only stores the value and does not refresh any views.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	private void updateUIMode() {
		if (mode == 0) {
		} else if (mode == Mode_Bar) {
		}
	}


	public void updateCommunityDetailsInfo(GetCommunityDetailsData data) {
	}
	
	
    /**
     * Nothing in this class makes btn_focus visible again afterwards.
     */
    public void hideFocusBtn() {
    	btn_focus.setVisibility(View.GONE);
    }
}
