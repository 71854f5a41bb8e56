/*
 * Exercises the app's custom widgets on a plain Activity, driving them as a layout or a user
 * would. Tests measure and lay out at exact sizes, feed touch events, and call the widgets' click
 * and long-click listeners directly. The helpers fix the order of calls: children are added and
 * laid out first, then a touch down, a long click, a move and an up form a drag. Expected
 * positions follow the cell arithmetic noted beside each check.
 */
package com.pelralor.li.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.DatePickerChangerListenter;
import com.ai.android.picker.NumberPicker;
import com.ixrazo.nis.njust.R;
import com.ixrazo.nis.njust.SCustomGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Widgets the first commit offers to the app's layouts, used as a layout or the user would. */
@RunWith(RobolectricTestRunner.class)
public class OfferedWidgetsTest {
	/**
	 * One set-up activity supplies the context for every widget.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Adds the given number of blank children, then measures with EXACTLY specs and lays out at
	 * the origin; passing 0 only lays out the existing children again, as after a removal.
	 */
	private static void lay(ViewGroup grid, int width, int height, int children) {
		for (int i = 0; i < children; i++) {
			grid.addView(new View(grid.getContext()));
		}
		grid.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		grid.layout(0, 0, width, height);
	}

	private static void touch(View.OnTouchListener grid, int action, int x, int y) {
		// Passes null as the view, so the grids must work from the event's coordinates alone.
		grid.onTouch(null, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Long-presses the big first tile and drops it past the right edge of the third, as a user drags. */
	private static void dragFirstToThird(View.OnTouchListener grid, View.OnLongClickListener press) {
		// The long click acts on the tile under the last down point, so the down must come before
		// it.
		touch(grid, MotionEvent.ACTION_DOWN, 100, 100);
		press.onLongClick(null);
		touch(grid, MotionEvent.ACTION_MOVE, 288, 150);
		touch(grid, MotionEvent.ACTION_UP, 288, 150);
	}

	@Test
	public void customGridLaysOutEveryChildAndSlidesTheFirstInOnce() {
		SCustomGridView grid = new SCustomGridView(activity);
		lay(grid, 302, 302, 3);
		// cells of (302 - 2 * 2) / 3 = 99: the third child stands below the second, in the third column
		View third = grid.getChildAt(2);
		// 202 = 2 * (99 + 2) for the third column and 103 = 2 + 99 + 2 for the second row.
		assertEquals(202, third.getLeft());
		assertEquals(103, third.getTop());
		assertEquals(99, third.getWidth());

		// The first draw starts the first child's slide-in; after a second of looper time, a
		// second draw must find it at full alpha and not start it again.
		Canvas canvas = new Canvas(Bitmap.createBitmap(302, 302, Bitmap.Config.ARGB_8888));
		grid.draw(canvas);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		grid.draw(canvas);
		assertEquals(1f, grid.getChildAt(0).getAlpha(), 0f);

		// four columns: cells of (302 - 3 * 2) / 4 = 74, and the fourth child opens a third row
		SCustomGridView wide = new SCustomGridView(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.numColumns, "4").build());
		lay(wide, 302, 302, 4);
		// Three rows of 74 plus a 2 px gap each, plus 2: 3 * 76 + 2 = 230.
		assertEquals(3 * (74 + 2) + 2, wide.getMeasuredHeight());
		// The fourth child opens the third row: 2 + 2 * 76 = 154.
		assertEquals(2 + 2 * (74 + 2), wide.getChildAt(3).getTop());
		assertEquals(74, wide.getChildAt(3).getWidth());
	}

	@Test
	public void draggableGridReportsAndRemovesTilesWhereTheyAreShown() {
		DraggableGridView grid = new DraggableGridView(activity, null);
		lay(grid, 300, 300, 3);
		final List<String> moves = new ArrayList<String>();
		grid.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				moves.add(oldIndex + ">" + newIndex);
			}
		});
		final List<View> clicked = new ArrayList<View>();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked.add(view);
			}
		});
		View first = grid.getChildAt(0), second = grid.getChildAt(1);
		dragFirstToThird(grid, grid);
		// The drag reports a single rearrange from index 0 to 2.
		assertEquals(Arrays.asList("0>2"), moves);
		// A click after a down at (100,100) reports the former second child, so click lookup
		// follows the rearranged order rather than the child index.
		touch(grid, MotionEvent.ACTION_DOWN, 100, 100);
		grid.onClick(grid);
		assertEquals(Arrays.asList(second), clicked);

		// the dragged tile removed, the other two close up; the third slot is then empty
		grid.removeViewAt(grid.indexOfChild(first));
		// The former second tile now sits in the top row and is 200 wide.
		lay(grid, 300, 300, 0);
		assertEquals(Arrays.asList(0, 200), Arrays.asList(second.getTop(), second.getWidth()));
		// (250,150) falls in the emptied third slot: a click there reports nothing, and a long
		// click returns false, leaving one recorded click.
		touch(grid, MotionEvent.ACTION_DOWN, 250, 150);
		grid.onClick(grid);
		assertFalse(grid.onLongClick(grid));
		assertEquals(1, clicked.size());
	}

	@Test
	public void newDraggableGridReportsTheClickedTile() {
		DraggableGridViewNew grid = new DraggableGridViewNew(activity, null);
		lay(grid, 300, 300, 3);
		// measured before any layout, two rows of the screen width's cells
		assertEquals(2 * (activity.getResources().getDisplayMetrics().widthPixels / 3), grid.getMeasuredHeight());
		// A one-element array lets the anonymous listener write the position.
		final int[] clicked = { -1 };
		final List<View> views = new ArrayList<View>();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
				views.add(view);
			}
		});
		// A down at (250,150) followed by a click reports position 2, the third tile.
		grid.onTouch(grid, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 150, 0));
		grid.onClick(grid);
		assertEquals(2, clicked[0]);

		final List<String> moves = new ArrayList<String>();
		grid.setOnRearrangeListener(new OnRearrangeListener() {
			@Override
			public void onRearrange(int oldIndex, int newIndex) {
				moves.add(oldIndex + ">" + newIndex);
			}
		});
		View first = grid.getChildAt(0), second = grid.getChildAt(1);
		dragFirstToThird(grid, grid);
		assertEquals(Arrays.asList("0>2"), moves);
		// As with the older grid, the click after the drag reports the former second child.
		touch(grid, MotionEvent.ACTION_DOWN, 100, 100);
		grid.onClick(grid);
		assertEquals(second, views.get(1));
		// requestLayout forces the next measure to run even with unchanged specs; after the drag,
		// the second tile measures twice as wide as the first.
		grid.requestLayout();
		lay(grid, 300, 300, 0);
		assertEquals(2 * first.getMeasuredWidth(), second.getMeasuredWidth());

		// the dragged tile removed, laid out below other views: the two close up, in the grid's own coordinates
		grid.removeViewAt(grid.indexOfChild(first));
		lay(grid, 300, 300, 0);
		grid.layout(0, 50, 300, 350);
		assertEquals(Arrays.asList(0, 200), Arrays.asList(second.getTop(), second.getWidth()));
		// The remaining third tile is now child 1 and also sits in the top row.
		assertEquals(0, grid.getChildAt(1).getTop());
	}

	@Test
	public void reboundScrollViewEasesBackToTheBottomFromWhereItWasLetGo() {
		ReboundScrollView scroll = new ReboundScrollView(activity, null);
		View content = new View(activity);
		content.setMinimumHeight(1000);
		scroll.addView(content);
		// Called by hand because the view is not inflated from XML; the added child becomes the
		// scrolled content.
		scroll.onFinishInflate();
		// 1000 px of content in a 400 px view leaves a 600 px scroll range.
		lay(scroll, 300, 400, 0);
		// a 2000 px pull up moves the content 700 px, 100 px past its bottom
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 2000, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 0, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 0, 0));
		// On release the content rests at -600, the end of its range.
		assertEquals(-600, content.getTop());
		Animation back = content.getAnimation();
		// Initialized by hand with the content and parent sizes, since the animation never runs
		// here; it starts 100 px above the resting place, where the content was let go, and is
		// back at 0 by 5000 ms.
		back.initialize(300, 1000, 300, 400);
		Transformation shift = new Transformation();
		float[] values = new float[9];
		back.getTransformation(0, shift);
		shift.getMatrix().getValues(values);
		assertEquals(-100f, values[Matrix.MTRANS_Y], 0f);
		back.getTransformation(5000, shift);
		shift.getMatrix().getValues(values);
		assertEquals(0f, values[Matrix.MTRANS_Y], 0f);
	}

	@Test
	public void clearIconComesBackWhenTextIsTypedAgain() {
		EditTextWithClear edit = new EditTextWithClear(activity);
		// Any drawable serves as the clear icon; the check is that it is removed when the text is
		// emptied and restored when text is typed.
		Drawable clear = activity.getResources().getDrawable(R.drawable.icon_back, null);
		edit.setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
		edit.setText("a");
		edit.setText("");
		// Index 2 of the compound drawables is the right-hand one.
		assertEquals(null, edit.getCompoundDrawables()[2]);
		edit.setText("b");
		assertNotNull(edit.getCompoundDrawables()[2]);
	}

	@Test
	public void monthWheelShowsAndSetsTheMonthTheUserSees() {
		DatePicker picker = new DatePicker(activity);
		NumberPicker month = (NumberPicker) picker.findViewById(R.id.date_month);
		// The wheel starts at the current month, 1-based, while Calendar.MONTH is 0-based.
		assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, month.getValue());

		final int[] changed = { 0 };
		picker.setOnDatePickerChangerListenter(new DatePickerChangerListenter() {
			@Override
			public void change(int year, int m, int day, int week) {
				changed[0] = m;
			}
		});
		// the user turns the wheel to 3月
		int old = month.getValue();
		month.setValue(3);
		// setValue does not notify the listener, so it is called by hand as a user's turn of the
		// wheel would call it.
		shadowOf(month).getOnValueChangeListener().onValueChange(month, old, 3);
		assertEquals(3, month.getValue());
		assertEquals(3, picker.getMonth());
		assertEquals(3, changed[0]);
		// getDate joins year, month and day with dashes, the month unpadded.
		assertEquals(picker.getYear() + "-3-" + picker.getDay(), picker.getDate());
	}
}
