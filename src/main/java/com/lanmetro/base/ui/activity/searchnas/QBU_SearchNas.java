package com.lanmetro.base.ui.activity.searchnas;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Menu;
import android.view.View;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;

/**
 * Base of the "add NAS" search page: the search list layout, the refresh/about menu, and a
 * handler thread whose messages go to {@link #onHandleThreadMessage(Message)}.
 */
public abstract class QBU_SearchNas extends QBU_Base
{
	private HandlerThread mMsgThread = null;
	protected Handler mMsgThreadHandler = null;
	private Bundle mSavedInstanceState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mSavedInstanceState = savedInstanceState;
		mMsgThread = new HandlerThread("QBU_SearchNas");
		mMsgThread.start();
		mMsgThreadHandler = new Handler(mMsgThread.getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				onHandleThreadMessage(msg);
			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mMsgThread.quit();
	}

	@Override
	protected int getIdContentLayout()
	{
		return R.layout.qbu_search_nas;
	}

	@Override
	protected boolean initControl()
	{
		return initMainFrameControl(mSavedInstanceState);
	}

	protected boolean initMainFrameControl(Bundle savedInstanceState)
	{
		View qidLogin = findViewById(R.id.Qid_login);
		if(qidLogin != null)
			qidLogin.setVisibility(isNeedQidLogin() ? View.VISIBLE : View.GONE);
		return true;
	}

	/** Whether the page offers signing in with a cloud account beside the manual entry. */
	protected boolean isNeedQidLogin()
	{
		return false;
	}

	protected void setOnClickListenerForViews(int[] viewIds, View.OnClickListener listener)
	{
		for(int id : viewIds)
		{
			View v = findViewById(id);
			if(v != null)
				v.setOnClickListener(listener);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.qbu_search_nas, menu);
		return true;
	}

	/** Runs on the page's handler thread for every message sent to mMsgThreadHandler. */
	public abstract void onHandleThreadMessage(Message msg);
}
