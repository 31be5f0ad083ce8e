/*
 * Shows the search entry screen: a text box, hot words fetched through HotSearchWordsPage, and a
 * search history stored in searchHistory.dat under the app base path. Submitting the box or
 * tapping a hot word or history word calls doSearch. doSearch opens SearchActivity with the word
 * as "kwd", records the word at the front of the history (no duplicates, at most 10 entries),
 * saves the history and finishes. Hot words are drawn by initHotView from whatever the page
 * currently holds. refreshHotData requests new ones, and the handler redraws them when message 230
 * arrives.
 */
package cn.privilin.cloudfm;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.soltetro.dialog.ConfirmDialog;
import cn.soltetro.dialog.CustomDialogInterface.onConfirmListener;
import cn.soltetro.protocol.HotSearchWordsPage;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.ObjectUtils;
import cn.soltetro.utils.VersionDiffUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;

import java.util.ArrayList;

public class SearchEditActivity extends BaseFragmentActivity {

    private HotSearchWordsPage hotSearchWordsPage;
    private XCFlowLayout layout_hotSearch,layout_hisSearch;
    private EditText et_search;
    private ArrayList<String> searchHistory;
    private String savePath = "";
    private Handler handler;
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_searchedit);
        initUI();
        initPlayState();
    }
    
    private void initUI(){
        et_search = (EditText)findViewById(R.id.et_search);
        // Only the IME search action triggers a search and is consumed. Any other action returns
        // false so default handling continues.
        et_search.setOnEditorActionListener(new OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                boolean ret = false;
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    trySearch();
                    ret = true;
                }
                return ret;
            }
            
        });
        layout_hotSearch = (XCFlowLayout) findViewById(R.id.layout_hotSearch);
        layout_hisSearch = (XCFlowLayout) findViewById(R.id.layout_hisSearch);
        // These buttons send their clicks to this activity's onClick.
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_search).setOnClickListener(this);
        findViewById(R.id.btn_clearHis).setOnClickListener(this);
        // dispatchMessage lets the base Handler run first and then redraws the hot words; this
        // handler is the one given to HotSearchWordsPage.
        handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what) {
                    // hot search words loaded
                    case 230:
                        initHotView();
                        break;
                    default:
                        break;
                }
            }
        };
        
        // initHotView draws the words held now, and refreshHotData then requests new ones. Both
        // create hotSearchWordsPage only when it is null, so they share one instance.
        initHotView();
        refreshHotData();
        initHisView();
    }
    
    private void refreshHotData(){
        if(hotSearchWordsPage == null){
            hotSearchWordsPage = new HotSearchWordsPage(null,null,handler, null);
            hotSearchWordsPage.setShowWaitDialogState(false);
        }
        
        hotSearchWordsPage.refresh("");
    }
    
    private void initHisView(){
        if(searchHistory == null){
            searchHistory = new ArrayList<String>();
        }
        // savePath is set here and used by saveHis, so history can be saved only after this method
        // has run.
        savePath = FileUtils.getAppBasePath()+"searchHistory.dat";
        Object obj = ObjectUtils.loadObjectData(savePath);
        if(obj != null){
            // The file is read back as the ArrayList<String> that saveHis writes. If nothing is
            // loaded, the empty list from above is kept.
            searchHistory = (ArrayList<String>)obj;
        }
        
        layout_hisSearch.removeAllViews();
        
        // With an empty history, the section label and the clear button are hidden and no chips
        // are built.
        boolean isNeedHide = (searchHistory.size()>0)?false:true;
        findViewById(R.id.textView2).setVisibility(isNeedHide?View.GONE:View.VISIBLE);
        findViewById(R.id.btn_clearHis).setVisibility(isNeedHide?View.GONE:View.VISIBLE);
        
        if(!isNeedHide){
            // padding is one dp in pixels, and margins and padding are multiples of it. If dip2px
            // returns 2, side margins are 16px and the bottom margin is 18px.
            int padding = CommUtils.dip2px(this, 1);
            MarginLayoutParams params = new MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = padding * 8;
            params.rightMargin = padding * 8;
            params.topMargin = padding * 0;
            params.bottomMargin = padding * 9;
            
            
            for (int index = 0; index < searchHistory.size(); index++) {
                // The word is copied into a final local so each chip's click listener searches its
                // own word.
                final String word = searchHistory.get(index);
                TextView textView = new TextView(this);
                textView.setPadding(padding * 8, padding * 5, padding * 8, padding * 5);
                textView.setText(word);
                textView.setTextColor(Color.parseColor("#272727"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.5f);
                VersionDiffUtils.setBackground(textView,getResources().getDrawable(R.drawable.shape_radiu_12));
                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        doSearch(word);
                    }
                });
                layout_hisSearch.addView(textView, params);
            }
        }
    }
    
    private void initHotView(){
        if(hotSearchWordsPage == null){
            hotSearchWordsPage = new HotSearchWordsPage(null,null,handler, null);
            hotSearchWordsPage.setShowWaitDialogState(false);
        }
        
        // Old chips are removed so each redraw after a refresh does not duplicate them.
        layout_hotSearch.removeAllViews();
        
        int padding = CommUtils.dip2px(this, 1);

        MarginLayoutParams params = new MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding * 8;
        params.rightMargin = padding * 8;
        params.topMargin = padding * 0;
        params.bottomMargin = padding * 9;
        
        
        for (int index = 0; index < hotSearchWordsPage.searchWords.size(); index++) {
            final String word = hotSearchWordsPage.searchWords.get(index);
            TextView textView = new TextView(this);
            textView.setPadding(padding * 8, padding * 5, padding * 8, padding * 5);
            textView.setText(word);
            textView.setTextColor(Color.parseColor("#272727"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.5f);
            VersionDiffUtils.setBackground(textView,getResources().getDrawable(R.drawable.shape_radiu_12));
            textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    doSearch(word);
                }
            });
            layout_hotSearch.addView(textView, params);
        }
    }
    
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    private void showClearDialog(){
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setContent("是否清空搜索记录");
        dialog.setOnCancelListener("取消", null);
        dialog.setOnConfirmListener("清空", new onConfirmListener() {
            
            @Override
            public void onClick(View v) {
                // The list and the file are cleared first, then the history views are emptied and
                // hidden directly without rebuilding the section.
                clearHis();
                layout_hisSearch.removeAllViews();
                findViewById(R.id.textView2).setVisibility(View.GONE);
                findViewById(R.id.btn_clearHis).setVisibility(View.GONE);
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                ActivityUtils.finishActivity(this);
                break;
            case R.id.btn_search:
                trySearch();
                break;
            case R.id.btn_clearHis:
                showClearDialog();
                break;
            default:
                break;
        }
    }
    
    private void trySearch(){
        String text = et_search.getText().toString();
        // Only an empty box is rejected; text made of spaces is still searched.
        if(TextUtils.isEmpty(text)){
            showToast("请输入搜索内容");
        }else{
            doSearch(text);
        }
    }
    
    /**
     * The history is updated after SearchActivity is started, and the screen then finishes so
     * going back does not return here.
     */
    private void doSearch(String text){
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        intent.putExtra("kwd", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityUtils.startActivity(this,intent);
        addHis(text);
        finish();
    }
    
    private void addHis(String text){
        // Moves the word to the front: [a,b,c] followed by a search for b gives [b,a,c].
        if(searchHistory.contains(text)){
            searchHistory.remove(text);
        }
        searchHistory.add(0,text);
        // Adding an eleventh word drops the last, oldest entry, keeping at most 10.
        if(searchHistory.size()>10){
            searchHistory.remove(searchHistory.size()-1);
        }
        saveHis();
    }
    
    private void clearHis(){
        // The cleared list is saved so the file no longer holds the old entries either.
        searchHistory.clear();
        saveHis();
    }
    
    private void saveHis(){
        // The whole list is written to savePath on every change.
        ObjectUtils.saveObjectData(searchHistory, savePath);
    }

}
