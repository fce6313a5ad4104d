/*
 * Sets up the shared image loader once and hands out two option sets that callers pass with each
 * displayImage call. One option set is plain; the other draws the bitmap as a circle, as the user
 * head icon does.
 */
package com.cyvolio.reader.memory;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片缓存（内存 + 磁盘）
 */
public class ImageMemoryManager {

	public static void initImageLoader(Context context) {
		// Three loader threads, only one cached size per image in memory, and a disk cache capped
		// at 50 MB (50 * 1024 * 1024 bytes).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * RGB_565 uses two bytes per pixel instead of four and has no alpha, which halves bitmap
	 * memory.
	 */
	public static DisplayImageOptions getDisplayImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static DisplayImageOptions getCircleImageOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}
}
