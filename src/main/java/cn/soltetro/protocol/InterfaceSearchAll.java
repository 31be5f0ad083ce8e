package cn.soltetro.protocol;

import android.view.View;

/**
 * Click of a "more" entry in search and detail lists; the argument is the row's title (or page
 * key) that tells the listener what to load or which tab to show.
 */
public interface InterfaceSearchAll {
	void onSearchMoreClick(View view, String name);
}
