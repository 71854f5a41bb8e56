/*
 * Adapts a list of school icons for a Gallery. The constructor sizes an ImageView array to the
 * list. createImages must then run before the gallery asks for views, filling that array with
 * views whose bitmaps are scaled to a square and given a reflection. getView returns these
 * prebuilt views by position, and getScale shrinks items by half per step away from the centre.
 */
package com.pelralor.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 
 * @describe 3D画廊_ImageAdapter 
 *
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;

	private ImageView[] mImages; // all the image views
	private ArrayList<SchoolInfo> imageBitmaps;
	private Bitmap zoomBitmap;

	private ImageUtil imageUtil;
	private Bitmap reflectImage;
	private Bitmap roundBitmap;

	public ImageAdapter(Context c, ArrayList<SchoolInfo> imageBitmapLists) {
		mContext = c;
		imageBitmaps = imageBitmapLists;
		// Slots stay null until createImages fills them, so getView before that returns null.
		mImages = new ImageView[imageBitmapLists.size()];
	}

	public void createImages() { // use the images and generate all the image
								 // views
		int index = 0;
		for (SchoolInfo mySchoolInfo : imageBitmaps) { 
			Bitmap bitmap = mySchoolInfo.getSchoolIcon(); // get the bitmap info
			ImageView imageView = new ImageView(mContext);
			imageView.setImageBitmap(createBitmap(bitmap));
			imageView.setLayoutParams(new Gallery.LayoutParams(
					ImageConstant.LAYOUT_WIDTH, ImageConstant.LAYOUT_HEIGHT));

			mImages[index++] = imageView;
		}
	}

	public Bitmap createBitmap(Bitmap bitmap) {
		int reflectWidth;
		// The square side is the larger dimension, so a 200x300 icon is zoomed to 300x300 before
		// its reflection is made.
		if(bitmap.getHeight() > bitmap.getWidth()) {
			reflectWidth = bitmap.getHeight();
		} else {
			reflectWidth = bitmap.getWidth();
		}
		zoomBitmap = ImageUtil.zoomBitmap(bitmap,
				reflectWidth,
				reflectWidth ); // 调整图片的大小

		reflectImage=ImageUtil.createReflectedImage(zoomBitmap);
		return reflectImage;
	}

	public int getCount() {
		return imageBitmaps.size();
	}

	/**
	 * The position itself is returned, not the SchoolInfo; getBitmap gives the icon.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public ImageView getView(int position) {
		return mImages[position];
	}

	public void setView(ImageView imageView, int position) {
		mImages[position] = imageView;
	}

	public Bitmap getBitmap(int position) {
		return imageBitmaps.get(position).getSchoolIcon();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mImages[position];
	}

	/**
	 * Offset 0 gives 1.0 and offset -2 gives 1/4 = 0.25; the sign of the offset makes no
	 * difference.
	 */
	public float getScale(boolean focused, int offset) {
		/*
		 * Formula: 1 / (2 ^ |offset|)
		 */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
}
