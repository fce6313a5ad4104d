/*
 * Callback pair for switching to the next or the previous chapter.
 */
package com.cyvolio.reader.read;

public interface OnChangeChapterListener {

	void onNextChange();

	void onLastChange();

}
