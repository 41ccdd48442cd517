/*
 * Lists NAS devices found on the local network by a UDP search and lets the user pick one, enter
 * one manually or log in. initMainFrameControl wires up the list and calls onClickRefresh, which
 * shows the progress bar, stops any running search, empties mServerList and posts
 * MSG_THREAD_START_TO_SEARCH_SERVER to mMsgThreadHandler. onHandleThreadMessage then runs
 * startToSearchServer on a new thread. Results reach mMsgHandler as MSG_UPDATE_SERVER_LIST and are
 * turned into mServerList and shown by serverListChanged. A delayed MSG_STOP_TO_SEARCH_SERVER ends
 * the search after TIMEOUT_SEARCH_SERVER.
 */
package com.lanmetro.base.wrapper.searchnas;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.base.ui.activity.searchnas.QBU_SearchNas;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.adapter.QBW_ServerListAdapter;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpSearchController;

import java.util.ArrayList;

public abstract class QBW_SearchNas extends QBU_SearchNas 
																				implements View.OnClickListener,AdapterView.OnItemClickListener
{
	private static final int MSG_UPDATE_SERVER_LIST = 0;
	private static final int MSG_STOP_TO_SEARCH_SERVER = 1;
	protected static final int MSG_THREAD_START_TO_SEARCH_SERVER = 4095;
	/**
	 * Search time of 10000 ms; when it runs out, the stop message ends the search and shows the
	 * collected list. The field is not final, so subclasses can change it.
	 */
	protected int TIMEOUT_SEARCH_SERVER = 1000*10;

	protected static final int REQUEST_CODE_ADD_SERVER = 0;
	protected static final int REQUEST_CODE_QID_LOGIN = 10;
	protected static final int REQUEST_REGION = 20;
	
	protected QBW_ServerListAdapter mServerListAdapter = null;
	protected ArrayList<QCL_Server> mServerList = null;
	
	protected QtsUdpSearchController mSearchController = null;
	/**
	 * Created with no Looper argument, so it runs on the looper of the thread that builds the
	 * activity; it receives both the controller's list updates and the timeout stop.
	 */
	private Handler mMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
				case MSG_UPDATE_SERVER_LIST:
				{
					// The instanceof test guards the cast, but the element type is not checked.
					if(msg.obj!=null && msg.obj instanceof ArrayList<?>)
					updateServerList((ArrayList<QtsUdpRemoteNAS>)msg.obj);
					break;
				}
				case MSG_STOP_TO_SEARCH_SERVER:
				{
					// Passes true so the list and empty-state views show whatever was collected
					// before the stop.
					stopToSearchServer(true);
					break;
				}
			}
		}
	};

	@Override
	protected boolean initMainFrameControl(Bundle savedInstanceState) 
	{
		super.initMainFrameControl(savedInstanceState);
		// The caller sees a cancelled result unless a later setResult call replaces it.
		setResult(Activity.RESULT_CANCELED);
		if(mActionBar != null)
		{
			mActionBar.setDisplayHomeAsUpEnabled(true);// will display the back arrow at the left side
			mActionBar.setHomeButtonEnabled(true);// will enable to receive click event
			mActionBar.setTitle(R.string.qbu_add_nas);
		}
		
		mServerListAdapter = new QBW_ServerListAdapter(this,2);
		
		mServerListAdapter.setNextFocusRightId(R.id.IDTV_MANUAL);
		// A background id of 0 or less leaves the adapter's default background unchanged.
		if(getServerStateBackground()>0 && mServerListAdapter != null)
			mServerListAdapter.setBackgroundColorId(getServerStateBackground());
		
		if(getBottomBottonStateBackground()>0)
		{
			TextView tv_manual = (TextView)findViewById(R.id.IDTV_MANUAL);
			if(tv_manual != null)
			tv_manual.setBackgroundResource(getBottomBottonStateBackground());
		}
		
		ListView lv_servers = (ListView)findViewById(R.id.IDLV_SERVERS);
		if(lv_servers != null)
		{
			lv_servers.setAdapter(mServerListAdapter);
			lv_servers.setOnItemClickListener(this);
		}
		
		// The Qid login view only gets this click listener when the subclass asks for Qid login.
		if(isNeedQidLogin())
		{
			int IDTV_NEXT_LINK[] = { R.id.IDTV_MANUAL,
		                             R.id.Qid_login
		                           };
			setOnClickListenerForViews(IDTV_NEXT_LINK, this);

		}else{
			int IDTV_NEXT_LINK[] = { R.id.IDTV_MANUAL
			                       };
			setOnClickListenerForViews(IDTV_NEXT_LINK, this);
		}
		// Searching starts as soon as the screen is built.
		onClickRefresh();
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Passes false because views need no refresh on destroy; it still removes pending handler
		// messages and stops the controller.
		stopToSearchServer(false);
	}
	
	protected abstract int getIDimgIcon();
	
	protected abstract Class<?> getAboutPageClass();
	
	protected abstract Class<?> getServerEditPageClass();

	protected abstract int getServerStateBackground();
	
	protected abstract int getBottomBottonStateBackground();
	
	protected abstract Class<?> getQidLoginPageClass();
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id)
	{
		try{
			if(index>=0 && index < mServerListAdapter.getCount())
			{
				final QCL_Server server = (QCL_Server)mServerListAdapter.getItem(index);
				if(server != null)
				{
					// The search is stopped before leaving the screen, so no list updates arrive
					// while another page is on top.
					stopToSearchServer(false);
					try {
						if (QCL_HelperUtil.getVlinkAppPackageName(this).equalsIgnoreCase("com.zendavel.qmanager") && !server.getIsConfigured()) {
							Uri uri = Uri.parse("http://" + server.getHost() + ":" + server.getSystemPort());
							startActivity(new Intent(Intent.ACTION_VIEW,uri));
							return ;
						}
					} catch (Exception e) {
						DebugLog.log(e);
					}
					goToEditNASPage(server);
				}
			}
		}catch(Exception e)
		{
			DebugLog.log(e);
		}	
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item)
	{
        int itemId = item.getItemId();
        // Refresh and About are consumed with true; other items go to the superclass.
        if (itemId == R.id.qbu_action_refresh)
        {
        	onClickRefresh();
        }
        else if (itemId == R.id.qbu_action_about)
        {
        	onActionAbout();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
	}
	
	private void onActionAbout()
	{
		try 
		{
			Class<?> SettingsPageClass = getAboutPageClass();
			if(SettingsPageClass!=null)
			{
				final Intent intent = new Intent(this,
												 SettingsPageClass);
				startActivity(intent);
			}
		} catch (Exception e) {
			Toast.makeText(getApplication(), "Something error happens (get about page)!", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	protected void onClickRefresh()
	{
		// Drops a start request that is still queued, so repeated refreshes start only one search.
		mMsgThreadHandler.removeMessages(MSG_THREAD_START_TO_SEARCH_SERVER);// clear message queue to prevent UI from display too many times
		
		int GONE_VIEW_ID[] =
		{
				R.id.IDLV_SERVERS,
				R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND, 
				R.id.IDRELATIVELAYOUT_PROGRESS_BAR
		};
		for(int i=0; i<GONE_VIEW_ID.length;i++)
		{
			View v = findViewById(GONE_VIEW_ID[i]);
			if(v!=null)
			{
				// Only the progress bar is visible while searching; the list and the not-found
				// layout stay hidden until serverListChanged runs.
				v.setVisibility( GONE_VIEW_ID[i]==R.id.IDRELATIVELAYOUT_PROGRESS_BAR ? View.VISIBLE : View.GONE);
			}
		}
		stopToSearchServer(false);
		// The list is emptied while locked and handed to the adapter empty, so old entries are
		// cleared before the new search.
		if(mServerList!=null && mServerList.size()>0)
		{
			synchronized(mServerList)
			{
				mServerList.clear();
				mServerListAdapter.resetServerList(mServerList,true);
			}
		}
		mMsgThreadHandler.sendEmptyMessage(MSG_THREAD_START_TO_SEARCH_SERVER);
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId()==R.id.IDTV_MANUAL)
		{
			// Manual entry stops the search before opening the edit page; Qid login leaves the
			// search running.
			stopToSearchServer(false);
			onClickManual();
		}else if(v.getId()==R.id.Qid_login)
		{
			onClickQidLogin();
		}
	}
	
	protected void onClickManual()
	{
		try 
		{
			goToEditNASPage(null);
		} catch (Exception e) 
		{
			Toast.makeText(getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	protected void onClickQidLogin()
	{
		try 
		{
			Class<?> ActivityClass = getQidLoginPageClass();
			if(ActivityClass != null)
			{
				final Intent intent = new Intent(this,ActivityClass);
				startActivityForResult(intent, REQUEST_CODE_QID_LOGIN);
			}
		} catch (Exception e) 
		{
			Toast.makeText(getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when the subclass returns no edit page class; the result comes back as
	 * REQUEST_CODE_ADD_SERVER. The picked server (null: none) goes to the edit page as the
	 * "server" extra.
	 */
	protected void goToEditNASPage(final QCL_Server server)
	{
		Class<?> ActivityClass = getServerEditPageClass();
		if(ActivityClass != null)
		{
			final Intent intent = new Intent(this,ActivityClass);
			intent.putExtra("server", server);
			startActivityForResult(intent, REQUEST_CODE_ADD_SERVER);
		}
	}
	
	/**
	 * Shows the list when mServerList has entries, shows the not-found layout when it is null or
	 * empty, and always hides the progress bar. It then hands the list to the adapter.
	 */
	protected void serverListChanged()
	{
		int GONE_VIEW_ID[] =
		{
				R.id.IDLV_SERVERS,
				R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND, 
				R.id.IDRELATIVELAYOUT_PROGRESS_BAR
		};
		for(int i=0; i<GONE_VIEW_ID.length;i++)
		{
			View v = findViewById(GONE_VIEW_ID[i]);
			if(v!=null)
			{
				int show = View.GONE;
				if(GONE_VIEW_ID[i] == R.id.IDLV_SERVERS)
				{
					if(mServerList!= null && !mServerList.isEmpty())
					{
						show = View.VISIBLE;
					}
				}else if(GONE_VIEW_ID[i] == R.id.IDLINEARLAYOUT_SERVER_NOT_FOUND)
				{
					if(mServerList == null || mServerList.isEmpty())
					{
						show = View.VISIBLE;
					}
				}
				v.setVisibility( show);
			}
		}
		mServerListAdapter.resetServerList(mServerList,true);
	}
	
	/**
	 * Default UDP type passed to the search controller; subclasses may override it.
	 */
	protected int getUdpType()
	{
		return 1;
	}
	
	protected void startToSearchServer()
	{
		DebugLog.log("startToSearchServer");
		try 
		{
			// The controller reports results through mMsgHandler. The delayed stop message sets
			// the search length, and on an exception the stop is posted at once so the progress
			// bar is replaced.
			mSearchController = new QtsUdpSearchController(this,3,getUdpType(), mMsgHandler);
			mSearchController.startSearchNAS();
			mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER, TIMEOUT_SEARCH_SERVER);
		} catch (Exception e) 
		{
			DebugLog.log(e);
			mMsgHandler.sendEmptyMessage(MSG_STOP_TO_SEARCH_SERVER);
		}
	}
	
	protected void stopToSearchServer(boolean needUpdateList)
	{
		DebugLog.log("stopToSearchServer");
		// Removes pending updates and the timeout so neither arrives after the stop. Nulling the
		// controller makes the next start build a new one.
		mMsgHandler.removeMessages(MSG_UPDATE_SERVER_LIST);
		mMsgHandler.removeMessages(MSG_STOP_TO_SEARCH_SERVER);
		if(mSearchController != null)
		{
			mSearchController.stopSearchNAS();
			mSearchController = null;
		}
		if(needUpdateList)
		serverListChanged();
	}
	
	protected void updateServerList(ArrayList<QtsUdpRemoteNAS> remoteNASs)
	{
		// A null or empty result keeps the current list but still refreshes the views. Otherwise
		// the list is rebuilt from each remote NAS.
		if(remoteNASs != null && remoteNASs.size()>0)
		{
			if(mServerList != null) mServerList.clear();
			else
            mServerList = new ArrayList<QCL_Server>();
			for(int i=0;i < remoteNASs.size();i++)
            {
            	QCL_Server server = QCL_HelperUtil.convertServerInfo(remoteNASs.get(i));

        		// The QGenie flag is only set while a controller still exists to report the device
        		// type.
        		if (mSearchController != null && mSearchController.GetRemoteNASType(remoteNASs.get(i)) == QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE)
        			server.setIsQGenie(true);
                mServerList.add(server);
            }
		}
		serverListChanged();
	}
	
	@Override
	public void onHandleThreadMessage(Message msg) 
	{
		// The search start runs on a separate thread rather than on the handler's own thread. If
		// it fails, the stop is posted after the full timeout.
		if(msg.what == MSG_THREAD_START_TO_SEARCH_SERVER)
		{
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					try 
					{
						startToSearchServer();
					} catch (Exception e) 
					{
						DebugLog.log(e);
						mMsgHandler.sendEmptyMessageDelayed(MSG_STOP_TO_SEARCH_SERVER,TIMEOUT_SEARCH_SERVER);
					}
				}
			}).start();
		}
	}
}
