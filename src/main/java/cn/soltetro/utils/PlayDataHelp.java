/*
 * For a non-empty id, creates an AlbumDetailsPage bound to the handler with its wait dialog off,
 * and calls refresh for page 1, in desc order, with the id as amd; an empty or null id returns
 * null.
 */
package cn.soltetro.utils;

import android.os.Handler;
import android.text.TextUtils;

import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.UploadAlbumData;

public class PlayDataHelp {
    public static AlbumDetailsPage RadioList2AlbumChatpersList(String id, Handler handler){

        AlbumDetailsPage albumDetailsPage = null;
        if(!TextUtils.isEmpty(id)){
            albumDetailsPage = new AlbumDetailsPage(null, null, handler, null, false);

            albumDetailsPage.setShowWaitDialogState(false);
            UploadAlbumData upData = new UploadAlbumData();
            upData.pno = "1";
            upData.amd = id;
            upData.csb = "desc";
            albumDetailsPage.refresh(upData);
        }
        return albumDetailsPage;
    }
}
