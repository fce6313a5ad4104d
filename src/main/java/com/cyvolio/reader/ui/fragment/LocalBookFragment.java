/*
 * Shows the user's local library as two switchable views, a grid of books and a Tingshu list, both
 * filled from ReaderDBManager queries through the host's content resolver. The host must be a
 * MainActivity, because several methods cast getActivity() to it. After onCreateView inflates the
 * layout, onActivityCreated binds the widgets and loads data, and onResume reloads both lists. A
 * background walk of the reader's storage folder posts running size totals to mHandler, which
 * updates the space label. The menu popup, edit mode and delete confirmation dialog drive the book
 * adapter's selection and deletion.
 */
package com.cyvolio.reader.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.reader.R;
import com.cyvolio.reader.memory.BookFileStorage;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.memory.db.ReaderDBManager;
import com.cyvolio.reader.model.Book;
import com.cyvolio.reader.ui.activity.BookScanActivity;
import com.cyvolio.reader.ui.activity.MainActivity;
import com.cyvolio.reader.ui.activity.TingshuDetailActivity;
import com.cyvolio.reader.ui.activity.TingshuManagerActivity;
import com.cyvolio.reader.ui.adapter.LocalBookAdapter;
import com.cyvolio.reader.ui.adapter.TingshuAdapter;
import com.cyvolio.reader.ui.widget.HomeDropDownView;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地书籍Fragment
 * 
 */
