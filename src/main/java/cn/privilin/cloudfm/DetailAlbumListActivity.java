/*
 * Shows one album's list in a screen of its own. It reads AlbumData from the intent extra under
 * DetailActivity.DATA, sets the title to the album name and passes the data to a
 * DetailAlbumListFragment held in the content container.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;

import cn.soltetro.protocol.AlbumData;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.io.Serializable;

public class DetailAlbumListActivity extends BaseFragmentActivity {

    AlbumData albumData;
    DetailAlbumListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumdetaillist);
        initTitleBar();
        initPlayState();
        // The fragment exists before initIntent, so init never meets null. Its add is committed
        // later for a new fragment, so init runs before it is attached.
        listFragment = (DetailAlbumListFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        // After the activity is recreated, the fragment manager already holds the fragment, so it
        // is reused instead of a second one being added on top.
        if (listFragment == null) {
            listFragment = new DetailAlbumListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content, listFragment).commit();
        }
        initIntent(getIntent());
    }

    private void initIntent(Intent intent) {
        // A null intent or a missing extra leaves the title and the fragment without album data.
        if (intent != null) {
            Serializable obj = intent.getSerializableExtra(DetailActivity.DATA);
            if (obj != null) {
                albumData = (AlbumData) obj;
                setTitle(albumData.name);
                listFragment.init((AlbumData) albumData);
            }
        }
    }
}
