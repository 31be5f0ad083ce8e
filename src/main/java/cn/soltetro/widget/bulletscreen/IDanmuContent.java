/*
 * Read-only text for one displayed item: its head, name and content strings.
 */
package cn.soltetro.widget.bulletscreen;

public interface IDanmuContent {
    /**获取Head*/
    public String getHead();
    /**获取names*/
    public String getName();
    /**获取Content*/
    public String getContent();
}
