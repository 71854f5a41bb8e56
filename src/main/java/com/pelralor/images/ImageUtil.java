/*
 * Bitmap helpers for the gallery. One scales an image to an exact size. The other builds a taller
 * bitmap with the original on top and a fading mirror of its lower half below.
 */
package com.pelralor.images;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;

/**
 * 
 * @describe 3D画廊_图片处理
 *
 */
public class ImageUtil {

	/**
	 * 把图片缩放到 w x h
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The x and y factors are separate, so the aspect ratio is not kept: 200x100 scaled to
		// 100x100 uses factors 0.5 and 1.
		matrix.postScale((float) w / width, (float) h / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 生成带倒影的图片：原图下方是它上下翻转后渐隐的一半
	 */
	public static Bitmap createReflectedImage(Bitmap originalImage) {
		final int reflectionGap = 4; // 原图与倒影的间距
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		// 上下翻转
		Matrix matrix = new Matrix();
		matrix.preScale(1, -1);
		// 倒影取原图下半部分
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
				height / 2, width, height / 2, matrix, false);

		// Height example: a 100 px source gives 100 + 50 + 4 = 154 px, with the reflection drawn
		// from y 104.
		Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
				height + height / 2 + reflectionGap, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithReflection);
		canvas.drawBitmap(originalImage, 0, 0, null);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);

		// 倒影由半透明渐变到全透明
		Paint paint = new Paint();
		// The gradient runs from the original's bottom edge to the end of the bitmap. DST_IN keeps
		// the pixels already drawn, scaled by the gradient's alpha, so the reflection starts at
		// 0x70 alpha and fades out completely, and the gap stays transparent.
		LinearGradient shader = new LinearGradient(0, height, 0,
				bitmapWithReflection.getHeight(), 0x70ffffff, 0x00ffffff,
				TileMode.CLAMP);
		paint.setShader(shader);
		paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
		canvas.drawRect(0, height, width, bitmapWithReflection.getHeight(),
				paint);
		return bitmapWithReflection;
	}
}
