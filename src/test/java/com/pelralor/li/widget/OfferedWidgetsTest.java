package com.pelralor.li.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ai.android.picker.DatePicker;
import com.ai.android.picker.DatePickerChangerListenter;
import com.ai.android.picker.NumberPicker;
import com.ixrazo.nis.njust.R;
import com.ixrazo.nis.njust.SCustomGridView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Widgets the first commit offers to the app's layouts, used as a layout or the user would. */
@RunWith(RobolectricTestRunner.class)
public class OfferedWidgetsTest {
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	private static void lay(ViewGroup grid, int width, int height, int children) {
		for (int i = 0; i < children; i++) {
			grid.addView(new View(grid.getContext()));
		}
		grid.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		grid.layout(0, 0, width, height);
	}

	@Test
	public void customGridLaysOutTheThirdChildBesideTheBigFirst() {
		SCustomGridView grid = new SCustomGridView(activity);
		lay(grid, 302, 302, 3);
		// cells of (302 - 2 * 2) / 3 = 99: the third child stands below the second, in the third column
		View third = grid.getChildAt(2);
		assertEquals(202, third.getLeft());
		assertEquals(103, third.getTop());
		assertEquals(99, third.getWidth());
	}

	@Test
	public void newDraggableGridReportsTheClickedTile() {
		DraggableGridViewNew grid = new DraggableGridViewNew(activity, null);
		lay(grid, 300, 300, 3);
		final int[] clicked = { -1 };
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		grid.onTouch(grid, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 250, 150, 0));
		grid.onClick(grid);
		assertEquals(2, clicked[0]);
	}

	@Test
	public void clearIconComesBackWhenTextIsTypedAgain() {
		EditTextWithClear edit = new EditTextWithClear(activity);
		Drawable clear = activity.getResources().getDrawable(R.drawable.icon_back, null);
		edit.setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
		edit.setText("a");
		edit.setText("");
		assertEquals(null, edit.getCompoundDrawables()[2]);
		edit.setText("b");
		assertNotNull(edit.getCompoundDrawables()[2]);
	}

	@Test
	public void monthWheelShowsAndSetsTheMonthTheUserSees() {
		DatePicker picker = new DatePicker(activity);
		NumberPicker month = (NumberPicker) picker.findViewById(R.id.date_month);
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
		shadowOf(month).getOnValueChangeListener().onValueChange(month, old, 3);
		assertEquals(3, month.getValue());
		assertEquals(3, picker.getMonth());
		assertEquals(3, changed[0]);
		assertEquals(picker.getYear() + "-3-" + picker.getDay(), picker.getDate());
	}
}
