/*
 * Builds the on-screen row for one comment and measures its height. getView picks one of two
 * layouts by data.isReward and reuses rootView while its tagged holder type still matches that
 * choice. When it no longer matches, it inflates a new view, then fills the text and avatar.
 * getHeight relies on the content and rootView that getView leaves behind, so it returns a
 * measured value only after getView has run.
 */
package cn.soltetro.bulletscreen;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.soltetro.protocol.CommentData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.SmileUtils;
import cn.soltetro.utils.UserManager;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

public class TanmuData extends TanmuBaseData {
    public CommentData data = new CommentData();
    public TextView content;

    public String text;
    private View rootView;
    private ImageView logo;

    class ViewHolderLeft {
        FrameLayout dan_comment_content_left;
        ImageView dan_comment_header_left;
    }

    class ViewHolderRight {
        TextView dan_comment_content_right;
        ImageView dan_comment_header_right;
    }

    @Override
    public View getView(Context context) {
        ViewHolderLeft info_left = null;
        ViewHolderRight info_right = null;
        if (rootView == null){
            if(data.isReward ){
                rootView = LayoutInflater.from(context).inflate(R.layout.play_dan_comment_item_me, null, true);
            }else{
                rootView = LayoutInflater.from(context).inflate(R.layout.play_dan_comment_item_ohter, null, true);
            }
        }else{
            // A ViewHolderLeft tag means the non-reward layout is current; any other tag is taken
            // as ViewHolderRight. When the layout has to change, the holder stays null and is
            // rebuilt below for the new view.
            Object o = rootView.getTag();
            if( o instanceof ViewHolderLeft){
                if(data.isReward ){
                    rootView = LayoutInflater.from(context).inflate(R.layout.play_dan_comment_item_me, null, true);
                }else{
                    info_left = (ViewHolderLeft)o;
                }
            }else{
                if(!data.isReward ){
                    rootView = LayoutInflater.from(context).inflate(R.layout.play_dan_comment_item_ohter, null, true);
                }else{
                    info_right = (ViewHolderRight)o;
                }
            }
        }
       
            
            if(!data.isReward ){
                if( info_left == null ){
                    info_left = new ViewHolderLeft();
                    info_left.dan_comment_content_left = (FrameLayout)rootView.findViewById(R.id.dan_comment_content_left);
                    info_left.dan_comment_header_left = (ImageView)rootView.findViewById(R.id.dan_comment_header_left);
                    rootView.setTag(info_left);
                }
                // Each call adds a new TextView to the frame, so old children are removed first;
                // otherwise a reused row would show every earlier text.
                if(info_left.dan_comment_content_left.getChildCount() > 0){
                    info_left.dan_comment_content_left.removeAllViews();
                    LogUtils.d(">>>>>>>>>>>>!1  has");
                }else{
                    LogUtils.d(">>>>>>>>>>>>!2  no has");
                }

                content = getNewTextView(context);
                info_left.dan_comment_content_left.addView(content);
                logo = info_left.dan_comment_header_left;
            } else {
                if( info_right == null ){
                    info_right = new ViewHolderRight();
                    info_right.dan_comment_content_right = (TextView)rootView.findViewById(R.id.dan_comment_content_right);
                    info_right.dan_comment_header_right = (ImageView)rootView.findViewById(R.id.dan_comment_header_right);
                    rootView.setTag(info_right);
                }
                // The reward layout's own TextView is reused instead of a new one.
                content = info_right.dan_comment_content_right;
                logo = info_right.dan_comment_header_right;
            }
        

        // With an empty data.id, a blank nickname or sex is filled from UserManager's current
        // user.
        if (TextUtils.isEmpty(data.id)) {
            if (TextUtils.isEmpty(data.nickname)) {
                data.nickname = UserManager.getInstance().getNickName();
            }
            if (TextUtils.isEmpty(data.sex)) {
                data.sex = UserManager.getInstance().getSexEn();
            }
        }

        if (!data.isReward) {
            String name = data.nickname;
            Spannable span = SmileUtils.getSmiledText(context, name + " " + data.getContent());
            SpannableString ss = (SpannableString) span;
            // Only the nickname is coloured, by sex. For example, nickname "Ann" and content "hi"
            // give "Ann hi", with characters 0 to 3 in 0xfff67b7b when sex is "female" and in
            // 0xff83dfce otherwise.
            int i = TextUtils.equals(data.sex, "female") ? 0xfff67b7b : 0xff83dfce;
            ss.setSpan(new ForegroundColorSpan(i), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(ss, TextView.BufferType.SPANNABLE);
        } else {// 礼物,昵称显示为匿名
			String name = data.nickname;
			// The anonymous label is used only when nickname and register_name both equal
			// "anonymity"; reward text gets no colour span.
			if(TextUtils.equals(data.nickname,"anonymity") && TextUtils.equals(data.register_name,"anonymity")) {
				name = "匿名";
			}
			Spannable span = SmileUtils.getSmiledText(context,name + " " + data.getContent());
			content.setText(span, TextView.BufferType.SPANNABLE);
		}
        CommUtils.setImage(logo, data.photo,
                SolteTroApplication.getDjOption());
        return rootView;
    }

    /**
     * White 11 sp text that is ellipsized at the end when truncated.
     */
    private TextView getNewTextView(Context context) {
        TextView textview = new TextView(context);
        textview.setTextColor(0xffffffff);
        textview.setTextSize(11);
        textview.setEllipsize(TextUtils.TruncateAt.END);
        return textview;
    }

    /**
     * Last height that getHeight computed; getHeight writes it but never reads it.
     */
    private int height = -1;

    @Override
    public int getHeight() {
        try{
            // Before getView has run, or if measuring throws, 100 is returned.
            if(content != null && rootView != null) {
                // The text is first measured unconstrained. Text as wide as screen width minus 71
                // dp, or wider, is measured again at exactly that width so it wraps. For example,
                // screen width 1080 with 71 dp at 213 px gives 867, so a 900 px text is measured
                // at 867.
                content.measure(0, 0);
                int maxW = CommUtils.getScreenWidth() - CommUtils.dip2px(content.getContext(), 71);
                if (content.getMeasuredWidth() >= maxW) {
                    int width = View.MeasureSpec.makeMeasureSpec(maxW,
                            View.MeasureSpec.EXACTLY);
                    int height = View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED);
                    content.measure(width, height);
                }

                // The result is the larger of the text height plus 23 dp and the whole row
                // measured unconstrained.
                int heigt_t = content.getMeasuredHeight() + CommUtils.dip2px(content.getContext(), 23);

                rootView.measure(0,0);
                int heigt_r = rootView.getMeasuredHeight();

                height = Math.max(heigt_t,heigt_r);
                return height;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return 100;
    }
}
