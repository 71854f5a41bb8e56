/*
 * Lays out children in a three-column grid where position 0 is a 2x2 cell at the top left,
 * positions 1 and 2 stack beside it, and later positions fill rows of three below. A child can be
 * dragged to a new position. indexInPosition maps positions to child indexes, so a move rewrites
 * that array instead of reordering the children. A long click opens a gap at the touched position,
 * move events shift the gap under the finger, and release drops the child into the gap and reports
 * the move to the OnRearrangeListener.
 */
package com.pelralor.li.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("WrongCall")
public class DraggableGridViewNew extends ViewGroup implements View.OnTouchListener, View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * Length of indexInPosition, so positions past this count have no slot.
	 */
	public static final int MAX_CHILDREN_NUM = 30;
	public static final int COL_NUM = 3;
	/**
	 * In dp; onLayout scales it by density into margin.
	 */
	public static final int MARGIN = 0;

	/**
	 * 此处请自行修改宽高
	 * */
	public static float childRatio = 0.9f;
	/**
	 * 动画播放时间
	 * */
	public static int animT = (int) (0.5f * 6000);

	private int margin;
	protected int childSize;
	protected int padding;
	protected int colCount;
	/**
	 * Gap position during a drag, or -1 when there is none; onLayout skips it.
	 */
	private int emptyPosition = -1;
	private int draggedIndex;
	/**
	 * Maps a grid position to the child index shown there, and starts as the identity.
	 */
	private int[] indexInPosition = new int[MAX_CHILDREN_NUM];
	protected int scroll = 0;
	protected float lastDelta = 0;
	protected Handler handler = new Handler();
	/**
	 * Position the drag started from, or -1 when no drag is active.
	 */
	protected int draggedPosition = -1;
	/**
	 * Last touch point, which getLastIndex maps to the position that clicks act on.
	 */
	protected int lastX = -1;
	protected int lastY = -1;
	protected int lastTarget = -1;
	protected boolean enabled = true;
	protected boolean touching = false;
	protected ArrayList<Integer> newPositions = new ArrayList<Integer>();
	protected int dpi;
	protected OnRearrangeListener onRearrangeListener;
	protected OnClickListener secondaryOnClickListener;
	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * The context must be an Activity, because it is cast to read the display metrics.
	 */
	public DraggableGridViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		setListeners();
		setChildrenDrawingOrderEnabled(true);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dpi = metrics.densityDpi;
		for (int i = 0; i < indexInPosition.length; i++) {
			indexInPosition[i] = i;
		}
	}

	/**
	 * The click listener is set through super because the override below only stores the caller's
	 * listener.
	 */
	protected void setListeners() {
		setOnTouchListener(this);
		super.setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		secondaryOnClickListener = l;
	}

	private int getMyTop() {
		return getCoorFromIndex(0).y;
	}

	private int getMyBottom() {
		return getCoorFromIndex(getChildCount() - 1).y;
	}

	public void addView(View child) {
		super.addView(child);
		newPositions.add(-1);
	}

	public void removeViewAt(int index) {
		super.removeViewAt(index);
		newPositions.remove(index);
		// The removed child's position closes up, and later child indexes drop by one.
		int p = 0;
		for (int i = 0; i < indexInPosition.length; i++) {
			if (indexInPosition[i] != index) {
				indexInPosition[p++] = indexInPosition[i] > index ? indexInPosition[i] - 1 : indexInPosition[i];
			}
		}
		// With one entry removed, p ends at the last slot, which gets the identity value.
		indexInPosition[p] = p;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// childSize is a third of the width left after four margins.
		margin = (int) (MARGIN * getResources().getDisplayMetrics().density);
		int w = r - l - margin * 4;

		childSize = w / COL_NUM;

		for (int i = 0; i < getChildCount(); i++) {
			// The gap is skipped so the dragged view stays where onTouch put it.
			if (i != emptyPosition) {
				Point xy = getCoorFromIndex(i);
				if (0 == i) {// first
					int tw = childSize + margin + childSize;
					int th = childSize + margin + childSize;
					int index = indexInPosition[i];
					getChildAt(index).layout(xy.x, xy.y, xy.x + tw, xy.y + th);
				} else {
					int index = indexInPosition[i];
					getChildAt(index).layout(xy.x, xy.y, xy.x + childSize, xy.y + childSize);
				}
			}
		}
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		if (emptyPosition == -1) {
			return indexInPosition[i];
		} else {
			if (i == childCount - 1) {
				return draggedIndex;
			} else {
				if (i >= emptyPosition) {
					return indexInPosition[i + 1];
				} else {
					return indexInPosition[i];
				}
			}
		}
	}

	/**
	 * The 2x2 cell and positions 1 and 2 are tested as boxes. Elsewhere 3 is taken off the
	 * row-major cell index, because the first two rows hold only positions 0 to 2. With childSize
	 * 300 and margin 0, (150, 750) is column 0, row 2, index 6, which is position 3.
	 */
	public int getIndexFromCoor(int x, int y) {
		int col;
		int row;
		int target = -1;

		if (x >= (margin) && x <= (margin + childSize) * 2 && y >= (margin) && y <= (margin + childSize) * 2) {
			target = 0;
		} else if (x >= margin + (margin + childSize) * 2 && x <= (margin + childSize) * 3 && y >= (margin)
				&& y <= margin + childSize) {
			target = 1;
		} else if (x >= margin + (margin + childSize) * 2 && x <= (margin + childSize) * 3
				&& y >= margin + (margin + childSize) && y <= (margin + childSize) * 2) {
			target = 2;
		} else {

			col = getColOrRowFromCoor(x);
			row = getColOrRowFromCoor(y);

			if (col != -1 && row != -1) {
				int index = row * COL_NUM + col;
				if ((index - 3) < getChildCount()) {
					target = index - 3;
				}
			}
		}
		return target;
	}

	/**
	 * Returns the cell holding coor, or -1 when coor is at or before the first margin or in a gap.
	 * With childSize 300 and margin 0, 750 gives 2.
	 */
	protected int getColOrRowFromCoor(int coor) {
		coor -= margin;
		for (int i = 0; coor > 0; i++) {
			if (coor < childSize) return i;
			coor -= (childSize + margin);
		}
		return -1;
	}

	/**
	 * Samples a quarter cell left and right of the pointer; the same hit on both sides means the
	 * pointer is inside one cell, so there is no move. Otherwise the right hit is taken, or one
	 * past the left hit, less one when the drag began before it. With childSize 300, margin 0, a
	 * drag from 3 and the pointer at (600, 750), the samples are 4 and 5, giving 4.
	 */
	protected int getTargetFromCoor(int x, int y) {
		if (getColOrRowFromCoor(y) == -1) return -1;

		int leftPos = getIndexFromCoor(x - childSize / 4, y);
		int rightPos = getIndexFromCoor(x + childSize / 4, y);
		if (leftPos == -1 && rightPos == -1) return -1;
		if (leftPos == rightPos) return -1;

		int target = -1;
		if (rightPos > -1) {
			target = rightPos;
		} else if (leftPos > -1) {
			target = leftPos + 1;
		}
		if (draggedPosition < target) {
			return target - 1;
		} else {
			return target;
		}
	}

	/**
	 * Positions from 3 are moved on by 3 before splitting into column and row. With childSize 300
	 * and margin 0, position 4 becomes index 7, which is (300, 600).
	 */
	protected Point getCoorFromIndex(int index) {
		Point p = new Point();

		if (0 == index) {
			p.x = margin;
			p.y = margin;
		} else if (1 == index) {
			p.x = margin + (margin + childSize) * 2;
			p.y = margin;
		} else if (2 == index) {
			p.x = margin + (margin + childSize) * 2;
			p.y = margin + (margin + childSize);
		} else {
			index += 3;
			int col = index % COL_NUM;
			int row = index / COL_NUM;
			p.x = margin + (margin + childSize) * col;
			p.y = margin + (margin + childSize) * row;
		}

		return p;
	}

	public int getIndexOf(View child) {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) == child) return i;
		}
		return -1;
	}

	public void onClick(View view) {
		if (enabled) {
			if (secondaryOnClickListener != null) secondaryOnClickListener.onClick(view);
			// The item listener gets a null parent, the child at the touched position, that
			// position, and position / COL_NUM as the id.
			if (onItemClickListener != null && getLastIndex() != -1) onItemClickListener.onItemClick(null,
					getChildAt(indexInPosition[getLastIndex()]), getLastIndex(), getLastIndex() / COL_NUM);
		}
	}

	/**
	 * Opens the gap at the start position and measures the child to one cell, so a 2x2 child
	 * shrinks while it is dragged.
	 */
	public boolean onLongClick(View view) {
		if (enabled) {
			int index = getLastIndex();
			if (index != -1) {
				draggedPosition = index;
				draggedIndex = indexInPosition[draggedPosition];
				emptyPosition = draggedPosition;

				int widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
				int heightMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
				getChildAt(draggedIndex).measure(widthMeasureSpec, heightMeasureSpec);
				return true;
			}
		}
		return false;
	}

	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				enabled = true;
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				touching = true;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// Drops the dragged view into the current gap, at 2x2 size if the gap is position
				// 0. A cancelled touch drops it the same way.
				if (draggedPosition != -1) {
					View v = getChildAt(draggedIndex);
					Point xy = getCoorFromIndex(emptyPosition);
					if(0 == emptyPosition){
						Log.e("", "0 == emptyPosition ");
						int widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize * 2 + margin, MeasureSpec.EXACTLY);
						int heightMeasureSpec = MeasureSpec.makeMeasureSpec(childSize * 2 + margin, MeasureSpec.EXACTLY);
						v.measure(widthMeasureSpec, heightMeasureSpec);
						v.layout(xy.x, xy.y, xy.x + childSize*2 + margin, xy.y + childSize*2 + margin);
					}else{
						v.layout(xy.x, xy.y, xy.x + childSize, xy.y + childSize);
					}
				
					// The dragged child's index fills the gap's slot, which otherwise holds a
					// stale entry.
					indexInPosition[emptyPosition] = draggedIndex;
					if (onRearrangeListener != null) {
						onRearrangeListener.onRearrange(draggedPosition, emptyPosition);
					}
					// 当释放item时，动画也随即消失
					v.clearAnimation();
					lastTarget = -1;
					draggedPosition = -1;
					emptyPosition = -1;
				}
				touching = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int delta = lastY - (int) event.getY();
				if (draggedPosition != -1) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					int l = x - childSize / 2;
					int t = y - childSize / 2;
					getChildAt(draggedIndex).layout(l, t, l + childSize, t + childSize);
					int target = getTargetFromCoor(x, y);
					if (target != -1) {
						animateGap(target);
					}
				}
				lastX = (int) event.getX();
				lastY = (int) event.getY();
				lastDelta = delta;
				break;
		}
		// Outside a drag the view's own touch handling runs, and that is what fires onClick and
		// onLongClick.
		return draggedPosition != -1 ? true : super.onTouchEvent(event);
	}

	protected void animateDragged() {
		// 动画效果的实现最主要借助AnimationSet和动画所对应的的Duration来实现的
		View v = getChildAt(indexInPosition[draggedPosition]);

		AnimationSet animSet = new AnimationSet(true);
		// Grows from two thirds to full size about (childSize / 2, childSize / 2) over animT ms,
		// which is 3000; fill-after holds the end state.
		ScaleAnimation scale = new ScaleAnimation(0.667f, 1f, 0.667f, 1f, childSize / 2, childSize / 2);
		scale.setDuration(animT);
		animSet.addAnimation(scale);
		animSet.setFillEnabled(true);
		animSet.setFillAfter(true);
		v.clearAnimation();
		v.startAnimation(animSet);// 当点击图标时，动画产生
	}

	/**
	 * Shifts each child between the gap and target one position toward the gap, copying its
	 * indexInPosition entry. With the gap at 1 and target 3, positions 2 and 3 move to 1 and 2.
	 */
	protected void animateGap(int target) {
		if (target != emptyPosition) {
			if (emptyPosition < target) {
				for (int i = emptyPosition + 1; i <= target; i++) {
					View v = getChildAt(indexInPosition[i]);
					int oldPosition = i;
					int newPosition = i - 1;
					Point oldXY = getCoorFromIndex(oldPosition);
					Point newXY = getCoorFromIndex(newPosition);

					// A child landing on position 0 takes the 2x2 size.
					if (newPosition == 0) {
						Log.e("", "0 == newPos");
						int widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize * 2 + margin,
								MeasureSpec.EXACTLY);
						int heightMeasureSpec = MeasureSpec.makeMeasureSpec(childSize * 2 + margin,
								MeasureSpec.EXACTLY);
						v.measure(widthMeasureSpec, heightMeasureSpec);
						v.layout(newXY.x, newXY.y, newXY.x + childSize + margin + childSize, newXY.y + childSize
								+ margin + childSize);
					} else {
						v.layout(newXY.x, newXY.y, newXY.x + childSize, newXY.y + childSize);
					}
					indexInPosition[newPosition] = indexInPosition[oldPosition];
				}
			}
			if (emptyPosition > target) {
				for (int i = emptyPosition - 1; i >= target; i--) {
					View v = getChildAt(indexInPosition[i]);
					int oldPosition = i;
					int newPosition = i + 1;
					Point oldXY = getCoorFromIndex(oldPosition);
					Point newXY = getCoorFromIndex(newPosition);

					// A child leaving position 0 is measured back down to one cell.
					if (oldPosition == 0) {
						int widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
						int heightMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
						v.measure(widthMeasureSpec, heightMeasureSpec);
					}
					v.layout(newXY.x, newXY.y, newXY.x + childSize, newXY.y + childSize);
					indexInPosition[newPosition] = indexInPosition[oldPosition];
				}
			}
			emptyPosition = target;
		}
	}

	/**
	 * Moves the child at draggedPosition to lastTarget in the child list by adjacent swaps, or to
	 * the end when lastTarget equals the count. It then re-adds all children in that order and
	 * lays them out.
	 */
	protected void reorderChildren() {
		if (onRearrangeListener != null) {
			onRearrangeListener.onRearrange(draggedPosition, lastTarget);
		}
		ArrayList<View> children = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
			children.add(getChildAt(i));
		}
		while (draggedPosition != lastTarget) {
			if (lastTarget == children.size()) {
				children.add(children.remove(draggedPosition));
				draggedPosition = lastTarget;
			} else if (draggedPosition < lastTarget) {
				Collections.swap(children, draggedPosition, draggedPosition + 1);
				draggedPosition++;
			} else if (draggedPosition > lastTarget) {
				Collections.swap(children, draggedPosition, draggedPosition - 1);
				draggedPosition--;
			}
		}

		removeAllViews();

		for (int i = 0; i < children.size(); i++) {
			newPositions.set(i, -1);
			addView(children.get(i));
		}
		onLayout(true, getLeft(), getTop(), getRight(), getBottom());
	}

	public void scrollToTop() {
		scroll = 0;
	}

	public void scrollToBottom() {
		scroll = Integer.MAX_VALUE;
		clampScroll();
	}

	/**
	 * The hard limits are half the view height past either end. Between an end and its limit, a
	 * value within 3 px snaps to the end; otherwise, with no finger down, a third of the overshoot
	 * is removed per call. With max 100, a scroll of 130 gives 120.
	 */
	protected void clampScroll() {
		int stretch = 3;
		int overreach = getHeight() / 2;
		int max = getMaxScroll();
		max = Math.max(max, 0);
		if (scroll < -overreach) {
			scroll = -overreach;
			lastDelta = 0;
		} else if (scroll > max + overreach) {
			scroll = max + overreach;
			lastDelta = 0;
		} else if (scroll < 0) {
			if (scroll >= -stretch) {
				scroll = 0;
			} else if (!touching) {
				scroll -= scroll / stretch;
			}
		} else if (scroll > max) {
			if (scroll <= max + stretch) {
				scroll = max;
			} else if (!touching) {
				scroll += (max - scroll) / stretch;
			}
		}
	}

	/**
	 * Up to three children fill the two rows of the 2x2 cell, and each further three add a row, so
	 * seven children give 4 rows.
	 */
	protected int getMaxScroll() {
		int rowCount;
		if (getChildCount() <= COL_NUM) {
			rowCount = 2;
		} else {
			rowCount = (int) Math.ceil((getChildCount() - COL_NUM) / 3.0) + 2;
		}
		int max = rowCount * childSize + (rowCount - 1) * margin - getHeight();
		return max;
	}

	protected int getRowCount() {
		int rowCount;
		if (getChildCount() <= COL_NUM) {
			rowCount = 2;
		} else {
			rowCount = (int) Math.ceil((getChildCount() - COL_NUM) / 3.0) + 2;
		}
		return rowCount;
	}

	public int getLastIndex() {
		return getIndexFromCoor(lastX, lastY);
	}

	public void setOnRearrangeListener(OnRearrangeListener l) {
		this.onRearrangeListener = l;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		this.onItemClickListener = l;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Worked out of the screen width, the width measured below, as onLayout does.
		childSize = (getResources().getDisplayMetrics().widthPixels - margin * 4) / COL_NUM;
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View _v = getChildAt(i);
			// The child shown at position 0 gets 2x2 plus margin and the others one cell.
			int _widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
			int _heightMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
			if (i == indexInPosition[0]) {
				_widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize * 2 + margin, MeasureSpec.EXACTLY);
				_heightMeasureSpec = MeasureSpec.makeMeasureSpec(childSize * 2 + margin, MeasureSpec.EXACTLY);
			}
			_v.measure(_widthMeasureSpec, _heightMeasureSpec);
		}

		// The measured size is replaced by the screen width and by the rows plus the margins
		// around them. A 1080 px screen, margin 0 and seven children give 4 rows of 360, which is
		// 1440 px.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int rowCount = getRowCount();
		int height = rowCount * childSize + (rowCount + 1) * margin;
		setMeasuredDimension(width, height);
	}
}
