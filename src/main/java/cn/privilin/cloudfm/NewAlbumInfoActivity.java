/*
 * Hosts an AlbumInfoPostFragment full-screen, with a wait animation on top and an error image
 * underneath. The fragment reports its loading through a listener. When loading ends the wait
 * animation is hidden, and on an error the error image appears. Tapping the error image shows the
 * wait animation again and asks the fragment to reload. isSame compares an album id with the album
 * the fragment holds, and change2Program opens DetailAlbumListActivity for a given album. On stop,
 * the fragment may be flagged through setRefreshColl, depending on SolteTroApplication.mContext.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.soltetro.protocol.AlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.privilin.cloudfm.fragments.AlbumInfoPostFragment;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

/**
 * 专辑详情
 */

public class NewAlbumInfoActivity extends BaseFragmentActivity {
	
	public static final String Extra_check_login = "extra_check_login";
	
	private AlbumInfoPostFragment postFragment;//专辑信息详情
	private ImageView iv_err;//错误时占位图

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newalbuminfo);
		initPlayState();
		initWaitGIF();
		// The background is set only when the base activity's wait view exists.
		if(wait_progress != null){
			wait_progress.setBackgroundColor(getResources().getColor(R.color.write));
		}
		iv_err = (ImageView) findViewById(R.id.iv_err);
		iv_err.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWaitGIF();
				iv_err.setVisibility(View.GONE);
				if(postFragment != null){
					// The reload uses the id the fragment last requested, so a retry fetches the
					// same album.
					postFragment.refreshAlbumDetail(postFragment.refreshId);
				}
			}
		});
		// After a recreation the fragment manager holds the restored fragment: it gets the listener.
		postFragment = (AlbumInfoPostFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		if (postFragment == null) {
			postFragment = new AlbumInfoPostFragment();
		}
		postFragment.setLoadingListener(new onLoadingListener() {
			
			// Does nothing here. The retry tap shows the wait animation itself before it reloads.
			@Override
			public void onLoadingStart() {
				
			}
			
			@Override
			public void onLoadingOver() {
				hideWaitGIF();
			}
			
			@Override
			public void onLoadingErr() {
				// The error image is made visible and then takes the retry taps described above.
				iv_err.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.btn_back2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.finishActivity(NewAlbumInfoActivity.this);
			}
		});
		// The fragment is added only when the fragment manager does not hold it already.
		if (!postFragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, postFragment)
					.commit();
		}
	}
	
	@Override
	public boolean isFullSrceen() {
		return true;
	}
	
	public boolean isSame(String id){
	    boolean result = false;
        // The result is false when there is no fragment or no album loaded yet. TextUtils.equals
        // also treats a null id as equal to a null album id.
        if (postFragment != null && postFragment.albumData != null) {
            result = TextUtils.equals(id, ((AlbumData)postFragment.albumData).id);
        }
        return result;
	}
	
	public void change2Program(AlbumData album){
	    Intent intent = new Intent(NewAlbumInfoActivity.this, DetailAlbumListActivity.class);
        // The album goes into the extra named "data", where DetailAlbumListActivity is expected to
        // read it.
        intent.putExtra("data", (AlbumData)album);
        ActivityUtils.startActivity(NewAlbumInfoActivity.this, intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When SolteTroApplication.mContext is an SolteTro_Action or an AlbumInfoIntroActivity,
		// the fragment is flagged through setRefreshColl.
		if((SolteTroApplication.mContext instanceof SolteTro_Action || SolteTroApplication.mContext instanceof AlbumInfoIntroActivity) && postFragment != null){
			postFragment.setRefreshColl(true);
		}
	}
}
