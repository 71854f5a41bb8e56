/*
 * Lays out children as square tiles in a three-column grid whose first slot spans two columns and
 * two rows, with slots 1 and 2 stacked to its right and the rest flowing row by row below. The
 * user can scroll the grid vertically and rearrange tiles by long-press and drag. The array
 * indexInPosition maps each slot to a child index; layout, hit tests, drawing order and clicks all
 * read through it, and drags rewrite it. Touch events either change the scroll offset or move the
 * dragged tile, while a Handler-posted task repeats every 25 ms to carry flings, edge scrolling
 * and springback. A drag starts in onLongClick, moves the gap through animateGap on each move, and
 * ends on ACTION_UP, where the tile is set into the final empty slot.
 */
package com.pelralor.li.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Suppresses the lint check against calling onLayout directly, which the scroll code does.
 */
@SuppressLint("WrongCall")
public class DraggableGridView extends ViewGroup implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
	/**
	 * Caps the slots the position map can hold; a child beyond the thirtieth has no entry in
	 * indexInPosition.
	 */
	public static final int MAX_CHILDREN_NUM = 30;
	public static final int COL_NUM = 3;
	public static final int MARGIN = 0;
	public static float childRatio = 0.9f;
	/**
	 * Duration in milliseconds of the pick-up and gap animations.
	 */
	public static int animT = 2000;
	
	/**
	 * Slot currently left open by the dragged tile, or -1 when no drag is under way;
	 * getChildDrawingOrder switches mode on it.
	 */
	private int emptyPosition = -1;
	/**
	 * Child index, not slot, of the tile being dragged.
	 */
	private int draggedIndex;
	private int[] indexInPosition = new int[MAX_CHILDREN_NUM];
	private boolean moving = false;
	private int childWidth;
	private int childHeight;
	private int margin;
	
	/**
	 * Vertical scroll offset in pixels, subtracted from each slot's y in getCoorFromIndex; it may
	 * briefly go negative or past getMaxScroll for the overscroll spring.
	 */
	protected int scroll = 0;
	/**
	 * Last per-move scroll change, reused by updateTask as fling velocity once the finger lifts.
	 */
	protected float lastDelta = 0;
	protected Handler handler = new Handler();
	protected int padding;
	/**
	 * Slot where the current drag started, or -1; onTouch consumes events only while it is set.
	 */
	protected int draggedPosition = -1;
	protected int colCount;
	protected int lastX = -1;
	protected int lastY = -1;
	protected int lastTarget = -1;
	protected int dpi;
	/**
	 * Cleared once a scroll move exceeds 2 pixels, so the same gesture does not also fire a click
	 * or start a drag.
	 */
	protected boolean enabled = true;
	protected boolean touching = false;
	/**
	 * Holds one -1 entry per child, kept in step by addView and removeViewAt.
	 */
	protected ArrayList<Integer> newPositions = new ArrayList<Integer>();
	protected int childSize;
	
	private AdapterView.OnItemClickListener onItemClickListener;
	protected OnRearrangeListener onRearrangeListener;
	protected OnClickListener secondaryOnClickListener;
	
	/**
	 * While dragging, scrolls 20 pixels per tick when the finger is within three paddings of the
	 * top or bottom edge. Otherwise, once the finger is up, it applies lastDelta as a fling that
	 * loses a tenth each tick (10, 9, 8.1 and so on) and stops below 0.25.
	 */
	protected Runnable updateTask = new Runnable() {
		public void run() {
   			int lastScroll = scroll;
   			if (draggedPosition != -1) {
   				if (lastY < padding * 3 && scroll > 0) 
   					scroll -= 20;
   				else if (lastY > getBottom()-getTop()-padding*3 && scroll < getMaxScroll()) 
   					scroll += 20;
   			} else if (lastDelta != 0 && !touching) {
   				scroll += lastDelta;
				lastDelta *= .9;
				if (Math.abs(lastDelta) < .25)
					lastDelta = 0;
   			}
   			// With the finger up, this also pulls an overscrolled offset a third of the way back
   			// on each tick.
   			clampScroll();
   			// Lays out again only when the scroll moved, so a dragged tile and the gap animations
   			// are left alone. The task runs again in 25 ms while a finger is down, a fling lasts or
   			// the grid still moves; the next ACTION_DOWN starts it again.
   			if (scroll != lastScroll)
   				onLayout(true, getLeft(), getMyTop(), getRight(), getMyBottom());
   			if (touching || lastDelta != 0 || scroll != lastScroll)
   				handler.postDelayed(this, 25);
   		}
   	};
	

	
	/**
	 * The context must be an Activity, since it is cast to one to read the display density.
	 */
	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
   		setListeners();
   		// run one scroll update shortly after creation
   		handler.removeCallbacks(updateTask);
   		handler.postAtTime(updateTask, SystemClock.uptimeMillis() + 500);
   		// Lets getChildDrawingOrder put the dragged tile on top.
   		setChildrenDrawingOrderEnabled(true);
   		
   		//for density dpi
   		DisplayMetrics metrics = new DisplayMetrics();
   		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
   		dpi = metrics.densityDpi;
   		for(int i=0;i < indexInPosition.length;i++)
   			indexInPosition[i] = i;
   		
 }
	
   protected void setListeners() {
		setOnTouchListener(this);
		// Registers through super because the override below diverts callers' listeners into
		// secondaryOnClickListener.
		super.setOnClickListener(this);
		setOnLongClickListener(this);
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// The caller's listener is kept here and called from onClick, so the grid stays the view's
		// registered click listener.
		secondaryOnClickListener = l;
 }
	
  private int getMyTop()
  {  	  
  	// Top of slot 0 with scroll applied; passed as the top bound to onLayout, which reads only
  	// left and right.
  	return getCoorFromIndex(0).y;
  }
  private int getMyBottom()
  {
  	// Gives the top edge of the last slot, not its bottom.
  	return getCoorFromIndex(getChildCount()-1).y;
  }
   
  public void addView(View child) {
		super.addView(child);
		// Adds a -1 entry so newPositions tracks the child count.
		newPositions.add(-1);
 }
  
  public void removeViewAt(int index) {
		super.removeViewAt(index);
		newPositions.remove(index);
		// The removed child's position closes up, and later child indexes drop by one.
		int p = 0;
		// For example, slots [2,0,1] with child 0 removed become [1,0]: child 0's entry is
		// dropped, and 2 and 1 each drop by one. The slot freed at the end is then filled with its
		// own number.
		for (int i = 0; i < indexInPosition.length; i++)
			if (indexInPosition[i] != index)
				indexInPosition[p++] = indexInPosition[i] > index ? indexInPosition[i] - 1 : indexInPosition[i];
		indexInPosition[p] = p;
 }
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.e("","onlayout emptyPosition:"+emptyPosition+"draggedIndex:"+draggedIndex+"indexInPosition"+indexInPosition.toString());
		
		margin = MARGIN;
		margin *= getResources().getDisplayMetrics().density;
		
		// Only l and r are read: a tile is a third of the width less four margins, and vertical
		// placement comes from scroll through getCoorFromIndex, not from t.
		int width = r - l - margin*4;
		childSize = width / COL_NUM;
   	childWidth  = childSize;
   	childHeight = childSize;
   	
		for(int i = 0; i < getChildCount(); i++) {
			Log.e("", ""+indexInPosition[i]);
			
			Point xy = getCoorFromIndex(i);
			// the first position spans two columns and two rows
			if(i == 0){
				// Twice the cell plus the margin between, so the big tile lines up with the two
				// stacked tiles beside it.
				int w = childWidth+(margin+childWidth),h = childHeight+(margin+childHeight);
				
				// Slot i is placed, but the child laid there is whichever one indexInPosition maps
				// to it.
				int index = indexInPosition[i];
				getChildAt(index).layout(xy.x,xy.y,xy.x+w,xy.y+h);
			}else{
				int index = indexInPosition[i];
				getChildAt(index).layout(xy.x,xy.y,xy.x+childWidth,xy.y+childHeight);
			}
		}
	}
	
  /**
   * During a drag the dragged child is drawn last so it floats above the rest; earlier draw steps
   * take slots in order, reading one ahead from the empty slot onward so it is skipped. With no
   * drag, draw order is slot order.
   */
  protected int getChildDrawingOrder(int childCount, int i) {
  	return emptyPosition == -1 ? indexInPosition[i] : i == childCount - 1 ? draggedIndex : i >= emptyPosition ? indexInPosition[i + 1] : indexInPosition[i];
  }
  /**
   * Adds scroll, then tests the big slot 0, then slots 1 and 2 in the right column, and finally
   * the flowing rows, where slot = row*3 + col - 3; so row 2 column 0 is slot 3 and row 3 column 1
   * is slot 7.
   */
  public int getIndexFromCoor(int x, int y) {
    y += scroll;
    int index = -1;
    if(x >= (margin)&&x <= (childWidth+margin)*2&&y>=margin&&y<=(childHeight+margin)*2){
	    	index = 0;
	    } 
    else if(x >= (margin+(childWidth+margin)*2)&&x <= (margin+childWidth)*3&&y>=margin&&y<=margin+childHeight){
    		index = 1;
    }else if(x >= (margin+(childWidth+margin)*2)&&x <= (margin+childWidth)*3&&y>=margin+(childHeight+margin)&&y<=(margin+childHeight)*2){
    		index = 2;
    }else{
    	int col = getColFromCoor(x);
    	int row = getRowFromCoor(y);
    	
    	if (col == -1 || row == -1) { // touch is between columns or rows
    		return -1;
    	} else {
    		index = row * COL_NUM + col - 3;
    	}
    }
    
    // An empty slot, also among the first three, gives -1.
    if (index >= getChildCount()) {
	    index = -1;
	  }
    return index;
   }
  /**
   * Walks rows of childHeight plus margin from the top; a point on an edge, in a gap or above the
   * first row gives -1.
   */
  private int getRowFromCoor(int y) {
  	int top = margin;
		for(int i = 0;;i++) {
			if(y > top && y < top+childHeight) 	return i;
			if(y < top) return -1;
 			top += childHeight+margin;
		}
	}
	/**
	 * Same walk along columns; there is no cap at COL_NUM, so an x beyond the third column yields
	 * 3 or more.
	 */
	private int getColFromCoor(int x) {
		int left = margin;
		for(int i = 0;;i++) {
			if(x > left && x < left+childWidth) return i;
			if(x < left) return -1;
			left += childWidth+margin;
		}
	}
	/**
	 * Removes the leading margin, then steps through cells of childSize plus margin; a value at or
	 * before the first cell, or in a gap, gives -1.
	 */
	protected int getColOrRowFromCoor(int coor) {
		coor -= margin;
		for(int i = 0; coor > 0; i++) {
			if(coor < childSize) return i;
			coor -= childSize + margin;
		}
		return -1;
	}
	
 	/**
 	 * Looks a quarter tile to each side of the finger. When both points hit the same slot the
 	 * finger is inside one tile and no move is reported; when they straddle two, the right one is
 	 * the target. With 100-pixel tiles in row 2, x=100 samples slots 3 and 4 and targets 4. Right
 	 * of the last tile, the target is the slot after it.
 	 */
 	protected int getTargetFromCoor(int x, int y) {
 		if (getRowFromCoor(y+scroll) == -1) {
 			return -1;
 		}
		int leftPos = getIndexFromCoor(x - childSize/4, y);
		int rightPos = getIndexFromCoor(x + childSize/4, y);
		int result = -1;
		if (leftPos == -1 && rightPos == -1) {
			result = -1;
		} else if (leftPos == rightPos) {
			result = -1;
		} else if (rightPos > -1) {
			result = rightPos;
		} else if (leftPos > -1) {
			result = leftPos + 1;
		}
		
		// A target past the dragged slot is lowered by one, since the slots after it close up once
		// it leaves.
		if (draggedPosition < result) {
			return result - 1;
		} else {
			return result;
		}
  }
 	
  /**
   * Slots from 3 onward are offset by 3, so slot 3 lands at row 2 column 0 under the two-row
   * block; scroll is subtracted to give view coordinates.
   */
  protected Point getCoorFromIndex(int index) {
   	Point xy = new Point();
		if(index == 0){
			xy.x = margin;
			xy.y = margin;
    }else if(1 == index){
			xy.x = margin + (childWidth + margin)*2;
			xy.y = margin;
    }else if(2 == index){
			xy.x = margin + (childWidth + margin)*2;
			xy.y = margin + (childHeight + margin);
    }else{
    	index +=3;
    	int col = index%COL_NUM,row = index/COL_NUM;
    	xy.x = margin + (childWidth + margin)*col;
    	xy.y = margin + (childHeight + margin)*row;
    }
    xy.y -= scroll;
    
    return xy;
  }
  /**
   * Linear search over child indexes, not slots.
   */
  public int getIndexOf(View child) {
    for (int i = 0; i < getChildCount(); i++) {
    	if (getChildAt(i) == child) {
    		return i;
    	}
    }
    return -1;
  }
  /**
   * The item listener gets the child at the touched slot, that child's index as position, and the
   * slot divided by COL_NUM as id; a touch on no tile reaches only the secondary listener.
   */
  public void onClick(View view) {
  	if (enabled) {
    	if (secondaryOnClickListener != null) {
     		secondaryOnClickListener.onClick(view);
   		}
  		if (onItemClickListener != null && getLastIndex() != -1) {
   			onItemClickListener.onItemClick(null, getChildAt(indexInPosition[getLastIndex()]), indexInPosition[getLastIndex()], getLastIndex()/COL_NUM);
  		}
  }
 }
	
	/**
	 * Starts a drag at the slot under the last ACTION_DOWN point. The child is measured to one
	 * cell, so a tile picked up from slot 0 shrinks to match the cell-sized layout used in
	 * onTouch.
	 */
	public boolean onLongClick(View view) {
		boolean result = false;
		if (enabled) {
			int index = getLastIndex(); 
			if (index != -1){
					draggedPosition = index;
  				draggedIndex = indexInPosition[draggedPosition];
  				
  				// The dragged tile's own slot is the first gap.
  				emptyPosition = draggedPosition;
				
  	   			int iw = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
  	   			int ih = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
  	   			getChildAt(draggedIndex).measure(iw, ih);
  	   			
				animateDragged();
	  			result = true;
			}
		}
		return result;
	}
	
	public boolean onTouch(View view, MotionEvent event) {
   		int action = event.getAction();
   		switch (action & MotionEvent.ACTION_MASK) {
   			case MotionEvent.ACTION_DOWN:
   				enabled = true;
   				lastX = (int)event.getX();
   				lastY = (int)event.getY();
   				touching = true;
   				// Drops any pending run so only one update loop is active.
   				handler.removeCallbacks(updateTask);
   				handler.post(updateTask);
   				break;
   			case MotionEvent.ACTION_MOVE:
   				// A positive delta means the finger moved up, which adds to scroll and moves the
   				// content up.
   				int delta = lastY - (int)event.getY();
   				if (draggedPosition != -1) {
   					int x = (int)event.getX();
	   				int y = (int)event.getY();
	   				int left = x - childWidth/2;
	   				int top = y - childHeight/2 ;
	   				
	   				// Laid out directly, centred on the finger at cell size, without a layout
	   				// pass.
	   				getChildAt(draggedIndex).layout(left, top, childWidth + left, childHeight + top);					
					
	   				int targetPosition = getTargetFromCoor(x, y);
	   				if (targetPosition != -1) {
  	    					// Slides the tiles between the old gap and the target one slot toward
  	    					// the old gap; the target then becomes the gap.
  	    					animateGap(emptyPosition, targetPosition);
  	    					emptyPosition = targetPosition;
					}
   				} else {
   					scroll += delta;
   					clampScroll();
   					// Movement beyond 2 pixels makes the gesture a scroll and blocks the click and
   					// long click that would otherwise follow.
   					if (Math.abs(delta) > 2) {
   						enabled = false;
   					}
   					onLayout(true, getLeft(), getMyTop(), getRight(), getMyBottom());
   				}
   				lastX = (int)event.getX();
   				lastY = (int)event.getY();
   				// Recorded on each move; after the finger lifts, updateTask keeps applying it as
   				// fling velocity.
   				lastDelta = delta;
   				break;
   			case MotionEvent.ACTION_UP:
   				if (draggedPosition != -1) {
   					View dragged = getChildAt(draggedIndex);
            Point xy = getCoorFromIndex(emptyPosition);
  					// Dropping into slot 0 needs the two-by-two size measured and laid out, since
  					// the drag had shrunk the tile to one cell.
  					if(emptyPosition == 0){
  						Log.e("","0 == emptyPosition ");
	  					int iw = MeasureSpec.makeMeasureSpec(childWidth*2+margin, MeasureSpec.EXACTLY);
	  	    			int ih = MeasureSpec.makeMeasureSpec(childHeight*2+margin, MeasureSpec.EXACTLY);
	  	    			dragged.measure(iw, ih);
  					
   						dragged.layout(xy.x, xy.y, xy.x+childWidth*2+margin, xy.y + childHeight*2+margin);
  					}else{				
   						dragged.layout(xy.x, xy.y, xy.x+childWidth, xy.y + childHeight);
  					}
    				// The gap slot's entry was left stale by the last animateGap; writing the
    				// dragged child completes the map.
    				indexInPosition[emptyPosition] = draggedIndex;   					
    				if (onRearrangeListener != null)
    					onRearrangeListener.onRearrange(draggedPosition, emptyPosition);
   					// The shifted tiles drop their gap animations too, and the new layout pass
   					// puts each at its slot.
   					for (int i = 0; i < getChildCount(); i++)
   						getChildAt(i).clearAnimation();
   					requestLayout();
   					lastTarget = -1;
   					draggedPosition = -1;
   					emptyPosition = -1;
   					// the finger's last move was a drag, not a fling
   					lastDelta = 0;
   				}
   				touching = false;
   				
   				break;
   		}

   		// Events are consumed only while a drag is on, leaving click and long-click detection to
   		// the view otherwise.
   		return draggedPosition != -1;
	}
	/**
	 * Plays the pick-up effect: the tile grows from two thirds to full size about its cell centre
	 * while fading to 80% opacity, and keeps that final state.
	 */
	protected void animateDragged() {
		View dragged = getChildAt(indexInPosition[draggedPosition]);
   		AnimationSet animSet = new AnimationSet(true);
   		ScaleAnimation scale = new ScaleAnimation(.667f, 1, .667f, 1, childWidth/2, childHeight/2);
   		scale.setDuration(animT);
   		AlphaAnimation alpha = new AlphaAnimation(1, 0.8f);
   		alpha.setDuration(animT);
   		animSet.addAnimation(scale);
   		animSet.addAnimation(alpha);
   		animSet.setFillEnabled(true);
   		animSet.setFillAfter(true);
	    //進入大動畫後可能會沒結束 所以先跑清動畫
	    dragged.clearAnimation();
   		dragged.startAnimation(animSet);
	  }
	/**
	 * Moves the gap from emptyPosition to targetPosition. Each tile in between is animated one
	 * slot toward the old gap, and its map entry is shifted with it; gap 2 and target 5 move slots
	 * 3, 4 and 5 to 2, 3 and 4. The target slot's entry stays stale until the next move or the
	 * drop overwrites it.
	 */
	protected void animateGap(int emptyPosition, int targetPosition) {
		
		if(targetPosition!=emptyPosition){
		if (emptyPosition < targetPosition) {
			for (int i = emptyPosition+1; i <= targetPosition; i++) {
			    View view = getChildAt(indexInPosition[i]);
				int oldPosition = i;
				int newPosition = i - 1;
				Point oldXY = getCoorFromIndex(oldPosition);
				Point newXY = getCoorFromIndex(newPosition);
				// The tile stays laid out at its old slot and only the fill-after translation
				// shows it at the new one, so the offset is the difference of the two slot
				// corners.
				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, newXY.x - oldXY.x, 0, 0, 0, newXY.y - oldXY.y);
				translate.setDuration(animT);
				translate.setFillEnabled(true);
				translate.setFillAfter(true);
	    //進入大動畫後可能會沒結束 所以先跑清動畫				
				view.clearAnimation();
				view.startAnimation(translate);
	//取代onLayout
			   if(newPosition == 0){
				   Log.e("","0 == newPos");
				   
				   int iw = MeasureSpec.makeMeasureSpec(childWidth*2+margin , MeasureSpec.EXACTLY);
					int ih = MeasureSpec.makeMeasureSpec(childHeight*2+margin, MeasureSpec.EXACTLY);
					view.measure(iw, ih);
				}
				indexInPosition[newPosition] = indexInPosition[oldPosition];
			}
		} else if (emptyPosition > targetPosition) {
			// Reverse direction: from just before the gap back to the target, each tile moves one
			// slot later.
			for (int i = emptyPosition-1; i >= targetPosition; i--) {
				   View view = getChildAt(indexInPosition[i]);
			    int oldPosition = i;
				int newPosition = i + 1;
				Point oldXY = getCoorFromIndex(oldPosition);
				Point newXY = getCoorFromIndex(newPosition);
				TranslateAnimation translate = new TranslateAnimation(0, 0, 0, newXY.x - oldXY.x, 0, 0, 0, newXY.y - oldXY.y);
				translate.setDuration(animT);
				translate.setFillEnabled(true);
				translate.setFillAfter(true);
	    //進入大動畫後可能會沒結束 所以先跑清動畫		
		    	view.clearAnimation();
				view.startAnimation(translate);
	//取代onLayout 把佔多個的換回原大	
				if(oldPosition == 0){
					int iw = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
					int ih = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
					view.measure(iw, ih);
				}
				indexInPosition[newPosition] = indexInPosition[oldPosition];
			}
		}
		}

	}
	/**
	 * Reorders the children themselves rather than the map: it notifies the listener, walks the
	 * dragged child one place at a time toward lastTarget, and re-adds every child in the new
	 * order. For [A,B,C,D] with draggedPosition 0 and lastTarget 2, the swaps give [B,A,C,D] and
	 * then [B,C,A,D]. lastTarget must lie between 0 and the child count.
	 */
	protected void reorderChildren() {
    if (onRearrangeListener != null) {
	     onRearrangeListener.onRearrange(draggedPosition, lastTarget);
	  }
		ArrayList<View> children = new ArrayList<View>();
		for(int i = 0; i < getChildCount(); i++) {
			getChildAt(i).clearAnimation();
			children.add(getChildAt(i));
		}
		
		while(draggedPosition != lastTarget) {
		    if (lastTarget == children.size())  // dragged and dropped to the right of the last element
		    {
		        children.add(children.remove(draggedPosition));
		        draggedPosition = lastTarget;
		    }
		    else if (draggedPosition < lastTarget) // shift to the right
		    {
		        Collections.swap(children, draggedPosition, draggedPosition + 1);
		        draggedPosition++;
		    }
		    else if (draggedPosition > lastTarget) // shift to the left
			{
		        Collections.swap(children, draggedPosition, draggedPosition - 1);
		        draggedPosition--;
		    }
		}

		// Children are detached and re-added so their child indexes follow the new order.
		removeAllViews();
		for (int i = 0; i < children.size(); i++) {
		    newPositions.set(i, -1);
			addView(children.get(i));
		}
		layout(getLeft(), getMyTop(), getRight(), getMyBottom());
	}
	
	public void scrollToTop() {
		scroll = 0;
	}
	
	public void scrollToBottom() {
		// clampScroll caps this at getMaxScroll plus half the view height.
		scroll = Integer.MAX_VALUE;
		clampScroll();
	}
	
	/**
	 * removeAllViews 之后调用：位置映射恢复原序，取消拖动，回到顶部。
	 */
	public void reset() {
		for(int i=0;i < indexInPosition.length;i++)
			indexInPosition[i] = i;
		draggedPosition = -1;
		emptyPosition = -1;
		lastTarget = -1;
		newPositions.clear();
		scroll = 0;
	}
	
	/**
	 * 位置 -> 子视图下标
	 */
	public int[] getIndexInPosition() {
		// Returns the live array, so a caller's writes change layout and hit tests.
		return indexInPosition;
	}
	
	/**
	 * Allows overscroll of up to half the view height past either end, where any fling stops.
	 * Inside that band, an offset within 3 pixels of an end snaps to it. Farther out, while no
	 * finger is down, each call pulls it a third of the way back: -30 becomes -20, and with a
	 * maximum of 100, 130 becomes 120.
	 */
	protected void clampScroll() {
		int stretch = 3, overreach = getHeight()/2;
		int max = getMaxScroll();
		max = Math.max(max, 0);
		
		if (scroll < -overreach) {
			scroll = -overreach;
			lastDelta = 0;
		}else if (scroll > max + overreach) {
			scroll = max + overreach;
			lastDelta = 0;
		}else if (scroll < 0) {
			if (scroll >= -stretch)
				scroll = 0;
			else if (!touching)
				scroll -= scroll / stretch;
		}else if (scroll > max) {
			if (scroll <= max + stretch)
				scroll = max;
			else if (!touching)
				scroll += (max-scroll) / stretch;
		}
	}
	
	/**
	 * Content height less view height: slots 0 to 2 fill two rows and the rest fill rows of
	 * COL_NUM. Eight children with 100-pixel cells, no margin and a 300-pixel view give 2 +
	 * ceil(5/3) = 4 rows and a maximum of 100. The result can be negative; clampScroll raises it
	 * to 0.
	 */
	protected int getMaxScroll() {
		int rowCount;
		if (getChildCount() <= 3) {
			rowCount = 2;
		} else {
			rowCount = (int)Math.ceil((double)(getChildCount()-3) / COL_NUM) + 2;
		}
		int max = rowCount*childHeight + (rowCount+1)*margin - getHeight();
		return max;
  }
	public int getLastIndex() {
		// Slot under the last touch point, or -1.
		return getIndexFromCoor(lastX, lastY);
  }

	public void setOnRearrangeListener(OnRearrangeListener l) {
		onRearrangeListener = l;
  }
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
	  onItemClickListener = l;
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final int count = getChildCount();
		margin = (int) (MARGIN * getResources().getDisplayMetrics().density);
		childWidth = childHeight = (MeasureSpec.getSize(widthMeasureSpec) - margin*4) / COL_NUM;
	
		for(int i = 0; i < count; i++) {
			final View childView = getChildAt(i);
	
			// Cells are worked out of the given width as onLayout does. The child shown at position
			// 0 gets two cells plus one margin.
			int iw = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
			int ih = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
	        if(i == indexInPosition[0]){
				iw = MeasureSpec.makeMeasureSpec(childWidth*2 +margin, MeasureSpec.EXACTLY);
				ih = MeasureSpec.makeMeasureSpec(childHeight*2+margin, MeasureSpec.EXACTLY); 
			}
			childView.measure(iw, ih);
		}
	
		// The grid's own size comes from the given specs by the default View rules, not from its
		// content.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
  
}
