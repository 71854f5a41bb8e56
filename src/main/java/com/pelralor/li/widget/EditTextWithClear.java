/*
 * Shows the right compound drawable as a clear button only while there is text, and clears the
 * text when a touch is released over it. onTextChanged captures the drawables and toggles the
 * right one, and onTouchEvent tests the release point against the right drawable's width.
 */
package com.pelralor.li.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextWithClear extends EditText {
	public EditTextWithClear(Context context) {
		super(context);
	}
	
	public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    public EditTextWithClear(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    /**X轴中间的图片的横向宽度*/
	private float clearImgWidth;
	/**水平方向左侧图片*/
	private Drawable drawableLeft;
	/**水平方向右侧图片*/
	private Drawable drawableRight;

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		
		// The drawables are captured until the right one is held. Once it is removed,
		// getCompoundDrawables would return null for it.
		if (drawableRight == null) {
			Drawable[] currentDrawables = getCompoundDrawables();
            drawableLeft = currentDrawables[0];
            drawableRight = currentDrawables[2];
		}
		
		if (text.length() == 0) {
            setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, drawableRight, null);
        }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (!(getText().length() == 0)) {
				// The hit area is the right drawable's width plus the right padding, measured from
				// the right edge. A width of 600, a drawable of 48 and padding of 16 accept x from
				// 536.
				if (event.getX() >= (getWidth() 
						- drawableRight.getIntrinsicWidth() 
						- getPaddingRight())) {
					// 选中单击事件
					setText("");
					// 暂时禁用输入类型，使该次触摸不弹出软键盘
					int cacheInputType = getInputType();
					setInputType(InputType.TYPE_NULL);
					// The release still reaches EditText while input is off, and setText above has
					// already hidden the drawable through onTextChanged.
					super.onTouchEvent(event);
					setInputType(cacheInputType);
					return true;
				} else {
					return super.onTouchEvent(event);
				}
			} 
		}
		
		return super.onTouchEvent(event);
	}
}
