/*
 * Shows one text message, titled from the "name" extra with the "message" extra as body and back
 * navigation enabled; the launching intent must carry an extras bundle, since getExtras() is
 * dereferenced directly.
 */
package com.pelralor.li.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;

public class TextMessageActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.li_activity_text_message);
		
		String name = getIntent().getExtras().getString("name");
		String message = getIntent().getExtras().getString("message");
		
		Utility.setTitle(this, name);
		Utility.enableBack(this);
		
		TextView messageTextView = (TextView) findViewById(R.id.message);
		messageTextView.setText(message);
	}

}
