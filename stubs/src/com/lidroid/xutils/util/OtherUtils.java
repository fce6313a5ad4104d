/* Stand-in for xUtils' OtherUtils (the xUtils library is not served). */
package com.lidroid.xutils.util;

import android.content.Context;

import java.io.File;

public class OtherUtils {

    /** A cache folder of the app by name, on external storage when it is there. */
    public static String getDiskCacheDir(Context context, String dirName) {
        File base = context.getExternalCacheDir();
        if (base == null) base = context.getCacheDir();
        File dir = new File(base, dirName);
        dir.mkdirs();
        return dir.getPath();
    }
}
