/*
 * Searches external storage for text books and lists them. Pressing start sends message 0 to the
 * main-thread handler, which starts a thread running ScanTask. The task walks the storage root
 * recursively, adds every .txt file of at least 1024 bytes to its list, then sends message 1 with
 * that list. The handler shows the list only if it is still the current mList, because each rescan
 * swaps in a new list. Stop and Back clear searching, which the walk checks before each entry, and
 * the static BUTTON_STATUS picks between first scan and rescan.
 */
package com.cyvolio.reader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyvolio.reader.R;
import com.cyvolio.reader.net.bean.BookScanInfo;
import com.cyvolio.reader.ui.adapter.BookScanAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class BookScanActivity extends Activity implements View.OnClickListener {

	/**
	 * Current result list; it is replaced, not cleared, on each rescan, and the walk compares its
	 * own list against it by identity, hence volatile for the scan thread.
	 */
	private volatile List<BookScanInfo> mList = new ArrayList<BookScanInfo>();

	private static final int START = 1;
	private static final int REPEAT = 2;
	/**
	 * Static, so shared by every instance; setListener resets it to START on each onCreate.
	 */
	private static int BUTTON_STATUS = 0;
	
	private ListView bookListView;

	private Button backBtn;

	private Button startBtn;

	private Button stopBtn;

	private BookScanAdapter mAdapter;

	private TextView filePath;

	private String scanPrompt = "";

	/**
	 * Starts true so the first walk runs; Stop and Back set it false and a rescan sets it true
	 * again.
	 */
	private boolean searching = true;

	/**
	 * Created on the main thread, so both messages are handled there and the list adapter is only
	 * touched from that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The task captures mList here, on the main thread, so it holds whatever list the
				// click last installed.
				ScanTask scanTask = new ScanTask();
				new Thread(scanTask).start();
				BUTTON_STATUS = REPEAT;
				break;
			case 1:
				// The end of an earlier walk, whose list a rescan has replaced, changes nothing.
				if (msg.obj != mList) {
					break;
				}
				mAdapter = new BookScanAdapter(getApplicationContext(),mList);
				bookListView.setAdapter(mAdapter);
				startBtn.setText("重新扫描");
				filePath.setText("扫描完成！共" + mList.size() + "本小说！");
				stopBtn.setVisibility(View.GONE);
				startBtn.setVisibility(View.VISIBLE);
				searching = false;
				break;
			default:
				break;
			}
		}
	};

	private class ScanTask implements Runnable {
		// The list this walk fills, taken on the main thread when the walk is started.
		private final List<BookScanInfo> found = mList;

		@Override
		public void run() {
			// If searching was cleared before the thread ran, no walk happens and no message 1 is
			// sent; the Stop click has already reset the buttons.
			if (searching) {
				scanFile(found);
				handler.obtainMessage(1, found).sendToTarget();
			}
		}
	}
	
	@Override
	protected void onResume() {
        super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_scan);

		initView();
		setListener();
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		stopBtn.setOnClickListener(this);
		stopBtn.setVisibility(View.GONE);
		BUTTON_STATUS = START;
	}

	private void initView() {
		scanPrompt = "正在扫描:" + Environment.getExternalStorageDirectory();
		filePath = (TextView) findViewById(R.id.filePath);
		bookListView = (ListView) findViewById(R.id.fileListView);
		stopBtn = (Button) findViewById(R.id.stop);
		startBtn = (Button) findViewById(R.id.start);
		backBtn = (Button) findViewById(R.id.return_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.return_btn:
			searching = false;
			finish();
			break;
		case R.id.stop:
			searching = false;
			startBtn.setText("重新扫描");
			stopBtn.setVisibility(View.GONE);
			startBtn.setVisibility(View.VISIBLE);
			BUTTON_STATUS = REPEAT;
			break;
		case R.id.start:
			switch (BUTTON_STATUS) {
			case START:
				startBtn.setVisibility(View.GONE);
				stopBtn.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
				filePath.setText(scanPrompt);
				BUTTON_STATUS = REPEAT;
				break;
			case REPEAT:
				// A new walk fills a new list, so the list shown is never filled off the main thread
				// and an earlier walk still unwinding stops adding.
				mList = new ArrayList<BookScanInfo>();
				bookListView.setAdapter(null);
				startBtn.setVisibility(View.GONE);
				stopBtn.setVisibility(View.VISIBLE);
				handler.sendEmptyMessage(0);
				filePath.setText(scanPrompt);
				// Setting this after sending message 0 still comes first, since the handler runs
				// the message only after onClick returns.
				searching = true;
				break;
			}
			break;
		}
	}

	private void scanFile(List<BookScanInfo> found) {
		String stage = Environment.getExternalStorageState();
		// When storage is not mounted the list stays empty and the completion text reports zero
		// books.
		if (stage.equals(Environment.MEDIA_MOUNTED)) {
			File sdRoot = Environment.getExternalStorageDirectory();
			File[] files = sdRoot.listFiles();
			getFileName(files, found);
		}
	}

	private void getFileName(File[] listfiles, List<BookScanInfo> found) {
		// listFiles returns null for an unreadable directory, which is then skipped.
		if (listfiles != null) {
			for (File f : listfiles) {
				// Checked on every entry, also inside recursion, so Stop, or a rescan that replaced
				// this walk's list, takes effect between files.
				if (searching && found == mList) {
					if (f.isDirectory()) {
						getFileName(f.listFiles(), found);
					} else {
						String fileName = f.getName();
						// Whole kilobytes by integer division: 1023 bytes gives 0 and is skipped,
						// while 2048 bytes gives 2.
						long size = f.length() / 1024;
						if (fileName.endsWith(".txt") && size > 0) {
							BookScanInfo book = new BookScanInfo();
							// Only the last dot is cut, so "a.b.txt" becomes the title "a.b".
							int index = fileName.lastIndexOf(".");
							String title = fileName.substring(0, index)
									.toString();
							book.setTitle(title);
							book.setFile(f.toString());
							// Megabytes as a double: 1572864 bytes gives "1.5 M".
							book.setSize(((f.length() * 1.0) / 1024.0 / 1024.0)
									+ " M");
							found.add(book);
						}
					}
				}
			}
		}
	}

}
