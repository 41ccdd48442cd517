package com.lanmetro.base.wrapper.softwareupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Static update-check state shared process-wide and written from background threads.
 */
public class QBW_SoftwareUpdateManager
{
	private static volatile String softwareUpdateStatus="";
	private static volatile String newVersion="";
	private static String mCustomSoftwareReleaseSite =""; 

	public final static String DEBUG_TAG="[QBW][SOFWARE UPDATE MANAGER]--- ";

	public final static String SOFTWARE_RELEASE_SITE = "https://update.vendor.example/SoftwareReleaseS.xml";
	public final static String SOFTWARE_RELEASE_SITE_CHINA = "https://update.vendor-cn.example/SoftwareReleaseS.xml";
	public final static String SOFTWARE_RELEASE_TEST_SITE = "http://192.168.83.240/SoftwareReleaseS.xml";

	public static final int TIMEOUT = 1000*5;

	public static String getNewVersion()
	{
		return newVersion;
	}

	public static void setNewVersion(String newVersion)
	{
		QBW_SoftwareUpdateManager.newVersion = newVersion;
	}

	public static String getSoftwareUpdateStatus()
	{
		return softwareUpdateStatus;
	}

	public static void setSoftwareUpdateStatus(String softwareUpdateStatus)
	{
		QBW_SoftwareUpdateManager.softwareUpdateStatus = softwareUpdateStatus;
	}

