/*
 * Something that can draw itself onto an Android Canvas.
 */
package com.cyvolio.reader.read;

import android.graphics.Canvas;

public interface IPanel {
	public void draw(Canvas canvas);
}
