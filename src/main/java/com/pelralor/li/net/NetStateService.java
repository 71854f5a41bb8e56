/*
 * A bound service that listens for connectivity broadcasts while a client is bound. It writes the
 * current state to MyApp.isNetGood and passes it on to registered listeners. Clients reach the
 * service through MyBinder to add or remove listeners. The receiver is registered on bind and
 * unregistered on unbind or destroy, and a flag keeps either step from happening twice.
 */
package com.pelralor.li.net;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.pelralor.utils.MyApp;
import com.pelralor.utils.NetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络状态监听服务：绑定期间监听网络变化，更新 MyApp.isNetGood 并通知各监听者
 */
public class NetStateService extends Service {
	private final MyBinder binder = new MyBinder();
	private List<NetStateListener> listeners = new ArrayList<NetStateListener>();
	private boolean receiverRegistered = false;

	public interface NetStateListener {
		void onStateChange(boolean isConnected);
	}

	public class MyBinder extends Binder {
		public NetStateService getService() {
			return NetStateService.this;
		}
	}

	private BroadcastReceiver netStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast only triggers a fresh check; the state comes from NetHelper, not from
			// the intent's extras.
			boolean isConnected = NetHelper.IsNetConnected(NetStateService.this);
			MyApp.isNetGood = isConnected;
			// Listeners are called in the order they were added, and all of them get the same
			// value.
			for (NetStateListener listener : listeners) {
				listener.onStateChange(isConnected);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The flag stops a second registration if onBind runs again.
		if (!receiverRegistered) {
			registerReceiver(netStateReceiver, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
			receiverRegistered = true;
		}
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		unregisterNetStateReceiver();
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		unregisterNetStateReceiver();
		super.onDestroy();
	}

	public void addNetStateListener(NetStateListener listener) {
		listeners.add(listener);
	}

	public void removeNetStateListener(NetStateListener listener) {
		listeners.remove(listener);
	}

	private void unregisterNetStateReceiver() {
		// Unregistering a receiver that is not registered throws an exception, so the flag is
		// checked first.
		if (receiverRegistered) {
			unregisterReceiver(netStateReceiver);
			receiverRegistered = false;
		}
	}
}
