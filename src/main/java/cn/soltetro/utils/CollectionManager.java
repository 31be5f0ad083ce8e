/*
 * Keeps collected albums and radios as rows of the collection table and turns each write that
 * changed rows into notifications. add handles one bean, either adding or deleting it; delete
 * removes a batch in one transaction. The readers return an empty list, 0 or COLL_NOT_HAVE instead
 * of throwing. After a change the server is told, an album removal clears its SubscribeManager
 * record, and notifyChanged broadcasts and then calls the listeners on the main thread. A bean's
 * data object is stored as a Java-serialized blob.
 */
package cn.soltetro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.privilin.cloudfm.bean.CollectionBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.protocol.GeneralBaseData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Keeper of the user's collections (favourite radios, followed albums): the collection table of
 * DatabaseHelper. UserManager synchronizes on CollectionManager.class.
 * Every change is told to the InterfaceCollectChange listeners (on the main thread) and by the
 * broadcast ACTION_COLLECTION_UPDATE; removing an album also tells the onCollectionChangeListener
 * and drops the album's update records (SubscribeManager). The first use (the Mine tab, at start)
 * and each refreshAlbum() fetch the update list of followed albums (SubscribeManager.refresh).
 * All SQL takes its values as parameters.
 */
public class CollectionManager {

	/**
	 * setPackage limits the broadcast to receivers in this app's own package.
	 */
	public static final String ACTION_COLLECTION_UPDATE = "cn.privilin.cloudfm.action.collection.update";

	/**
	 * add treats every op other than OP_DELETE, null included, as an add.
	 */
	public static final String OP_ADD = "add";
	public static final String OP_DELETE = "delete";

	/** Whether an id is in the collection. */
	public enum CollType {
		COLL_HAVE, COLL_NOT_HAVE
	}

	/** Told when an album was removed from the collection. */
	public interface onCollectionChangeListener {
		void onDelete();
	}

	/**
	 * Guards the lazy creation in getInstance.
	 */
	private static final Object sLock = new Object();
	private static CollectionManager gInstance = null;

	/**
	 * Runs the deferred refreshSubscribe and moves listener calls onto the main thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guarded by synchronizing on the list itself.
	 */
	private final ArrayList<InterfaceCollectChange> mCollectChanges = new ArrayList<InterfaceCollectChange>();
	/**
	 * A single listener; each setOnChangeListener call replaces the previous one.
	 */
	private onCollectionChangeListener mOnChangeListener;

	public static CollectionManager getInstance() {
		synchronized (sLock) {
			if (gInstance == null) {
				gInstance = new CollectionManager();
			}
			return gInstance;
		}
	}

