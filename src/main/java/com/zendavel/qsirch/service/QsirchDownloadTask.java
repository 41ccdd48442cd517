/*
 * Downloads one TransferItem from a server into a local folder and reports the outcome as a
 * QsirchTaskResult. A caller sets the server, session, item and context, then runs call(). call()
 * checks its parameters, free space, the skip-existing rule and the network rules, then hands off
 * to resumeDownloadFileFromServer. That method streams the HTTP body into a "<name>.download" file
 * and renames it to the final name once the byte count matches the reported length. The read loop
 * updates the transferred count and average speed, which other threads read through getProgress
 * and getAverageSpeed; cancel() sets a flag the loop polls and disconnects the shared connection.
 */
package com.zendavel.qsirch.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StatFs;
import android.os.SystemClock;

import com.zendavel.login.common.ServerControlManager;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.util.DownloadUtils;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;

/**
 * Besides returning the result, every run of call() pushes the same result object to registered
 * Observers from its finally block.
 */
public class QsirchDownloadTask extends Observable implements Callable<QsirchTaskResult>
{
	private QCL_Server mServer = null;//必備
	private TransferItem mFileItem = null;//必備
	private QCL_Session mSession = null;//必備
	/**
	 * Bytes written so far in the current run; it is reset to zero when the output is opened and
	 * by retry(), and compared with mTotalFileLengthInBytes to decide success.
	 */
	private long mTransferedFileLengthInBytes = 0; //已下載
	/**
	 * Length reported by the server, or -1 when none could be read; getProgress treats any value
	 * of zero or below as no progress.
	 */
	private long mTotalFileLengthInBytes = 0; //全部
	private float mAverageTransferSpeedInBytesPerSecond = 0;
	/**
	 * Compared with 1 in call(); only that value, together with the wifi_only preference, turns on
	 * the connection-type check.
	 */
	private int mNetworkPolicy = 0;
	private int mOverwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
	private Context mContext = null;//必備
	private QBW_CommandResultController mCommandResultController = null;
	/**
	 * Shared between the download and cancel(), which disconnects whatever connection is stored
	 * here, so it is set as soon as the request is made and cleared when the transfer ends.
	 */
	private HttpURLConnection mHttpUrlConnection = null;
	private boolean mGetCloudLinkInfo = false;
	private boolean mForce3GTransfer = false;
	/**
	 * Set by cancel(), cleared at the start of call(), and polled after each buffer is written.
	 */
	private boolean mCancel = false;
	private boolean isSSLCertificatePass = false;

	private QsirchDownloadTask.OnDownloadTaskListener mOnDownloadTaskListener = null;

