/*
 * Serializable item that wraps one CommentData and reads id, content and photo from it. The field
 * starts as a new CommentData, so the getters have an object before setCommentData replaces it.
 */
package cn.soltetro.bulletscreen;

import cn.soltetro.protocol.CommentData;

public class BulletScreenData extends BaseAutoScrollBen {
    private static final long serialVersionUID = 1L;
    public CommentData commentData = new CommentData();

    public void setCommentData(CommentData commentData) {
        this.commentData = commentData;
    }

    public String getId() {
        return commentData.id;
    }

    public String getContent() {
        return commentData.getContent();
    }

    public String getHeaderUrl() {
        return commentData.photo;
    }
}
