/*
 * Shows an error layout whose whole root view acts as a reload button, forwarding each tap to the
 * registered listener so the host decides how to retry; taps made while no listener is set do
 * nothing.
 */
package com.pelralor.li.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrazo.nis.njust.R;

public class WebViewErrorFragment extends Fragment {
	private OnReloadClickListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.li_fragment_web_view_error, container,
				false);
		// The listener field is read at click time, so it can be set or replaced after the view
		// has been created.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) 
					listener.onReloadClick();
			}
		});
		return rootView;
	}
	
	public void setOnReloadClickListener(OnReloadClickListener listener) {
		this.listener = listener;
	}
	
	public interface OnReloadClickListener {
		void onReloadClick();
	}

}
