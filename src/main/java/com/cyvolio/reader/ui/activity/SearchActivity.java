/*
 * Search screen that fills eight fixed text slots with hot search keywords, suggests keywords as
 * the user types, and opens a web search page for a chosen or typed term. Every network call goes
 * through the screen's own Volley queue. Every answer returns through the single
 * mReaderHttpHandler, which branches on the request ident: SEARCH_KEY answers fill the suggestion
 * list and HOT_SEARCH_KEY answers fill the slots. Taps on the search button, a suggestion row or a
 * slot all end in launchWebActivity. The queue is created in onCreate before the views are wired,
 * because findViewAndShowContent already queues the first hot-key request.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.net.bean.HotSearchKeyBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.web.api.ReaderWebApi;

import java.util.ArrayList;

public class SearchActivity extends Activity implements View.OnClickListener {
    private ImageButton mBackButton;
    private ImageButton mSearchButton;
    private ListView mKeySearchResultList;
    private TextView mRecommendView1;
    private TextView mRecommendView2;
    private TextView mRecommendView3;
    private TextView mRecommendView4;
    private TextView mRecommendView5;
    private TextView mRecommendView6;
    private TextView mRecommendView7;
    private TextView mRecommendView8;
    private Button mChangeButton;
    private EditText mInputEditText;
    /**
     * Created in onCreate and stopped in onDestroy; every request of this screen is added here, so
     * it must exist before findViewAndShowContent runs.
     */
    private RequestQueue mRequestQueue;
    /**
     * Holds the last suggestion list received; the list adapter is built over this same list
     * object, so a row position indexes it directly in the item click handler.
     */
    private ArrayList<String> mKeySearchResult = new ArrayList<String>();

    /**
     * Shared by both request kinds. A null obj changes nothing for either kind; a nonzero result
     * hides the suggestion list but leaves the hot-key slots untouched.
     */
    private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 搜索关键字联想
                case IReaderHttpRequestIdent.SEARCH_KEY:
                    if (msg.obj != null) {
                        HotSearchKeyBean bean = (HotSearchKeyBean) msg.obj;
                        if (bean.result == 0) {
                            // Replaced rather than merged, so the click handler reads from exactly
                            // the list the new adapter shows.
                            mKeySearchResult = bean.data;
                            // A late answer after the field was emptied shows nothing.
                            if (mKeySearchResult.size() > 0 && mInputEditText.length() > 0) {
                                mKeySearchResultList.setVisibility(View.VISIBLE);
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchActivity.this,
                                        R.layout.list_item, mKeySearchResult);
                                mKeySearchResultList.setAdapter(adapter);
                            } else {
                                mKeySearchResultList.setVisibility(View.GONE);
                            }

                        }
                        else{
                            mKeySearchResultList.setVisibility(View.GONE);                            
                        }
                    }
                    break;
                // 热门搜索
                case IReaderHttpRequestIdent.HOT_SEARCH_KEY:
                    if (msg.obj != null) {
                        HotSearchKeyBean bean = (HotSearchKeyBean) msg.obj;
                        if (bean.result == 0) {
                            showBookTitle(bean.data);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mRequestQueue = Volley.newRequestQueue(this);

        findViewAndShowContent();
    }

    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The screen's own queue and its dispatcher threads end with it.
        mRequestQueue.stop();
    }

    private void findViewAndShowContent() {
        mBackButton = (ImageButton) findViewById(R.id.btn_back);
        mSearchButton = (ImageButton) findViewById(R.id.btn_search);
        mChangeButton = (Button) findViewById(R.id.search_change);

        mInputEditText = (EditText) findViewById(R.id.edittext_input);
        // Every text change, including each typed or deleted character, queues a new suggestion
        // request carrying the full current text; clearing the field hides the list at once
        // instead of asking the server.
        mInputEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(mInputEditText.getText().toString())) {
                    mKeySearchResultList.setVisibility(View.GONE);
                } else {
                    mRequestQueue.add(ReaderHttpApi.requestSearchKey(mReaderHttpHandler, mInputEditText.getText()
                            .toString(), "5"));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        mKeySearchResultList = (ListView) findViewById(R.id.pre_search_list);
        mKeySearchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into mKeySearchResult because that list backs the adapter
                // set in the handler.
                launchWebActivity(mKeySearchResult.get(position));
            }
        });

        mRecommendView1 = (TextView) findViewById(R.id.recommond1);
        mRecommendView2 = (TextView) findViewById(R.id.recommond2);
        mRecommendView3 = (TextView) findViewById(R.id.recommond3);
        mRecommendView4 = (TextView) findViewById(R.id.recommond4);
        mRecommendView5 = (TextView) findViewById(R.id.recommond5);
        mRecommendView6 = (TextView) findViewById(R.id.recommond6);
        mRecommendView7 = (TextView) findViewById(R.id.recommond7);
        mRecommendView8 = (TextView) findViewById(R.id.recommond8);

        mRecommendView1.setOnClickListener(this);
        mRecommendView2.setOnClickListener(this);
        mRecommendView3.setOnClickListener(this);
        mRecommendView4.setOnClickListener(this);
        mRecommendView5.setOnClickListener(this);
        mRecommendView6.setOnClickListener(this);
        mRecommendView7.setOnClickListener(this);
        mRecommendView8.setOnClickListener(this);
        // One typeface loaded from the app assets is shared by all eight slots.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/blacksimplifiedFashion.ttf");
        mRecommendView1.setTypeface(tf);
        mRecommendView2.setTypeface(tf);
        mRecommendView3.setTypeface(tf);
        mRecommendView4.setTypeface(tf);
        mRecommendView5.setTypeface(tf);
        mRecommendView6.setTypeface(tf);
        mRecommendView7.setTypeface(tf);
        mRecommendView8.setTypeface(tf);
        mChangeButton.setOnClickListener(this);

        mBackButton.setOnClickListener(this);
        mSearchButton.setOnClickListener(this);

        // 请求接口，显示推荐的搜索关键字
        requestHotSearchKey();
    }

    /**
     * Also called by the change button, so each tap asks for the hot keys again and refills the
     * slots.
     */
    private void requestHotSearchKey() {
        mRequestQueue.add(ReaderHttpApi.requestHotSearchKey(mReaderHttpHandler));
    }

    /**
     * Fills slot i with title i for the first eight titles; titles past the eighth fall to the
     * default case and are ignored, and with fewer, say three, slots 4 to 8 keep their earlier
     * text. The change button becomes visible once the list has any entry. If the stored hot
     * search key preference is empty, no slot is filled; MainActivity is started and this screen
     * finishes instead.
     */
    private void showBookTitle(ArrayList<String> bookTitle) {
        String hotSearchKey = ReaderPreferences.SearchKey.getHotSearchKey(this);
        if (!TextUtils.isEmpty(hotSearchKey)) {
            int size = bookTitle.size();
            for (int i = 0; i < size; i++) {
                switch (i) {
                case 0:
                    mRecommendView1.setText(bookTitle.get(i));
                    break;
                case 1:
                    mRecommendView2.setText(bookTitle.get(i));
                    break;
                case 2:
                    mRecommendView3.setText(bookTitle.get(i));
                    break;
                case 3:
                    mRecommendView4.setText(bookTitle.get(i));
                    break;
                case 4:
                    mRecommendView5.setText(bookTitle.get(i));
                    break;
                case 5:
                    mRecommendView6.setText(bookTitle.get(i));
                    break;
                case 6:
                    mRecommendView7.setText(bookTitle.get(i));
                    break;
                case 7:
                    mRecommendView8.setText(bookTitle.get(i));
                    break;
                default:
                    break;
                }
                if (!(bookTitle.size() == 0)) {
                    mChangeButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            startActivity(new Intent(this, MainActivity.class));
            SearchActivity.this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;

        case R.id.btn_search:
            String bookname = mInputEditText.getText().toString();

            // An empty field shows a toast and stays on this screen instead of searching.
            if (TextUtils.isEmpty(bookname)) {
                Toast.makeText(this, R.string.search_null, Toast.LENGTH_SHORT).show();
                break;
            }
            launchWebActivity(bookname);
            break;
        // Each slot searches for the text it shows at the moment it is tapped.
        case R.id.recommond1:
        case R.id.recommond2:
        case R.id.recommond3:
        case R.id.recommond4:
        case R.id.recommond6:
        case R.id.recommond5:
        case R.id.recommond7:
        case R.id.recommond8:
            TextView textView = (TextView) v;
            launchWebActivity(textView.getText().toString());
            break;
        case R.id.search_change:
            requestHotSearchKey();
        }
    }

    /**
     * The term is URI-encoded before ReaderWebApi builds the search URL, so spaces and non-ASCII
     * characters stay intact in the query; the page title comes from the search string resource
     * and the last argument is passed empty.
     */
    private void launchWebActivity(String bookname) {
        WebActivity.launchWebActivity(this, ReaderWebApi.getSearchUrl(Uri.encode(bookname)),
                getString(R.string.search), "");
    }
}
