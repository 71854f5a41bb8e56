/*
 * Checks FeedbackActivity's count of characters left, which starts at 240 and moves by one for
 * each character added or removed.
 */
package com.pelralor.li.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.testsupport.CampusServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
	@Rule
	public CampusServerRule server = CampusServerRule.none();

	@Test
	public void countsDownCharactersLeft() {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText feedback = (EditText) activity.findViewById(R.id.feedback);
		TextView count = (TextView) activity.findViewById(R.id.feedback_count);
		assertEquals("240", count.getText().toString());

		// Appending one character at a time makes one text change per character; the five
		// characters bring 240 down to 235.
		for (char c : "课表很好用".toCharArray()) {
			feedback.append(String.valueOf(c));
		}
		assertEquals("235", count.getText().toString());
		// delete(3, 5) removes two characters, so the count goes from 235 back up to 237.
		feedback.getText().delete(3, 5);
		assertEquals("237", count.getText().toString());
	}
}