	/**
	 * request the software release list and return the download url of a newer version,
	 * "0" if there is no newer version, or "2" on failure
	*/
	public static String checkSoftwareUpdateStatus(final Context context,final String applicationName)
	{
		DebugLog.log("checkSoftwareVersion() called");
		String ret = "2";
		try
		{
			String strAppUrl = "";

			// A site set through setCustomSoftwareReleaseSite wins over the region choice; a null
			// site throws here and the result is "2".
			if(mCustomSoftwareReleaseSite.length()>0)
				strAppUrl = mCustomSoftwareReleaseSite;
			else
			{
				if(QCL_RegionUtil.isInChina(context))
				{
					strAppUrl = SOFTWARE_RELEASE_SITE_CHINA;
				}else
				{
					strAppUrl = SOFTWARE_RELEASE_SITE;
				}
			}
			DebugLog.log(DEBUG_TAG+strAppUrl);
			String strReturn = "";
			strReturn = getRequest(strAppUrl,context.getApplicationContext());
			DebugLog.log(DEBUG_TAG + strReturn);

			// getRequest never returns null; empty text makes the parse throw, so a failed
			// download yields "2".
			if (strReturn != null)
			{
				//Put the result in an input stream
				ByteArrayInputStream bais = new ByteArrayInputStream(strReturn.getBytes());

				//Instantiate a SAX Parser Factory
				SAXParserFactory spf = SAXParserFactory.newInstance();

				//Instantiate the SAX Parser from the factory we just made
				SAXParser sp = spf.newSAXParser();

				//Instantiate the XML reader
				XMLReader xr = sp.getXMLReader();

				if (xr != null)
				{
					//Get the package manager so we can get the package info for our own package (for the version data)
					PackageManager pm = context.getPackageManager();

					//Get the application info for our own package
					pm.getApplicationInfo(context.getPackageName(), 0);

					//Get the packageinfo instance for the current package
					//this gives us access to the version name and version code
					PackageInfo pi = null;
					try
					{
						pi = pm.getPackageInfo(context.getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e)
					{
						DebugLog.log(e);
					}

					//Set the type of handler for the XMLReader to use
					QBW_XmlSoftwareReleaseParser handler = new QBW_XmlSoftwareReleaseParser();
					// Without a name the package name is matched in the release list.
					if(applicationName!=null && applicationName.length()>0)
						handler.setmApplicationName(applicationName);
					else
						handler.setmApplicationName(pi.packageName);

					handler.setmPlatformName("Android");

					String versionName = pi.versionName;
					if(!(versionName.trim().split("\\.",-1).length-1>2))// check dot count  not including end
					{
						versionName = versionName+"."+pi.versionCode;
					}
					handler.setOriVersion(versionName);

					//Assign the handler we just made to be the content handler
					xr.setContentHandler(handler);

					//Don't resolve external entities
					xr.setEntityResolver(new EntityResolver()
					{
						@Override
						public InputSource resolveEntity(String publicId, String systemId)
						{
							return new InputSource(new StringReader(""));
						}
					});

					//Set up the input source to read from our filestream
					InputSource is = new InputSource();
					is.setByteStream(bais);

					//Do the actual XML parsing
					//ALL version data available is held in the XMLData object which we
					//can get from the getter method of the handler
					xr.parse(is);
					String url = "";
					QBW_XmlSoftwareReleaseResult softwareReleaseResult;
					// The result is read through a static getter on the parser class, not from
					// this handler instance.
					if((softwareReleaseResult = QBW_XmlSoftwareReleaseParser.getXMLData())!=null)
					{
						if(!softwareReleaseResult.isHasNewVersion())
						{
							ret = "0"; //there is no newer version
						}else if(softwareReleaseResult.getDownloadUrlList() != null && 
								 softwareReleaseResult.getDownloadUrlList().size()>0)
						{
							url = (String) softwareReleaseResult.getDownloadUrlList().get(0);
							// An empty first URL leaves "2" as the result, and the new version is
							// only stored on this path.
							if(url.length()>0)
							{
								setNewVersion(softwareReleaseResult.getNewVersion());
								ret = url;
							}
						}
					}
				}
			}
		}catch(Exception e)
		{
			DebugLog.log(DEBUG_TAG+e);
		}
		return ret;
	}

	public static String getRequest(String strUrl, Context ctx)
	{
		HttpsURLConnection conn = null;
		HttpURLConnection huc = null;
		URL url = null;
		BufferedReader reader = null;
		StringBuilder response = null;
		String strReturn = "";
		try
		{
			// The branch is chosen by substring; the two branches differ only in the connection
			// type and the logged response code.
			if(strUrl.contains("https"))
			{
				url = new URL(strUrl);
				conn = (HttpsURLConnection) url.openConnection();

				conn.setUseCaches(false);
				conn.setDoOutput(false);
				conn.setDoInput(true);

				conn.setRequestMethod("GET");
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.connect();
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			}else
			{
				url = new URL(strUrl);
				huc = (HttpURLConnection) url.openConnection();

				huc.setUseCaches(false);
				huc.setDoOutput(false);
				huc.setDoInput(true);

				huc.setRequestMethod("GET");
				huc.setConnectTimeout(TIMEOUT);
				huc.setReadTimeout(TIMEOUT);
				huc.connect();
				DebugLog.log("Connection_response_code" + huc.getResponseCode());
				reader = new BufferedReader(new InputStreamReader(huc.getInputStream()));
			}

			response = new StringBuilder();
			String line;

			// Every line is re-terminated with "\n", so non-empty text always ends with a newline.
			while ((line = reader.readLine()) != null)
			{
				response.append(line + "\n");
			}
			reader.close();

		} catch (Exception e)
		{
			e.printStackTrace();
			DebugLog.log("getRequest failed : " + e);
		} finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				} catch (Exception e)
				{
					DebugLog.log("getRequest close failed : " + e);
				}
			}
			if (conn != null)
				conn.disconnect();
			if (huc != null)
				huc.disconnect();
		}

		// On failure whatever was read so far, or "" if nothing, is returned; never null.
		if (response != null)
			strReturn = response.toString();

		return strReturn;
	}

	/**
	 * Returns true when a dialog was shown: the feature dialog if the installed version sorts
	 * after the stored one, otherwise the update dialog if auto update is on and the status holds
	 * a URL.
	 */
	public static boolean checkSoftwareUpdateOrNewFeatureIsShowing(final Context context)
	{
		//1. check software update status
		//2. check new version feature is  showing or not
		//3. if new version is showing ,let software update status check not show
		PackageManager pm = context.getPackageManager();

		//Get the packageinfo instance for the current package
		//this gives us access to the version name and version code
		PackageInfo pi = null;
		try
		{
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e)
		{
			DebugLog.log(e);
		}

		try
		{
			String oldVersion = null;
			String newVersion = pi.versionName;

			// On first run the installed version is stored, so the comparison below finds them
			// equal and shows no feature dialog.
			if ((oldVersion = QCL_SoftwareUpdateHelper.getSoftwareVersion(context)).length() == 0)
			{
				QCL_SoftwareUpdateHelper.setSoftwareVersion(context, pi.versionName);
				oldVersion = pi.versionName;
			}

			// Dot-separated components are compared numerically, so "1.10" sorts after "1.9".
			if (newVersion != null && oldVersion != null && newVersion.length() > 0 && oldVersion.length() > 0 && compareVersionNames(newVersion, oldVersion) > 0)
			{
				// this is also new version, so don't need to display update
				QBU_DialogManagerV2.showSoftwareFeatureDialog (context,newVersion);
				return true;
			} else
			{
				if (QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(context))
				{
					if (QBW_SoftwareUpdateManager.getSoftwareUpdateStatus() != null && QBW_SoftwareUpdateManager.getSoftwareUpdateStatus().length() > 0)
					{
						// The status values "0" and "2" never contain "http", so only a download
						// URL shows the dialog.
						if (QBW_SoftwareUpdateManager.getSoftwareUpdateStatus().contains("http"))
						{
							QBU_DialogManagerV2.showNewVersionReleaseDialog(context, QBW_SoftwareUpdateManager.getSoftwareUpdateStatus(), getNewVersion(), true);
							return true;
						}
					}
				}
			}
		}catch(Exception e)
		{
			DebugLog.log(e);
		}
		return false;
	}

	public static void getSoftwareUpdateStatus(final Context context,final String appName)
	{
		try
		{
			if (QCL_SoftwareUpdateHelper.getSoftwareName(context) != null && QCL_SoftwareUpdateHelper.getSoftwareName(context).length() > 0)
			{
				QCL_SoftwareUpdateHelper.deleteFileTask updateHelper = new QCL_SoftwareUpdateHelper.deleteFileTask(context);
				updateHelper.execute(QCL_SoftwareUpdateHelper.getSoftwareName(context));// delete old fw file
			}

			// The status keeps its previous value, initially "", until this thread finishes, so a
			// caller reading it right away may see the old value.
			new Thread(new Runnable()
			{
				public void run()
				{
					//will be "0", the download url or "2" on error
					String checkRet = QBW_SoftwareUpdateManager.checkSoftwareUpdateStatus(context,appName);
					QBW_SoftwareUpdateManager.setSoftwareUpdateStatus(checkRet);
				}
			}).start();
		} catch (Exception e)
		{
			DebugLog.log(e);
		}
	}
	
	/**
	 * set custom software release site . called before checkSoftwareUpdateStatus();
	 */
	public static void setCustomSoftwareReleaseSite(String customSoftwareReleaseSite)
	{
		mCustomSoftwareReleaseSite = customSoftwareReleaseSite;
	}

	private static int compareVersionNames(String a, String b)
	{
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try
			{
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e)
			{
				c = sa.compareTo(sb);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}
}
