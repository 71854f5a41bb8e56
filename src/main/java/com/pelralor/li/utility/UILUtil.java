/*
 * Holds an image-loading listener. The first time a given URI finishes loading, the image fades
 * in; later loads of the same URI appear at once.
 */
package com.pelralor.li.utility;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Universal Image Loader 相关工具
 */
public class UILUtil {

	/**
	 * 图片第一次显示时淡入
	 */
	public static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {
		// 已经显示过的图片URI
		public static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The list is static, so first display is tracked per URI across all views and
				// listener instances. contains scans the list from start to end.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
