/*
 * Shows a blurred copy of an image in the layout_blur layout's logo view, and skips the work when
 * the same key arrives again. Both constructors inflate the layout and find the view. Either init
 * overload then blurs a bitmap, which is loaded by key through CommUtils or passed in by the
 * caller. The key is stored as the view's tag, and checkTag compares each new key against it.
 */
package cn.soltetro.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.blur.Bitmap2Blur;
import cn.privilin.cloudfm.R;

// 模糊背景类
public class BlurBg extends FrameLayout {

    private Context context;
    private ImageView logo;

    public BlurBg(Context context) {
        super(context);
        this.context = context;
        initUI();
    }

    public BlurBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUI();
    }

    private void initUI() {
        LayoutInflater.from(context).inflate(R.layout.layout_blur, this);
        logo = (ImageView) findViewById(R.id.logo);
    }

    public void init(String logo) {
        if (checkTag(logo)) {
            Bitmap bitmap = CommUtils.getBitmapFull(context, logo);
            if (bitmap != null) {
                this.logo.setImageBitmap(Bitmap2Blur.blurBitmapSmall(bitmap, 4, 8));
                // The tag is set only after a bitmap is shown, so a key whose bitmap came back
                // null can be tried again later.
                this.logo.setTag(logo);
            }
        }
    }

    public void init(String logo, Bitmap bitmap) {
        if (checkTag(logo)) {
            if (bitmap != null) {
                this.logo.setImageBitmap(Bitmap2Blur.blurBitmapSmall(bitmap, 4, 8));
                this.logo.setTag(logo);
            }
        }
    }

    /**
     * Returns true when no key has been shown yet or the key differs from the last one. For
     * example, a shown tag of "a" with a new key of "b" gives true, and "a" again gives false. A
     * null key with an existing tag also gives true.
     */
    private boolean checkTag(String logo) {
        Object tag = this.logo.getTag();
        return tag == null || !TextUtils.equals(logo, tag.toString());
    }
}
