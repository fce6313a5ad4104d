/*
 * Shows a book as swipeable pages in a ViewPager and runs the buy and download flow for chapters
 * the reader cannot open yet. instantiateItem moves the read-panel manager to the requested
 * position and checks that page's chapter. A readable chapter is drawn from local storage or
 * requested from the server. Any other chapter gets a purchase panel, and an automatic buy may be
 * sent. Network replies reach mHandler: a successful purchase leads to a download, and a download
 * is saved on a worker thread, which posts an internal message back so the manager, page count and
 * reading position are updated on the handler's thread.
 */
package com.cyvolio.reader.ui.adapter;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.ReaderMemoryManager;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.net.bean.BuyBookBean;
import com.cyvolio.reader.net.bean.DownloadBookBean;
import com.cyvolio.reader.net.bean.DownloadChapterBean;
import com.cyvolio.reader.net.http.api.IReaderHttpRequestIdent;
import com.cyvolio.reader.net.http.api.ReaderHttpApi;
import com.cyvolio.reader.net.http.api.ReaderHttpHandler;
import com.cyvolio.reader.net.http.api.RequestManager;
import com.cyvolio.reader.read.BookReadPanelManager;
import com.cyvolio.reader.ui.activity.ReadbookActivity;
import com.cyvolio.reader.ui.activity.VipActivity;
import com.cyvolio.reader.ui.activity.manager.MainManager;
import com.cyvolio.reader.ui.activity.manager.ReaderManager;
import com.cyvolio.reader.ui.widget.ReadPannelView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The page count comes from BookReadPanelManager, and views are recycled through three slots, one
 * per adjacent page.
 */
public class ReadPagedAdapter extends PagerAdapter
{
    /**
     * Supplies the current book, the current pager index and the loading dialogs used throughout
     * the adapter and the handler.
     */
    private ReadbookActivity mContext;
    private BookReadPanelManager mBookManager;
    
    /**
     * Taken from the manager in the constructor; the download threads in mHandler set
     * chapter_readable to "1" on its entries.
     */
    private ArrayList<Chapter> mChapterList;
    private LayoutInflater mInflater;

    /**
     * Returned by getCount; setPageCount replaces it each time the manager's page total changes
     * after an insert.
     */
    private int mPageCount;

    /**
     * Slot for a position is position % 3, so positions 1, 4 and 7 all share slot 1.
     */
    private View[] mViews = new View[3];

    /**
     * Chapter ids for which an automatic purchase was already sent, so showing the same locked
     * page again does not send another request.
     */
    private List mList=new ArrayList();
    
    private boolean firtLook=true;

    /**
     * Reads the manager's page count once here; later changes reach the pager only through
     * setPageCount.
     */
    public ReadPagedAdapter(ReadbookActivity context, BookReadPanelManager manager)
    {
        mContext = context;
        mBookManager = manager;
        mChapterList = manager.getChapterList();
        mInflater = LayoutInflater.from(mContext);
        setPageCount(mBookManager.getPageCount());
    }

    /**
     * Maps a pager index to the manager's record of chapter and page for that index.
     */
    public BookReadPanelManager.BookRecord getCurrentPage(int currentItem)
    {
        return mBookManager.getMarkByIndex(currentItem);
    }

    @Override
    public int getCount()
    {
        return mPageCount;
    }

    /**
     * Together with getItemPosition returning POSITION_NONE, the notify call makes the pager
     * rebuild every visible page with the new count.
     */
    public void setPageCount(int pageCount)
    {
        mPageCount = pageCount;
        notifyDataSetChanged();
    }

    private View getView(int index)
    {
        return mViews[index % 3];
    }

