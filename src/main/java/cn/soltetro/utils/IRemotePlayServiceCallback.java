package cn.soltetro.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * AIDL-style callback from the play service to its clients (PlayManager). The service runs in the
 * app's own process, so the Stub is used directly as a local binder.
 */
public interface IRemotePlayServiceCallback extends IInterface {
	/** what/arg1/arg2 as the engine reports them: 1000 state/duration/position..., 1001 position, 1010 buffer. */
	void playStateChanged(int what, int arg1, int arg2) throws RemoteException;

	/** 101 title, 102 url, 103 play index, 104 timer text, 105 episodes left. */
	void playInfoChanged(int what, String value) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemotePlayServiceCallback {
		private static final String DESCRIPTOR = "cn.soltetro.utils.IRemotePlayServiceCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemotePlayServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IRemotePlayServiceCallback) {
				return (IRemotePlayServiceCallback) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
