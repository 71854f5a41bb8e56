/*
 * Shows a guide fragment in the setting_container layout and closes itself when that fragment
 * calls back through OnRemoveFragmentHandler. Page resume and pause are also reported to Baidu
 * statistics.
 */
package com.pelralor.li.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixrazo.nis.njust.R;
import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.OnRemoveFragmentHandler;
import com.pelralor.fragment.GuidFragment;

public class AboutIXiaoyuan extends FragmentActivity implements
			OnRemoveFragmentHandler{

	private FragmentManager mFragmentManager;
	private GuidFragment guideFragment;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_ixiaoyuan);
        mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mTransaction= mFragmentManager.beginTransaction();
        guideFragment = GuidFragment.newInstance();
        mTransaction.add(com.ixrazo.nis.njust.R.id.setting_container,guideFragment,
        							"guideFragment");
        mTransaction.commit();
        // The remove handler is attached right after the fragment is added, so when the fragment
        // invokes it, handler() finishes this activity.
        guideFragment.setRemoveHandler(this);
	}

	@Override
	public void handler() {
		finish();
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
