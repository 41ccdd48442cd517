/*
 * Software-update fragment that hands its version check to QBW_SoftwareUpdateManager, passing the
 * subclass's application name; it gets back a download URL, "0" or "2". getNewVersion returns the
 * version the manager stored on the last check that found a URL.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import android.view.ViewGroup;

import com.lanmetro.base.ui.activity.about.QBU_SoftwareUpdateFragment;
import com.lanmetro.debugtools.DebugLog;

public abstract class QBW_SoftwareUpdateFragment extends QBU_SoftwareUpdateFragment {
	
	public final static String DEBUG_TAG="[QBW][SOFWARE UPDATE]--- ";
	
	@Override
	protected boolean init(ViewGroup parent)
	{
		return super.init(parent);
	}
	
	@Override
	protected String checkSoftwareVersion()
	{
		DebugLog.log(DEBUG_TAG+"checkSoftwareVersion() called");
		return QBW_SoftwareUpdateManager.checkSoftwareUpdateStatus(getActivity(),getApplicationName());
	}
	
	protected abstract String getApplicationName();

	@Override
	protected String getNewVersion(){
		return QBW_SoftwareUpdateManager.getNewVersion();
	}
}