    /**
     * The id is slot + 100 (index 4 gives slot 1 and id 101), which lets instantiateItem check
     * whether that slot's view is still attached to the container.
     */
    private void setView(int index, View view)
    {
        view.setId(index % 3 + 100);
        mViews[index % 3] = view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position)
    {
        // A new view is inflated if the slot is empty, or if a view with the slot's id is still in
        // the container because another position sharing the slot is still shown; otherwise the
        // cached view and its Holder are reused.
        View view = getView(position);
        final Holder holder;
        if ((view == null) || (container.findViewById(position % 3 + 100) != null))
        {
            view = mInflater.inflate(R.layout.adapter_pager, container, false);
            setView(position, view);
            holder = new Holder();
            holder.autoBuyNext = (CheckBox)view.findViewById(R.id.autobuynext);
            holder.pannelView = (ReadPannelView)view.findViewById(R.id.view_mybook);
            holder.noAuthorityView = (LinearLayout)view.findViewById(R.id.layout_no_authority);
            holder.bookPriceView = (TextView)view.findViewById(R.id.txt_book_price);
            holder.titleTextView = (TextView)view.findViewById(R.id.textview_title);
            holder.priceView = (TextView)view.findViewById(R.id.textview_price);
            holder.buyBookButton = (Button)view.findViewById(R.id.button_buy_book);
            holder.buyChapterButton = (Button)view.findViewById(R.id.button_buy_chapter);
            holder.buyVipButton = (ImageView)view.findViewById(R.id.imageview_vip);
            view.setTag(holder);
        }
        else
        {
            holder = (Holder)view.getTag();
        }
        // Must run before getCurrentPanel below, so that the chapter read next belongs to this
        // position and not to the last page moved to.
        mBookManager.movePrimaryItem(position);
        // 日夜间模式转换
        if (mBookManager.isNight())
        {
            view.setBackgroundColor(0xff00141d);
        }
        else
        {
            view.setBackgroundResource(R.drawable.bg_book_day);
        }
        
        final Chapter chapter = mBookManager.getCurrentPanel().getChapter();
        // "1".equals also handles a null flag, which takes the purchase branch like any other
        // value.
        if ("1".equals(chapter.chapter_readable))
        {
            holder.noAuthorityView.setVisibility(View.GONE);
            holder.pannelView.setVisibility(View.VISIBLE);
            holder.pannelView.setManager(mBookManager);
            holder.pannelView.setIndex(position);
            // If the chapter file is already stored, a redraw is enough; otherwise the download
            // reply comes back through DOWNLOAD_CHAPTER_CONTENT in mHandler.
            if (ReaderManager.checkChapterExist(mContext, mContext.mBook.book_id, chapter.chapter_id))
            {
                holder.pannelView.invalidate();
                Log.i("ReadPageAdapter", "加载本地图书:" + chapter.chapter_id);
            }
            else
            {
                // The labelled loading message is shown only when this is the page the reader is
                // on, not a neighbour built ahead of time.
                if (mContext.getCurrentIndex() == position)
                {
                    mContext.showLoadingDialog("努力加载中");
                }
                Log.i("ReadPageAdapter", "下载章节:" + chapter.chapter_id);
                mContext.showLoadingDialog();
                RequestManager.addRequest(ReaderHttpApi.requestDownloadChapterContent(mHandler,
                        mContext.mBook.book_id, chapter.chapter_id));
            }
        }
        else
        {
            String chapterlist=chapter.chapter_id;
            // Strips the book-id prefix from the chapter id, e.g. book "B12" and chapter "B12007"
            // give "007"; chapter_id must be at least as long as chapter_bookid or substring
            // throws.
            String chapterId=chapterlist.substring(chapter.chapter_bookid.length());
            
            // The string "null" is the marker the buy-chapter button saves, and it is the only
            // value that lets the automatic purchase below go ahead.
            String upchapter=ReaderPreferences.ReadMark.getSelectChapter(mContext);
            
            // An automatic buy needs three things: the per-book auto-buy preference, the "null"
            // selection marker, and a chapter id not yet in mList. The chapter id is stored in
            // UserInfo because the BUY_CHAPTER reply reads it back from there.
            if (ReaderPreferences.Tingshu.getAutoBuy(mContext, chapter.chapter_bookid))
            {
                    holder.noAuthorityView.setVisibility(View.GONE);
                    if(upchapter.equals("null"))
                    {
                        if(!mList.contains(chapter.chapter_id))
                        {
                                mList.add(chapter.chapter_id);
                                ReaderPreferences.UserInfo.setChapterId(mContext, chapter.chapter_id);
                                mContext.showLoadingDialog();
                                RequestManager.addRequest(ReaderHttpApi.requestBuyBook(mHandler, chapter.chapter_bookid, chapter.chapter_id));
                        }
                    }  
            }
            
            // Locked chapters show the purchase panel in place of the page view, whether or not an
            // automatic buy was just sent.
            holder.pannelView.setVisibility(View.GONE);
            holder.noAuthorityView.setVisibility(View.VISIBLE);
            holder.titleTextView.setText(chapter.chapter_title);
            
            // "1" shows the whole-book price and button, and "2" shows the chapter price, the
            // chapter button and the auto-buy box. Any other value leaves these views as the
            // recycled view last had them.
            String pay_type = mContext.getItem().book_paytype;
            
            holder.noAuthorityView.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    mContext.showTopLayer();
                    
                }
            });
            // 不同购买样式
            if ("1".equals(pay_type))
            {
                holder.priceView.setVisibility(View.GONE);
                holder.autoBuyNext.setVisibility(View.GONE);
                holder.buyChapterButton.setVisibility(View.GONE);
                holder.bookPriceView.setVisibility(View.VISIBLE);
                holder.buyBookButton.setVisibility(View.VISIBLE);
            }
            else if ("2".equals(pay_type))
            {
                holder.priceView.setVisibility(View.VISIBLE);
                holder.buyChapterButton.setVisibility(View.VISIBLE);
                holder.autoBuyNext.setVisibility(View.VISIBLE);
                holder.bookPriceView.setVisibility(View.GONE);
                holder.buyBookButton.setVisibility(View.GONE);
            }
            // Both price texts are filled in whatever the pay type, so only their visibility
            // differs between the two layouts.
            holder.bookPriceView.setText("整本：" + mContext.mBook.book_payvalue + "阅读点");
            holder.priceView.setText("本章价格：" + chapter.chapter_payvalue + "阅读点");
            // The result of VipActivity goes to the activity's onActivityResult under
            // REQUEST_CODE_GET_VIP, not to this adapter.
            holder.buyVipButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext, VipActivity.class);
                    mContext.startActivityForResult(intent, REQUEST_CODE_GET_VIP);
                }
            });
            // The box shows the per-book auto-buy preference, and toggling it rewrites that
            // preference, which the auto-buy check above reads the next time a locked page of this
            // book is built.
            holder.autoBuyNext.setChecked(ReaderPreferences.Tingshu.getAutoBuy(mContext, chapter.chapter_bookid));
            holder.autoBuyNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    ReaderPreferences.Tingshu.setAutoBuy(mContext, chapter.chapter_bookid, isChecked);
                }
            });
            mBookManager.drawPage(null, position);
            // Sends requestBuyBook with an empty chapter id, where the chapter button passes the
            // chapter's own id; the user must pass the login check first.
            holder.buyBookButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainManager.checkLogin(mContext))
                    {
                        mContext.showLoadingDialog();
                        RequestManager.addRequest(ReaderHttpApi.requestBuyBook(mHandler, chapter.chapter_bookid, ""));
                    }
                }
            });

            // Resets the selection marker to "null" and stores the chapter id in UserInfo before
            // sending, because the BUY_CHAPTER reply uses that stored id to update the database
            // and start the download.
            holder.buyChapterButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (MainManager.checkLogin(mContext))
                    {
                        ReaderPreferences.ReadMark.saveSelectChapter(mContext, "null");
                        mContext.showLoadingDialog();
                        ReaderPreferences.UserInfo.setChapterId(mContext, chapter.chapter_id);
                        RequestManager.addRequest(ReaderHttpApi.requestBuyBook(mHandler, chapter.chapter_bookid,
                                chapter.chapter_id));
                        Log.i("buychapter", chapter.chapter_id);
                    }
                }
            });
        }
        // The view is added at child index 0 whichever position it serves.
        container.addView(view, 0);
        return view;
    }
    
    /**
     * Sends the same request as the whole-book button, but with no login check.
     */
    public void downloadBook()
    {
        mContext.showLoadingDialog();
        RequestManager.addRequest(ReaderHttpApi.requestBuyBook(mHandler, mContext.mBook.book_id, ""));
    }

    /**
     * Re-applies the day or night background to a page view that already exists. The view must be
     * one built by instantiateItem, since its tag is cast to Holder.
     */
    public void changeNight(View view)
    {
        // 日夜间模式转换
        if (mBookManager.isNight())
        {
            view.setBackgroundColor(0xff00141d);
        }
        else
        {
            view.setBackgroundResource(R.drawable.bg_book_day);
        }
        Holder holder = (Holder)view.getTag();
        holder.pannelView.setIndex(-1);
    }

    /**
     * Caches the child views of one page layout so a reused view skips the findViewById lookups.
     */
    private class Holder
    {
        LinearLayout noAuthorityView;
        ReadPannelView pannelView;
        TextView bookPriceView, titleTextView, priceView;
        Button buyBookButton, buyChapterButton;
        ImageView buyVipButton;
        CheckBox autoBuyNext;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Detaches the view but keeps it in its mViews slot, so a later position with the same
        // slot can reuse it.
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Every page is treated as changed on each notifyDataSetChanged, because inserting a
        // chapter or book shifts which chapter page sits at each index.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Receives server replies, keyed by IReaderHttpRequestIdent constants, and the adapter's own
     * codes that the download threads post back. Posting from those threads with sendMessage moves
     * manager and pager updates onto this handler's thread.
     */
    private ReaderHttpHandler mHandler = new ReaderHttpHandler()
    {
        // These codes share one switch with the IReaderHttpRequestIdent constants, so they must
        // differ from them; equal constant case labels would not compile.
        private static final int HANDLE_DOWNLOAD_BOOK_SUCCESS = 1;
        private static final int HANDLE_DOWNLOAD_CHAPTER_SUCCESS = 2;
        private static final int HANDLE_INSERT_CHAPTER = 3;

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case HANDLE_DOWNLOAD_BOOK_SUCCESS:
                mContext.dismissLoadingDialog();
                // Posted after the whole book is saved and inserted; only the page count needs
                // refreshing.
                setPageCount(mBookManager.getPageCount());
                break;
            case HANDLE_DOWNLOAD_CHAPTER_SUCCESS:
                mContext.dismissLoadingDialog();
                int position = mBookManager.getChapterIndex(msg.obj.toString());
                // 加载完图书后再切换到已下载的那个章节去
                BookReadPanelManager.BookRecord readPos = mBookManager.getMarkByIndex(mContext.getCurrentIndex());
                mBookManager.insertChapter(msg.obj.toString(), true);
                setPageCount(mBookManager.getPageCount());
                position = mBookManager.setCurrentChapter(readPos.current_chapter_index, readPos.current_chapter_page);
                mContext.selectIndex(position);
                break;
            case HANDLE_INSERT_CHAPTER:
                BookReadPanelManager.BookRecord readPoss = mBookManager.getMarkByIndex(mContext.getCurrentIndex());
                mBookManager.insertChapter(msg.obj.toString(), true);
                setPageCount(mBookManager.getPageCount());
                mBookManager.setCurrentChapter(readPoss.current_chapter_index, readPoss.current_chapter_page);
                break;

            // whole book content downloaded
            case IReaderHttpRequestIdent.DOWNLOAD_BOOK_CONTENT:
                // A null reply means the request produced no bean, so a failure toast is shown and
                // nothing is saved.
                mContext.dismissLoadingDialog();
                if (msg.obj == null)
                {
                    Toast.makeText(mContext, R.string.tip_download_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                final DownloadBookBean downloadBookBean = (DownloadBookBean)msg.obj;
                // On result 0, saving runs off the handler's thread behind a loading dialog, and
                // success comes back as HANDLE_DOWNLOAD_BOOK_SUCCESS.
                if (downloadBookBean.result == 0)
                {
                    mContext.showLoadingDialog();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // After a whole-book download, every chapter in the shared list is
                            // marked readable.
                            for (int i = 0, size = mChapterList.size(); i < size; i++)
                            {
                                mChapterList.get(i).chapter_readable = "1";
                            }
                            ArrayList<Chapter> chapterList = downloadBookBean.data;
                            for (int i = 0, size = chapterList.size(); i < size; i++)
                            {
                                Chapter chapter = chapterList.get(i);

                                // Each downloaded chapter is stamped with the current book's id
                                // before the set is saved.
                                chapter.chapter_bookid = mContext.mBook.book_id;
                            }
                            try
                            {
                                ReaderMemoryManager.saveDownloadBook(mContext, mContext.mBook.book_id, downloadBookBean);
                                mBookManager.insertBook();
                                Log.i("whereareyou", "下载成功");
                                // If saving throws, the error is posted instead and the page count
                                // stays unchanged.
                                sendEmptyMessage(HANDLE_DOWNLOAD_BOOK_SUCCESS);

                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                sendEmptyMessage(201);
                            }
                        }
                    }).start();
                }
                else
                {
                    Toast.makeText(mContext, R.string.tip_download_fail, Toast.LENGTH_SHORT).show();
                }
                break;

            // chapter content downloaded
            case IReaderHttpRequestIdent.DOWNLOAD_CHAPTER_CONTENT:

                mContext.dismissLoadingDialog();
                if (msg.obj == null)
                {
                    Toast.makeText(mContext, R.string.tip_sy_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                final DownloadChapterBean bean = (DownloadChapterBean)msg.obj;
                // On any result other than 0, the server's own message is shown and no download
                // thread starts.
                if (bean.result == 0)
                {
                    mContext.showLoadingDialog();

                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Chapter chapter = bean.data;
                            chapter.chapter_bookid = mContext.mBook.book_id;
                            // Only the first entry whose id matches is marked readable; if no
                            // entry matches, the list is left as it was.
                            for (int i = 0, size = mChapterList.size(); i < size; i++)
                            {
                                Chapter ch = mChapterList.get(i);
                                if (chapter.chapter_id.equals(ch.chapter_id))
                                {
                                    ch.chapter_readable = "1";
                                    break;
                                }
                            }
                            try
                            {
                                BookFileStorage.saveChapter(chapter.chapter_bookid, chapter);
                                String id = chapter.chapter_id;
                                // The chapter id travels as msg.obj, and
                                // HANDLE_DOWNLOAD_CHAPTER_SUCCESS reads it back with toString().
                                Message message = obtainMessage(HANDLE_DOWNLOAD_CHAPTER_SUCCESS, id);
                                sendMessage(message);
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                                sendEmptyMessage(201);
                            }
                        }
                    }).start();
                }
                else
                {
                    Toast.makeText(mContext, bean.message, Toast.LENGTH_SHORT).show();
                }
                break;

            // 购买
            case IReaderHttpRequestIdent.BUY_CHAPTER:
                mContext.dismissLoadingDialog();
                if (msg.obj == null)
                {
                    Toast.makeText(mContext, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // On result 0, the book record is updated and a download is requested for the
                // chapter id saved in UserInfo when the purchase was sent. Result 5 opens
                // showDialogM, and the server message is toasted whatever the result.
                BuyBookBean buy_bean = (BuyBookBean)msg.obj;
                if (buy_bean.result == 0)
                {
                    mContext.showLoadingDialog("下载中...");
                    // 更新一个本记录中的chapter_id
                    ReaderDBManager.updateBookMessage(mContext.getContentResolver(), mContext.mBook.book_id,
                            ReaderPreferences.UserInfo.getChapterId(mContext));
                    RequestManager.addRequest(ReaderHttpApi.requestDownloadChapterContent(mHandler,
                            mContext.mBook.book_id, ReaderPreferences.UserInfo.getChapterId(mContext)));
                }
                else if (5 == buy_bean.result)
                {
                    mContext.showDialogM();
                }
                Toast.makeText(mContext, buy_bean.message, Toast.LENGTH_SHORT).show();
                break;
            // purchase followed by whole book download
            case IReaderHttpRequestIdent.BUY_BOOK:
                mContext.dismissLoadingDialog();
                if (msg.obj == null)
                {
                    Toast.makeText(mContext, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // On result 0, the book record is updated and the whole book is requested; that
                // reply comes back as DOWNLOAD_BOOK_CONTENT. Result 2 opens showDialogM, and the
                // server message is toasted in every case.
                BuyBookBean buy_chapter = (BuyBookBean)msg.obj;
                if (buy_chapter.result == 0)
                {
                    mContext.showLoadingDialog("下载图书中...");
                    ReaderDBManager.updateBookMessage(mContext.getContentResolver(), mContext.mBook.book_id);
                    RequestManager.addRequest(ReaderHttpApi.requestDownloadBookContent(mHandler,
                            mContext.mBook.book_id));
                }
                else if (2 == buy_chapter.result)
                {
                    mContext.showDialogM();
                }
                Toast.makeText(mContext, buy_chapter.message, Toast.LENGTH_SHORT).show();
                break;

            // network error
            case IReaderHttpRequestIdent.ERROR:
                // Closes any loading dialog left open by an earlier request before the error
                // toast.
                mContext.dismissLoadingDialog();
                Toast.makeText(mContext, R.string.tip_net_error, Toast.LENGTH_SHORT).show();
                break;
            }
        }

    };
    
    /**
     * Passed with VipActivity from the purchase panel, so the result is delivered to
     * ReadbookActivity. It differs from the contents screen's code, 1.
     */
    public final static int REQUEST_CODE_GET_VIP = 2;
}
