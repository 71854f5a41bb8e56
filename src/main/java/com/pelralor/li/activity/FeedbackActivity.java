/*
 * Lets the user type feedback and shows how many of 240 characters remain. The submit button sends
 * the text through FeedbackCommunication using the application's shared HttpClient. The reply
 * arrives on an AsyncTaskListener and is shown as a toast. The back button in the action bar
 * closes the screen.
 */
package com.pelralor.li.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.MyApplication;
import com.ixrazo.nis.njust.R;
import com.pelralor.li.net.AsyncTaskListener;
import com.pelralor.li.net.FeedbackCommunication;
import com.pelralor.li.utility.Utility;
import com.pelralor.swipeback.SwipeBackActivity;

import org.apache.http.client.HttpClient;

/** 反馈界面
 */
public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener
{
	private Context context;
	private HttpClient client;
	private EditText feedback;

	private TextView count;
	
	/**
	 * Used only for the remaining-count display; the watcher computes a number and does not cut
	 * the text.
	 */
	private static final int MAX_NUM = 240;
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Example: with 10 characters typed the label shows 230; past 240 characters the
			// number drops below zero.
			int count = MAX_NUM - s.length();
			FeedbackActivity.this.count.setText(String.valueOf(count));
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_feedback);
		init();
		
	}

	private void init()
	{
		context = getApplicationContext();
		
		client = ((MyApplication)this.getApplication()).getHttpClient();
		
		View action_bar = findViewById(R.id.action_bar);
		TextView txt_title = (TextView) action_bar.findViewById(R.id.title);
		ImageButton btn_left = (ImageButton) action_bar.findViewById(R.id.left);
		Button btn_right = (Button) action_bar.findViewById(R.id.right);
		
		txt_title.setText("我要反馈");

		btn_left.setImageResource(R.drawable.icon_back);
		btn_left.setOnClickListener(this);
		
		btn_right.setText("提交");

		btn_right.setOnClickListener(this);
		
		btn_left.setVisibility(View.VISIBLE);
		btn_right.setVisibility(View.VISIBLE);
		
		feedback = (EditText) findViewById(R.id.feedback);
		feedback.addTextChangedListener(watcher);
		
		// The counter keeps its layout text until the first edit, because the watcher writes it
		// only in afterTextChanged.
		count = (TextView) findViewById(R.id.feedback_count);
		
	}

	@Override
	public void onClick(View v)
	{
		// The keyboard is hidden for both buttons, before finishing or sending.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(feedback.getWindowToken(), 0);
		
		switch (v.getId())
		{
		case R.id.left:
			finish();
			break;
		case R.id.right:
			sendFeedback();
			//百度统计
			StatService.onEvent(this, "feedback", "pass", 1);
			break;
		}
	}
	
	protected void sendFeedback()
	{
		String feedbackContent = feedback.getText().toString();
		// The current text is saved under the "feedback" preference key before the request object
		// is built and started.
		Utility.setPrefString(context, "feedback", feedbackContent);
     	
		FeedbackCommunication communication = 
				new FeedbackCommunication(this, client);
     	
     	communication.setListener(new AsyncTaskListener()
     	{
			@Override
			public void onResult(String result)
			{
				// A reply of exactly "success" gives the thank-you toast; any other reply string
				// is shown to the user as it is.
				if (result.equals("success"))
				{
					Utility.showShortToast(context,"提交成功，感谢您的反馈");
					
				}
				else
				{
					Utility.showShortToast(context,result);
				}
			}
     	});
     	communication.start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
