/*
 * Tells whether external storage is mounted for reading and writing.
 */
package com.hl95.android.peibanivr.util;

import android.content.Context;
import android.os.Environment;

public class FileHelper {

	/**
	 * SD卡是否已挂载
	 */
	public static boolean isExistSD(Context context) {
		// Only the MEDIA_MOUNTED state counts, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
