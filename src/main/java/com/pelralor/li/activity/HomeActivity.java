/*
 * Main screen: a TabHost with five tabs (message, course, tools, forum, myself) whose visible tab
 * bar is a GridView, with badges over the messages and tools entries. onCreate starts Baidu push
 * and binds a tag once, then runs initVariables, initViews and initCommunicate in that order. A
 * startup request to the server, on success, recounts the badges, calls each registered
 * RefreshListener when a state flag is set, and may offer a new version. The static
 * PushMessageReceiver reports the push binding ids to the server on a background thread.
 */
package com.pelralor.li.activity;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaPush;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.baidu.mobstat.StatService;
import com.ixrazo.nis.njust.MyApplication;
import com.ixrazo.nis.njust.R;
import com.pelralor.CourseActivity;
import com.pelralor.ForumWeChatActivity;
import com.pelralor.ToolsActivity;
import com.pelralor.db.ToolsDB;
import com.pelralor.li.db.MessageDB;
import com.pelralor.li.dialog.DialogListener;
import com.pelralor.li.dialog.FindNewVersionDialog;
import com.pelralor.li.net.AsyncTaskListener;
import com.pelralor.li.net.InitCommunication;
import com.pelralor.li.utility.Utility;
import com.pelralor.utils.MyApp;
import com.pelralor.utils.NetHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/** 主界面
 */
public class HomeActivity extends TabActivity
{
	private Context context;

	private MessageDB messageDB;
	
	private ToolsDB toolsDB;
	
	private TabHost tabHost;
	
	private GridView tabGridView;
	
	private TabAdapter adapter;
	
	private HttpClient client;
	
	private View selectedTabView;
	
	private TextView messageBadge;
	
	private View toolsPointBadge; 
	
	private TextView toolsNumBadge; 
	
	private View forumBadge;
	
