/*
 * Plays chapter audio through one MediaPlayer owned by a service and offers static controls over
 * shared state: the play list, the playing chapter and the listeners are all static. initPlayer
 * starts the service, and its onCreate builds mPlayer; every static control dereferences mPlayer,
 * so they need that step first. Play(list, chapter) sets the list, and Prev, Next and AutoNext
 * step through it from the playing chapter, playing only chapters whose chapter_readable is "1".
 * While audio plays, a listen mark is saved and progress reported every two seconds; when a track
 * completes, playback advances to the next chapter.
 */
package com.cyvolio.reader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.cyvolio.reader.app.ReaderApplication;
import com.cyvolio.reader.memory.ReaderPreferences;
import com.cyvolio.reader.model.Chapter;
import com.cyvolio.reader.ui.activity.manager.TingshuDownloadFactory;

import java.io.IOException;
import java.util.ArrayList;

public class TingshuPlayerService extends Service {

	/**
	 * TopOfList and EndOfList mean there is no chapter in that direction, NoPay means the target's
	 * chapter_readable is not "1", and Success or Failed report whether playback started.
	 */
	public enum PlayerControlResult {
		TopOfList, EndOfList, NoPay, Success, Failed,
	}

	private static TingshuPlayer mPlayer;

	private static ArrayList<Chapter> mPlayList;

	private static Chapter mPlayingChapter;

	private static ArrayList<OnPlayerListener> mListeners = new ArrayList<OnPlayerListener>();

	public static void initPlayer(Context con) {
		Intent intent = new Intent();
		intent.setClass(con, TingshuPlayerService.class);
		con.startService(intent);
	}

	public static boolean isPlay(){
		return mPlayer.isPlaying() || mPlayer.isPaused();
	}

	public static Chapter getPlayingChapter() {
		return mPlayingChapter;
	}

