/*
 * Runs the full-screen book reader. It takes a Book and an optional chapter id from the launching
 * intent and makes sure the book's chapter list is in the local database, fetching book details
 * and chapters over HTTP through mReaderHandler when needed. It then builds a BookReadPanelManager
 * that splits chapters into pages. The manager calls read(), which goes back through the same
 * handler to showContent, where the ViewPager is bound to a ReadPagedAdapter and placed on the
 * saved or requested page. onPageSelected loads chapters on demand and tracks the chapter and
 * in-chapter page, which onStop saves with the reading percentage.
 */
package com.cyvolio.reader.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.ReaderMemoryManager;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.model.BookMark;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.BookDetailInfoBean;
import com.cyvolio.reader.net.bean.ChapterBean;
import com.cyvolio.reader.net.bean.DownloadBookBean;
import com.cyvolio.reader.net.bean.GetBookInfoBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.read.BookReadPanelManager;
import com.cyvolio.reader.read.ChapterPanel;
import com.cyvolio.reader.ui.activity.manager.ReadBookActivityManager;
import com.cyvolio.reader.ui.activity.manager.ReadTopLayerManager;
import com.cyvolio.reader.ui.activity.manager.ReaderManager;
import com.cyvolio.reader.ui.adapter.ReadPagedAdapter;
import com.cyvolio.reader.util.Tools;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own panel read listener, gesture listener and page-change listener, so manager
 * callbacks, taps and page swipes all arrive here and share the same tracking fields.
 */
public class ReadbookActivity extends LoadingActivtiy implements BookReadPanelManager.ReadListener, GestureDetector.OnGestureListener, ViewPager.OnPageChangeListener {
    private ViewPager mPagedView;
    private ReadTopLayerManager mTopLayerManager;
    private BookReadPanelManager mManager;

    private ReadPagedAdapter mReadPagedAdapter;
    /**
     * Limits and step for the reading text size, read from dimension resources in findView;
     * mTextSizeMix is the lower bound used by delTextSize.
     */
    private float mTextSizeMax;
    private float mTextSizeMix;
    private float mTextSizeIncrement;

    /**
     * Starts as the book passed in the intent and is replaced by the server's copy when a
     * book-detail reply succeeds.
     */
    public Book mBook;
    /**
     * Chapter id from the "intent_link" extra; null when launched without one, and showContent
     * sets it to "" once it has jumped there, so later first-time displays use the saved mark.
     */
    private String mChapterId;


    private static final String TAG = "BookReadActivity";

    /**
     * Opens the reader with no chapter id, so showContent resumes from the saved reading mark.
     */
    public static void launchBookReadActivity(Context context, Book item) {
        Intent intent = new Intent(context, ReadbookActivity.class);
        intent.putExtra("intent_data", item);
        context.startActivity(intent);
    }

    /**
     * Opens the reader at the start of the given chapter; showContent resets the page to 0 for it.
     */
    public static void launchBookReadActivity(Context context, Book item, String chapter_id) {
        Intent intent = new Intent(context, ReadbookActivity.class);
        intent.putExtra("intent_data", item);
        intent.putExtra("intent_link", chapter_id);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_read_book);
        // initData reads the intent and builds the pager before gestureScanner exists; the pager's
        // touch listener reads gestureScanner only when a touch arrives, by which time it has been
        // assigned.
        initData();
        gestureScanner = new GestureDetector(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions are resumed here and paused in onPause, so each visible period is
        // counted once.
        TCAgent.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPause(this);
    }

    /**
     * chapterCount is the chapter index last tracked and chapterIndex is the pager position last
     * tracked.
     */
    private int chapterCount = 0;
    private int chapterIndex = 0;
    /**
     * chapterMark is derived in onPageSelected; chapter_count is the page within the tracked
     * chapter, which onStop saves as the reading mark.
     */
    private int chapterMark = 0;
    private int chapter_count = 0;



