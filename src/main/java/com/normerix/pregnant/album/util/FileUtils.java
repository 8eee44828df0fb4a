/*
 * Names the file a finished collage is saved to; only the folder is created here, not the file,
 * and two calls in the same second give the same name.
 */
package com.normerix.pregnant.album.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

	/**
	 * 拼图保存用的文件：应用的图片目录（没有外部存储时用缓存目录）下，以当前时间命名的 PNG。
	 */
	public static File createTmpFile(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA)
				.format(new Date());
		return new File(dir, "puzzle_" + timeStamp + ".png");
	}
}
