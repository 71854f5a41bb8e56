/*
 * Callback given a dragged item's starting and final grid positions.
 */
package com.pelralor.li.widget;

public interface OnRearrangeListener {
	public void onRearrange(int oldIndex, int newIndex);
}
