/*
 * Keeps one shared receiver that turns media-unmounted and media-eject broadcasts into an
 * availability callback for every observer added through attach. Observers are removed with
 * detach, and each notification walks a snapshot of the observer list.
 */
package cn.privilin.cloudfm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.privilin.cloudfm.lib.SDCardStateInterface;

import java.util.Enumeration;
import java.util.Vector;

class SDCardBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static SDCardBroadcastReceiver gInstance;
    private Vector<SDCardStateInterface> observersVector = new Vector<SDCardStateInterface>();

    static SDCardBroadcastReceiver getInstance()
    {
        if (gInstance == null)
        {
            gInstance = new SDCardBroadcastReceiver();
        }
        return gInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // Only these two actions notify anyone, so observers only ever get false from this
        // receiver.
        if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                || action.equals(Intent.ACTION_MEDIA_EJECT))
        {
            notifyObservers(false);
        }
    }

    void attach(SDCardStateInterface observer)
    {
        observersVector.addElement(observer);
    }

    void detach(SDCardStateInterface observer)
    {
        observersVector.removeElement(observer);
    }

    private void notifyObservers(boolean isAvailable)
    {
        for (Enumeration<SDCardStateInterface> e = observers(); e.hasMoreElements();)
        {
            SDCardStateInterface observer = e.nextElement();

            observer.update(isAvailable);
        }
    }

    private Enumeration<SDCardStateInterface> observers()
    {
        // Iterating a clone means an observer that calls attach or detach inside update does not
        // disturb the loop in progress.
        return ((Vector<SDCardStateInterface>) observersVector.clone()).elements();
    }

}
