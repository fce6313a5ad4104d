/*
 * Player service callbacks; when an auto-next callback returns true, the service stops notifying
 * the remaining listeners.
 */
package com.cyvolio.reader.service;

import com.cyvolio.reader.model.Chapter;

public interface OnPlayerListener {
	public void onProgressChange(int current, int total);
	
	public void onPlayerPause();
	
	public void onPlayerResume();
	
	public void onPlay(Chapter chapter);
	
	public boolean onAutoNextSuccess(Chapter chapter);
	
	public boolean onAutoNextRequestPay(Chapter chapter);
	
	public boolean onAutoNextEndofList();
}