    /**
     * Reads the book and optional chapter id, creates the top layer and lets findView pick the
     * loading path; with no intent the activity finishes instead.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mBook = (Book) intent.getSerializableExtra("intent_data");
            mChapterId = intent.getStringExtra("intent_link");
            mTopLayerManager = new ReadTopLayerManager(this);
            findView();
        } else {
            finish();
        }
    }



    /**
     * Chooses how to load the book from the local chapter list and network state. The manager is
     * built at once from local data unless the chapter list has to be fetched first.
     */
    private void findView() {
        mTextSizeMax = getResources().getDimension(R.dimen.read_book_text_size_max);
        mTextSizeMix = getResources().getDimension(R.dimen.read_book_text_size_mix);
        mTextSizeIncrement = getResources().getDimension(R.dimen.read_book_text_size_increment);

        mPagedView = (ViewPager) findViewById(R.id.viewpager);
        // Every touch on the pager goes through gestureScanner first, and the detector's result is
        // returned as the listener's; onScroll and onFling return false, so drags are not reported
        // as handled here.
        mPagedView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureScanner.onTouchEvent(event); // 绑定手势滑动
            }
        });
        mPagedView.setOnPageChangeListener(this);


        // An empty local chapter list means the catalog was never stored, so book details and then
        // chapters must be fetched before any page can be built.
        List<Chapter> list = ReaderDBManager.getChapterList(getContentResolver(), mBook.book_id);
        if (0 == list.size()) {
            if (Tools.isNetworkConnected(getApplicationContext())) {
                showLoadingDialog("加载目录中...");
                RequestManager.addRequest(ReaderHttpApi.requestBookDetailInfo(mReaderHandler, mBook.book_id));
            } else {
                // Offline with no chapters, the manager is still built but the top layer is made
                // unclickable, and saveMark is cleared so onStop does not store a mark for a book
                // that could not load.
                Toast.makeText(getApplicationContext(), R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                initManager();
                mTopLayerManager.setClickAble(false);
                saveMark = false;
            }
        } else {
            if (Tools.isNetworkConnected(getApplicationContext())) {
                // A requested chapter is already in the stored list, so the manager is built
                // straight from the database.
                if (mChapterId != null) {
                    showLoadingDialog("加载图书中...");
                    initManager();
                } else { //有网络且章节ID为空
                    // When the user is logged in and a per-book flag (the book id with "000"
                    // appended) reads true, the catalog is fetched again and setRead is called on
                    // that flag; otherwise the stored list is used.
                    if (ReaderPreferences.UserInfo.isLogin(getApplication()) && ReaderPreferences.UserInfo.getRead(getApplication(), mBook.book_id + "000")) {
                        showLoadingDialog("加载目录中...");
                        RequestManager.addRequest(ReaderHttpApi.requestBookDetailInfo(mReaderHandler, mBook.book_id));
                        ReaderPreferences.UserInfo.setRead(getApplication(), mBook.book_id + "000");

                    } else {
                        showLoadingDialog("加载图书中...");
                        initManager();
                    }
                }

            } else {
                // Offline with a stored chapter list, reading still goes ahead from local data
                // after the warning.
                Toast.makeText(getApplicationContext(), R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                showLoadingDialog("加载图书中...");
                initManager();
            }
            mTopLayerManager.setClickAble(true);
        }
    }

    /**
     * Builds a new panel manager sized to the reading area and registers this activity for its
     * read, error and change-finish callbacks. It runs again after each catalog save or download,
     * replacing the earlier manager.
     */
    private void initManager() {
        mManager = new BookReadPanelManager(this, mBook, ReadBookActivityManager.getReadWidth(this), ReadBookActivityManager.getReadHeight(this));
        mManager.setReadListener(this);
        if (mChapterId != null) {
            // Stores the index of the requested chapter through saveBookStore before any page is
            // shown.
            ReaderPreferences.ReaderLoadInfo.saveBookStore(getApplicationContext(), mManager.getChapterIndex(mChapterId));
        }
    }


    /**
     * Local message codes handled in the same switch as the IReaderHttpRequestIdent codes, so
     * their values must differ from those codes or the switch could not tell them apart.
     */
    private final static int HANDLE_SHOW_CONTENT = 1;
    private final static int HANDLE_CHANGE_TEXT_SIZE = 2;
    private final static int HANDLE_DOWNLOAD_BOOK_SUCCESS = 3;
    private final static int HANDLE_INSERT = 4;
    /**
     * length and page are sent as string arguments to requestChapter after a book-detail reply;
     * page stays 0 in this class.
     */
    private String length = "100";
    private int page = 0;
    /**
     * Raw list of chapter indexes already inserted into the manager this session; contains() boxes
     * the int, so Integer equality is used in onPageSelected.
     */
    private List mList = new ArrayList();
    /**
     * Cleared only on the offline, empty-catalog path; onStop saves the mark and percentage only
     * while it is true.
     */
    private boolean saveMark = true;

    /**
     * Receives HTTP replies and local messages in one switch. The download worker thread hands its
     * results back through sendEmptyMessage and post on this handler.
     */
    private ReaderHttpHandler mReaderHandler = new ReaderHttpHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A successful detail reply is stored, replaces mBook and chains the chapter
                // request; the loading dialog stays open until that reply arrives.
                case IReaderHttpRequestIdent.BOOK_DETAIL_INFORMATION: {
                    if (msg.obj == null) {
                        dismissLoadingDialog();
                        Toast.makeText(ReadbookActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                    } else {
                        BookDetailInfoBean bean = (BookDetailInfoBean) msg.obj;
                        if (bean.result == 0) {
                            ReaderDBManager.insertOrUpdateBook(getContentResolver(), bean.data);
                            mBook = bean.data;
                            RequestManager.addRequest(ReaderHttpApi.requestChapter(mReaderHandler, mBook.book_id,
                                    String.valueOf(page), length));
                        } else {
                            dismissLoadingDialog();
                            Toast.makeText(ReadbookActivity.this, bean.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                // A successful chapter reply stores the book info and chapter list, then builds
                // the manager, whose read callback will show the content.
                case IReaderHttpRequestIdent.CHAPTER_DETAIL_INFORMATION: {

                    if (msg.obj == null) {
                        Toast.makeText(ReadbookActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                    } else {
                        GetBookInfoBean bean = (GetBookInfoBean) msg.obj;
                        if (bean.result == 0) {
                            ReaderDBManager.insertOrUpdateBook(getContentResolver(), bean.data.info);
                            ReaderDBManager.saveChapterList(getContentResolver(), bean.data.chapters, bean.data.info.book_id);
                            showLoadingDialog("加载图书中...");
                            initManager();
                        } else {
                            dismissLoadingDialog();
                            Toast.makeText(ReadbookActivity.this, bean.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
                // Any request error closes the reader after the warning.
                case IReaderHttpRequestIdent.ERROR: {
                    dismissLoadingDialog();
                    Toast.makeText(ReadbookActivity.this, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                    ReadbookActivity.this.finish();
                }
                break;


                // Posted by read(action); msg.obj holds the boxed action, where 0 is the first
                // display and 1 a refresh after a purchase.
                case HANDLE_SHOW_CONTENT: {
                    dismissLoadingDialog();
                    showContent(Integer.parseInt(msg.obj.toString()));
                    break;
                }
                case HANDLE_CHANGE_TEXT_SIZE: {
                    // The dialog opened by addTextSize or delTextSize closes here only after the
                    // chapters are paginated again; the pager takes the new page count and the
                    // page that holds the text kept by keepTextPlace.
                    int page = mManager.getPanel(sizeChapter).getPageIndex(sizeStart);
                    mReadPagedAdapter.setPageCount(mManager.getPageCount());
                    // Re-seeds the page trackers, so later onPageSelected calls compare against
                    // the restored page rather than positions from the old layout.
                    chapterCount = sizeChapter;
                    chapter_count = page;
                    chapterIndex = mManager.setCurrentChapter(sizeChapter, page);
                    mPagedView.setCurrentItem(chapterIndex, false);
                    dismissLoadingDialog();
                    break;
                }
                // The downloaded book is now saved, so a new manager is built; its read callback
                // shows the content again.
                case HANDLE_DOWNLOAD_BOOK_SUCCESS:
                    Log.i("BookReadActivity", "下载成功");
                    initManager();
                    break;
                case HANDLE_INSERT:
                    dismissLoadingDialog();
                    break;

                // The book id is taken from the first returned chapter, so info.data must hold at
                // least one chapter.
                case IReaderHttpRequestIdent.BOOK_CHAPTER_LIST: {
                    dismissLoadingDialog();
                    if (msg.obj == null) {
                        Toast.makeText(ReadbookActivity.this, R.string.tip_download_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        ChapterBean info = (ChapterBean) msg.obj;
                        if (info.result == 0) {
                            ReaderDBManager.saveChapterList(getContentResolver(), info.data, info.data.get(0).chapter_bookid);
                            showLoadingDialog("加载图书中...");

                            initManager();
                        } else {
                            dismissLoadingDialog();
                            Toast.makeText(ReadbookActivity.this, info.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                // A successful download shows a dialog and saves the chapters on a worker thread,
                // so storage work stays off the handler.
                case IReaderHttpRequestIdent.DOWNLOAD_BOOK_CONTENT:
                    dismissLoadingDialog();
                    if (msg.obj == null) {
                        Toast.makeText(ReadbookActivity.this, R.string.tip_download_fail, Toast.LENGTH_SHORT).show();
                    } else {
                        final DownloadBookBean downloadBookBean = (DownloadBookBean) msg.obj;
                        if (0 == downloadBookBean.result) {
                            showLoadingDialog("正在加载...");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ArrayList<Chapter> list = downloadBookBean.data;
                                    Chapter chapter = null;
                                    // Stamps every downloaded chapter with the current book id
                                    // before saving, so the stored chapters all belong to mBook.
                                    for (int i = 0, size = list.size(); i < size; i++) {
                                        chapter = list.get(i);
                                        chapter.chapter_bookid = mBook.book_id;
                                    }
                                    try {
                                        ReaderMemoryManager.saveDownloadBook(ReadbookActivity.this, mBook.book_id, downloadBookBean);
                                        sendEmptyMessage(HANDLE_DOWNLOAD_BOOK_SUCCESS);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        // On a save failure the dialog and toast are posted back
                                        // to the handler, because they must not be touched from
                                        // the worker thread.
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoadingDialog();
                                                Toast.makeText(ReadbookActivity.this, R.string.tip_download_fail, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            }).start();
                        } else {
                            Toast.makeText(ReadbookActivity.this, R.string.tip_download_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };


    public void showTopLayer() {
        mTopLayerManager.show();
    }


    public Book getItem() {
        return mBook;
    }


    /**
     * The brightness and night-mode accessors pass through to mManager, so they can be used only
     * after initManager has run.
     */
    public void setLight(int light) {
        mManager.setLight(light);
    }


    public int getLight() {
        return mManager.getLight();
    }


    public void setNight(boolean night) {
        mManager.setNight(night);
    }


    public boolean getNight() {
        return mManager.isNight();
    }


    /**
     * Restyles only the page views now attached to the pager, through the adapter.
     */
    public void changeNight() {
        int size = mPagedView.getChildCount();
        for (int i = 0; i < size; i++) {
            mReadPagedAdapter.changeNight(mPagedView.getChildAt(i));
        }
    }


    /**
     * Binds the pager and jumps to the right page. Action 0 uses the saved mark, or the requested
     * chapter if any; action 1 keeps the tracked chapter and page after the page count changes;
     * any other action goes to position 0.
     */
    private void showContent(int action) {
        // Applies the manager's brightness to the window before the pages are shown.
        ReaderManager.changeLight(this, mManager.getLight());
        int position = 0;
        switch (action) {
            case 0: {

                BookReadPanelManager.BookRecord mark = ReaderPreferences.ReadMark.getChapterMark(this, mBook.book_id);

                // 根据目录设置章节
                if (!TextUtils.isEmpty(mChapterId)) {
                    // A requested chapter overrides the saved mark and opens at its first page.
                    mark.current_chapter_index = mManager.getChapterIndex(mChapterId);
                    mark.current_chapter_page = 0;
                    mChapterId = "";
                }

                initMark(mark);

                position = mManager.setCurrentChapter(mark.current_chapter_index, mark.current_chapter_page);
            }
            break;

            case 1:
                if (mReadPagedAdapter != null) {
                    // After the whole book is bought, the reader stays on the chapter it was bought from.
                    mReadPagedAdapter.setPageCount(mManager.getPageCount());
                    position = mManager.setCurrentChapter(chapterCount, chapter_count);
                    chapterIndex = position;
                }
                break;
        }

        mTopLayerManager.setTextName(mBook.book_title);
        // The adapter is created once and reused, but setAdapter is called every time so the pager
        // rebinds to the current page count.
        if (mReadPagedAdapter == null) {
            mReadPagedAdapter = new ReadPagedAdapter(this, mManager);
        }
        mPagedView.setAdapter(mReadPagedAdapter);
        // The jump is not animated, so the reader lands on the page without scrolling through the
        // earlier ones.
        mPagedView.setCurrentItem(position, false);
        LogUtils.e("position" + position);
    }

    /**
     * 初始化记录点
     * @param mark
     */
    private void initMark(BookReadPanelManager.BookRecord mark) {
        // Seeds the in-chapter page from the mark, then records the chapter in mList so
        // onPageSelected will not insert it again.
        chapter_count = mark.current_chapter_page;
        mList.add(mark.current_chapter_index);
        // The chapter must be inserted into the manager before getPageIndex can map its page to a
        // pager position.
        mManager.insertChapterByIndex(mark.current_chapter_index,true);
        // Seeds the trackers used by onPageSelected: the page in the chapter, the chapter and the
        // pager position.
        chapterIndex = mManager.getPageIndex(mark.current_chapter_index, mark.current_chapter_page);
        chapterCount = mark.current_chapter_index;
    }

    //点击小说充值时，跳到充值界面
    public void toChange() {
        Intent intent = new Intent(this, RechangeActivity.class);
        startActivity(intent);
    }

    //VIP提醒充值
    public void showDialogM() {
        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would overwrite a layout set before then.
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alert_ok_cancel_dialog);
        TextView t = (TextView) window.findViewById(R.id.content);
        t.setText("是否去充值阅读点？");
        Button ok = (Button) window.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toChange();
                dlg.cancel();
            }
        });
        Button cancel = (Button) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The VIP page answers 1, with no data, once the user is VIP.
        if (ReadPagedAdapter.REQUEST_CODE_GET_VIP == requestCode) {
            if (null != mReadPagedAdapter && ReaderPreferences.UserInfo.isVip(this)) //VIP是否购买图书
                mReadPagedAdapter.downloadBook(); //下载图书
        } else if (intent != null) {
            if (Activity.RESULT_OK == resultCode) {
                // Request code 1 is the catalog result, whose "intent_data" extra holds either a
                // chapter index or a BookMark.
                if (1 == requestCode) {
                    Log.i("BookReadActivity", "目录回调");
                    int chapter_index = intent.getIntExtra("intent_data", -1);
                    // getIntExtra returns the -1 default when the extra is not an int, which is
                    // how a BookMark result is told apart.
                    if (-1 == chapter_index) {
                        BookMark mark = (BookMark) intent.getSerializableExtra("intent_data");
                        // Maps the bookmark to its chapter, then to the page holding its text
                        // offset, then to a pager position.
                        int index = mManager.getChapterIndex(mark.chapter_id);
                        ChapterPanel panel = mManager.getPanel(index);
                        int page_index = panel.getPageIndex(mark.start);
                        mPagedView.setCurrentItem(mManager.getPageIndex(index, page_index), false);
                    } else {

                        insertContent(chapter_index);

                    }

                }
                // Any RESULT_OK reply with data refreshes the adapter, not only the catalog reply.
                mReadPagedAdapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Loads a chapter picked in the catalog. It records it in mList and through saveBookStore,
     * reloads the chapter list, inserts the chapter, grows the page count and jumps to the
     * chapter's first page.
     */
    private void insertContent(int chapter_index) {
        mList.add(chapter_index);
        ReaderPreferences.ReaderLoadInfo.saveBookStore(getApplicationContext(), chapter_index);

        mManager.updateChapterList();
        mManager.insertChapterByIndex(chapter_index,true);
        mReadPagedAdapter.setPageCount(mManager.getPageCount());

        selectChapter(chapter_index);
    }

    private void selectChapter(int index) {
        int position = mManager.setCurrentChapter(index, 0);
        mPagedView.setCurrentItem(position, false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the top layer if it is open; only a second press leaves the reader.
        if (mTopLayerManager.isShowing()) {
            mTopLayerManager.dismiss();
        } else {
            mList = null;
            super.onBackPressed();
        }
    }

    @Override
    public void read(int action) {
        // Manager callback; sending it through the handler means showContent runs from a handler
        // message rather than inside the manager's call.
        mReaderHandler.handleHttpResult(HANDLE_SHOW_CONTENT, action);
    }

    @Override
    public void error() {
        // A manager failure only closes the loading dialog, leaving the pager as it was.
        dismissLoadingDialog();
    }

    public void selectIndex(int index) {
        mPagedView.setCurrentItem(index, false);
    }


    /**
     * Requires the adapter, so it can be called only after showContent has run.
     */
    public int getPageCount() {
        return mReadPagedAdapter.getCount();
    }


    public String getPercent() {
        int page_count = getPageCount();
        int page_index = getCurrentIndex();
        // The position is one-based over page_count, e.g. page index 4 of 10 pages gives 5 *
        // 100 / 10.0, formatted as "50.00%", and the last page gives "100.00%".
        double d = ((page_index + 1) * 100) / (page_count * 1.0);
        // The "0.00" pattern always prints two decimals.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(d) + "%";
    }

    public int getCurrentIndex() {
        return mPagedView.getCurrentItem();
    }

    /**
     * Turns the current pager position into a chapter index through the manager's record for that
     * position.
     */
    public int getCurrentChapterIndex() {
        return mManager.getMarkByIndex(mPagedView.getCurrentItem()).current_chapter_index;
    }


    /**
     * Grows the text by one step, clamped to the maximum. For example size 40, step 4 and maximum
     * 42 gives 42. At the maximum nothing happens and no dialog opens.
     */
    public void addTextSize() {
        float text_size = mManager.getTextSize();
        if (text_size < mTextSizeMax) {
            showLoadingDialog();
            // The place is kept before setTextSize, so it is read from the old layout;
            // changeFinish later restores it.
            keepTextPlace();
            if ((text_size + mTextSizeIncrement) > mTextSizeMax) {
                text_size = mTextSizeMax;
            } else {
                text_size += mTextSizeIncrement;
            }
            mManager.setTextSize(text_size);
        }
    }


    /**
     * Shrinks the text by one step, clamped to the minimum. For example size 14, step 4 and
     * minimum 12 gives 12. At the minimum nothing happens.
     */
    public void delTextSize() {
        float text_size = mManager.getTextSize();
        if (text_size > mTextSizeMix) {
            showLoadingDialog();
            keepTextPlace();
            if ((text_size - mTextSizeIncrement) < mTextSizeMix) {
                text_size = mTextSizeMix;
            } else {
                text_size -= mTextSizeIncrement;
            }
            mManager.setTextSize(text_size);
        }
    }


    /** The chapter and the text offset on screen while the text size changes. */
    private int sizeChapter, sizeStart;

    /**
     * Stores the current chapter and the text offset of its current page, so the same text can be
     * found after the chapter is laid out again. An empty chapter keeps offset 0.
     */
    private void keepTextPlace() {
        BookReadPanelManager.BookRecord record = mManager.getMarkByIndex(getCurrentIndex());
        sizeChapter = record.current_chapter_index;
        ChapterPanel panel = mManager.getPanel(sizeChapter);
        sizeStart = panel.contentEmpty() ? 0 : panel.getStart(record.current_chapter_page);
    }

    public boolean currentPageHasText() {
        // Reports false when the manager is not built yet, there is no record for the position, or
        // the chapter has no content.
        BookReadPanelManager.BookRecord record = mManager == null ? null : mManager.getMarkByIndex(mPagedView.getCurrentItem());
        return record != null && !mManager.getPanel(record.current_chapter_index).contentEmpty();
    }

    /**
     * Builds a bookmark from the current page, using the chapter's id and title, the page's text
     * offset, and a slice of the chapter text taken from that offset, with 100 passed as its
     * length.
     */
    public BookMark getCurrentBookMark() {
        BookMark mark = new BookMark();
        BookReadPanelManager.BookRecord record = mManager.getMarkByIndex(mPagedView.getCurrentItem());
        mark.book_id = mBook.book_id;
        ChapterPanel panel = mManager.getPanel(record.current_chapter_index);
        mark.chapter_id = panel.getChapter().chapter_id;
        mark.chapter_title = panel.getChapter().chapter_title;

        mark.start = panel.getStart(record.current_chapter_page);
        mark.content = panel.getSubContent(mark.start, 100);
        return mark;
    }


    /**
     * Manager callback once the chapters are laid out again after a text-size change; the handler
     * restores the kept place.
     */
    @Override
    public void changeFinish() {
        mReaderHandler.sendEmptyMessage(HANDLE_CHANGE_TEXT_SIZE);
    }

    private GestureDetector gestureScanner;


    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }


    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * Splits the pager into thirds by width. With width 900, a tap left of 300 goes back a page,
     * right of 600 goes forward, and the middle opens the top layer. Turns stop at the first and
     * last pages.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int w = mPagedView.getWidth();
        /* 点击 */
        if (e.getX() < w / 3) {
            if (getCurrentIndex() > 0) {
                mPagedView.setCurrentItem(getCurrentIndex() - 1, true);
            }
        } else if (e.getX() > w * 2 / 3) {
            if (getCurrentIndex() < mReadPagedAdapter.getCount() - 1) {
                mPagedView.setCurrentItem(getCurrentIndex() + 1, true);
                Log.i("BookReadActivity", "acitivty getCurrent" + getCurrentChapterIndex());
            }
        } else {
            showTopLayer();
        }

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected void onStop() {
        // Saves the mark from the current chapter and tracked in-chapter page, plus the
        // percentage. This is skipped when saveMark is off or no page was ever shown.
        if (mManager != null && saveMark && mReadPagedAdapter != null) {
            mManager.saveReadMark(mManager.getMark(getCurrentChapterIndex(), chapter_count));
            mManager.savePercent(getPercent());
        }
        super.onStop();
    }

    @Override
    public void onPageSelected(int position) {

        // The offset from the tracked position plus the current chapter; for example tracked
        // position 10, current 12 and chapter 3 give 5.
        chapterMark = getCurrentIndex() - chapterIndex + getCurrentChapterIndex();
        Log.i("BookReadActivity", "mchapterid:" + mChapterId + "mark:" + getCurrentChapterIndex() + "getCurrentIndex:" + getCurrentIndex() + "mpageView" + mPagedView.getCurrentItem());

        int newChapterIndex = getCurrentChapterIndex();
        // Reads the chapter index stored under the book id with "2015" appended; a new chapter
        // equal to it is not inserted again.
        int getchapterIndex = ReaderPreferences.ReaderLoadInfo.whetherInsertChapter(getApplicationContext(), mBook.book_id + "2015");

        boolean a = mManager.chapterExist();
        if (a) {
            // A chapter not yet in mList is inserted and the page count grows. It is then stored
            // and the trackers restart at its first page.
            if (!mList.contains(newChapterIndex)) {
                if (getchapterIndex != newChapterIndex) {
                    mManager.insertChapterByIndex(getCurrentChapterIndex(),true);
                    mReadPagedAdapter.notifyDataSetChanged();
                    mList.add(newChapterIndex);
                    mReadPagedAdapter.setPageCount(mManager.getPageCount());
                    /**
                     * 存储已经加载的章节
                     */
                    ReaderPreferences.ReaderLoadInfo.InsertChapter(getApplicationContext(), mBook.book_id + "2015", newChapterIndex);
                    chapterCount = getCurrentChapterIndex();
                    chapterIndex = getCurrentIndex();
                    chapter_count = 0;
                }
            } else {
                // Moving into another loaded chapter sets the page to 0 when moving forward, or to
                // that chapter's last page when moving back, since a backward swipe enters a
                // chapter from its end.
                if (chapterCount != getCurrentChapterIndex()) { //与原先章节不一致
                    chapterCount = getCurrentChapterIndex();

                    if (chapterIndex < getCurrentIndex()) {
                        chapterIndex = getCurrentIndex();
                        chapter_count = 0;
                    } else if (chapterIndex > getCurrentIndex()) {
                        chapter_count = mManager.getPageCount(getCurrentChapterIndex()) - 1;
                        chapterIndex = getCurrentIndex();
                    }
                } else { //章节一致

                    // Within the same chapter the page moves by one per selection; for example
                    // tracked position 10 with page 2 and new position 11 give position 11 and
                    // page 3.
                    if (chapterIndex < getCurrentIndex()) {
                        chapterIndex = getCurrentIndex();
                        chapter_count++;
                    } else if (chapterIndex > getCurrentIndex()) {
                        chapter_count--;
                        chapterIndex = getCurrentIndex();
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
