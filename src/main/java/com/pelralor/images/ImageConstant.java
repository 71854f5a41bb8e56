package com.pelralor.images;

/**
 * 
 * @describe 3D画廊_ImageConstant 
 *
 */
public class ImageConstant {

	/**
	 * All fields are public mutable statics shared across the process.
	 */
	public static int SCREEM_WIDTH = 0; // 屏幕宽度

	public static int SCREEM_HEIGHT = 0; // 屏幕高度

	public static int MAXROTATIONANGLE = 50; // Angle

	public static int MAXZOOM = -120; // Zoom 设置缩放比例

	public static int ZOOM_WIDTH = 100; // 图片的宽

	public static int ZOOM_HEIGHT = 100; // 图片的高

	public static int ROUNDPX; // Round Angle

	public static int REFLECTMAP = 0; // Reflect Percent

	/**
	 * These two values size every gallery item built in ImageAdapter.createImages.
	 */
	public static int LAYOUT_WIDTH = 600; // Layout_width

	public static int LAYOUT_HEIGHT = 800; // Layout_height

	public static int IMAGENUMBER = 0; // 需要处理的图片数

	public static boolean IS_ZOOM = true; // 是否需要压缩

	public static boolean IS_ROUND = false; // 是否需要添加圆角

	public static boolean IS_REFLECT = true; // 是否需要添加倒影

}
