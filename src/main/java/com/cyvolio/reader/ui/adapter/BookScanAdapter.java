package com.cyvolio.reader.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvolio.reader.R;
import com.cyvolio.reader.net.bean.BookScanInfo;
import com.cyvolio.reader.net.bean.ChapterLocal;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class BookScanAdapter extends BaseAdapter {
	private static String TAG = "BookScan";
	private Context mContext;
	private List<BookScanInfo> mList;
	/**
	 * Hands the tapped book's path from the click listener to the ThreadAdd created right after
	 * it.
	 */
	private String fileName = null;

	private LayoutInflater mInflater;
	public BookScanAdapter(Context mContext1,
			List<BookScanInfo> Flist) {
		mContext = mContext1;
		mList = Flist;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;

		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.addbooks_item, null);
			vHolder.vIcon = (ImageView) convertView
					.findViewById(R.id.icon);
			vHolder.vBookTitle = (TextView) convertView
					.findViewById(R.id.bookName);
			vHolder.vBookSize = (TextView) convertView
					.findViewById(R.id.bookSize);
			vHolder.vAddBook = (Button)convertView.findViewById(R.id.addbtn);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
			final BookScanInfo book = mList.get(position);
			// Cycles three cover images by position: rows 0 and 3 get book1, row 4 gets book2 and
			// row 5 gets book3.
			if(position%3==0){
				vHolder.vIcon.setBackgroundResource(R.drawable.book1);
			}else if(position%3==1){
				vHolder.vIcon.setBackgroundResource(R.drawable.book2);
			}else if(position%3==2){
				vHolder.vIcon.setBackgroundResource(R.drawable.book3);
			}
			vHolder.vBookTitle.setText(book.getTitle());
			vHolder.vBookSize.setText(book.getSize());
			// The listener is set again on every bind, so a recycled button imports the book its
			// row now shows, not the one it was first built for.
			vHolder.vAddBook.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Log.i(TAG, position+"点击");
					fileName = book.getFile();
					Toast.makeText(mContext, "后台正在导入中", Toast.LENGTH_SHORT).show();
					ThreadAdd t1 = new ThreadAdd();
					Thread mThread = new Thread(t1);
					mThread.start();
				}
				
			});
		return convertView;
	}
		//利用多线程完成拆分大文件
		private class ThreadAdd implements Runnable{
					// Taken when the row is tapped, so a second tap does not change this import's file.
					private final String file = fileName;
					public void run(){
							File sdext = Environment.getExternalStorageDirectory();
							String writeFile = null;
							// Names the first output file 10000.txt, and getChapterList writes
							// chapters beside it as 1.txt, 2.txt and so on.
							int fileIndex = 10000;
							// Each book's chapters go in a folder named after its file, so books do not
							// overwrite each other's chapter files.
							File book = new File(sdext, "yaoread/books/" + new File(file).getName() + "/" + fileIndex + ".txt");

							writeFile = book.getAbsolutePath();
							File fb = book.getParentFile();
							// The folder must exist first, because FileOutputStream does not
							// create missing parent folders.
							if(!fb.exists()) {
								fb.mkdirs();
							}
							getChapterList(file, writeFile);
			}
	}
		class ViewHolder {
			private ImageView vIcon;
			private TextView vBookTitle;
			private TextView vBookSize;
			private TextView vBookStatus;
			private Button vAddBook;
			private File file;

		}

	/**
	 * Splits oldPath into 1.txt, 2.txt and so on in newPath's folder, one per chapter, with trimmed
	 * non-blank lines ending in CRLF. It reads with the platform default charset and always
	 * returns true; errors are only printed.
	 */
	public static boolean getChapterList(String oldPath, String newPath) {
		String tag1 = "第";
		String tag2 = "[章节回卷册]";
		// Matches a line that starts with up to three spaces or # marks, then tag1, then one to
		// five Arabic or Chinese numerals, one character from tag2, and a space, tab, ideographic
		// space or colon (ASCII or full-width). Because lines are trimmed, a heading with nothing
		// after tag2 lacks that separator and fails.
		String pattern_1 = "^[ #]{0,3}"+tag1+"[0-9一二三四五六七八九十一二三四五六七八九零十百千]{1,5}" + tag2 + "[ \t\u3000:\uff1a].*";
		BufferedReader br = null;
		BufferedWriter bw = null;
		List<ChapterLocal> chapterList = new ArrayList<ChapterLocal>();
		
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(oldPath)));
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newPath)));
			
			String line;
			String myline;
			int i = 0;
			// initFirstLine makes the first non-blank line open chapter 1 even when it is not a
			// heading, so text before the first heading is kept.
			boolean initFirstLine = true;
			boolean isFirstLine =false;
			while ( (line = br.readLine()) != null ) {
				myline = line.trim();
				// Blank and whitespace-only lines are dropped from the output.
				if(myline == null || myline.length() == 0){
					myline =line+"\n"+"\r";continue;
				}
				// Example: the line Preface followed by a chapter 1 heading puts Preface in 1.txt,
				// while the heading raises i to 2 and goes to 2.txt.
				if (myline.matches(pattern_1)||initFirstLine) {
					initFirstLine = false;
					isFirstLine = true;
					i++;
					ChapterLocal chapterL = new ChapterLocal(myline, null);
					chapterList.add(chapterL);
					Log.i(TAG,i+myline);
				}

				// 每遇到新章节就切换到新的输出文件
				if(isFirstLine){
					// Closes the previous writer before opening i.txt, and at the first non-blank
					// line that writer is the one on newPath, which stays empty.
					bw.close();
					File book = new File(new File(newPath).getParentFile(), i + ".txt");
					String writeFile = book.getAbsolutePath();

					bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(writeFile)));
					isFirstLine = false;
				}
				bw.append(myline+"\r\n");

			}

			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			try {

				if (br != null) {
					br.close();
				}
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return true;
	}
}