	public static PlayerControlResult Prev() {
		PlayerControlResult result;
		// indexOf uses Chapter equality; a chapter missing from the list gives -1, which falls to
		// TopOfList here. The target becomes mPlayingChapter before the pay check, so a NoPay
		// result still moves the position.
		int index = mPlayList.indexOf(mPlayingChapter);
		if (index > 0) {
			mPlayingChapter = mPlayList.get(index - 1);
			try {
				mPlayer.Stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if ("1".equals(mPlayingChapter.chapter_readable)) {
				try {
					mPlayer.Stop();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				result = Play(mPlayingChapter) ? PlayerControlResult.Success : PlayerControlResult.Failed;
			} else {
				result = PlayerControlResult.NoPay;
			}
		} else {
			result = PlayerControlResult.TopOfList;
		}
		return result;
	}

	public static PlayerControlResult Next() {
		PlayerControlResult result;
		// A chapter missing from the list gives -1, so the first chapter is chosen; on an empty
		// list -1 < -1 fails and EndOfList is returned.
		int index = mPlayList.indexOf(mPlayingChapter);
		if (index < mPlayList.size() - 1) {
			mPlayingChapter = mPlayList.get(index + 1);
			try {
				mPlayer.Stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if ("1".equals(mPlayingChapter.chapter_readable)) {
				result = Play(mPlayingChapter) ? PlayerControlResult.Success : PlayerControlResult.Failed;
			} else {
				result = PlayerControlResult.NoPay;
			}
		} else {
			result = PlayerControlResult.EndOfList;
		}
		return result;
	}
	
	/**
	 * Steps like Next, but reports outcomes to listeners instead of returning them; a failed Play
	 * notifies nobody.
	 */
	public static void AutoNext() {
		int index = mPlayList.indexOf(mPlayingChapter);
		if (index < mPlayList.size() - 1) {
			mPlayingChapter = mPlayList.get(index + 1);
			try {
				mPlayer.Stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			if ("1".equals(mPlayingChapter.chapter_readable)) {
				if (Play(mPlayingChapter)) {
					fireOnAutoNextSuccess(mPlayingChapter);
				}
			} else {
				fireOnAutoNextRequestPay(mPlayingChapter);
			}
		} else {
			fireOnAutoNextEndofList();
		}
	}
	
	public static void fireOnAutoNextSuccess(Chapter chapter) {
		// Listeners are asked in registration order, and notification stops at the first one that
		// returns true.
		for(OnPlayerListener l : mListeners){
			if(l.onAutoNextSuccess(mPlayingChapter)){
				break;
			}
		}
	}
	
	public static void fireOnAutoNextRequestPay(Chapter chapter) {
		for(OnPlayerListener l : mListeners){
			if(l.onAutoNextRequestPay(mPlayingChapter)){
				break;
			}
		}
	}
	
	public static void fireOnAutoNextEndofList() {
		for(OnPlayerListener l : mListeners){
			if(l.onAutoNextEndofList()){
				break;
			}
		}
	}

	public static void TryStop() {
		try {
			mPlayer.Stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static void TryRePlay() {
		try {
			mPlayer.Stop();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Marking the chapter readable lets later pay checks pass it; with no playing chapter this
		// only stops playback.
		if (mPlayingChapter != null) {
			mPlayingChapter.chapter_readable = "1";
			Play(mPlayingChapter);
		}
	}

	/** Answers whether the chapter's audio loaded and started. */
	private static boolean Play(Chapter chapter) {
		// The list position stored in chapter.index is what the progress runnable writes into the
		// listen mark.
		chapter.index = mPlayList.indexOf(chapter);
		boolean played = false;
		try {
			mPlayer.Play(TingshuDownloadFactory.getTingshuChapterUri(chapter.chapter_bookid,
													chapter.chapter_id));
			Log.i("tingshu","urlplay在线:"+TingshuDownloadFactory.getTingshuChapterUri(chapter.chapter_bookid,
					chapter.chapter_id));
			played = true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Listeners hear onPlay only when the audio started.
		if (played) {
			for (OnPlayerListener l : mListeners) {
				l.onPlay(chapter);
			}
		}
		return played;
	}

	public static PlayerControlResult Play(
			ArrayList<Chapter> playList, Chapter chapter) {
		PlayerControlResult result;
		// The list is kept by reference, so the caller's later changes to it show up in Prev and
		// Next.
		mPlayList = playList;
		mPlayingChapter = chapter;
		if ("1".equals(chapter.chapter_readable)) {
			result = Play(chapter) ? PlayerControlResult.Success : PlayerControlResult.Failed;
		} else {
			try {
				mPlayer.Stop();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			result = PlayerControlResult.NoPay;
		}
		return result;
	}

	public static void SeekTo(int millsec){
		try {
			mPlayer.seekTo(millsec);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void Pause(){
		try {
			mPlayer.Pause();
			// Listeners are told of a pause even when nothing was playing, because the player's
			// Pause returns without error in that case.
			for(OnPlayerListener l : mListeners){
				l.onPlayerPause();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void Resume(){
		try {
			mPlayer.Resume();
			for(OnPlayerListener l : mListeners){
				l.onPlayerResume();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public static void addOnPlayerListener(OnPlayerListener l){
		// A listener added during playback is brought up to date: it gets onPlay for the current
		// chapter, plus onPlayerPause when paused.
		mListeners.add(l);
		if(mPlayer!=null){
			if(mPlayer.isPlaying()){
				l.onPlay(mPlayingChapter);
			}else if(mPlayer.isPaused()){
				l.onPlay(mPlayingChapter);
				l.onPlayerPause();
			}
		}
	}
	
	public static void removeOnPlayerListener(OnPlayerListener l){
		mListeners.remove(l);
	}
	
	public static void trace(int current, int total) {
		for(OnPlayerListener l : mListeners){
			l.onProgressChange(current, total);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new TingshuPlayer();
	}


	@Override
	public int onStartCommand(android.content.Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// With START_NOT_STICKY the system does not recreate the service after killing it, and
		// mPlayer is rebuilt only in onCreate.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Bound clients get the same player object that the static controls use.
		return mPlayer;
	}

	/**
	 * Wraps one MediaPlayer; mIsPaused records a pause that isPlaying cannot show, so Stop can
	 * also stop paused audio.
	 */
	private class TingshuPlayer extends ITingshuPlayer.Stub implements Runnable,MediaPlayer.OnCompletionListener {

		private MediaPlayer mMediaPlayer = null;
		private boolean mIsPaused = false;
		/**
		 * Progress interval in milliseconds: 1000*2 = 2000.
		 */
		private int TIME=1000*2;
		Handler handler=new Handler();

		public TingshuPlayer() {

			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
				mMediaPlayer.reset();
				mMediaPlayer.release();
				mMediaPlayer.setOnCompletionListener(null);
				mMediaPlayer = null;
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnCompletionListener(this);
		}
		
		public boolean isPlaying() {
			return (mMediaPlayer != null && mMediaPlayer.isPlaying());
		}
		
		public boolean isPaused() {
			return mIsPaused;
		}

		@Override
		public void Play(String url) throws RemoteException {
			try {
				mMediaPlayer.reset();
				mMediaPlayer.setOnCompletionListener(this);
				mMediaPlayer.setDataSource(TingshuPlayerService.this, Uri.parse(url));
				Log.i("tingshu","在线播放"+url);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				handler.postDelayed(this, TIME);
			} catch (IOException e) {
				Log.e("tingshu","error" + e);
				// The caller learns that nothing plays.
				throw new RemoteException(e.toString());
			}
		}

		@Override
		public void Pause() throws RemoteException {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
				mIsPaused = true;
			}
		}

		@Override
		public void Resume() throws RemoteException {
			// run is posted again here because run stops rescheduling itself once playback pauses.
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				mIsPaused = false;
				handler.postDelayed(this, TIME);
			}
		}

		@Override
		public void Stop() throws RemoteException {
			// Only playing or paused audio is stopped; reset returns the player to idle for the
			// next Play.
			if (mMediaPlayer.isPlaying() || mIsPaused) {
				mMediaPlayer.stop();
				mMediaPlayer.reset();
				mIsPaused = false;
			}
		}

		@Override
		public void seekTo(int millsec) throws RemoteException {
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(millsec);
			}
		}

		@Override
		public void run() {
			// Each tick while playing or paused saves a listen mark holding the time, the chapter
			// index and the position, then reports the position and duration to listeners.
			if (mMediaPlayer != null) {
				if (mMediaPlayer.isPlaying() || mIsPaused) {
					int total = mMediaPlayer.getDuration();
					int CurrentPosition = mMediaPlayer.getCurrentPosition();
					ReaderPreferences.ListenMark listenerMark = new ReaderPreferences.ListenMark();
					listenerMark.time = System.currentTimeMillis();
					listenerMark.current_chapter_index = mPlayingChapter.index;
					listenerMark.current_listen_position = CurrentPosition;
					ReaderPreferences.Tingshu.setListenMark(ReaderApplication.getContext(),
							mPlayingChapter.chapter_bookid, listenerMark);
					TingshuPlayerService.trace(CurrentPosition, total);
				}
			}
			// Rescheduling only while playing ends the loop on pause, stop or completion; Play and
			// Resume start it again.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				handler.postDelayed(this, TIME);
			}
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			AutoNext();
		}
	}
}
