/*
 * Sends a "getCTR" request whose extra parameter comes from an UploadgetCTR, with the wait dialog
 * switched off. It ignores any reply body, since parserJson returns null and setData stores
 * nothing. It passes an activity instead of a Handler to the base page, and file caching is on.
 */
package cn.soltetro.protocol;

import cn.privilin.cloudfm.lib.BaseFragmentActivity;

public class GetCtr extends BaseProtocolPage{
    private static final long serialVersionUID = 1L;
    public static final int MSG_WHAT_OK = 297;
    public static final int MSG_WHAT_FAIL = 298;
    public static final int MSG_WHAT_DATA_NOT_CHANGE = 299;

    public GetCtr(UploadgetCTR data, BaseFragmentActivity handler) {
        super(null, data, null, handler);
        setShowWaitDialogState(false);
    }

    @Override
    public boolean supportCacheFile() {
        return true;
    }

    @Override
    public int getMsgWhatOk() {
        return MSG_WHAT_OK;
    }

    @Override
    public int getMsgWhatError() {
        return MSG_WHAT_FAIL;
    }

    @Override
    public int getMsgWhatDataNotChange() {
        return MSG_WHAT_DATA_NOT_CHANGE;
    }
    
    @Override
    public String getActionName() {
        return "getCTR";
    }

    @Override
    public String getExtParam(Object data) {
        // Casting null is allowed, so a null object falls through to an empty parameter. Any
        // non-null object that is not an UploadgetCTR throws ClassCastException here.
        UploadgetCTR dataupload = (UploadgetCTR)data;
        if(dataupload != null)
            return dataupload.getUploadString();
        return "";
    }

    @Override
    public Object parserJson(byte[] data) {
        return null;
    }

    @Override
    void setData(Object data) {
    }
}