	/**
	 * Filled by addRefreshListener; the listeners are called only from the success path of the
	 * startup request.
	 */
	private List<RefreshListener> refreshListeners = new ArrayList<RefreshListener>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.li_home_tab);
		
		pushContext = getApplicationContext();
		
		Frontia.init(getApplicationContext(), "YOUR_BAIDU_API_KEY");
		
		mPush = Frontia.getPush();
		
		mPush.start();
		
		// The TAGBIND preference sends the tag list to the push service only while it is still
		// false; later launches skip setTags.
		if (!Utility.getPrefBoolean(getApplicationContext(), "TAGBIND", false))
		{
			List<String> tags = new ArrayList<String>();
			tags.add("v43_8013");

			mPush.setTags(tags);
			
			//防止重复绑定
			Utility.setPrefBoolean(getApplicationContext(), "TAGBIND", true);
		}
		
		// Order matters: TabAdapter in initViews gets the context set in initVariables, and
		// initBadge in onResume needs both the databases from initVariables and the badge views
		// from initViews.
		initVariables();
		initViews();
		initCommunicate();
	}
	
	private void initVariables()
	{
		context = getApplicationContext();
		
		client = ((MyApplication)this.getApplication()).getHttpClient();
		
		//增加打开次数计数
		Utility.setPrefInt(context, "openCount", Utility.getPrefInt(context, "openCount")+1);
		
		messageDB = new MessageDB(context);
		toolsDB = new ToolsDB(context);
		
		// Both flags are set to true here, so the first onResume always recomputes the badges.
		Utility.setPrefBoolean(context, "messagesStateChangedFlag", true);
		Utility.setPrefBoolean(context, "toolsStateChangedFlag", true);
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Badges are recounted only when either flag is true; otherwise resuming leaves them as
		// they are.
		if (Utility.getPrefBoolean(context, "messagesStateChangedFlag") ||
				Utility.getPrefBoolean(context, "toolsStateChangedFlag"))
		{
			initBadge();
		}
		//百度统计
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//百度统计
		StatService.onPause(this);
	}

	private void initCommunicate()
	{
		/*
		 * 如果从选择学校界面到达此界面就不刷新了
		 */
		boolean fromSelectSchoolActivity = false;
		
		// getExtras() is null when the launching intent carried no extras; the flag then stays
		// false and the request runs.
		if (getIntent().getExtras()!=null)
		{
			fromSelectSchoolActivity = getIntent().getExtras().getBoolean("from_select_school_activity", false);
		}

		if (!fromSelectSchoolActivity)
		{
			InitCommunication communication = new InitCommunication(this, client,
					false, "ixiaoyuan/main/takeNotice", Utility.getPrefInt(context, "universityId")); 
			
			communication.setListener(new AsyncTaskListener()
			{
				@Override
				public void onResult(String result)
				{
					// Any result other than "success" is ignored: no badge update, no listener
					// calls and no version check.
					if (result.equals("success"))
					{
						initBadge();
						if (refreshListeners!=null &&
								(Utility.getPrefBoolean(context, "messagesStateChangedFlag") ||
								Utility.getPrefBoolean(context, "toolsStateChangedFlag")))
						{
							for (RefreshListener listener : refreshListeners)
							{
								listener.refresh();
							}
						}
						showFindNewVersionDialog();
					}
				}
			});
			communication.start();
		}
	}
	
	protected void showFindNewVersionDialog()
	{
		boolean hasNewVersion = Utility.getPrefBoolean(context, "hasNewVersion");
		long lastTimeOfRemind = Utility.getPrefLong(context, "lastTimeOfRemind");
		long currentTime = System.currentTimeMillis();
		
		// remind at most once every two days
		if (hasNewVersion && currentTime >= lastTimeOfRemind + 172800000L)
		{
			String titleStr = Utility.getPrefString(context, "newVersionTitle");
			String descriptionStr = Utility.getPrefString(context, "newVersionDescription");
			FindNewVersionDialog dialog=new FindNewVersionDialog(HomeActivity.this);
			dialog.setTitleStr(titleStr);	
			//description char "|" exchange to system "\n"
			descriptionStr = descriptionStr.replace('|', '\n');
			dialog.setDescriptionStr(descriptionStr);
			dialog.setListener(new DialogListener()
			{
				@Override
				public void onPositiveBtnClick(Dialog dialog)
				{
					String newVersionURL = Utility.getPrefString(context, "newVersionURL");
					// The positive button opens the stored newVersionURL with whatever app handles
					// ACTION_VIEW; the negative button does nothing here.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(newVersionURL)));
				}

				@Override
				public void onNegativeBtnClick(Dialog dialog)
				{
					
				}
			});
			dialog.show();			
			// The reminder time is stored as soon as the dialog is shown, whichever button is
			// pressed later, so declining also starts the two-day wait.
			Utility.setPrefLong(context, "lastTimeOfRemind", currentTime);	
		}
	}
	
	/**
	 * Feeds the tab bar: one cell per drawable id in mImgs, labelled with the string at the same
	 * index in mStrs.
	 */
	public class TabAdapter extends BaseAdapter
	{
		private Context mContext;

		private List<Integer> mImgs;
		
		private List<String> mStrs;
		
		public TabAdapter(Context context, List<Integer> img, List<String> str)
		{
			mContext = context;
			mImgs = img;
			mStrs = str;
		}
		
		@Override
		public int getCount()
		{
			// The count comes from mImgs, so mStrs must hold at least as many entries or getView
			// fails at the missing index.
			return mImgs.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the drawable resource id for that cell.
			return mImgs.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			
			// Recycled cells reuse the ViewHolder kept in the tag, so the two findViewById lookups
			// run once per inflated cell.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.li_grid_item_tab, null);
				viewHolder = new ViewHolder();
				
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
				viewHolder.txt = (TextView) convertView.findViewById(R.id.txt);
				
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.img.setImageResource(mImgs.get(position));
			viewHolder.txt.setText(mStrs.get(position));
			
			// Cell 0 is drawn selected so the messages entry looks active at start, matching the
			// TabHost's first added tab.
			if (position == 0)
			{
				viewHolder.img.setSelected(true);
				viewHolder.txt.setSelected(true);
			}
			
			return convertView;
		}
		
		/**
		 * Holds one cell's image and label so rebinding does not look them up again.
		 */
		class ViewHolder
		{
			public ImageView img;
			public TextView txt;
		}
		
	}
	
	private void initViews()
	{
		tabHost = getTabHost();
		
		// 为每一Tab按钮设置内容
        TabHost.TabSpec spec1 = tabHost.newTabSpec("message").setIndicator("");
        Intent intent = new Intent(this, MessageActivity.class);
        spec1.setContent(intent);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("course").setIndicator("");
        intent = new Intent(this, CourseActivity.class);
        spec2.setContent(intent);
        
        TabHost.TabSpec spec3 = tabHost.newTabSpec("tools").setIndicator("");
        intent = new Intent(this, ToolsActivity.class);
        spec3.setContent(intent);
        
        TabHost.TabSpec spec4 = tabHost.newTabSpec("forum").setIndicator("");
        intent = new Intent(this, ForumWeChatActivity.class);
        spec4.setContent(intent);
        
        TabHost.TabSpec spec5 = tabHost.newTabSpec("myself").setIndicator("");
        intent = new Intent(this, SettingActivity.class);
        spec5.setContent(intent);

        // 将Tab按钮添加进Tabhost中
        tabHost.addTab(spec1);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);
        tabHost.addTab(spec4);
        tabHost.addTab(spec5);
        
		/*选项卡*/
		tabGridView = (GridView) findViewById(R.id.tab_grid_view);
		// The order of imgs, tab_strings, the five addTab calls and tabNames must agree: a click
		// at position p selects tab p and logs tabNames[p].
		List<Integer> imgs = Arrays.asList(new Integer[] { R.drawable.tab_campus_btn,
				R.drawable.tab_course_btn, R.drawable.tab_tools_btn, 
				R.drawable.tab_forum_btn, R.drawable.tab_myself_btn });
		List<String> strs = Arrays.asList(getResources().getStringArray(R.array.tab_strings));
		adapter = new TabAdapter(context, imgs, strs);
		tabGridView.setAdapter(adapter);
		
		tabGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// Position 3 is the forum tab; opening it hides its badge.
				if (position == 3)
				{
					forumBadge.setVisibility(View.GONE);
				}
				// Before the first click no view is tracked, so grid child 0, which getView drew
				// selected, is taken as the previous selection and cleared.
				if(selectedTabView!=null){
				selectedTabView.findViewById(R.id.img).setSelected(false);
				selectedTabView.findViewById(R.id.txt).setSelected(false);
				}else if(parent.getChildAt(0)!=null){
					selectedTabView = parent.getChildAt(0);
					selectedTabView.findViewById(R.id.img).setSelected(false);
					selectedTabView.findViewById(R.id.txt).setSelected(false);
				}
				v.findViewById(R.id.img).setSelected(true);
				v.findViewById(R.id.txt).setSelected(true);
				selectedTabView = v;
				
				tabHost.setCurrentTab(position);
				
				//百度统计
				String[] tabNames = {"tab_message",
						"tab_course", "tab_tools", 
						"tab_forum", "tab_myself" };
				StatService.onEvent(HomeActivity.this, tabNames[position], "pass", 1);
			}
		});
		
		messageBadge = (TextView) findViewById(R.id.message_badge);
		toolsPointBadge = findViewById(R.id.tools_point_badge);
		toolsNumBadge = (TextView) findViewById(R.id.tools_num_badge);
		forumBadge = findViewById(R.id.forum_badge);
	}

	private void initBadge()
	{
		updateMessageBadge();
		updateToolsBadge();
	}
	
	public void updateMessageBadge()
	{
		// The database is opened only for the count and closed before any view is touched.
		messageDB.open();
		
		int unreadNum = messageDB.getUnreadNum(Utility.getPrefInt(context, "universityId"));
		
		messageDB.close();
		
		if (unreadNum > 0)
		{
			messageBadge.setText(String.valueOf(unreadNum));
			messageBadge.setVisibility(View.VISIBLE);
		}
		else
		{
			messageBadge.setVisibility(View.GONE);
		}
	}
	
	public void updateToolsBadge()
	{
		toolsDB.open();
		
		int newNum = toolsDB.getNewNum(Utility.getPrefInt(context, "universityId"));
		int hasContentNum = toolsDB.getHasContentNum(Utility.getPrefInt(context, "universityId"));
		
		toolsDB.close();
		
		//黑点和新图片标操作是互斥的
		toolsNumBadge.setVisibility(View.GONE);
		toolsPointBadge.setVisibility(View.GONE);
		
		if (newNum > 0)
		{
			toolsNumBadge.setVisibility(View.VISIBLE);
			toolsNumBadge.setText(newNum + "");
		}
		else if (hasContentNum > 0) {
			
				toolsPointBadge.setVisibility(View.VISIBLE);
			
		}
	}
	FrontiaPush mPush;
	/**
	 * Static, so the count of onBind calls is shared by every receiver instance in the process.
	 */
	static int pushFlag = 0;
	static Context pushContext;
	public static class PushMessageReceiver extends FrontiaPushMessageReceiver {
		@Override
		public void onBind(final Context context, int errorCode, String appid, final String userId, 
				final String channelId, String requestId) {
			// Counts every onBind call; only odd calls (first, third, and so on) go on, so the
			// second call of each pair does nothing.
			pushFlag++;
			if (pushFlag % 2 == 1)
			{
				// The server is told at most once, of a bind that succeeded. "pushFlag" is set only
				// after oldRequest() brings a reply from the server.
				if (errorCode == 0 && !Utility.getPrefBoolean(context, "pushFlag", false))
				{
					// The bind ids are saved before the network check, so they are stored even
					// when no request is sent.
					Utility.setPrefString(context, "bdUserId", userId);
					Utility.setPrefString(context, "bdChannelId", channelId);
					// 通知Server
					if (MyApp.isNetGood)
					{
						// NetHelper.oldRequest returns its reply directly, so the request runs on
						// a new thread instead of the receiver's thread.
						new Thread()
						{
							@Override
							public void run()
							{
									super.run();
									String serialNum = Utility.getPrefString(context, "serialNum");
									
									JSONObject reqJson = new JSONObject();
									try
									{
										reqJson.put("serialNumber", serialNum);
										reqJson.put("userId", userId);
										reqJson.put("channelId", channelId);
										String res = NetHelper.oldRequest("ixiaoyuan/main/bindBaidu",
												reqJson.toString());
										// Any reply other than these two strings counts as an
										// acknowledgement; on failure the preference stays false,
										// so a later odd onBind call tries again.
										if (!res.equals("error") && !res.equals("连接超时，请稍后重试"))
											Utility.setPrefBoolean(context, "pushFlag", true);
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
							}

						}.start();
					}
				}
			}
		}
		@Override
		public void onMessage(Context context, String message, String customContentString) {
		}
		@Override
		public void onDelTags(Context context, int errorCode, List<String> successTags,
				List<String> failTags, String requestId) {			
		}
		@Override
		public void onListTags(Context context, int errorCode, List<String> tags,
				String requestId) {			
		}
		@Override
		public void onNotificationClicked(Context context, String title,
				String description, String customContentString) {
		}
		@Override
		public void onSetTags(Context context, int errorCode, List<String> successTags,
				List<String> failTags, String requestId) {		
		}
		@Override
		public void onUnbind(Context context, int errorCode, String requestId) {		
		}
	}
	
	public void addRefreshListener(RefreshListener listener)
	{
		// The same listener added twice is refreshed twice.
		refreshListeners.add(listener);
	}
	
	public interface RefreshListener
	{
		public void refresh();
	}
}
