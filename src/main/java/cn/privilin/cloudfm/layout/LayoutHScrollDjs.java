/*
 * Builds a horizontal row of DJ entries. The constructor inflates the container and caches the
 * pixel size of one dp. The setters choose name display, logo size and click handling, and init
 * then fills the row from a list of DjData. The setters only change fields that init reads, so
 * they must be called before init to affect the items it builds.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.protocol.DjData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.util.ArrayList;

/**
 * 横向dj列表
 * 
 */
public class LayoutHScrollDjs extends RelativeLayout {
	
	private Context context;
	private View rootView;
    
    private boolean hasName = false;
    /**
     * Logo edge length in dp. Init multiplies it by dp, so the default 59 with a dp of 3 gives a
     * 177-pixel square.
     */
    private int logoSize = 59;
    /**
     * Pixel count for one dp, computed once in the constructor and used to scale logoSize.
     */
    private int dp = 0;
    /**
     * When false, init attaches no click listener, so items do not open DJ details.
     */
    private boolean isClick = true;
    
    private LinearLayout layout_dj;
    
	public LayoutHScrollDjs(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dp = CommUtils.dip2px(context, 1);
		initView();
	}
	
	public void setHasName(boolean hasName){
	    this.hasName = hasName;
	}
	
	public void setLogoSize(int size){
	    this.logoSize = size;
	}
	
	public void isClickEnable(boolean click){
	    this.isClick = click;
	}
	
	private void initView(){
	    rootView = LayoutInflater.from(context).inflate(R.layout.layout_h_scroll_djs, this);
	    layout_dj = (LinearLayout) rootView.findViewById(R.id.layout_dj);
	}

	public void init(final ArrayList<DjData> djs) {
	    // Removes earlier entries so a repeated init replaces the row instead of appending to it;
	    // an empty list leaves the row empty.
	    layout_dj.removeAllViews();
        for (int i = 0; i < djs.size(); i++) {
            // Captured as final so each item's click listener opens its own DJ.
            final DjData djData = djs.get(i);
            View view = LayoutInflater.from(context).inflate(R.layout.layout_dj, null);
            if(isClick){
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.startDjDetailsActivity(v.getContext(), djData);
                    }
                });
            }
            ImageView logo = (ImageView) view.findViewById(R.id.iv_dj_logo);
            // Width and height are set in pixels before addView, so the first layout pass already
            // uses the square size.
            logo.getLayoutParams().width = logoSize * dp;
            logo.getLayoutParams().height = logoSize * dp;
            CommUtils.setImage(logo, djData.logo, SolteTroApplication.getDjOption());
            // The name view is filled and shown only when hasName is set; otherwise it keeps its
            // inflated visibility.
            if(hasName){
                TextView name = (TextView) view.findViewById(R.id.tv_dj_name);
                name.setText(djData.name);
                name.setVisibility(View.VISIBLE);
            }
            layout_dj.addView(view);
        }
	}
	
}
