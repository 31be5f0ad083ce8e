package cn.privilin.cloudfm;

import android.widget.ImageView;

/**
 * Plain field holder for an image view, its type and size.
 */
public class Holder {
	public ImageView iv;//布局中的ImageView
	public String type;// 类型
	public int h;//图片高度
	public int w;//图片宽度
}
