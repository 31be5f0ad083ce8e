/*
 * Single-method callback whose flag tells the implementer whether the list itself changed.
 */
package cn.privilin.cloudfm.lib;

/**
 * 下载文件改变监听器
 */
public interface DownFileChangeInterface
{
    public void update(boolean isListChanged);
}
