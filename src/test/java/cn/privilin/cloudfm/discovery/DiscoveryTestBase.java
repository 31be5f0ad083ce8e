package cn.privilin.cloudfm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.privilin.cloudfm.AppTestBase;
import cn.privilin.cloudfm.FindStarDjLayout;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SecRecommLayout;
import cn.privilin.cloudfm.SecRecommendActivity;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.fragments.SecRecommendFragment;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PreferenceKeeper;
import cn.soltetro.utils.UserManager;

/**
 * Helpers of the discovery tests: the main screen, a list's rows as the adapter makes them, their
 * texts, a tap on the card showing a text, and the screen the tap asked the system to start.
 */
abstract class DiscoveryTestBase extends AppTestBase {
	protected Application app;

	@Before
	public void setUpApp() {
		app = RuntimeEnvironment.getApplication();
		PlayManager.destoryInstance();
		PreferenceKeeper.destroyInstance();
		UserManager.destroyInstance();
	}

	@After
	public void dropSingletons() {
		PlayManager.destoryInstance();
		UserManager.destroyInstance();
	}

	protected SolteTroMainActivity main() {
		return Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
	}

	/** The Find page's category tab (its list). */
	protected static ListView categoryPage(SolteTroMainActivity main) {
		main.findViewById(R.id.tab_bt_3).performClick();
		return find(main.getWindow().getDecorView(), FindStarDjLayout.class).mListView;
	}

	/**
	 * The secondary recommend screen (SecRecommendFragment) of the album resource type, opened from
	 * its card on the Find page's category tab.
	 */
	protected SecRecommendFragment secRecommend(SolteTroMainActivity main) throws Exception {
		ListView page = categoryPage(main);
		waitText(page, "专辑推荐");
		tap(page, "专辑推荐");
		SecRecommendActivity a = open(SecRecommendActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		return (SecRecommendFragment) a.getSupportFragmentManager().findFragmentById(R.id.layout_content);
	}

	/** The list of the fragment's recommend tab. */
	protected static ListView recommendTab(SecRecommendFragment f) {
		return find(f.getView(), SecRecommLayout.class).mListView;
	}

	/** The shown view of a class below root, or null. */
	protected static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root) && root.isShown()) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Every row of a list (footers too) as its adapter makes it. */
	protected static List<View> rows(ListView list) {
		List<View> out = new ArrayList<View>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			out.add(a.getView(i, null, list));
		}
		return out;
	}

	/** The visible texts of the list's rows, row after row. */
	protected static List<String> texts(ListView list) {
		List<String> out = new ArrayList<String>();
		for (View v : rows(list)) {
			collect(v, out);
		}
		return out;
	}

	/** Waits until the list shows the text. */
	protected void waitText(final ListView list, final String text) throws Exception {
		try {
			waitFor("'" + text + "'", new Callable<Boolean>() {
				public Boolean call() {
					return texts(list).contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + " in " + list.getClass().getSimpleName() + " " + texts(list));
		}
	}

	/** Taps the card of the list that shows the text (the nearest view around it that takes taps). */
	protected static void tap(ListView list, String text) {
		for (View row : rows(list)) {
			if (tap(row, text)) {
				return;
			}
		}
		throw new AssertionError("no card showing '" + text + "' in " + texts(list));
	}

	/** Taps the view showing the text, or the nearest one around it that takes taps. */
	protected static boolean tap(View root, String text) {
		View t = textView(root, text);
		for (View v = t; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
			if (v.hasOnClickListeners() || v instanceof android.widget.CompoundButton) {
				v.performClick();
				return true;
			}
		}
		return false;
	}

	private static View textView(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View t = textView(g.getChildAt(i), text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The intent of the screen the app asked to start last; it must be of class cls. */
	protected Intent started(Class<? extends Activity> cls) {
		Intent i = shadowOf(app).getNextStartedActivity();
		assertNotNull("no screen started for " + cls.getSimpleName(), i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return Robolectric.buildActivity(cls, started(cls)).setup().get();
	}

	/** Asserts that the player now plays the item of this id. */
	protected static void playing(String id) {
		assertTrue("nothing to play", PlayManager.getInstance().getCurPlayData() != null);
		assertEquals(id, PlayManager.getInstance().getCurPlayData().id);
	}
}
