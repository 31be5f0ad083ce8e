/*
 * Lets a user confirm a chosen head image. It reads an image URI from the launching Intent, shows
 * a scaled-down decode of it, and on the confirm button hands the same URI back to the caller with
 * RESULT_OK. onCreate reads the URI and decodes it through initImage before wiring the button,
 * whose handler reads the uri field set earlier.
 */
package cn.privilin.cloudfm;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

/**
 *  修改头像
 *
 */
public class ShowHeadImageActivity extends BaseSecondFragmentActivity
{
   public static final int resultCode = 13;
    private ImageView imageView;
    private Uri uri;
    private TextView yesBtn;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.showheadimage);
        imageView = (ImageView)findViewById(R.id.imageView);
        yesBtn  = (TextView)findViewById(R.id.yesBtn);
        initTitleBar();
        setTitle("头像");
        uri = this.getIntent().getData();
        initImage(uri);
        setListener();
    }  
    private void setListener()
    {
    	yesBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result carries the original URI, not the decoded bitmap, so the caller reads
				// the image itself.
				Intent intent = new Intent();
				intent.setData(uri);
				intent.setClass(ShowHeadImageActivity.this, UserDetailActivity.class);
				ShowHeadImageActivity.this.setResult(RESULT_OK, intent);
				ActivityUtils.finishActivity(ShowHeadImageActivity.this);
			}
		});
    	
    }
 @SuppressWarnings("deprecation")
private void initImage(Uri mImageCaptureUri)
 {
	 try
	 {
		 ContentResolver cr = this.getContentResolver();
	        BitmapFactory.Options  opt = new BitmapFactory.Options();
	    	opt.inJustDecodeBounds = true;
		    // With bounds-only decoding set, this pass fills outWidth and outHeight without
		    // loading pixels.
		    Bitmap bitmap = CommUtils.decodeUri(cr, mImageCaptureUri, opt);
		    int picWidth = opt.outWidth;
			int outHeight = opt.outHeight;
			// Integer width divided by 640 picks the sample size. Below 640 px it is 1; otherwise
			// it is one more than the quotient, capped at 8. For a 2000 px wide image, 2000/640 is
			// 3, so inSampleSize is 4 and about 500 px of width is decoded.
			int scle = picWidth / 640;
			if (scle < 1)
			{
				opt.inSampleSize = 1;
			} else if (scle >= 1 && scle < 2)
			{
				opt.inSampleSize = 2;
			} else if (scle >= 2 && scle < 3)
			{
				opt.inSampleSize = 3;
			} else if (scle >= 3 && scle < 4)
			{
				opt.inSampleSize = 4;
			} else if (scle >= 4 && scle < 5)
			{
				opt.inSampleSize = 5;
			} else if (scle >= 5 && scle < 6)
			{
				opt.inSampleSize = 6;
			} else if (scle >= 6 && scle < 7)
			{
				opt.inSampleSize = 7;
			} else if (scle >= 7) 
			{
				opt.inSampleSize = 8;
			}
		    opt.inJustDecodeBounds = false;
		    Bitmap bitmap1 = CommUtils.decodeUri(cr, mImageCaptureUri, opt);
		    imageView.setImageBitmap(bitmap1);
	 }catch (Exception e)
	 {
		 LogUtils.PST(e); 
	 }
	 
 }
 
}