	@Override
	public QsirchTaskResult call() throws Exception
	{
		// Every return path and the finally block below carry this same object once it is built.
		QsirchTaskResult result = null;

		// Resets per-run state so the task can be run again, for example after retry(); a fresh
		// controller is made for each run, and cancel() cancels whichever one is current.
		mCancel = false;
		DebugLog.log("[QNAP]---QvideoTaskResult++++++++");
		mCommandResultController = new QBW_CommandResultController();
		mAverageTransferSpeedInBytesPerSecond = 0;
		mHttpUrlConnection = null;
		try
		{
			result = new QsirchTaskResult();
			result.mFileItem = mFileItem;

			mFileItem.mTransferStatus = 4;

			//*************************************** check some locate parameters - start ***************************************
			if(mServer == null)
			{
				result.setError(QsirchTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}

			if(mFileItem == null)
			{
				DebugLog.log("[QNAP]---mFileItem == null");
				result.setError(QsirchTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}

			if(mContext == null)
			{
				DebugLog.log("[QNAP]---mContext == null");
				result.setError(QsirchTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}
			//*************************************** check some locate parameters - end ***************************************

			//*************************************** check local space - start ***************************************
			if(checkLocalSpace() == false)
			{
				DebugLog.log("[QNAP]---checkLocalSpace() failed");
				result.setError(QsirchTaskResult.ReturnCode.INSUFFICIENTSPACE);
				return result;
			}
			//*************************************** check local space - end *****************************************

			//*************************************** handle login - start ***************************************
			QBW_ServerController serverController = ServerControlManager.getInstance(mContext);
			DebugLog.log("[QNAP]---QvideoDownloadTask QCL_Server count: " + serverController.getSeverListCount());

			QCL_Server workingServer = serverController.getServerByUniqueID(mServer.getUniqueID());

			if(workingServer == null)
			{
				DebugLog.log("[QNAP]---server is null!!!");
				workingServer = mServer;
			}

			// When the stored entry does not remember its password (flag not "1"), the password
			// supplied with the task is put on it so the session can still log in.
			if(!workingServer.getDoRememberPassword().equals("1"))
			{
				workingServer.setPassword(mServer.getPassword());
			}

			// From here on mServer is the object built from workingServer, and acquireSession in
			// the download uses it.
			mServer = new QCL_Server(workingServer);
			DebugLog.log("[QNAP]---QvideoDownloadTask mServer.getID(): " + mServer.getID());
			DebugLog.log("[QNAP]---QvideoDownloadTask mServer.getUniqueID(): " + mServer.getUniqueID());
			DebugLog.log("[QNAP]---QvideoDownloadTask mServer.getHost(): " + mServer.getHost());

			// Only a true flag is pushed onto the server; a false flag leaves whatever value the
			// server already carries.
			if(isSSLCertificatePass) {
				DebugLog.log("[QNAP]---QvideoDownloadTask isSSLCertificatePass == true.");
				mServer.setSslCertificatePass(true);
			} else {
				DebugLog.log("[QNAP]---QvideoDownloadTask isSSLCertificatePass == false.");
			}


			// Checks the destination path plus the item's own file name; an existing file ends the
			// run as SKIPPED before any request is made.
			if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING)
			{
				QCL_File destFile = new QCL_File(mContext, mFileItem.getDownloadDestPath() + mFileItem.getFilename());
				if(destFile.exists())
				{
					mFileItem.mTransferStatus = 6;
					result.setError(QsirchTaskResult.ReturnCode.SKIPPED);
					return result;
				}
			}
			//*************************************** handle the download service - start ***************************************
			if(QCL_NetworkCheck.networkIsAvailable(mContext) == false)
			{
				mFileItem.mTransferStatus = 3;
				result.setError(QsirchTaskResult.ReturnCode.FAILED);
				return result;
			}

			// Forced transfers bypass this rule. It blocks only when the wifi_only preference is
			// set, the network policy is 1 and a network is up whose connection type is not 2;
			// with no network at all the check above has already returned FAILED.
			if(mForce3GTransfer == false)
			{
				SharedPreferences sharedPref;
				sharedPref = mContext.getSharedPreferences("qsirch_preferences", 0);
				boolean migrationWifiOnlyForLowerVersion = sharedPref.getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);

				// Wi-Fi only is required but the current connection is not Wi-Fi
				if(migrationWifiOnlyForLowerVersion && mNetworkPolicy == 1)
				{
					if(QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2)
					{
						mFileItem.mTransferStatus = 7;
						result.setError(QsirchTaskResult.ReturnCode.FAILED_WIFI_ONLY);
						return result;
					}
				}
			}

			// Fills in the session only when the item has none, so a session already on the item
			// wins.
			if(mFileItem.getQclSession() == null)
			{
				mFileItem.setQclSession(mSession);
			}

			// A false return covers every failure: bad response, I/O error, timeout, a short
			// transfer or a cancel.
			boolean result2 = resumeDownloadFileFromServer(mSession, mFileItem);

			DebugLog.log("[QNAP]---done downloading file: "+mFileItem.getFilename());

			if(result2)
			{
				DebugLog.log("[QNAP]---done downloading file SUCCESS");
				result.setError(QsirchTaskResult.ReturnCode.SUCCESS);
			}
			else
			{
				DebugLog.log("[QNAP]---done downloading file fail");

				// The Wi-Fi-only condition is checked again after the failure; if it applies, the
				// result is FAILED_WIFI_ONLY, and every other false result, not just a user
				// cancel, is reported as CANCELED.
				boolean checkAnother3GSetting = true;
				if(mForce3GTransfer == false && QCL_NetworkCheck.isAvailable())
				{
					if(QCL_NetworkCheck.getConnectiveType() != 2)
					{
						SharedPreferences sharedPref;
						sharedPref = mContext.getSharedPreferences("qsirch_preferences", 0);
						boolean migrationWifiOnlyForLowerVersion = sharedPref.getBoolean("wifi_only", SystemConfig.PREFERENCES_WIFI_ONLY_DEFAULT_VALUE);

						if(migrationWifiOnlyForLowerVersion && mNetworkPolicy == 1)
						{
							mFileItem.mTransferStatus = 7;
							result.setError(QsirchTaskResult.ReturnCode.FAILED_WIFI_ONLY);
							checkAnother3GSetting = false;
						}
					}
				}

				if(checkAnother3GSetting)
				{
					result.setError(QsirchTaskResult.ReturnCode.CANCELED);
				}
			}

		}
		catch(Exception e)
		{
			// Any exception not handled inside the download, including ones from the server lookup
			// or the space check, ends here and is attached to the result.
			DebugLog.log(e);
			result.setError(QsirchTaskResult.ReturnCode.EXCEPTIONTHROWN);
			result.setException(e);
		}
		finally
		{
			// Runs on every path, early returns included, so Observers get the result once per
			// call.
			mHttpUrlConnection = null;
			this.setChanged();
			this.notifyObservers(result);
		}

		return result;
	}

	/**
	 * Hands out a new QCL_Server built from the current one; after call() has run, this reflects
	 * the stored entry chosen there.
	 */
	public QCL_Server getServer() {
		return new QCL_Server(mServer);
	}

	public void setServer(QCL_Server server) {
		mServer = new QCL_Server(server);
	}

	public QCL_Session getUser() {
		return mSession;
	}

	/**
	 * Keeps its own QCL_Session built from the one given, or null.
	 */
	public void setUser(QCL_Session session)
	{
		if(session != null)
		{
			mSession = new QCL_Session(session);
		}
		else
		{
			mSession = null;
		}
	}

	public String getServerHost() {
		if (mServer != null)
			return mServer.getHost();
		return null;
	}

	public String getServerName() {
		if (mServer != null)
			return mServer.getName();
		return null;
	}

	/**
	 * Integer percentage, truncated: 250 of 1000 bytes gives 25.0, so 25; 999 of 1000 gives 99.9,
	 * so 99. An unknown length of -1 gives 0.
	 */
	public int getProgress()
	{
		int progress = 0;

		if(mTotalFileLengthInBytes > 0)
		{
			float dline = ((float)mTransferedFileLengthInBytes) / ((float)mTotalFileLengthInBytes) * 100;
			progress = (int)dline;
		}

		return progress;
	}

	public TransferItem getFileItem() {
		return mFileItem;
	}

	public void setFileItem(TransferItem item){
		mFileItem = item;
		DebugLog.log("[QNAP]---setFileItem mTotalFileLengthInBytes:"+mTotalFileLengthInBytes);
	}


	public long getTransferedFileLengthInBytes() {
		return mTransferedFileLengthInBytes;
	}

	public void setTransferedFileLengthInBytes(long transferedFileLengthInBytes) {
		mTransferedFileLengthInBytes = transferedFileLengthInBytes;
	}

	public long getTotalFileLengthBytes() {
		return mTotalFileLengthInBytes;
	}

	public void setTotalFileLengthBytes(long totalFileLengthBytes) {
		mTotalFileLengthInBytes = totalFileLengthBytes;
	}

	public float getAverageSpeed() {
		return mAverageTransferSpeedInBytesPerSecond;
	}

	public void setAverageSpeed(float averageTransferSpeedInBytesPerSecond) {
		mAverageTransferSpeedInBytesPerSecond = averageTransferSpeedInBytesPerSecond;
	}

	public int getNetworkPolicy() {
		return mNetworkPolicy;
	}

	public void setNetworkPolicy(int networkPolicy) {
		mNetworkPolicy = networkPolicy;
	}

	public int getOverwritePolicy() {
		return mOverwritePolicy;
	}


	public void setOverwritePolicy(int overwritePolicy) {
		mOverwritePolicy =overwritePolicy;
	}

	public boolean isForce3GTransfer()
	{
		return mForce3GTransfer;
	}

	public void setForce3GTransfer(boolean force3gTransfer)
	{
		mForce3GTransfer = force3gTransfer;
	}

	/**
	 * Prepares the task for another call(): status back to 0 and counters cleared. It writes to
	 * mFileItem directly, so an item must already be set.
	 */
	public void retry()
	{
		mGetCloudLinkInfo = true;
		mFileItem.mTransferStatus = 0;
		setTransferedFileLengthInBytes(0);
		setAverageSpeed(0F);
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The flag and the controller cancel take effect at once; disconnect runs on a new thread so
	 * the caller does not wait on it. The read loop stops at its next flag check or when a read on
	 * the disconnected stream fails, and either way the download returns false.
	 */
	public void cancel()
	{
		mCancel = true;
		if(mCommandResultController != null)
		{
			mCommandResultController.cancel();
		}
		Thread thread=new Thread(){
			public void run() {
				// Reads the field once into a local so a concurrent change to mHttpUrlConnection
				// cannot make the null check and the disconnect see different objects.
				HttpURLConnection connection = mHttpUrlConnection;
				if(connection!=null) {
					connection.disconnect();
					mHttpUrlConnection=null;
				}
			}
		};
		thread.start();
	}
	
	public boolean isCancelled(){
		return mCancel;
	}

	/**
	 * Returns true only when the folder exists and its current contents plus the item size stay
	 * strictly below the allowed space. The allowed space is the filesystem's free bytes, or the
	 * local_folder_size preference if that is smaller and not 0; 0 means no limit. Example: free
	 * 2000000000, limit 524288000, folder 100000000, item 50000000 gives allowed 524288000, and
	 * 150000000 is below it, so true.
	 */
	private boolean checkLocalSpace()
	{
		DebugLog.log("[QNAP]---QvideoDownloadTask checkLocalSpace()");
		QCL_File path;
		long configAvailable;
		try
		{
			path = new QCL_File(mContext, SystemConfig.getDownloadPath(mContext));

			SharedPreferences sharedPref;
			sharedPref = mContext.getSharedPreferences("qsirch_preferences", 0);
			// The preference is kept as a string; a non-numeric value makes parseLong throw, and
			// the check returns false.
			String limitSize = sharedPref.getString("local_folder_size", "524288000");
			DebugLog.log("[QNAP]---QvideoDownloadTask checkLocalSpace() limitSize:"+limitSize);
			configAvailable = Long.parseLong(limitSize);
			DebugLog.log("[QNAP]---QvideoDownloadTask checkLocalSpace() configAvailable:"+configAvailable);
		}
		catch(Exception e)
		{
			DebugLog.log("[QNAP]---" + e);
			return false;
		}

		if(path.exists())
		{
			DebugLog.log("[QNAP]---path.getPath(): " + path.getPath());
			StatFs stat = new StatFs(path.getPath());
			long  blockSize = stat.getBlockSize();
			DebugLog.log("[QNAP]---blockSize: " + blockSize);
			long  availableBlocks = stat.getAvailableBlocks();
			DebugLog.log("[QNAP]---availableBlocks: " + availableBlocks);
			// Free space is available blocks times block size, as reported for the filesystem
			// holding the path.
			long localFolderAvailable = blockSize * availableBlocks;
			DebugLog.log("[QNAP]---localFolderAvailable: " + localFolderAvailable);
			long available = localFolderAvailable;

			if(configAvailable == 0) //none limited
			{

			}
			else
			{
				if(configAvailable < localFolderAvailable)
				{
					available = configAvailable;
				}
			}

			DebugLog.log("[QNAP]---available: " + available);
			DebugLog.log("[QNAP]---mFileItem.getFileSize(): " + mFileItem.getFileSize());

			try
			{
				// A failure while sizing the folder is logged and falls through to false.
				long pathSize = SimpleUtils.getFileSize(path);
				DebugLog.log("[QNAP]---pathSize: " + pathSize);
				if((pathSize + mFileItem.getFileSize()) < available)
				{
					return true;
				}
			}
			catch(Exception e)
			{
				DebugLog.log(e);
			}
		}
		return false;
	}

	/**
	 * The body runs under the task's monitor, so two downloads on one task object cannot write the
	 * same temp file at once; cancel() does not take this lock.
	 */
	private boolean resumeDownloadFileFromServer(QCL_Session session, final TransferItem fileItem) throws FileNotFoundException
	{
		synchronized(this)
		{
			if(mFileItem == null)
			{
				return false;
			}
			OutputStream outputStream = null;
			InputStream input = null;
			HttpURLConnection connection = null;
			try{
				// find the granted external storage that holds the download folder
				QCL_ExternalStoragePermissionInfo externalPermissionInfo = null;
				// Picks the first granted external storage root that contains the destination
				// folder; when one matches, writes, deletes and the rename go through the storage
				// access framework helpers instead of plain file calls.
				List<QCL_ExternalStoragePermissionInfo> permissionInfoList = QCL_SAFFunc.getExternalStoragePermissionInfo(mContext);
				if(permissionInfoList != null && permissionInfoList.size() > 0)
				{
					for(QCL_ExternalStoragePermissionInfo info : permissionInfoList)
					{
						if(QCL_StorageHelper.isHasSubPath(mFileItem.getDownloadDestPath(), info.mAbsolutePath))
						{
							externalPermissionInfo = info;
							break;
						}
					}
				}

				QBW_SessionManager manager = QBW_SessionManager.getSingletonObject();
				// The session comes from the shared session manager for mServer, not from the
				// session parameter, and is requested with mCommandResultController, the same
				// object cancel() cancels.
				QCL_Session fsession = manager.acquireSession(mServer, mCommandResultController);

				mSession = fsession;
				if (fileItem.getQclSession() == null) fileItem.setQclSession(fsession);
				// The session's SSL prefix picks the SSL or plain request helper; the connection
				// goes into the field at once so cancel() can reach it.
				if(fsession.getSSL().equals("https://"))
				{
					mHttpUrlConnection = DownloadUtils.SSLdoPost(fileItem);  //SSL

				}else{
					mHttpUrlConnection = DownloadUtils.doPost(fileItem); //Not SSL
				}

				long uptimeStart = 0;
				String filename = fileItem.getFilename();
				// Takes the text after the last '=' in Content-Disposition and URL-decodes it as
				// UTF-8; filename="a%20b.pdf" gives "a b.pdf" still in quotes, which are stripped
				// next. A missing header throws inside the try, and the item's own name stays.
				try {
					filename = URLDecoder.decode(mHttpUrlConnection.getHeaderField("Content-Disposition")
							.substring(mHttpUrlConnection.getHeaderField("Content-Disposition").lastIndexOf("=") + 1), "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				filename = filename.replaceAll("\"", "");  //把引号去掉
				// Keeps only the part after the last slash or backslash, e.g. "../x.txt" becomes
				// "x.txt", so the file lands directly in the destination folder.
				filename = getFileBaseName(filename, fileItem.getFilename());

				QCL_File tempDestFile = null;
				QCL_File pathFile = new QCL_File(mContext, mFileItem.getDownloadDestPath());
				tempDestFile = new QCL_File(mContext, mFileItem.getDownloadDestPath() + filename + ".download");
				QCL_File destFile = new QCL_File(mContext, mFileItem.getDownloadDestPath() + filename);
				// getContentLength returns an int and gives -1 when the length is unknown or too
				// large for an int; the header is then parsed as a long, and a missing or
				// non-numeric header leaves -1.
				long totalSize = mHttpUrlConnection.getContentLength();
				if (totalSize < 0) {
					try {
						totalSize = Long.parseLong(mHttpUrlConnection.getHeaderField("Content-Length"));
					} catch (NumberFormatException e) {
						totalSize = -1;
					}
				}
				DebugLog.log("[QNAP]---File size totalSize: "+totalSize);
				setTotalFileLengthBytes(totalSize);
				outputStream = null;

				uptimeStart = SystemClock.uptimeMillis();
				DebugLog.log("tempDestFile.getAbsolutePath(): "+tempDestFile.getAbsolutePath());
				// An existing ".download" file is written over: no Range is sent, so the server
				// sends the file from its start and the count starts at zero.
				if (!tempDestFile.exists()) {
					DebugLog.log("tempDestFile.exists() is false");
					mTransferedFileLengthInBytes = 0;

					// With external storage the temp file is opened through the document helper;
					// otherwise the folder and file are created first and opened with append off,
					// so leftover bytes are cut.
					if (externalPermissionInfo != null) {
						outputStream = QCL_SAFFunc.openExternalStorageDocumentFile(mContext, externalPermissionInfo, mFileItem.getDownloadDestPath() + filename + ".download", false);
					} else {
						pathFile.mkdirs();        //创建文件夹用于文件写入
						tempDestFile.createNewFile();  //创建文件
						outputStream = new FileOutputStream(tempDestFile, false);   // 如果文件不存在，会自动创建;每次也会覆盖文件	
					}
				} else {
					DebugLog.log("tempDestFile.exists() is true, tempDestFile.length(): "+tempDestFile.length());
					mTransferedFileLengthInBytes = 0;

					if (externalPermissionInfo == null) {
						outputStream = new FileOutputStream(tempDestFile, false);
					} else {
						outputStream = QCL_SAFFunc.openExternalStorageDocumentFile(mContext, externalPermissionInfo, mFileItem.getDownloadDestPath() + filename + ".download", false);
					}
				}
				// A null stream from the document helper means the temp file could not be opened;
				// the transfer is then skipped and the method returns false.
				boolean isTempFileReady = true;
				if (outputStream == null)
					isTempFileReady = false;
				DebugLog.log("isTempFileReady: "+isTempFileReady);
				DebugLog.log("mTransferedFileLengthInBytes: "+mTransferedFileLengthInBytes);
				if (isTempFileReady) {
					connection = mHttpUrlConnection;
					if (connection == null)
						return false;
					input = connection.getInputStream();
					if (input == null)
						return false;
					//下载数据缓冲字节
					byte[] buffer = new byte[8192];
					long currenttimer;
					long temp=0;
					// The loop is bounded by the reported length, so it needs a known length. When
					// the server sends none, getContentLength gives -1 and no bytes are read.
					while (mTransferedFileLengthInBytes < mTotalFileLengthInBytes) {
						int i = input.read(buffer);
						if (i <= 0) break;
						mTransferedFileLengthInBytes += i;
						temp += i;
						currenttimer = SystemClock.uptimeMillis();
						// Speed is bytes of this run over seconds since just before the output was
						// opened, e.g. 8192 bytes after 0.5 s gives 16384 bytes per second. When
						// no time has passed the division gives infinity, which the cap cuts to
						// the file size, and the del check keeps that value from being stored.
						float del = (float)(currenttimer - uptimeStart)/1000;
						float tep = (float)temp/del;
						if(tep>mTotalFileLengthInBytes){ // the reported speed never exceeds the file size
							tep=mTotalFileLengthInBytes;
						}
						if(del>0) setAverageSpeed(tep);
						outputStream.write(buffer,0, i);
						// Checked only after a buffer is written, so a cancel takes effect at most
						// one read later, unless the disconnect fails that read first.
						if (mCancel) break;
					}
					outputStream.close();
					mHttpUrlConnection = null;
					DebugLog.log("-----------End of Transfer------------");

					// Under the overwrite policy an existing destination is removed first, since
					// moveFile refuses an existing target; if the document-API delete fails, a
					// plain delete is tried.
					if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE && mTransferedFileLengthInBytes == mTotalFileLengthInBytes)
					{
						if (externalPermissionInfo == null) {
							destFile.delete();
						} else {
							if(!QCL_SAFFunc.deleteExternalStorageDocumentFile(mContext, externalPermissionInfo, mFileItem.getDownloadDestPath(), filename))
							{
								DebugLog.log("mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE deleteExternalStorageDocumentFile faile>> try delete");
								destFile.delete();
							}
						}
					}

					// Only an exact match of written and reported bytes counts as complete;
					// otherwise the temp file stays and the method returns false.
					if(mTransferedFileLengthInBytes == mTotalFileLengthInBytes)
					{
						String strDate = fileItem.getTime();
						DebugLog.log("strDate: "+strDate);
						String datePart="";
						String timePart="";

						// The item's time becomes "date time" with dashes in the date replaced by
						// slashes, for the Date(String) parse below; with no time part the result
						// ends in a space. An empty or null time uses the current time.
						if(strDate == null || strDate.equals(""))
						{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
							strDate = sdf.format(new Date(System.currentTimeMillis()));
						}
						else
						{
							String[] dateArray = strDate.split(" ");

							datePart = dateArray[0];

							if(dateArray.length > 1)
							{
								timePart = dateArray[1];
							}

							datePart = datePart.replaceAll("-", "/");
							strDate = datePart + " " + timePart;
						}
						DebugLog.log("strDate: "+strDate);

						if (externalPermissionInfo == null) {
							FileUtils.moveFile(tempDestFile, destFile);
							try {
								// If the string cannot be parsed, the current time is used
								// instead; on the document-API path no modification time is set.
								destFile.setLastModified(new Date(strDate).getTime());
								DebugLog.log("destFile.setLastModified ok ");
							} catch (IllegalArgumentException | IllegalStateException e) {
								DebugLog.log(e);
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
								strDate = sdf.format(new Date(System.currentTimeMillis()));
								destFile.setLastModified(new Date(strDate).getTime());
							}
						} else {
							// move tempDestFile to destfile.
							if (QCL_SAFFunc.renameExternalStorageDocumentFile(mContext, externalPermissionInfo, mFileItem.getDownloadDestPath(), filename + ".download", filename))
								DebugLog.log("renameExternalStorageDocumentFile ok ");
							else
								return false;
						}

						return true;
					}
					else
					{
						// The buffer holds the last bytes read, logged to show what came back when
						// the length did not match.
						DebugLog.log("response: " + new String(buffer));
					}
				}

			} catch (SocketTimeoutException socketTimeoutException) {
				// Each I/O failure is logged and turned into false; the finally block still closes
				// the streams and disconnects.
				DebugLog.log(socketTimeoutException);
				return false;
			} catch(java.io.FileNotFoundException fileNotFoundException) {
				DebugLog.log(fileNotFoundException);
				return false;
			} catch (MalformedURLException malformedURLException) {
				DebugLog.log(malformedURLException);
				return false;
			} catch (IOException ex) {
				DebugLog.log(ex);
				return false;
			} finally {
				// Closes whatever was opened, on every path; the output stream may already have
				// been closed after the loop.
				if (input != null) {
					try { input.close(); } catch (IOException e) { DebugLog.log(e); }
				}
				if (outputStream != null) {
					try { outputStream.close(); } catch (IOException e) { DebugLog.log(e); }
				}
				if (connection != null) {
					connection.disconnect();
				}
			}


			return false;
		}
	}

	/**
	 * Single-pass variant: it always starts a fresh temp file, reads until the stream ends rather
	 * than up to the reported length, and deletes the temp file when the counts differ. Speed is
	 * total bytes over seconds since the method began, and every exception is logged and gives
	 * false.
	 */
	private synchronized boolean downloadFileFromServer(QCL_Session session, final TransferItem fileItem)
	{
		DebugLog.log("[QNAP]---QsirchDownloadTask downloadFileFromServer()");
		long uptimeStart;
		if(mFileItem == null)
		{
			return false;
		}

		uptimeStart = SystemClock.uptimeMillis();
		mTransferedFileLengthInBytes = 0;
		mAverageTransferSpeedInBytesPerSecond = 0;

		try{

			QBW_SessionManager manager = QBW_SessionManager.getSingletonObject();
			QCL_Session fsession = manager.acquireSession(mServer, mCommandResultController);

			mSession = fsession;
			if(fsession.getSSL().equals("https://"))
			{
				mHttpUrlConnection = DownloadUtils.SSLdoPost(fileItem);  //SSL
			}else{
				mHttpUrlConnection = DownloadUtils.doPost(fileItem);
			}

			InputStream input = mHttpUrlConnection.getInputStream();
			String filename = fileItem.getFilename();
			try {
				filename = mHttpUrlConnection.getHeaderField("Content-Disposition")
						.substring(mHttpUrlConnection.getHeaderField("Content-Disposition").lastIndexOf("=") + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			filename = filename.replaceAll("\"", "");  //把引号去掉
			filename = getFileBaseName(filename, fileItem.getFilename());
			QCL_File pathFile = new QCL_File(mContext, mFileItem.getDownloadDestPath());
			QCL_File tempDestFile = new QCL_File(mContext, mFileItem.getDownloadDestPath() + filename + ".download");
			QCL_File destFile = new QCL_File(mContext, mFileItem.getDownloadDestPath() + filename);
			// A leftover temp file is deleted so createNewFile can succeed; if it still returns
			// false, nothing is downloaded and the method returns false.
			if(tempDestFile.exists())
			{
				tempDestFile.delete();
			}

			if(tempDestFile.createNewFile() == true)
			{
				int totalSize = mHttpUrlConnection.getContentLength();
				DebugLog.log("[QNAP]---File size totalSize: "+totalSize);
				setTotalFileLengthBytes(totalSize);

				if(input == null)
				{
					tempDestFile.delete();
					return false;
				}

				FileOutputStream outputStream = new FileOutputStream(tempDestFile);
				byte[] buffer = new byte[8192];

				long currenttimer;
				while (true) {
					int i = input.read(buffer);
					if(i <= 0)
					{
						break;
					}
					mTransferedFileLengthInBytes += i;
					currenttimer = SystemClock.uptimeMillis();
					float del = (float)(currenttimer - uptimeStart)/1000;
					mAverageTransferSpeedInBytesPerSecond = (float)(mTransferedFileLengthInBytes/del);
					outputStream.write(buffer,0, i);

					if(mCancel)
					{
						break;
					}
				}
				outputStream.flush();
				outputStream.close();
				DebugLog.log("[QNAP]--------------End of Transfer------------");
				// Unlike the resume path, the destination is deleted under the overwrite policy
				// even when the transfer came up short.
				if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE)
				{
					destFile.delete();
				}

				DebugLog.log("[QNAP]---downloadFileFromServer() mTransferedFileLengthInBytes:"+mTransferedFileLengthInBytes);
				DebugLog.log("[QNAP]---downloadFileFromServer() mTotalFileLengthInBytes:"+mTotalFileLengthInBytes);
				if(mTransferedFileLengthInBytes == mTotalFileLengthInBytes)
				{
					DebugLog.log("[QNAP]---++++++++ moveFile()");
					FileUtils.moveFile(tempDestFile, destFile);
					DebugLog.log("[QNAP]----------- moveFile()");

					// the download date becomes the modification date
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
					String strDate = sdf.format(new Date(System.currentTimeMillis()));

					destFile.setLastModified(new Date(strDate).getTime());

					return true;
				}
				else
				{
					DebugLog.log("[QNAP]---downloadFileFromServer() delete temp file");
					DebugLog.log("[QNAP]---response: " + new String(buffer));
					tempDestFile.delete();
				}
			}
		} catch (SocketTimeoutException e) {
			DebugLog.log(e);
		} catch(java.io.FileNotFoundException e) {
			DebugLog.log(e);
		} catch (MalformedURLException e) {
			DebugLog.log(e);
		} catch (IOException ex) {
			DebugLog.log(ex);
		} catch (Exception e) {
			e.printStackTrace();
		}


		return false;
	}

	/**
	 * Returns the text after the last '/' or '\', or the fallback for null, an empty result, "."
	 * or "..". Example: "dir\report.pdf" gives "report.pdf"; "dir/" gives the fallback.
	 */
	private static String getFileBaseName(String name, String fallback) {
		if (name == null) {
			return fallback;
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (base.isEmpty() || base.equals(".") || base.equals("..")) {
			return fallback;
		}
		return base;
	}

	//QNAP+为服务器空格
	private static String replaceBlank(String str) {
		// Replaces every '+' with "%20", e.g. "a+b+c" becomes "a%20b%20c"; a string without '+'
		// comes back unchanged.
		if (str.contains("+")){
			String dest="";
			dest=str.replace("+","%20");
			return dest;
		}
		return str;
	}

	public void setOnDownloadTaskListener(QsirchDownloadTask.OnDownloadTaskListener listener) {
		mOnDownloadTaskListener = listener;
	}

	public boolean isSSLCertificatePass() {
		return isSSLCertificatePass;
	}

	/**
	 * When true, call() marks the server's SSL certificate as passed before the download starts.
	 */
	public void setSSLCertificatePass(boolean SSLCertificatePass) {
		isSSLCertificatePass = SSLCertificatePass;
	}

	public interface OnDownloadTaskListener {
		public void onDownloadTask(float per);
	}
}
