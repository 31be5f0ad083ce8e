/*
 * Builds an album page header without the community section. It inflates its layout into itself,
 * fills the title and the embedded LayoutAlbumInfoHead from an AlbumData, and blurs the album logo
 * into the backdrop once the logo loads. The back, share and follow buttons all go to onClick:
 * back ends the activity, share opens a share dialog, and follow toggles the album in the
 * collection database and changes the follow label. The two-argument init must run before any
 * click, because the clicks rely on the activity and albumData it stores.
 */
package cn.privilin.cloudfm.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CollectionManager;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DatabaseHelper;
import cn.soltetro.utils.UserManager;
import cn.soltetro.utils.blur.Bitmap2Blur;
import cn.privilin.cloudfm.Dialog_shared;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.CollectionBean;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AlbumInfoHeadNoCommunityView extends RelativeLayout implements View.OnClickListener{

    private AlbumData albumData;

    /**
     * Embedded header view. Its follow button is wired to this class, and its logo loads report
     * back through the listener set in init().
     */
    LayoutAlbumInfoHead headView;

    private ImageView bg_foggy;
    private ImageView btn_shared;
    private TextView title;

    private Activity activity;

    private Context context;

    public AlbumInfoHeadNoCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * Runs from the constructor, so every child view exists before the public init(AlbumData,
     * Activity) is called.
     */
    private void init(){
        LayoutInflater.from(context).inflate(R.layout.layout_album_no_community, this);

        headView = (LayoutAlbumInfoHead) findViewById(R.id.headView);
        headView.btn_focus.setOnClickListener(this);

        // The listener reads bg_foggy only when a load completes, which is after this method
        // assigns it below. Only a finished load changes the backdrop; start, failure and cancel
        // leave it as it is.
        headView.setLogoDisListener(new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap loadedImage) {

				// Blurs the freshly loaded logo, with a blur argument of 15, and shows the result
				// as the backdrop behind the header.
				bg_foggy.setImageBitmap(Bitmap2Blur.getBitmap_Blur(headView.getContext(),loadedImage, 15));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});

        bg_foggy = (ImageView) findViewById(R.id.bg_foggy);

        btn_shared = (ImageView) findViewById(R.id.btn_shared);
        btn_shared.setOnClickListener(this);

        title = (TextView) findViewById(R.id.title);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    /**
     * Binds the album and the hosting activity. The activity must be set before updateColllState
     * runs, because that method takes its application context for the database.
     */
    public void init(AlbumData albumdata,Activity activity){
        this.albumData = albumdata;
        this.activity = activity;
        headView.init(albumData);
        title.setText(albumData.name);
        updateColllState();
    }

    /**
     * Checks whether the album id is already in the collection database and sets the follow label
     * to match. Does nothing when the header has no follow button.
     */
    private void updateColllState(){
        if(headView.btn_focus != null)
        {
            CollectionManager cManager = CollectionManager.getInstance();
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());

            AlbumChaptersListData ad = new AlbumChaptersListData();
            ad.album = albumData;
            CollectionBean.convertAlbum2CollectionBean(ad);

            if(cManager.isHaveCollection(dbHelper,((AlbumData)albumData).id) == CollectionManager.CollType.COLL_HAVE){
                headView.btn_focus.setText("已关注");
            }
            else{
                headView.btn_focus.setText("关注");

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.btn_back:
            ActivityUtils.finishActivity(activity);
            break;
        case R.id.btn_shared:
            if(albumData != null){
                Dialog_shared dialog_shared = new Dialog_shared(activity);
                dialog_shared.initSharedData(albumData, null);
                dialog_shared.show();
            }
            break;
        case R.id.btn_focus:
            if(albumData != null)
            {
                // Following needs a logged-in user. Otherwise the login screen opens and nothing
                // is stored.
                if(!UserManager.getInstance().isLogin()){
                    ActivityUtils.startSelcetLoginActivity(v.getContext());
                    return;
                }

                int ret =0;
                CollectionManager cManager = CollectionManager.getInstance();
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(activity.getApplicationContext());

                AlbumChaptersListData ad = new AlbumChaptersListData();
                ad.album = albumData;
                CollectionBean cb = CollectionBean.convertAlbum2CollectionBean(ad);

                // The current state decides the action: a stored album is removed and any other
                // album is added, so each tap flips the state.
                if(cManager.isHaveCollection(dbHelper,((AlbumData)albumData).id) == CollectionManager.CollType.COLL_HAVE){
                    ret = cManager.add(dbHelper, cb,"delete");
                    // Removal counts as done only for a positive result. For example, a result of
                    // 0 shows the failure toast and leaves the label unchanged.
                    if(ret > 0)
                    {
                        CommUtils.showToast(activity, "取消关注成功");
                        headView.btn_focus.setText("关注");
                    }
                    else
                    {
                        CommUtils.showToast(activity, "取消关注失败");
                    }
                }
                else{
                    ret = cManager.add(dbHelper, cb,"add");
                    // Adding fails only on a negative result, so a result of 0 still shows the
                    // success toast and switches the label.
                    if(ret < 0){
                        CommUtils.showToast(activity, "添加关注失败");
                    }
                    else
                    {
                        CommUtils.showToast(activity, "添加关注成功");
                        headView.btn_focus.setText("已关注");
                    }
                }
            }
            break;
        }
    }
}
