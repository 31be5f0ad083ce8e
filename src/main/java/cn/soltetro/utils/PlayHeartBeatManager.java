package cn.soltetro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;

import cn.soltetro.protocol.DjData;
import cn.soltetro.protocol.FriendsPageData;
import cn.soltetro.protocol.UpUserFriendsPageData;
import cn.soltetro.protocol.UserFriendsPage;

/**
 * The followed DJs ("关注"). The list is kept on this device (file friends.dat, oldest first) so
 * the follow buttons answer at once; every follow or unfollow is also sent to the server
 * (action friending: rid, rtp, rnm, opt) for a signed-in user. The user's list from the server
 * (getFriends) is merged in with updateFriendsByRid; signing out clears the local list.
 */
public class PlayHeartBeatManager {
	/** Record type of a followed DJ. */
	public static final String FRIEND_RTP = "dj";
	/** Operations of friending. */
	public static final String FRIEND_ADD = "add";
	public static final String FRIEND_DELETE = "delete";

	private static final String FILE_NAME = "friends.dat";

	private static PlayHeartBeatManager gInstance;

	private final Context mContext;
	private final ArrayList<DjData> mFriends = new ArrayList<DjData>();
	private Handler mHandler;

	private PlayHeartBeatManager(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		load();
	}

	public static synchronized PlayHeartBeatManager getInstance(Context context) {
		if (gInstance == null) {
			gInstance = new PlayHeartBeatManager(context);
		}
		return gInstance;
	}

	/** 1 when the DJ is followed, 0 otherwise. */
	public int isFriend(DjData dj) {
		if (dj == null) {
			return 0;
		}
		synchronized (mFriends) {
			return indexOf(dj.id) >= 0 ? 1 : 0;
		}
	}

	/**
	 * Follows (FRIEND_ADD) or unfollows (FRIEND_DELETE) the DJ: the local list changes at once and
	 * the change goes to the server in the background. name is the record name sent (the DJ's name
	 * when empty). False when nothing could be done (no DJ id, unknown operation).
	 */
	public boolean addFriends(DjData dj, String rtp, String name, String opt) {
		if (dj == null || TextUtils.isEmpty(dj.id)) {
			return false;
		}
		synchronized (mFriends) {
			int i = indexOf(dj.id);
			if (FRIEND_ADD.equals(opt)) {
				if (i < 0) {
					mFriends.add(dj);
				} else {
					mFriends.set(i, dj);
				}
			} else if (FRIEND_DELETE.equals(opt)) {
				if (i >= 0) {
					mFriends.remove(i);
				}
			} else {
				return false;
			}
			save();
		}
		sendToServer(dj.id, TextUtils.isEmpty(rtp) ? FRIEND_RTP : rtp, TextUtils.isEmpty(name) ? dj.name : name, opt);
		return true;
	}

	/** A copy of the followed DJs, oldest first. */
	public ArrayList<DjData> getFriendsList() {
		synchronized (mFriends) {
			return new ArrayList<DjData>(mFriends);
		}
	}

	/** Adds a followed record from the server list, or refreshes the DJ kept under its rid. */
	public void updateFriendsByRid(FriendsPageData data) {
		if (data == null || data.dj == null) {
			return;
		}
		String rid = TextUtils.isEmpty(data.rid) ? data.dj.id : data.rid;
		if (TextUtils.isEmpty(rid)) {
			return;
		}
		if (TextUtils.isEmpty(data.dj.id)) {
			data.dj.id = rid;
		}
		synchronized (mFriends) {
			int i = indexOf(rid);
			if (i < 0) {
				mFriends.add(data.dj);
			} else {
				mFriends.set(i, data.dj);
			}
			save();
		}
	}

	/** Forgets every followed DJ kept on this device (on sign-out). */
	public void deleteLocalFriends() {
		synchronized (mFriends) {
			mFriends.clear();
			ObjectUtils.saveObjectData(null, getPath());
		}
	}

	private int indexOf(String id) {
		if (id == null) {
			return -1;
		}
		for (int i = 0; i < mFriends.size(); i++) {
			if (id.equals(mFriends.get(i).id)) {
				return i;
			}
		}
		return -1;
	}

	/** Sends a follow or unfollow of the record (rid of kind rtp) for a signed-in user. */
	void sendToServer(String rid, String rtp, String name, String opt) {
		if (!UserManager.getInstance().isLogin()) {
			return;
		}
		UpUserFriendsPageData param = new UpUserFriendsPageData();
		param.rid = rid;
		param.rtp = rtp;
		param.rnm = name == null ? "" : name;
		param.opt = opt;
		UserFriendsPage page = new UserFriendsPage(param, getHandler(), null);
		page.setShowWaitDialogState(false);
		page.refresh(param);
	}

	/** Takes the replies of friending; the local list is already up to date. */
	private synchronized Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == UserFriendsPage.MSG_WHAT_FAIL) {
						LogUtils.d(PlayHeartBeatManager.class, "friending failed " + msg.arg1);
					}
				}
			};
		}
		return mHandler;
	}

	@SuppressWarnings("unchecked")
	private void load() {
		Object o = ObjectUtils.loadObjectData(getPath());
		if (o instanceof ArrayList) {
			for (Object d : (ArrayList<Object>) o) {
				if (d instanceof DjData) {
					mFriends.add((DjData) d);
				}
			}
		}
	}

	private void save() {
		ObjectUtils.saveObjectData(new ArrayList<DjData>(mFriends), getPath());
	}

	private String getPath() {
		return new File(mContext.getFilesDir(), FILE_NAME).getPath();
	}
}
