/*
 * Shows the online book store in a web view with two tabs, books and audio books, and on the book
 * tab a men's or women's channel. Once the activity exists it binds the views, labels the channel
 * from the saved preference and requests the store links. The response handler stores them in
 * bookLink and calls UpdateStore to load the current tab's page. Tab clicks, the channel toggle
 * and the retry button each load one of the three links, and leave the page alone while bookLink
 * is still null. The channel code lives both in the sex field and in ReaderPreferences, and tab
 * clicks also report the tab to MainActivity.
 */
package com.cyvolio.reader.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.model.BookStore;
import com.cyvolio.reader.net.bean.BookStoreBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.activity.MainActivity.LocalBookChannel;
import com.cyvolio.reader.ui.activity.SearchActivity;
import com.cyvolio.reader.ui.widget.BookStoreWebView;
import com.cyvolio.reader.util.Tools;

/**
 * @描述：切换直接逻辑，1.点击有声小说2.切换男女生频道
 */
public class BookStoreFragment extends LoadingFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView; every view lookup below goes through it.
     */
    private View mMainView;
    private TextView mChannalView;
    private View mChangeChannel;
    private BookStoreWebView mBookStoreWebView;
    private RelativeLayout mErrorLayout;
    private TextView mBookType;
    private TextView mRadioType;
    private Button mRetryButton;
    /**
     * Channel code: "0" means the men's label and the ebook link, and any other value means the
     * women's label and link.
     */
    String sex;
    /**
     * Null until UpdateStore first runs with the web view bound, then always Book or Tingshu.
     */
    private LocalBookChannel mReadType;
    private ImageButton mSearchButton;
    /**
     * Null until a response with result 0 arrives, so every page load checks it first.
     */
    private BookStore bookLink;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onCreateView because configure needs the LoadingView that
        // LoadingFragment creates in onAttach, and by now both that and mMainView exist.
        findViewAndShowContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the page pause and resume to the analytics SDK so it can track time on this
        // screen.
        MobclickAgent.onPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_book_store, container, false);
        return mMainView;
    }

    private void findViewAndShowContent() {
        sex = ReaderPreferences.UserInfo.getEnterChoose(getActivity());
        mChangeChannel = mMainView.findViewById(R.id.btn_change_channel);
        mChangeChannel.setOnClickListener(this);
        mChannalView = ((TextView) mMainView.findViewById(R.id.textview_sex));
        mSearchButton = (ImageButton) mMainView.findViewById(R.id.btn_right);
        mSearchButton.setOnClickListener(this);
        mBookStoreWebView = (BookStoreWebView) mMainView.findViewById(R.id.book_store_web);
        mErrorLayout = (RelativeLayout) mMainView.findViewById(R.id.book_store_web_null);
        mRetryButton = (Button) mMainView.findViewById(R.id.book_store_web_null_p);
        mRetryButton.setOnClickListener(this);
        mBookStoreWebView.configure(getLoadingView(), mErrorLayout);
        mChannalView.setText("0".equals(ReaderPreferences.UserInfo.getEnterChoose(getActivity())) ? R.string.sex_men : R.string.sex_women);
        // Sends the store request with the user name; the result comes back in mReaderHttpHandler.
        RequestManager.addRequest(ReaderHttpApi.requestBookStore(mReaderHttpHandler, ReaderPreferences.UserInfo.getUserName(getActivity())));

        mBookType = (TextView) mMainView.findViewById(R.id.book);
        mRadioType = (TextView) mMainView.findViewById(R.id.radio);
        // Has to follow the two lookups above because UpdateStore styles both tabs. On the first
        // call mReadType is null, which is not Book, so the audio tab gets selected and the
        // channel button is hidden.
        UpdateStore(mReadType);
        mBookType.setOnClickListener(this);
        mRadioType.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_channel:
                changeSexChannel();
                break;
            case R.id.book:
                mReadType = LocalBookChannel.Book;
                // Background level 1 with orange text marks the selected tab, and level 0 with
                // white the other; UpdateStore sets the same pairs.
                mBookType.getBackground().setLevel(1);
                mBookType.setTextColor(getResources().getColor(R.color.orange));
                mRadioType.getBackground().setLevel(0);
                mRadioType.setTextColor(getResources().getColor(R.color.white));
                if (bookLink != null)
                {
                    if ("0".equals(sex)) {
                        mBookStoreWebView.loadUrl(bookLink.getEbook());
                    } else {
                        mBookStoreWebView.loadUrl(bookLink.getEbookGirl());
                    }
                }
                ((MainActivity) getActivity()).setLocalBookChannel(LocalBookChannel.Book);
                // The channel switch is shown only on the book tab, because the audio page has one
                // URL for both channels.
                mChangeChannel.setVisibility(View.VISIBLE);
                break;
            case R.id.radio:
                // Audio has one link for both channels, so sex is ignored on this tab.
                mReadType = LocalBookChannel.Tingshu;
                mBookType.getBackground().setLevel(0);
                mBookType.setTextColor(getResources().getColor(R.color.white));
                mRadioType.getBackground().setLevel(1);
                mRadioType.setTextColor(getResources().getColor(R.color.orange));
                ((MainActivity) getActivity()).setLocalBookChannel(LocalBookChannel.Tingshu);
                if (bookLink != null) {
                    mBookStoreWebView.loadUrl(bookLink.getSoundEbook());
                }
                mChangeChannel.setVisibility(View.INVISIBLE);
                break;
            case R.id.btn_right:
                // The search button opens SearchActivity from the host activity.
                Activity activity = getActivity();
                Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
                break;
            case R.id.book_store_web_null_p:
                // Retry acts only when a network is connected; otherwise the error layout simply
                // stays.
                if (Tools.isNetworkConnected(getActivity())) {
                    mErrorLayout.setVisibility(View.GONE);

                    if (bookLink != null) {
                        // mReadType cannot be null here, because UpdateStore set it when the views
                        // were bound.
                        if (mReadType.equals(LocalBookChannel.Book)) {
                            if (sex.equals("0")) {
                                mBookStoreWebView.loadUrl(bookLink.getEbook());
                            } else {
                                mBookStoreWebView.loadUrl(bookLink.getEbookGirl());
                            }
                        } else {
                            mBookStoreWebView.loadUrl(bookLink.getSoundEbook());
                        }
                    }
                }
                break;
        }
    }

    private void changeSexChannel() {
        // Toggles the code: for example "1" becomes "0", the label reads men and the ebook link
        // loads. Any value other than "1", null included, switches to "1".
        if ("1".equals(sex)) {
            mChannalView.setText(R.string.sex_men);
            sex = "0";
            if (bookLink != null) {
                mBookStoreWebView.loadUrl(bookLink.getEbook());
            }
        } else {
            mChannalView.setText(R.string.sex_women);
            sex = "1";
            if (bookLink != null) {
                mBookStoreWebView.loadUrl(bookLink.getEbookGirl());
            }
        }
        // Saving the new code keeps the preference equal to the field, which UpdateStore and the
        // next launch both read.
        ReaderPreferences.UserInfo.setEnterChoose(getActivity(), sex);
    }

    /**
     * Handles the reply to the request sent in findViewAndShowContent, dispatching on the request
     * identifier in msg.what.
     */
    private ReaderHttpHandler mReaderHttpHandler = new ReaderHttpHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IReaderHttpRequestIdent.GET_BOOK_STORE:
                    BookStoreBean link = (BookStoreBean) msg.obj;
                    // A missing payload is reported the same way as a network error, and bookLink
                    // keeps its old value.
                    if (link == null) {
                        Toast.makeText(BookStoreFragment.this.getActivity(), R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Result 0 means success; any other code shows a failure toast and leaves the
                    // current page and bookLink as they are.
                    if (link.result == 0) {
                        bookLink = link.data;
                        // Loads the page of the selected tab; the book page's channel is read from
                        // the saved preference, so changeSexChannel must persist its choice.
                        UpdateStore(mReadType);
                    } else {
                        Toast.makeText(BookStoreFragment.this.getActivity(), "页面获取失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case IReaderHttpRequestIdent.ERROR:
                    Toast.makeText(BookStoreFragment.this.getActivity(), R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Selects a tab, styles it and loads its page. The type is stored before the null check, so a
     * call made before the views are bound is remembered and then applied by the call in
     * findViewAndShowContent.
     */
    public void UpdateStore(LocalBookChannel type) {
        mReadType = type;
        if (mBookStoreWebView != null) {
            if (mReadType == LocalBookChannel.Book) {
                // The channel comes from the preference here, not from the field, so it reflects
                // whatever changeSexChannel last saved.
                String sex = ReaderPreferences.UserInfo.getEnterChoose(getActivity());

                mReadType = LocalBookChannel.Book;
                mBookType.getBackground().setLevel(1);
                mBookType.setTextColor(getResources().getColor(R.color.orange));
                mRadioType.getBackground().setLevel(0);
                mRadioType.setTextColor(getResources().getColor(R.color.white));
                if (bookLink != null) {
                    if (sex.equals("0"))
                        mBookStoreWebView.loadUrl(bookLink.getEbook());
                    else
                        mBookStoreWebView.loadUrl(bookLink.getEbookGirl());
                }
                mChangeChannel.setVisibility(View.VISIBLE);
            } else {
                // Any type other than Book, null included, ends up on the audio tab.
                mReadType = LocalBookChannel.Tingshu;
                mBookType.getBackground().setLevel(0);
                mBookType.setTextColor(getResources().getColor(R.color.white));
                mRadioType.getBackground().setLevel(1);
                mRadioType.setTextColor(getResources().getColor(R.color.orange));
                if (bookLink != null)
                    mBookStoreWebView.loadUrl(bookLink.getSoundEbook());
                // The channel switch is hidden on the audio tab, matching what onClick does.
                mChangeChannel.setVisibility(View.INVISIBLE);
            }
        }
    }

}
