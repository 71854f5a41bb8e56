/*
 * Shows a dialog that fetches a captcha image through the caller's HttpClient, lets the user type
 * the code and reports the button choice to an optional DialogListener. onCreate inflates the
 * layout, prepares image options, wires the views and starts the fetch, then sets the window
 * width. The progress view stays visible until the fetched bitmap arrives. Callers can read the
 * typed text with getCaptcha inside either callback, because the callbacks run before dismiss.
 */
package com.pelralor.li.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrazo.nis.njust.R;
import com.pelralor.li.net.CaptchaCommunication;
import com.pelralor.li.utility.UILUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.apache.http.client.HttpClient;

public class CaptchaDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private HttpClient client;
	private EditText captchaTxt;
	private DialogListener listener;
	private ImageView captchaImg;
	private String captchaImgURL;
	private View progressView;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;

	public CaptchaDialog(Context context, HttpClient client) {
		super(context, R.style.confirmDialogTheme);
		this.context = context;
		this.client = client;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_dialog_captcha);
		initUniversalImgLoader();
		setUpViews();
		setWidth();
	}
	
	private void initUniversalImgLoader() {
		animateFirstListener = new UILUtil.AnimateFirstDisplayListener();
		// Shows the launcher icon while loading and the failure image for an empty URI or a failed
		// load. Images are cached in memory and on disc, with corners rounded by 5 pixels.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.album_failure)
				.showImageOnFail(R.drawable.album_failure).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();
		imageLoader = ImageLoader.getInstance();
	}

	private void setUpViews() {
		captchaImg = (ImageView) findViewById(R.id.captcha_img);

		progressView = findViewById(R.id.progress);

		// The request starts as soon as the dialog is created, so each onCreate issues a new fetch
		// over the caller's client.
		CaptchaCommunication communication = new CaptchaCommunication(context, client);
		communication.setListener(new CaptchaCommunication.CaptchaListener() {
			@Override
			public void onResult(Bitmap captchaImage) {
				captchaImg.setImageBitmap(captchaImage);
				captchaImg.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}
		});
		communication.start();

		captchaTxt = (EditText) findViewById(R.id.captcha);

		Button negative = (Button) findViewById(R.id.negative);
		Button positive = (Button) findViewById(R.id.positive);
		negative.setOnClickListener(this);
		positive.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.negative:
			// The listener is optional. With none set, both buttons just dismiss the dialog.
			if (listener != null) {
				listener.onNegativeBtnClick(this);
			}
			dismiss();
			break;

		case R.id.positive:
			if (listener != null) {
				listener.onPositiveBtnClick(this);
			}
			dismiss();
			break;

		default:
			break;
		}
	}

	public String getCaptcha() {
		return captchaTxt.getText().toString();
	}

	private void setWidth() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is 90% of the screen width; for example, 1080 px gives 972.
		lp.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
		window.setAttributes(lp);
	}

	public void setListener(DialogListener listener) {
		this.listener = listener;
	}
	
	public void setCaptchaImgURL(String captchaImgURL) {
		this.captchaImgURL = captchaImgURL;
	}

}
