/*
 * Stores objects with standard Java serialization: saveObjectData writes a file that
 * loadObjectData reads back, and callers check the returned type themselves. copyObject runs the
 * same round trip in memory. The wait and notify helpers wrap the monitor calls in the
 * synchronized block that Object.wait and notifyAll require.
 */
package cn.soltetro.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Object helpers: Java serialization to and from files, deep copy, and wait/notify on a lock.
 */
public class ObjectUtils {

	/** Reads a serialized object; null when the file is missing, empty or unreadable. */
	public static Object loadObjectData(String path) {
		if (path == null) {
			return null;
		}
		File file = new File(path);
		// A directory, a missing file or a zero-length file returns null without opening a stream.
		if (!file.isFile() || file.length() == 0) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			in = new ObjectInputStream(fis);
			return in.readObject();
		} catch (Throwable e) {
			LogUtils.PST(e);
			return null;
		} finally {
			// Closing the ObjectInputStream closes fis as well; fis is closed directly only when
			// the ObjectInputStream constructor threw, for example on a bad stream header.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Writes obj serialized to path; a null obj clears (deletes) the file. */
	public static boolean saveObjectData(Object obj, String path) {
		if (path == null) {
			return false;
		}
		File file = new File(path);
		// A null object deletes the file and returns true without checking the result of delete.
		if (obj == null) {
			if (file.exists()) {
				file.delete();
			}
			return true;
		}
		File parent = file.getParentFile();
		// Creates missing parent folders so the first save into a new folder works.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		ObjectOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file, so the new object replaces the old
			// bytes.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(obj);
			out.flush();
			return true;
		} catch (Throwable e) {
			LogUtils.PST(e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** Deep copy through serialization; null if the object cannot be copied. */
	public static Object copyObject(Object obj) {
		if (obj == null) {
			return null;
		}
		try {
			// Serializes into memory and reads straight back; any non-Serializable object in the
			// graph throws and is turned into null.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Throwable e) {
			LogUtils.PST(e);
			return null;
		}
	}

	public static void Wait(Object lock) {
		if (lock == null) {
			return;
		}
		synchronized (lock) {
			try {
				// Returns after a notifyAll on the same lock; an interrupt also ends the wait
				// silently, and the thread's interrupt flag is then cleared.
				lock.wait();
			} catch (InterruptedException e) {
			}
		}
	}

	public static void WaitForTime(Object lock, long ms) {
		if (lock == null) {
			return;
		}
		synchronized (lock) {
			try {
				// ms of 0 waits until notified, just as Wait does.
				lock.wait(ms);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void NotifyAll(Object lock) {
		if (lock == null) {
			return;
		}
		synchronized (lock) {
			// Wakes every thread in Wait or WaitForTime on this lock; a notify sent before a
			// thread starts waiting is not remembered.
			lock.notifyAll();
		}
	}
}