public class LocalBookFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    private static final String TAG = LocalBookFragment.class.getSimpleName();
	private View mMainView;
	private ImageButton mMenuButton;

	private TextView mBookType;
	private TextView mRadioType;

	private GridView mBookCaseView;
	private LocalBookAdapter mBookAdapter;

	private LinearLayout mTingshuLayout;
	private ListView mTingshuListView;
	private TingshuAdapter mTingshuAdapter;

	private AsyncTask task;
	public Button mCompleteButton;
	public TextView mEditCountView;
	private HomeDropDownView mHomeDropDownView;

	/**
	 * Which channel is shown. It stays null until set, and findViewAndShowContent defaults it to
	 * Book.
	 */
	private MainActivity.LocalBookChannel mReadType;

	/**
	 * True means the next tap on select-all selects every book; false means that tap clears the
	 * selection.
	 */
	private boolean mChoice = true;

	private ImageView mSelect;

	private LinearLayout mSelect_all;

	private TextView mSpaceView;

	private RelativeLayout mBottom;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this fragment, so
	 * size messages sent from the background walk are handled on that thread instead.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 carries the running total in bytes under "SIZE", which is formatted
				// together with the storage's available space.
				long size = msg.getData().getLong("SIZE");
				mSpaceView.setText(String.format(
						"\u5df2\u5360\u7528\u7a7a\u95f4%s, \u53ef\u7528\u7a7a\u95f4%s",
						BookFileStorage.parseFileSize(size),
						BookFileStorage.getAvailableStore()));
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs after onCreateView, so mMainView is already set. Views and adapters must be bound
	 * before initData, which hands the list to an adapter.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViewAndShowContent();
		initData(ReaderPreferences.UserInfo.getOrder(getActivity()));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mMainView = inflater.inflate(R.layout.fragment_local_book, container,
				false);
		return mMainView;
	}

	private void findViewAndShowContent() {
		mSpaceView = (TextView) mMainView.findViewById(R.id.space);
		mSelect = (ImageView) mMainView.findViewById(R.id.fragment_select);
		mSelect_all = (LinearLayout) mMainView.findViewById(R.id.fragment_local_all);
		mBottom = (RelativeLayout) mMainView.findViewById(R.id.fragment_local_bottom);
		mBookCaseView = (GridView) mMainView.findViewById(R.id.gridview);
		mBookCaseView.setSelector(android.R.color.transparent);
		mTingshuLayout = (LinearLayout) mMainView.findViewById(R.id.tingshulayout);
		mTingshuListView = (ListView) mMainView.findViewById(R.id.tingshu);
		mMenuButton = (ImageButton) mMainView.findViewById(R.id.btn_right);
		mEditCountView = (TextView) mMainView.findViewById(R.id.textview_delete_count);
		mCompleteButton  = (Button) mMainView.findViewById(R.id.select_complet);
		mBookType = (TextView) mMainView.findViewById(R.id.book);
		mRadioType = (TextView) mMainView.findViewById(R.id.radio);
		// Keeps a channel that was already chosen; otherwise the book grid is the default.
		if(mReadType == null){
			mReadType = MainActivity.LocalBookChannel.Book;
		}
		UpdateStore(mReadType);
		mEditCountView.setOnClickListener(this);
		mBookType.setOnClickListener(this);
		mRadioType.setOnClickListener(this);
		mSelect_all.setOnClickListener(this);
		mMenuButton.setOnClickListener(this);
		mCompleteButton.setOnClickListener(this);
		
		// Adapters outlive a recreated view and are attached again to the new widgets each time.
		if (mBookAdapter == null) {
			mBookAdapter = new LocalBookAdapter(this);
		}
		mBookCaseView.setAdapter(mBookAdapter);
		
		if(mTingshuAdapter == null){
			mTingshuAdapter = new TingshuAdapter(this);
		}
		
		mTingshuListView.setAdapter(mTingshuAdapter);
		mTingshuListView.setOnItemClickListener(this);
	}
	
	
	
	/**
	 * Any channel other than Book shows the Tingshu list. Background level 1 with orange text
	 * marks the active tab, and level 0 with white marks the other. The views must already be
	 * bound.
	 */
	public void UpdateStore(MainActivity.LocalBookChannel type){
		this.mReadType = type;
		if(mReadType == MainActivity.LocalBookChannel.Book){
			ReaderPreferences.UserInfo.getEnterChoose(getActivity());
			mReadType = MainActivity.LocalBookChannel.Book;
			mBookType.getBackground().setLevel(1);
			mBookType.setTextColor(this.getResources().getColor(R.color.orange));
			mRadioType.getBackground().setLevel(0);
			mRadioType.setTextColor(this.getResources().getColor(R.color.white));
			mBookCaseView.setVisibility(View.VISIBLE);
			mTingshuLayout.setVisibility(View.GONE);
		}else{
			mReadType = MainActivity.LocalBookChannel.Tingshu;
			mBookType.getBackground().setLevel(0);
			mBookType.setTextColor(this.getResources().getColor(R.color.white));
			mRadioType.getBackground().setLevel(1);
			mRadioType.setTextColor(this.getResources().getColor(R.color.orange));
			mBookCaseView.setVisibility(View.GONE);
			mTingshuLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads books in the given order and hands them to the fragment registered under TAG_LOCAL, or
	 * to a new instance if none is registered. It then asks the activity for recommendations and
	 * updates, and starts the size walk.
	 */
	private void initData(String order) {
		MainActivity activity = (MainActivity) getActivity();
		ArrayList<Book> list = ReaderDBManager.getLocalBookList(
				activity.getContentResolver(), order);
		LocalBookFragment fragment = (LocalBookFragment) ReaderFragmentManager
				.getLocalFragment(activity, ReaderFragmentManager.TAG_LOCAL);
		fragment.setBookList(list);
		
		activity.requestBookCaseRecommond();
		asyncGetSize();
		activity.requestUpdate();
	}

	private void asyncGetSize() {
		// Kept in a field so onDestroy can cancel the walk.
		task = new AsyncTask() {
			private long size;

			@Override
			protected Object doInBackground(Object... params) {
				// The single parameter is the root path passed to execute below.
				String path = (String) params[0];
				size = 0;
				getSize(path);
				// Clears the field once the walk returns, whether it finished or was cancelled.
				task = null;
				return null;
			}

			// Depth-first walk: directories recurse and files add their length. A directory whose
			// listFiles() returns null is skipped. Example: a root holding a.txt of 100 bytes and
			// sub/b.txt of 50, listed in that order, posts 100 and then 150.
			private void getSize(String path) {
				// Checked on entry and between children, so cancel(true) stops the walk within one
				// file.
				if (isCancelled()) {
					return;
				}
				File file = new File(path);
				if (file.isDirectory()) {
					File[] listFiles = file.listFiles();
					if (listFiles != null) {
						for (File f : listFiles) {
							if (isCancelled()) {
								return;
							}
							getSize(f.getPath());
						}
					}
				} else {
					size += file.length();
					// Posts after every file, so the label grows as the walk goes on, and the last
					// message holds the full total.
					onSize(size);
				}
			}
		}.execute(BookFileStorage.READER_ROOT_PATH);
	}

	/**
	 * Called on the background thread. It only builds a message and hands it to mHandler.
	 */
	private void onSize(long size) {
		Message msg = new Message();
		msg.what = 0;
		Bundle bd = new Bundle();
		bd.putLong("SIZE", size);
		msg.setData(bd);
		mHandler.sendMessage(msg);
	}

	/**
	 * Uses the select-order query, unlike initData and refresh, which use getLocalBookList.
	 */
	private void orderBySelect(String order) {
		MainActivity activity = (MainActivity) getActivity();
		ArrayList<Book> list = ReaderDBManager.getLocalBookListOrderBySelect(
				activity.getContentResolver(), order);
		setBookList(list);
	}

	/**
	 * Requires findViewAndShowContent to have run, because the adapter is created there.
	 */
	public void setBookList(ArrayList<Book> books) {
		mBookAdapter.setBookList(books);
		mBookAdapter.notifyDataSetChanged();
	}
	
	public void setTingshuList(ArrayList<Book> books){
		mTingshuAdapter.setBookList(books);
		mTingshuAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		// Both lists are reloaded from the database on every resume, with the book grid in the
		// stored order.
		ArrayList<Book> list = ReaderDBManager.getLocalBookList(
				getActivity().getContentResolver(), ReaderPreferences.UserInfo.getOrder(getActivity()));
		setBookList(list);
		
		ArrayList<Book> lists = ReaderDBManager.getTingshuList(getActivity().getContentResolver());
		setTingshuList(lists);
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The size walk ends with the screen. Read once: the walk clears the field when it ends.
		AsyncTask running = task;
		if (running != null) {
			running.cancel(true);
		}
	}

	/**
	 * Uses the order given by the caller instead of the stored preference, and reloads only the
	 * book grid.
	 */
	public void refresh(String order) {
		((MainActivity) getActivity()).requestBookCaseRecommond();
		ArrayList<Book> list = ReaderDBManager.getLocalBookList(
				getActivity().getContentResolver(), order);
		setBookList(list);
	}

	/**
	 * The popup is built on first use and reused afterwards.
	 */
	private void showHomDropDownPop() {
		if (mHomeDropDownView == null) {
			ArrayList<HomeDropDownView.Item> list = new ArrayList<HomeDropDownView.Item>();
			HomeDropDownView.Item item = new HomeDropDownView.Item();
			HomeDropDownView.Item item_order = new HomeDropDownView.Item();
			item_order.name = getString(R.string.home_drop_down_order_book);
			item_order.res = R.drawable.home_order_book_normal;
			item.name = getString(R.string.home_drop_down_manager_book);
			item.res = R.drawable.home_manager_book_normal;
			HomeDropDownView.Item item_scan = new HomeDropDownView.Item();
			item_scan.name = getString(R.string.home_drop_down_into_book);
			item_scan.res = R.drawable.scan_book;
			// The order of adding, not of creating, sets the indexes handled below: 0 manage, 1
			// order, 2 scan.
			list.add(item);
			list.add(item_order);
			list.add(item_scan);
			mHomeDropDownView = new HomeDropDownView(getActivity(), list);
			mHomeDropDownView
					.setOnDropDownClickListener(new HomeDropDownView.OnDropDownClickListener() {
						@Override
						public void onClick(int index) {
							switch (index) {
							case 0:
								// A visible grid means the book channel, which enters edit mode.
								// Otherwise the Tingshu manager screen opens.
								if(mBookCaseView.getVisibility()==View.VISIBLE){
									editMode(true);
								}else{
									TingshuManagerActivity.launchTingshuManagerActivity(getActivity());
								}
								break;
							case 1:
								// DESC switches to ASC. Any other stored value, ASC included,
								// switches to DESC. The new order is saved, then reloaded.
								if ("SELECTTIME DESC"
										.equals(ReaderPreferences.UserInfo
												.getOrder(getActivity()))) {
									ReaderPreferences.UserInfo
											.setOrder(
													getActivity(),
													"SELECTTIME ASC");
									orderBySelect(ReaderPreferences.UserInfo.getOrder(getActivity()));
								} else {
									ReaderPreferences.UserInfo
											.setOrder(
													getActivity(),
													"SELECTTIME DESC");
									orderBySelect(ReaderPreferences.UserInfo.getOrder(getActivity()));
								}
								break;
							case 2:
								toScanBook();
								break;
							default:
								break;
							}
						}
					});
		}
		mHomeDropDownView.showAsDropDown(mMenuButton);
	}

	private void toScanBook() {
		Intent intent = new Intent(getActivity(), BookScanActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Leaves edit mode without deleting. editMode(false), in contrast, calls the adapter's delete.
	 */
	public void cancelEdit(){
		mBottom.setVisibility(View.GONE);
		MainActivity.showBottom();
		mEditCountView.setVisibility(View.GONE);
		mCompleteButton.setVisibility(View.GONE);
		mMenuButton.setVisibility(View.VISIBLE);
		mBookAdapter.cancelEdit();
		mBookAdapter.notifyDataSetChanged();
	}

	/**
	 * true hides the menu button and the activity's bottom bar, and shows the edit bar with a
	 * count of 0. false is reached from the dialog's OK button and deletes the chosen books
	 * through the adapter.
	 */
	public void editMode(boolean edit) {
		if(edit){
			mBottom.setVisibility(View.VISIBLE);
			mCompleteButton.setVisibility(View.VISIBLE);
			mMenuButton.setVisibility(View.GONE);
			mEditCountView.setVisibility(View.VISIBLE);
			mEditCountView.setText(String.format(getString(R.string.delete_message), "0"));
			MainActivity.hideBottom();
			mBookAdapter.edit();
		}else{
			mBottom.setVisibility(View.GONE);
			MainActivity.showBottom();
			mEditCountView.setVisibility(View.GONE);
			mCompleteButton.setVisibility(View.GONE);
			mMenuButton.setVisibility(View.VISIBLE);
			mBookAdapter.delete();
			// The next edit starts with nothing chosen, so select-all starts unselected too.
			mSelect.setImageResource(R.drawable.main_choice_normal);
			mChoice = true;
		}
		mBookAdapter.notifyDataSetChanged();
	}
	
	public void setDeleteCount(int size){
		mEditCountView.setText(String.format(getString(R.string.delete_message), size));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Repeats UpdateStore's tab styling and reports the channel to the activity. The Tingshu
		// tab also reloads its list.
		case R.id.book:
			mBookType.getBackground().setLevel(1);
			mBookType.setTextColor(this.getResources().getColor(R.color.orange));
			mRadioType.getBackground().setLevel(0);
			mRadioType.setTextColor(this.getResources().getColor(R.color.white));
			mBookCaseView.setVisibility(View.VISIBLE);
			mTingshuLayout.setVisibility(View.GONE);
			((MainActivity)getActivity()).setLocalBookChannel(MainActivity.LocalBookChannel.Book);
			break;
		case R.id.radio:
			mBookType.getBackground().setLevel(0);
			mBookType.setTextColor(this.getResources().getColor(R.color.white));
			mRadioType.getBackground().setLevel(1);
			mRadioType.setTextColor(this.getResources().getColor(R.color.orange));
			mBookCaseView.setVisibility(View.GONE);
			mTingshuLayout.setVisibility(View.VISIBLE);
			ArrayList<Book> lists = ReaderDBManager.getTingshuList(getActivity().getContentResolver());
			setTingshuList(lists);
			((MainActivity)getActivity()).setLocalBookChannel(MainActivity.LocalBookChannel.Tingshu);
			break;
		case R.id.btn_right:
			showHomDropDownPop();
			break;
		// Resets the select-all toggle, as editMode(false) does.
		case R.id.select_complet:
			cancelEdit();
			mSelect.setImageResource(R.drawable.main_choice_normal);
			mChoice = true;
			break;
		case R.id.fragment_local_all:
			if(mChoice){
				mBookAdapter.selectAll();
				mSelect.setImageResource(R.drawable.main_choice_selected);
				mBookAdapter.notifyDataSetChanged();
				mChoice = false;
			}else{
				mBookAdapter.selectNull();
				mSelect.setImageResource(R.drawable.main_choice_normal);
				mBookAdapter.notifyDataSetChanged();
				// Only the clearing branch sets the count label here.
				setDeleteCount(0);
				mChoice = true;
			}
			break;
		case R.id.textview_delete_count:
			// The dialog opens only when at least one book is chosen.
			if(mBookAdapter.getDeleteCount()>0){
				openWebDialog();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the Tingshu list registers this listener, so position indexes the Tingshu adapter.
		Book book = (Book)mTingshuAdapter.getItem(position);
		TingshuDetailActivity.launchRecordDetailActivity(getActivity(), book.book_id, "2");
	}
	
	/**
	 * OK runs editMode(false), which deletes and leaves edit mode. Cancel only closes the dialog,
	 * so edit mode stays on.
	 */
	public void openWebDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
	    dlg.show();
	    Window window = dlg.getWindow();
	    // The layout is set after show(), once the dialog has built its own content, so that step
	    // does not replace it.
	    window.setContentView(R.layout.alert_ok_cancel_dialog);
	    
	    TextView t = (TextView) window.findViewById(R.id.content);
	    t.setText("确认要删除这些书吗？");
	    Button ok = (Button) window.findViewById(R.id.ok);
	    ok.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	editMode(false);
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
	
}
