/*
 * A ListView that is measured at the full height of all its rows, so it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package com.ixrazo.nis.njust;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView（MyDampView）中的 ListView，测量时展开全部行。
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，列表按全部行的高度测量
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The width spec passes through unchanged. The shift keeps the size inside the bits that
		// MeasureSpec reserves for size, since the top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
