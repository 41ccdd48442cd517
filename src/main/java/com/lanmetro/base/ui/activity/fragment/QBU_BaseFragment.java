/*
 * Abstract fragment that turns the framework lifecycle into hooks for subclasses. onCreateView
 * inflates the layout id from getIdFragmentContentLayout, and onViewCreated passes the root view
 * to init. When init succeeds, onViewCreated turns the options menu on or off and notifies the
 * OnFragmentListener. onActivityCreated marks the fragment ready, and onDestroyView calls deinit
 * and clears the view and ready state. Menu callbacks reach the do* hooks only when the fragment
 * is not UI-only and hasFragmentOptionsMenu returns true. Title and home-icon changes are sent to
 * the host through QBU_Base or QBU_DrawerWithFixLeftRight when the host is one of those, otherwise
 * through the support action bar or the platform action bar.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_DrawerWithFixLeftRight;

@SuppressWarnings("deprecation")
public abstract class QBU_BaseFragment extends Fragment
{

	/**
	 * These are values for mCurrentBackIconType. This class only stores the value through the
	 * setter and returns it through the getter.
	 */
	public static int ACTION_BAR_BACK_ICON_HOME_TYPE = 0;
	public static int ACTION_BAR_BACK_ICON_UP_TYPE = 1;
	public static int ACTION_BAR_BACK_ICON_CROSS_TYPE = 2;

	/**
	 * mAttached is true between onAttach and onDetach. mContext is set only by the Context
	 * overload of onAttach.
	 */
	protected boolean mAttached = false;
	protected Context mContext;
	private ViewGroup mFragmentView = null;
	/**
	 * True from onActivityCreated until onDestroyView or onDetach resets it.
	 */
	private boolean mReady = false;
	/**
	 * A UI-only fragment skips the title refresh and all menu hooks.
	 */
	private boolean mIsUIFragmentOnly = false;
	private int mCurrentBackIconType = ACTION_BAR_BACK_ICON_HOME_TYPE;
	private OnFragmentListener mOnFragmentListener = null;
	private ViewPagerInterface mViewPagerInterface = null;

	protected abstract int getIdFragmentContentLayout();
	protected abstract boolean init(ViewGroup rootViewGroup);
	protected abstract void deinit();
	protected abstract void doConfigurationChanged(Configuration newConfig);

	protected abstract boolean hasFragmentOptionsMenu();
	protected abstract void doCreateOptionsMenu(Menu menu, MenuInflater inflater);
	protected abstract void doPrepareOptionsMenu(Menu menu);
	protected abstract boolean doOptionsItemSelected(MenuItem item);

	/**
	 * Get the title of Fragment
	 * @return the title of Fragment
	 */
	abstract public String getActionBarTitleString();

	/**
	 * Get the sub title of Fragment
	 * @return the sub title of Fragment
	 */
	abstract public String getActionBarSubtitleString();

	/**
	 * process back pressed
	 * @return Return consuming the click event or not.
	 */
	abstract public boolean processBackPressed();


	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// Hiding and showing a fragment doesn't resume it, so onResume is called here to refresh
		// the action bar title when it becomes visible.
		if(hidden == false)
		{
			onResume();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mAttached = true;
		mContext = context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This overload only sets the flag and leaves mContext unchanged.
		mAttached = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup rootViewGroup, Bundle savedInstanceState)
	{
		int idFragmentContentLayout = getIdFragmentContentLayout();
		// A layout id of zero or less gives no view. The framework then skips onViewCreated, so
		// init never runs.
		if(idFragmentContentLayout <= 0)
		{
			return (null);
		}

		View rootView = inflater.inflate(idFragmentContentLayout, rootViewGroup, false);
		return(rootView);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// deinit runs before the fields are cleared, so getFragmentView still returns the view
		// inside it.
		deinit();

		mFragmentView = null;
		mReady = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mAttached = false;
		mReady = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		mFragmentView =  (ViewGroup) view;

		// When init fails, the view reference is dropped, the options menu setting is skipped and
		// the listener is not notified.
		if(init(mFragmentView) == false)
		{
			mFragmentView = null;
			return;
		}

		// Enable or disable the hasFragmentOptionsMenu or not
		setHasOptionsMenu(hasFragmentOptionsMenu());

		if (mOnFragmentListener != null) {
			mOnFragmentListener.onFragmentViewCreated(this, view, savedInstanceState);
		}
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mReady = true;

		if (mOnFragmentListener != null) {
			mOnFragmentListener.onFragmentActivityCreated(this, savedInstanceState);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Calls refreshActionBarTitle each time the fragment resumes, and also when
		// onHiddenChanged shows it again.
		if(isUIFragmentOnly() == false)
		{
			// Let the fragment itself refresh the sub-title or title directly
			refreshActionBarTitle();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		doConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		if(isUIFragmentOnly() == false)
		{
			if(hasFragmentOptionsMenu() == true)
			{
				// Your custom menu items add here for the fragment.
				doCreateOptionsMenu(menu, inflater);
			}
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if(isUIFragmentOnly() == false)
		{
			if(hasFragmentOptionsMenu() == true)
			{
				// Your custom menu items add here for the fragment.
				doPrepareOptionsMenu(menu);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true at once when the subclass hook handled the item. Otherwise the default
		// handling decides.
		if(isUIFragmentOnly() == false)
		{
			if(hasFragmentOptionsMenu() == true)
			{
				// Let the fragment handle its own menu items first.
				if(doOptionsItemSelected(item) == true)
				{
					return(true);
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	public int getCurrentBackIconType()
	{
		return mCurrentBackIconType;
	}

	public boolean isUIFragmentOnly()
	{
		return mIsUIFragmentOnly;
	}

	public void setUIFragmentOnly(boolean isUIFragmentOnly)
	{
		mIsUIFragmentOnly = isUIFragmentOnly;
	}

	public ViewGroup getFragmentView()
	{
		return mFragmentView;
	}

	public void refreshActionBarTitle()
	{
		Activity activity = getActivity();
		if(activity != null)
		{
		    // Either string may be null. A null value leaves that part of the current action bar
		    // text unchanged.
		    String titleStr = getActionBarTitleString();
		    String substTitleStr = getActionBarSubtitleString();


			// QBU_Base hosts are checked first, so their own setters are used whenever the host is
			// a QBU_Base.
			if(activity instanceof QBU_Base){
				if(titleStr != null)
				{
					((QBU_Base) activity).setActionBarTitle(titleStr);
				}
				if(substTitleStr != null)
				{
					((QBU_Base) activity).setActionBarSubtitle(substTitleStr);
				}
				
			}else if(activity instanceof AppCompatActivity){
				ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

				if(actionBar != null)
				{
					if(titleStr != null)
					{
						actionBar.setTitle(titleStr);
					}
					if(substTitleStr != null)
					{
						actionBar.setSubtitle(substTitleStr);
					}
				}
			}else{
				android.app.ActionBar actionBar = activity.getActionBar();

				if(actionBar != null)
				{
					if(titleStr != null)
					{
						actionBar.setTitle(titleStr);
					}
					if(substTitleStr != null)
					{
						actionBar.setSubtitle(substTitleStr);
					}
				}
			}
		}
	}

	public void setCurrentBackIconType(int currentBackIconType)
	{
		mCurrentBackIconType = currentBackIconType;
	}

	public void setActionBarDisplayHomeAsUpEnabled(boolean enabled)
	{
		Activity activity = getActivity();
		if(activity != null)
		{
			// The drawer host is checked before QBU_Base, so its own setter is used whenever the
			// host is a QBU_DrawerWithFixLeftRight.
			if(activity instanceof QBU_DrawerWithFixLeftRight){
				((QBU_DrawerWithFixLeftRight)activity).setActionBarDisplayHomeAsUpEnabled(enabled);
			}else if(activity instanceof QBU_Base)
			{
					((QBU_Base) activity).setActionBarDisplayHomeAsUpEnabled(enabled);
			}
			else if(activity instanceof AppCompatActivity)
			{
				ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

				if(actionBar != null)
				{
					actionBar.setDisplayHomeAsUpEnabled(enabled);
				}
			}
			else
			{
				android.app.ActionBar actionBar = activity.getActionBar();

				if(actionBar != null)
				{
					actionBar.setDisplayHomeAsUpEnabled(enabled);
				}
			}
		}
	}

	public void setActionBarDisplayHomeAsCrossEnabled(boolean enabled)
	{
		Activity activity = getActivity();
		if(activity != null)
		{
			if(activity instanceof QBU_DrawerWithFixLeftRight){
				((QBU_DrawerWithFixLeftRight)activity).setActionBarDisplayHomeAsCrossEnabled(enabled);
			}else if(activity instanceof QBU_Base)
			{
					((QBU_Base) activity).setActionBarDisplayHomeAsCrossEnabled(enabled);
			}
			else if(activity instanceof AppCompatActivity)
			{
				ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();

				if(actionBar != null)
				{
					// The support bar gets the close drawable as its up indicator. The platform
					// branch below sets it as the bar icon instead.
					actionBar.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
					actionBar.setDisplayHomeAsUpEnabled(enabled);
				}
			}
			else
			{
				android.app.ActionBar actionBar = activity.getActionBar();

				if(actionBar != null)
				{
					actionBar.setIcon(R.drawable.qbu_ic_actionbar_close);
					actionBar.setDisplayHomeAsUpEnabled(enabled);
				}
			}
		}
	}

	public boolean isReady()
	{
		return mReady;
	}

	public void setOnFragmentListener(OnFragmentListener listener) {
		mOnFragmentListener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The listener is dropped in onDestroy, so a caller must set it again on any new instance.
		mOnFragmentListener = null;
	}

	public void setViewPagerInterface(ViewPagerInterface viewPagerInterface) {
		mViewPagerInterface = viewPagerInterface;
	}

	/**
	 * onFragmentViewCreated runs only after init succeeds. onFragmentActivityCreated runs after
	 * the ready flag is set.
	 */
	public interface OnFragmentListener {
		void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState);
		void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);
	}

	public interface ViewPagerInterface {
		void showViewPagerTabIcon(boolean isAudioPlaying, int aminIndex);
		void hideViewPagerTabIcon();
	}
}
