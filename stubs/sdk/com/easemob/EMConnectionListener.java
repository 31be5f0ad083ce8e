package com.easemob;

/**
 * Stand-in for the easemob chat SDK's connection listener (only the members the app calls).
 */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
