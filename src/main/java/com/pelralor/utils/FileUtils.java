/*
 * Re-encodes an image file as JPEG at quality 80 into the destination path and returns a File for
 * that path.
 */
package com.pelralor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 压缩图片：把 srcPath 的图片以JPEG格式压缩后写到 destPath
	 * 
	 * @param srcPath
	 *            原图路径
	 * @param destPath
	 *            压缩后图片路径
	 * @return 压缩后的图片文件
	 */
	public static File compressFile(String srcPath, String destPath) {
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		File file = new File(destPath);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The File is returned whether or not writing succeeded; an IOException is only printed.
		return file;
	}
}
