package cn.soltetro.utils;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * AIDL-style binder interface of PlayServer. Commands reach the service as startService intents;
 * the binder only carries the callback registration. The service lives in the app's process, so
 * asInterface hands back the local Stub. With a null binder (a host that connects without one) it
 * returns a local object that registers with the service's shared callback list all the same.
 */
public interface IRemotePlayService extends IInterface {
	void registerCallback(IRemotePlayServiceCallback cb) throws RemoteException;

	void unregisterCallback(IRemotePlayServiceCallback cb) throws RemoteException;

	public static abstract class Stub extends Binder implements IRemotePlayService {
		private static final String DESCRIPTOR = "cn.soltetro.utils.IRemotePlayService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IRemotePlayService asInterface(IBinder obj) {
			if (obj != null) {
				IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (iin instanceof IRemotePlayService) {
					return (IRemotePlayService) iin;
				}
			}
			return PlayServer.getLocalBinder();
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
