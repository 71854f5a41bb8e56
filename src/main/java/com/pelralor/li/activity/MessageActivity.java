/*
 * Lists the messages stored for the current university, loaded from MessageDB, with unread ones
 * highlighted and counted by the parent HomeActivity's badge. Tapping a message marks it read and
 * opens either a plain text screen or a web view, depending on its detail URL. A long press offers
 * mark-as-read and delete through a MessageMenuDialog. The list is reloaded on resume only when
 * the messagesStateChangedFlag preference is set, or when HomeActivity calls the registered
 * refresh listener. A bound NetStateService shows or hides a network-unavailable banner while the
 * activity lives.
 */
package com.pelralor.li.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.R;
import com.pelralor.li.db.MessageDB;
import com.pelralor.li.dialog.MessageMenuDialog;
import com.pelralor.li.model.Message;
import com.pelralor.li.net.NetStateService;
import com.pelralor.li.utility.UILUtil;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.NetHelper;
import com.pelralor.webview.MessageNewsWebView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends Activity {
	private Context context;
	/**
	 * The hosting activity; it owns the unread badge and the refresh callbacks.
	 */
	private HomeActivity homeActivity;
	
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled in place; assigning a
	 * new list would leave the adapter showing the old one.
	 */
	private List<Message> messages;
	private ListView lv;
	private MessageAdapter adapter;
	
	private MessageDB messageDB;
	
	private ServiceConnection serviceConnection;
	private NetStateService netStateService;
	private View netUnavailableView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_activity_message);
		initBase();
		// Set here so the first onResume always loads the list; onResume clears the flag after
		// loading.
		Utility.setPrefBoolean(context, "messagesStateChangedFlag",true);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    // Reloads only when the flag is set, so returning from a detail screen does not query the
	    // database unless the flag was raised.
	    if(Utility.getPrefBoolean(context, "messagesStateChangedFlag")) {
	    	initMessages();
	    	Utility.setPrefBoolean(context, "messagesStateChangedFlag",false);
	    }
	    
	    StatService.onResume(this);
	}
	
	private void initBase() {
		// getParent is cast directly, so a parent of any other type throws ClassCastException
		// here.
		homeActivity = (HomeActivity)getParent();
		context = this.getApplicationContext();
		messageDB = new MessageDB(context);
		
		Utility.setTitle(this,"消息");
		
		messages = new ArrayList<Message>();
		
		lv = (ListView)findViewById(R.id.list);
		adapter = new MessageAdapter(this, messages);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		
		/**
		 * 给listView添加长按删除功能
		 */
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				onLongClickMessage(position);
				// Returning true consumes the long press so the normal item click does not also
				// fire.
				return true;
			}
		});
	
		netUnavailableView = findViewById(R.id.net_unavailable);
		// Called after netUnavailableView is found, because bindNetStateService may show the
		// banner at once.
		bindNetStateService();
		
		//监听消息刷新
		homeActivity.addRefreshListener(new HomeActivity.RefreshListener() {
			
			@Override
			public void refresh() {
				initMessages();
			}
		});
		
	}
	
	/**
	 * 初始化消息列表
	 */
	private void initMessages() {
		// The database is opened only around each operation and closed right after, here and in
		// the other database calls of this class. Messages are filtered by the universityId
		// preference.
		messages.clear();
		
		messageDB.open();
		messages.addAll(messageDB.getMessages(
				Utility.getPrefInt(context, "universityId")));
		messageDB.close();
		
		adapter.notifyDataSetChanged();
	}
	
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Marked read before opening, so the row and the badge are already updated when the
			// user comes back.
			setMessageReaded(position);
			
			Message message = messages.get(position);
			// A detail URL of "n" or empty means there is no news page, so the outline is shown as
			// text; any other value is loaded in MessageNewsWebView.
			if(message.detailURL.equals("n")||message.detailURL.equals("")) {
				/**
				 * 此消息无新闻
				 */
				Intent intent = new Intent(MessageActivity.this, TextMessageActivity.class);
				intent.putExtra("name", message.title);
				intent.putExtra("message", message.outline);
				startActivity(intent);
			}else {
				Intent intent = new Intent(MessageActivity.this, MessageNewsWebView.class);
				intent.putExtra("name", message.title);
				intent.putExtra("url", message.detailURL);
				startActivity(intent);
			}
			
			// The event name includes the university; for example, universityName "A" gives
			// "A_message_click".
			String statName = Utility.getPrefString(getApplicationContext(), "universityName")+"_message_click";
			StatService.onEvent(MessageActivity.this, statName,
			"pass", 1);
		}
		
	};
	
	/**
	 * 长按消息
	 * @param position
	 */
	private void onLongClickMessage(final int position) {
		List<String> menuStrings = new ArrayList<String>();
		
		// Mark-as-read is offered only for unread messages (readed 0), and delete is always
		// offered, so the menu has one or two entries.
		if(messages.get(position).readed == 0) {
			menuStrings.add("标记为已读");
		}
		menuStrings.add("删除");
		
		MessageMenuDialog dialog = new MessageMenuDialog(MessageActivity.this, menuStrings);
		dialog.setListener(new MessageMenuDialog.MessageMenuListener() {
			
			@Override
			public void onMenuItemClick(String menu) {
				handleMenuClick(menu,position);
			}
		});
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * 处理对话框菜单点击事件
	 * @param menu 菜单文字
	 * @param position 长按项的位置
	 */
	private void handleMenuClick(String menu,int position) {
		// Dispatches on the label text, which must match the strings added in onLongClickMessage.
		if(menu.equals("标记为已读")) {
			setMessageReaded(position);
		}else if(menu.equals("删除")){
			delMessage(position);
		}
	}
	
	private void bindNetStateService() {
		
		// The banner starts from a direct connectivity check; after that, onGetConnectState
		// updates it when the bound service reports a change.
		if(!NetHelper.IsNetConnected(context)) {
			netUnavailableView.setVisibility(View.VISIBLE);
		}

		serviceConnection = new ServiceConnection() {
			
			@Override
			public void onServiceDisconnected(ComponentName name) {
				netStateService = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// netStateService stays null until the connection is made, and onDestroy checks
				// for that before removing the listener.
				netStateService = ((NetStateService.MyBinder)service).getService();
				netStateService.addNetStateListener(onGetConnectState);
			}
		};
		Intent serviceIntent = new Intent(context, NetStateService.class);
		// Bound through the application context and unbound in onDestroy through the same context;
		// BIND_AUTO_CREATE creates the service if it is not running.
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	
	/**
	 * 删除指定位置的消息
	 * @param position
	 */
	protected void delMessage(int position) {
		// The id and the read state are read before the item is removed; after remove(position)
		// the index would point at the next message. A failed database delete is only logged, and
		// the row is still removed from the list.
		int id = messages.get(position).id;
		
		messageDB.open();
		
		if(!messageDB.delMessage(id)) {
			Log.e("","Error, message DB delete message fail !");
		}
		
		messageDB.close();
		
		// The badge is updated only for unread messages, because deleting a read one does not
		// change the unread count.
		if(messages.get(position).readed == 0) {
			/**
			 * 只有删除未读消息，才会更新未读消息个数
			 */
			homeActivity.updateMessageBadge();
		}
		
		messages.remove(position);
		adapter.notifyDataSetChanged();
	}
	
	private void setMessageReaded(int position) {
		Message message = messages.get(position);
		if(message.readed == 0) {
			// The in-memory flag is set first, so the row redraws as read even if the database
			// update fails; that failure is only logged.
			message.readed = 1;
			
			messageDB.open();
			if(messageDB.setMessageReaded(message.id) == false) {
				Log.e("", "设置消息为已读时出错");
			}
			messageDB.close();
			
			homeActivity.updateMessageBadge();
		}
		adapter.notifyDataSetChanged();
	}
	
	private NetStateService.NetStateListener onGetConnectState = new NetStateService.NetStateListener() {
		
		@Override
		public void onStateChange(boolean isConnected) {
			netUnavailableView.setVisibility(isConnected?View.GONE:View.VISIBLE);
		}
	};
	
	private class MessageAdapter extends BaseAdapter {
		private Context context;
		private List<Message> messages;
		
		private DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener = new UILUtil.AnimateFirstDisplayListener();
		private ImageLoader imageLoader;
		
		public MessageAdapter(Context context, List<Message> messages) {
			super();
			this.context = context;
			this.messages = messages;
			
			// Shows the launcher icon while loading and the failure image for empty or failed
			// URLs, caches in memory and on disc, and rounds the corners with radius 5.
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.album_failure)
			.showImageOnFail(R.drawable.album_failure)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new RoundedBitmapDisplayer(5))
			.build();
			
			imageLoader = ImageLoader.getInstance();
		}
		
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Message message = messages.get(position);
			ViewHolder holder;
			// Rows are recycled: a view is inflated only when convertView is null, and its child
			// views are kept in a ViewHolder tag so reused rows skip findViewById.
			if(convertView==null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.li_list_item_message, parent, false);
				
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.outline = (TextView) convertView.findViewById(R.id.outline);
				holder.unreadImg = (ImageView)convertView.findViewById(R.id.unread);
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.title.setText(message.title);
			holder.outline.setText(message.outline);
			imageLoader.displayImage(message.imgURL, holder.image, options, animateFirstListener);
			
			// Background and unread dot are set in both states, because a recycled row may still
			// carry a previous message's look.
			convertView.setBackgroundResource(message.readed == 1 ? 
					R.drawable.li_selector_bg_list_item : R.drawable.li_selector_bg_unread_message);
			
			if(message.readed == 0) {
				holder.unreadImg.setVisibility(View.VISIBLE);
			}else {
				holder.unreadImg.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
    	private class ViewHolder {
    		public ImageView image;
			public TextView title;
			public TextView outline;
			public ImageView unreadImg;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back goes to Utility.exitConfirm instead of the default finish.
		Utility.exitConfirm(this);
	}
	
    @Override
    protected void onPause() {
    	// Clears the static displayedImages collection of UILUtil.AnimateFirstDisplayListener
    	// before pausing.
    	UILUtil.AnimateFirstDisplayListener.displayedImages.clear();
    	super.onPause();
    	StatService.onPause(this);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// The listener is removed only if the service is connected, but the binding itself is
    	// always released.
    	if(netStateService != null) {
    		netStateService.removeNetStateListener(onGetConnectState);
    	}
    	context.unbindService(serviceConnection);
    }
}