	private CollectionManager() {
		// SubscribeManager builds this manager in its own constructor, so it is reached only
		// after this one is in place.
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				// This runs on a later turn of the main loop, not inside the constructor.
				refreshSubscribe();
			}
		});
	}

	// ------------------------------------------------------------------ listeners

	public void addCollectChange(InterfaceCollectChange l) {
		synchronized (mCollectChanges) {
			// Null and already-registered listeners are ignored, so each listener is called once
			// per change.
			if (l != null && !mCollectChanges.contains(l)) {
				mCollectChanges.add(l);
			}
		}
	}

	public void removeCollectChange(InterfaceCollectChange l) {
		synchronized (mCollectChanges) {
			mCollectChanges.remove(l);
		}
	}

	public void setOnChangeListener(onCollectionChangeListener l) {
		mOnChangeListener = l;
	}

	private void runOnMain(Runnable r) {
		// On the main thread the runnable runs at once, before the notify call returns; otherwise
		// it is queued.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mMainHandler.post(r);
		}
	}

	private void notifyCollectChanged() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				ArrayList<InterfaceCollectChange> copy;
				synchronized (mCollectChanges) {
					// The listeners are called from a copy taken under the lock. A listener can
					// then add or remove listeners while it runs, and the lock is not held during
					// the callbacks.
					copy = new ArrayList<InterfaceCollectChange>(mCollectChanges);
				}
				for (InterfaceCollectChange l : copy) {
					if (l != null) {
						l.CollectChanged();
					}
				}
			}
		});
	}

	private void notifyChanged(final boolean albumDeleted) {
		// Without an application context the broadcast is skipped, but the listeners are still
		// told.
		Context c = SolteTroApplication.mContext;
		if (c != null) {
			Intent intent = new Intent(ACTION_COLLECTION_UPDATE);
			intent.setPackage(c.getPackageName());
			c.sendBroadcast(intent);
		}
		notifyCollectChanged();
		// Only album removals reach onDelete; adds and radio removals stop at the broadcast and
		// CollectChanged.
		if (albumDeleted) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					// Read once into a local so a concurrent setOnChangeListener(null) cannot
					// change it between the check and the call.
					onCollectionChangeListener l = mOnChangeListener;
					if (l != null) {
						l.onDelete();
					}
				}
			});
		}
	}

	// ------------------------------------------------------------------ refresh

	/** Re-reads the favourite radios: the listeners are told. */
	public void refreshRadio() {
		// Reads nothing itself; the listeners query the table again.
		notifyCollectChanged();
	}

	/** Re-reads the followed albums and fetches their update list. */
	public void refreshAlbum() {
		notifyCollectChanged();
		refreshSubscribe();
	}

	private void refreshSubscribe() {
		// A failure in SubscribeManager is only logged, so callers never see it.
		try {
			SubscribeManager.getInstance().refresh(null);
		} catch (Throwable e) {
			LogUtils.PST(e);
		}
	}

	// ------------------------------------------------------------------ table

	private static String nonNull(String v) {
		return v == null ? "" : v;
	}

	/** The collections of one type ("album" / "radio"), newest first; never null. */
	public ArrayList<CollectionBean> getCollList(DatabaseHelper db, String type) {
		ArrayList<CollectionBean> list = new ArrayList<CollectionBean>();
		// A null helper gives an empty list, not null.
		if (db == null) {
			return list;
		}
		Cursor c = null;
		try {
			SQLiteDatabase d = db.getReadableDatabase();
			// Rows with the same add time fall back to the higher _id first, so later-inserted
			// rows still come first.
			c = d.query(DatabaseHelper.TABLE_COLLECTION, null, DatabaseHelper.COL_TYPE + "=?",
					new String[] { nonNull(type) }, null, null, DatabaseHelper.COL_ADD_TIME + " DESC, _id DESC");
			while (c.moveToNext()) {
				list.add(readRow(c));
			}
		} catch (Exception e) {
			// On a read error, the rows read up to that point are returned.
			LogUtils.PST(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	/** Number of collections of one type. */
	public int getColltionCount(DatabaseHelper db, String type) {
		if (db == null) {
			return 0;
		}
		Cursor c = null;
		try {
			c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + DatabaseHelper.TABLE_COLLECTION
					+ " WHERE " + DatabaseHelper.COL_TYPE + "=?", new String[] { nonNull(type) });
			if (c.moveToFirst()) {
				return c.getInt(0);
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return 0;
	}

	/** Whether an album or radio with this id is collected. */
	public CollType isHaveCollection(DatabaseHelper db, String id) {
		if (db == null || TextUtils.isEmpty(id)) {
			return CollType.COLL_NOT_HAVE;
		}
		Cursor c = null;
		try {
			// Matches rid under any type, so an album and a radio with the same id both count as
			// collected.
			c = db.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + DatabaseHelper.TABLE_COLLECTION
					+ " WHERE " + DatabaseHelper.COL_RID + "=?", new String[] { id });
			if (c.moveToFirst() && c.getInt(0) > 0) {
				return CollType.COLL_HAVE;
			}
		} catch (Exception e) {
			LogUtils.PST(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return CollType.COLL_NOT_HAVE;
	}

	/**
	 * op "add": collects the bean (again: brought to the top); returns the row id, or -1 when it
	 * could not be written (no id). op "delete": removes it; returns the number of rows removed.
	 */
	public int add(DatabaseHelper db, CollectionBean bean, String op) {
		if (db == null || bean == null) {
			return -1;
		}
		// rid falls back to ChannelID. A bean with neither gives -1, and nothing is written or
		// sent.
		String rid = TextUtils.isEmpty(bean.rid) ? bean.ChannelID : bean.rid;
		if (TextUtils.isEmpty(rid)) {
			return -1;
		}
		// An empty type counts as album, the same rule delete() uses.
		String type = TextUtils.isEmpty(bean.type) ? CollectionBean.TYPE_ALBUM : bean.type;
		if (OP_DELETE.equals(op)) {
			int n = 0;
			try {
				n = db.getWritableDatabase().delete(DatabaseHelper.TABLE_COLLECTION,
						DatabaseHelper.COL_RID + "=? AND " + DatabaseHelper.COL_TYPE + "=?",
						new String[] { rid, type });
			} catch (Exception e) {
				LogUtils.PST(e);
				// A failed delete gives -1. Zero rows removed gives 0, with no server call or
				// notification.
				return -1;
			}
			if (n > 0) {
				tellServer(rid, type, bean, op);
				boolean album = CollectionBean.TYPE_ALBUM.equals(type);
				if (album) {
					try {
						// The album's update record is dropped only after its row is really gone.
						SubscribeManager.getInstance().removeAlubmRefresh(rid);
					} catch (Throwable e) {
						LogUtils.PST(e);
					}
				}
				notifyChanged(album);
			}
			return n;
		}
		long id;
		try {
			ContentValues v = new ContentValues();
			v.put(DatabaseHelper.COL_RID, rid);
			v.put(DatabaseHelper.COL_TYPE, type);
			// An empty ChannelID is stored as the rid, so the column is never empty.
			v.put(DatabaseHelper.COL_CHANNEL_ID, TextUtils.isEmpty(bean.ChannelID) ? rid : bean.ChannelID);
			v.put(DatabaseHelper.COL_CHANNEL_NAME, nonNull(bean.ChannelName));
			v.put(DatabaseHelper.COL_CHANNEL_ADDRESS, nonNull(bean.ChannelAddress));
			v.put(DatabaseHelper.COL_RADIO_LOGO, nonNull(bean.RadioLogo));
			v.put(DatabaseHelper.COL_URL, nonNull(bean.url));
			// A fresh time on each add; re-adding a bean therefore moves it to the top of
			// getCollList.
			v.put(DatabaseHelper.COL_ADD_TIME, System.currentTimeMillis());
			// If data is null or cannot be serialized, the column is NULL and readRow leaves data
			// unset.
			byte[] data = toBytes(bean.data);
			if (data != null) {
				v.put(DatabaseHelper.COL_DATA, data);
			} else {
				v.putNull(DatabaseHelper.COL_DATA);
			}
			// An insert that conflicts with an existing row under the table's constraints replaces
			// that row, giving a new row id and a new add time.
			id = db.getWritableDatabase().insertWithOnConflict(DatabaseHelper.TABLE_COLLECTION, null, v,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			LogUtils.PST(e);
			return -1;
		}
		// insertWithOnConflict returns -1 on failure; then the server and listeners are not told.
		if (id < 0) {
			return -1;
		}
		tellServer(rid, type, bean, op);
		notifyChanged(false);
		return (int) id;
	}

	/** The server learns the signed-in user's follow (its community pages answer is_add from it). */
	private static void tellServer(String rid, String type, CollectionBean bean, String op) {
		Context c = SolteTroApplication.mContext;
		if (c != null) {
			// The server is told only when an application context exists; the op string is passed
			// on unchanged.
			PlayHeartBeatManager.getInstance(c).sendToServer(rid, type, nonNull(bean.ChannelName), op);
		}
	}

	/** Removes several collections at once (the edit lists); returns the rows removed. */
	public int delete(DatabaseHelper db, ArrayList<CollectionBean> beans) {
		// Null, empty or no helper: nothing is removed and 0 is returned.
		if (db == null || beans == null || beans.size() == 0) {
			return 0;
		}
		int n = 0;
		boolean album = false;
		SQLiteDatabase d;
		try {
			d = db.getWritableDatabase();
		} catch (Exception e) {
			LogUtils.PST(e);
			return 0;
		}
		ArrayList<String> albumIds = new ArrayList<String>();
		ArrayList<CollectionBean> removed = new ArrayList<CollectionBean>();
		// All deletes commit together. An exception ends the transaction without
		// setTransactionSuccessful, which rolls everything back, and the counters below are reset
		// so nothing is reported.
		d.beginTransaction();
		try {
			for (CollectionBean b : beans) {
				String rid = TextUtils.isEmpty(b.rid) ? b.ChannelID : b.rid;
				String type = TextUtils.isEmpty(b.type) ? CollectionBean.TYPE_ALBUM : b.type;
				if (TextUtils.isEmpty(rid)) {
					continue;
				}
				int r = d.delete(DatabaseHelper.TABLE_COLLECTION,
						DatabaseHelper.COL_RID + "=? AND " + DatabaseHelper.COL_TYPE + "=?",
						new String[] { rid, type });
				if (r > 0) {
					removed.add(b);
				}
				// album becomes true when at least one album row was removed, so onDelete fires
				// once for the whole batch.
				if (r > 0 && CollectionBean.TYPE_ALBUM.equals(type)) {
					album = true;
					albumIds.add(rid);
				}
				n += r;
			}
			d.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.PST(e);
			n = 0;
			album = false;
			albumIds.clear();
			removed.clear();
		} finally {
			d.endTransaction();
		}
		// These side effects run after endTransaction, only for committed deletes and outside the
		// transaction.
		for (String rid : albumIds) {
			try {
				SubscribeManager.getInstance().removeAlubmRefresh(rid);
			} catch (Throwable e) {
				LogUtils.PST(e);
			}
		}
		for (CollectionBean b : removed) {
			// Same rid and type fallbacks as in the loop, so the server hears the keys that were
			// deleted.
			String rid = TextUtils.isEmpty(b.rid) ? b.ChannelID : b.rid;
			String type = TextUtils.isEmpty(b.type) ? CollectionBean.TYPE_ALBUM : b.type;
			tellServer(rid, type, b, OP_DELETE);
		}
		// One round of notifications per batch. For example, removing two radios and one album
		// gives n = 3 and album = true: one broadcast, one CollectChanged pass and one onDelete.
		if (n > 0) {
			notifyChanged(album);
		}
		return n;
	}

	private static CollectionBean readRow(Cursor c) {
		CollectionBean b = new CollectionBean();
		// A missing column throws here; getCollList catches it and returns the rows read so far.
		b.rid = nonNull(c.getString(c.getColumnIndexOrThrow(DatabaseHelper.COL_RID)));
		b.type = nonNull(c.getString(c.getColumnIndexOrThrow(DatabaseHelper.COL_TYPE)));
		b.ChannelID = nonNull(c.getString(c.getColumnIndexOrThrow(DatabaseHelper.COL_CHANNEL_ID)));
		b.ChannelName = nonNull(c.getString(c.getColumnIndexOrThrow(DatabaseHelper.COL_CHANNEL_NAME)));
		b.ChannelAddress = nonNull(c.getString(c.getColumnIndexOrThrow(DatabaseHelper.COL_CHANNEL_ADDRESS)));
		b.RadioLogo = nonNull(c.getString(c.getColumnIndexOrThrow(DatabaseHelper.COL_RADIO_LOGO)));
		b.url = nonNull(c.getString(c.getColumnIndexOrThrow(DatabaseHelper.COL_URL)));
		b.addTime = c.getLong(c.getColumnIndexOrThrow(DatabaseHelper.COL_ADD_TIME));
		int di = c.getColumnIndexOrThrow(DatabaseHelper.COL_DATA);
		// A NULL blob leaves data as the bean's default.
		if (!c.isNull(di)) {
			Object o = fromBytes(c.getBlob(di));
			// A stored object that is not a GeneralBaseData is dropped.
			if (o instanceof GeneralBaseData) {
				b.data = (GeneralBaseData) o;
			}
		}
		return b;
	}

	private static byte[] toBytes(Object o) {
		if (o == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(o);
			// Closing first flushes the stream's buffered bytes into bos before they are copied
			// out.
			out.close();
			return bos.toByteArray();
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}

	private static Object fromBytes(byte[] b) {
		// Null or empty blobs are not parsed.
		if (b == null || b.length == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Exception e) {
			// An unreadable blob is logged, and the row keeps no data object.
			LogUtils.PST(e);
			return null;
		}
	}
}
