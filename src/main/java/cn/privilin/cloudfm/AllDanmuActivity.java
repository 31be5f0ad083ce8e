/*
 * Lists every comment for one resource, with nickname, avatar, text with smileys, and a display
 * time. CommentPage fetches pages and reports back through the handler. mergeData appends comments
 * not already shown, and when the reply holds a more-data cursor it stores that cursor in the
 * request and fetches again, so all pages load one after another. Pull-down refresh clears the
 * list and starts again from the first-page cursor; load-more is disabled.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.soltetro.protocol.CommentData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.ListUtils;
import cn.soltetro.utils.SmileUtils;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.PullDownListView;

import java.util.ArrayList;

public class AllDanmuActivity extends BaseFragmentActivity implements PullDownListView.OnRefreshListioner
{
    private PullDownListView pullDownList;
    private ListView listView;
    private listAdapter adapter;
    
    private ArrayList<CommentData> listDatas = new ArrayList<CommentData>();
    private CommentPage commentPage;
    private UploadCommentData uploadData;
    
    @Override
    protected void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
        setContentView( R.layout.activity_alldanmu );
        initUI();
        initIntent(getIntent());
        
    }
    
    /**
     * The "nothing" image shows whenever ListUtils does not judge the list valid, including after
     * a failed load.
     */
    protected void updateEmptyView()
    {
        ((View)findViewById( R.id.iv_nothing )).setVisibility( ListUtils.isValid( listDatas )?View.GONE:View.VISIBLE );
    }
    
    protected void mergeData()
    {
        if(commentPage != null)
        {
            if(ListUtils.isValid( commentPage.mData ))
            {
                for(CommentData data : commentPage.mData)
                {
                    // Duplicates are skipped through contains, which relies on CommentData's
                    // equals.
                    if(!listDatas.contains( data ))
                    {
                        listDatas.add( data );
                    }
                }
                adapter.notifyDataSetChanged();
            }
            
            // The cursor from the reply is written into the shared request, and the next page is
            // asked for at once.
            if(commentPage.moreData != null)
            {
                uploadData.mcd = ((MoreData) commentPage.moreData).id;
                refreshPage();
            }
        }
        
    }
    
    /**
     * Cursor sent with the first page's request; onRefresh restores it.
     */
    private String mcd = "-1";
    
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage( Message msg )
        {
            super.dispatchMessage( msg );
            switch ( msg.what )
            {
                // 230 and 232 both merge the delivered page. Every handled case updates the empty
                // view and ends the pull-down animation.
                case 230:
                    
                    mergeData();
                    updateEmptyView();
                    pullDownList.onRefreshComplete();
                    break;
                // This case adds nothing and only ends the refresh and updates the empty view.
                case 231:
                    pullDownList.onRefreshComplete();
                    updateEmptyView();
                    break;
                case 232:
                    
                    mergeData();
                    updateEmptyView();
                    pullDownList.onRefreshComplete();
                    break;
                
                default:
                    break;
            }
        };
    };
    
    private void refreshPage()
    {
        commentPage.refresh( uploadData );
    }
    
    private void initIntent(Intent intent)
    {
        if(intent == null)
        {
            return;
        }
        // Nothing is fetched without a rid; rtp is passed on even when missing.
        String rid = intent.getStringExtra( "rid" );
        String rtp = intent.getStringExtra( "rtp" );
        if(!TextUtils.isEmpty( rid ))
        {
            // The handler is passed in so that CommentPage's results return to this activity as
            // messages.
            commentPage = new CommentPage( null, null, handler, this );
            commentPage.setShowWaitDialogState( false );
            uploadData = new UploadCommentData();
            uploadData.rid = rid;
            uploadData.rtp = rtp;
            uploadData.mcd = mcd;
            refreshPage();
        }
    }
    
    private void initUI()
    {
        initTitleBar();
        setTitle( "全部弹幕" );
        listView = (ListView)findViewById( R.id.listView );
        pullDownList = (PullDownListView)findViewById( R.id.pullDownList );
        adapter = new listAdapter();
        listView.setAdapter( adapter );
        pullDownList.setRefreshListioner( this );
        // Only pull-down refresh is enabled, which matches the empty onLoadMore.
        pullDownList.setMore( false );
        pullDownList.setRefresh( true );
    }
    
    @Override
    public void onRefresh()
    {
        // Without a request, because the intent had no rid, the pull gesture is ended at once.
        if(uploadData == null)
        {
            pullDownList.onRefreshComplete();
            return;
        }
        // The list is cleared before refetching, so the refreshed pages do not pass the contains
        // check against old rows.
        listDatas.clear();
        adapter.notifyDataSetChanged();
        uploadData.mcd = mcd;
        refreshPage();
    }
    
    @Override
    public void onLoadMore()
    {
        
    }
    
    private class listAdapter extends BaseAdapter
    {
        
        @Override
        public int getCount()
        {
            return listDatas.size();
        }
        
        @Override
        public CommentData getItem( int position )
        {
            return listDatas.get( position );
        }
        
        @Override
        public long getItemId( int position )
        {
            return position;
        }
        
        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            ViewHoler viewHoler;
            if(convertView == null)
            {
                convertView = LayoutInflater.from( AllDanmuActivity.this ).inflate( R.layout.item_alldanmu, null );
                viewHoler = new ViewHoler();
                viewHoler.tv_name = (TextView)convertView.findViewById( R.id.tv_name );
                viewHoler.tv_content = (TextView)convertView.findViewById( R.id.tv_content );
                viewHoler.tv_time = (TextView)convertView.findViewById( R.id.tv_time );
                viewHoler.iv_logo = (ImageView)convertView.findViewById( R.id.iv_logo );
                convertView.setTag( viewHoler );
            }
            else
            {
                viewHoler = (ViewHoler)convertView.getTag();
            }
            CommentData data = getItem( position );
            CommUtils.setImage( viewHoler.iv_logo, data.photo,
                    SolteTroApplication.getDjOption() );
            viewHoler.tv_name.setText( data.nickname );
            // Comment text is converted by SmileUtils and set as a spannable, so its spans are
            // kept.
            Spannable span = SmileUtils.getSmiledText( AllDanmuActivity.this, data.getContent() );
            
            viewHoler.tv_content.setText( span, TextView.BufferType.SPANNABLE );
            viewHoler.tv_time.setText( CommUtils.getTimeDisplay(
                    data.create_time, AllDanmuActivity.this ) );
            return convertView;
        }
        
        class ViewHoler
        {
            ImageView iv_logo;
            TextView tv_name;
            TextView tv_content;
            TextView tv_time;
        }
    }
    
}
