/*
 * Filters a list of SelectCityAdapter.dataHolder entries as the user types. init supplies the full
 * list and the item-click listener. afterTextChanged handles each edit by picking entries whose
 * search string contains the text and pushing them into the inner adapter. The adapter's update
 * then switches between the result list and the no-result text. When the new text extends the
 * previous text, only the current results are re-filtered. show and hideSelf open and close the
 * panel along with the soft keyboard.
 */
package cn.privilin.cloudfm.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;
import cn.soltetro.utils.VersionDiffUtils;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SelectCityAdapter;

import java.util.ArrayList;

public class LayoutSearch extends RelativeLayout implements TextWatcher, View.OnFocusChangeListener, View.OnClickListener {

    private Context mContext = null;
    private ArrayList<SelectCityAdapter.dataHolder> mListData;
    /**
     * The text as it stood just before the latest edit, untrimmed. afterTextChanged compares the
     * new text with it to choose between a full search and a narrowed one.
     */
    private String beforeTextChanged;
    private View mRootView;
    private ListView mListView;
    private listAdapter mAdapter;
    private EditText mEditText;
    private ImageView clearView;
    private TextView mNoneTV;

    public LayoutSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initUI();
    }

    public LayoutSearch(Context context) {
        super(context);
        this.mContext = context;
        initUI();
    }

    private void initUI() {
        // Inflated with this view as the root, so the layout's children become children of this
        // RelativeLayout.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_search, this);
        mListView = (ListView) mRootView.findViewById(R.id.listView_result);
        mNoneTV = (TextView) mRootView.findViewById(R.id.no_result);
        mAdapter = new listAdapter();
        mListView.setAdapter(mAdapter);
        mEditText = (EditText) mRootView.findViewById(R.id.editText);
        mEditText.addTextChangedListener(this);
        mEditText.setOnFocusChangeListener(this);
        clearView = (ImageView) mRootView.findViewById(R.id.clear);
        clearView.setOnClickListener(this);
    }

    /**
     * Must be called before any non-blank text is typed, because a full search iterates mListData.
     * The list is stored as given.
     */
    public void init(ArrayList<SelectCityAdapter.dataHolder> listData, AdapterView.OnItemClickListener itemClickListener) {
        this.mListData = listData;
        mListView.setOnItemClickListener(itemClickListener);
    }

    private void hideNoneText() {
        mNoneTV.setVisibility(View.GONE);
    }

    private void showNoneText() {
        mNoneTV.setVisibility(View.VISIBLE);
    }

    /**
     * 从Data中搜索
     */
    private ArrayList<SelectCityAdapter.dataHolder> getSearchResult(String str) {
        LogUtils.d("search afterTextChanged getSearchResult ");
        // Keeps each entry whose search string contains str anywhere, in list order. Matching uses
        // String.indexOf, so it is an exact, case-sensitive character match.
        ArrayList<SelectCityAdapter.dataHolder> result = new ArrayList<>();
        for (SelectCityAdapter.dataHolder data : mListData) {
            if (data.getSearchStr().indexOf(str) >= 0) {
                LogUtils.d("search afterTextChanged getSearchResult add " + data.text);
                result.add(data);
            }
        }
        return result;
    }

    /**
     * 从已搜索结果中进行搜索
     */
    private ArrayList<SelectCityAdapter.dataHolder> getSearchResultFromResult(String str) {
        ArrayList<SelectCityAdapter.dataHolder> result = new ArrayList<>();
        // Filters the adapter's current results instead of the full list. This is valid because
        // any entry containing the longer text also contains its prefix.
        for (SelectCityAdapter.dataHolder data : mAdapter.getDatas()) {
            if (data.getSearchStr().indexOf(str) >= 0) {
                result.add(data);
            }
        }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        LogUtils.d("search beforeTextChanged " + s + " -- " + start + " -- " + count);
        // Captured before every edit so afterTextChanged can tell whether the text only grew at
        // its end.
        beforeTextChanged = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        LogUtils.d("search onTextChanged " + s + " -- " + start + " -- " + before + " -- " + count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String after = s.toString().trim();
        LogUtils.d("search afterTextChanged >>" + after + "<<" + TextUtils.isEmpty(after));
        // Blank or whitespace-only text hides both the list and the no-result text, without
        // touching the adapter's data.
        if (TextUtils.isEmpty(after)) {
            mListView.setVisibility(View.GONE);
            mNoneTV.setVisibility(View.GONE);
        } else {
            // Narrowing is used only when the new trimmed text starts with the previous text. For
            // example, "bei" to "beij" re-filters the current results. "bei" to "be" gives
            // "be".indexOf("bei") = -1, so the full list is searched again, as it is for an empty
            // previous text.
            if (TextUtils.isEmpty(beforeTextChanged) || after.indexOf(beforeTextChanged) != 0) {
                mAdapter.update(getSearchResult(after));
            } else {
                mAdapter.update(getSearchResultFromResult(after));
            }
            LogUtils.d("search afterTextChanged " + after + " -- " + beforeTextChanged);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        LogUtils.d("search onFocusChange " + hasFocus);
    }

    /**
     * The row source for the result list. update both replaces the rows and decides whether the
     * list or the no-result text is visible.
     */
    private class listAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        private ArrayList<SelectCityAdapter.dataHolder> datas = new ArrayList<>();

        public void update(ArrayList<SelectCityAdapter.dataHolder> datas) {
            this.datas = datas;
            // An empty result hides the list and shows the no-result text. The list is not
            // notified in this case, since it is hidden.
            if (this.datas.size() <= 0) {
                mListView.setVisibility(View.GONE);
                showNoneText();
            } else {
                mListView.setVisibility(View.VISIBLE);
                notifyDataSetChanged();
                hideNoneText();
            }
        }

        public ArrayList<SelectCityAdapter.dataHolder> getDatas() {
            return datas;
        }

        @Override
        public SelectCityAdapter.dataHolder getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when the list supplies a recycled view, and every row is a plain
            // TextView from createView, which is why the cast below holds.
            if (convertView == null) {
                convertView = createView();
            }
            TextView tv = (TextView) convertView;
            SelectCityAdapter.dataHolder data = getItem(position);
            tv.setText(data.text);
            // The row's tag holds its dataHolder, so the item-click listener given to init can
            // read the tapped entry from the row view.
            convertView.setTag(data);
            return convertView;
        }

        private View createView() {
            TextView tv = new TextView(mContext);
            // Each row is 50dp high, with 16sp text and 18dp of left padding, converted to pixels
            // by CommUtils.dip2px.
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommUtils.dip2px(mContext, 50)));
            tv.setTextSize(16);
            tv.setTextColor(getResources().getColor(R.color.default_text_0));
            VersionDiffUtils.setBackground(tv, getResources().getDrawable(R.drawable.selector_color_list));
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setPadding(CommUtils.dip2px(mContext, 18), 0, 0, 0);
            return tv;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clear:
                // Clearing the text fires afterTextChanged with empty text, which hides the list
                // and the no-result text.
                mEditText.setText("");
                break;
        }
    }

    public void hideSelf() {
        // Hides the keyboard first, then clears the text, which also hides the list through
        // afterTextChanged, before hiding the whole panel.
        InputMethodManager imm = ((InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mEditText.setText("");
        mListView.setVisibility(GONE);
        this.setVisibility(View.GONE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
        // Focus is requested before the soft input is toggled, so the edit field is the focused
        // view at that point. Toggling shows the keyboard if it is hidden and hides it if it is
        // shown.
        mEditText.requestFocus();
        ((InputMethodManager) mEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
