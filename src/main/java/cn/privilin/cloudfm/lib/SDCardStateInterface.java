package cn.privilin.cloudfm.lib;

/**
 * Observer of the SD card. SDCardBroadcastReceiver calls update(false) when the card is unmounted
 * or ejected.
 */
public interface SDCardStateInterface {
	void update(boolean available);
}
