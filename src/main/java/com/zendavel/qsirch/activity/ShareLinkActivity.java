/*
 * Builds shareable links for the files held in the transfer item list, with one link request per
 * server that owns some of those files. The chain starts in onCreate. initUI wires the setting
 * rows. initControl groups the items by server into ShareItemProperty objects in checkFrom, then
 * getHostIp asks each server for its domain and IP list and fills those objects from the replies.
 * The SSL, expiration, password and domain dialogs edit those same objects. A bottom sheet option
 * calls doShareTask, whose OnlineShareFileTask posts one share-link request per server. It
 * assembles full URLs from scheme, host, port and the returned path, then hands the text to a
 * share, email or SMS intent or to the copy-link screen. Two Volley queues, one for https sessions
 * and one for the rest, carry every request, and shared finish listeners drive each stage.
 */
package com.zendavel.qsirch.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.common.SystemInfo;
import com.zendavel.qsirch.models.ShareItem;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.CustomProgressDialog;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself: the SSL row and switch, the expiration row and the four bottom sheet
 * options all end in onClick(View), which dispatches on the view id.
 */
public class ShareLinkActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Assigned only in initControl, which runs after initUI, so the bottom sheet and dialogs that
	 * use it must not be opened before onCreate has finished.
	 */
	private Context context;
	private ProgressBar ipProgressBar;
	private LinearLayout DomainNameField,SecureLoginField,ExpirationField;
	private AlertDialog.Builder AlertDialogBuilder;
	private AlertDialog HostIpDialog,SSLDialog,ExpirationDialog;
	private ActionBar actionBar;
	private EditText PasswordValue;
	protected Toolbar mToolbar;
	private float scale;
	private Switch SslSwitch;
	/**
	 * Holds the parsed reply of the domain/IP request that completed most recently; the finish
	 * listener in getHostIp reads it right after that request's response handler has stored it.
	 */
	private JSONObject DomainIpList = new JSONObject();
	private StringRequest getHostIp,getShareIp;
	private TextView SecureLoginValue,ExpirationValue;
	/**
	 * Share types picked from the bottom sheet; the task switches on these values after all links
	 * are built.
	 */
	private final int ShareType_ShareNow = 0;
	private final int ShareType_ByEmail = 1;
	private final int ShareType_BySMS = 2;
	private final int ShareType_LinkOnly = 3;
	private int ExpirationType = 0;
	private DatePicker datePicker;
	/**
	 * One entry per distinct server, built by checkFrom; an entry's index is the "server" or
	 * "session" tag value that lets request listeners find their entry.
	 */
	private List<ShareItemProperty> shareItemProperties;
	private RequestQueue mQueue,SSLmQueue;
	private TimePicker timePicker;
	/**
	 * Number of domain/IP requests enqueued but not yet handled by the finish listener; the server
	 * rows are built when it returns to zero.
	 */
	private int requestPending = 0;
	/**
	 * Text sent to the share targets: one link per line, hosts first and then IP addresses.
	 */
	private String ShareList = "";
	/**
	 * Path and query that follows host and port in non-smart links, taken from the last share-link
	 * reply.
	 */
	private String shareLink = "";
	/**
	 * Full smart share URL exactly as returned in the last share-link reply.
	 */
	private String smartShareLink = "";
	private OnlineShareFileTask onlineShareFileTask;
	private RelativeLayout ShareLinkToolbar;
	private ImageView MoreSelect;
	/**
	 * True while the once-a-second expiry check is scheduled, so checking Valid Until again does
	 * not post a second copy of the runnable.
	 */
	private boolean CheckRunnableAlive = false;
	/**
	 * Mirrors whether the Valid Until radio is checked; the expiry check only disables Confirm
	 * while this is true.
	 */
	private boolean ValidUntilSelected = false;
	/**
	 * Launches the copy-link screen; its result callback closes this activity whatever result
	 * comes back.
	 */
	private ActivityResultLauncher<Intent> copyLinkResultLauncher;

	/**
	 * The launcher is registered during construction because the Activity Result API requires
	 * registration before the activity is started.
	 */
	public ShareLinkActivity() {
		super();
		copyLinkResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> finish()
		);
	}

	/**
	 * initUI must run before initControl: checkFrom shows ipProgressBar and getHostIp clears
	 * DomainNameField, and both views are looked up in initUI.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharelink);
		this.initToolbar();
		this.setToolbarPadding(mToolbar);
		this.setToolbarTitle(this.getString(R.string.open_link));
		this.initUI();
		this.initControl();
		UIUtils.adjustUI(findViewById(R.id.main_container));
	}

	/**
	 * Sets the title, installs the toolbar as the action bar with an up arrow, routes the arrow to
	 * onBackPressed and binds the toolbar's share icon to the bottom sheet.
	 */
	@Override
	protected void initToolbar(){
		mToolbar = (Toolbar) findViewById(R.id.share_toolbar);

		TextView toolbarTitleTxv = mToolbar.findViewById(R.id.toolbal_title_textView);
		toolbarTitleTxv.setText(this.getString(R.string.open_link));

		setSupportActionBar(mToolbar);
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mToolbar.findViewById(R.id.share).setOnClickListener(view -> showShareLinkBottomSheet());
	}

	/**
	 * Inflates a new sheet on each call; every option is bound to this activity, so a tap is
	 * handled in onClick(View) through its id.
	 */
	private void showShareLinkBottomSheet() {
		BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
		View view = getLayoutInflater().inflate(R.layout.sharelink_bottom_sheet,null);
		dialog.setContentView(view);
		dialog.show();

		view.findViewById(R.id.share_now).setOnClickListener(this);
		view.findViewById(R.id.send_by_email).setOnClickListener(this);
		view.findViewById(R.id.send_by_sms).setOnClickListener(this);
		view.findViewById(R.id.send_link_only).setOnClickListener(this);
	}

	/**
	 * Top padding equals the status bar height so the toolbar content sits below the status bar; a
	 * null toolbar is ignored.
	 */
	@Override
	protected void setToolbarPadding(Toolbar toolbar) {
		if(toolbar != null){
			toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
		}
	}

	/**
	 * Both filters accept every request, so all pending domain, IP and share requests are
	 * cancelled. Volley does not deliver a response for a cancelled request, so no handler runs
	 * against the destroyed activity. Both queues must already exist, which getHostIp ensures
	 * during onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		SSLmQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {

			// The switch and its whole row both toggle the same setting through setSSL.
			case R.id.ssl_switch:
			case R.id.include_ssl_setting:
				this.setSSL();
				break;
			// A new expiration dialog is built on each tap. Its buttons get null listeners here
			// and real ones in onShow, because AlertDialog's own button handling would dismiss the
			// dialog even when the input is rejected.
			case R.id.include_expiration_setting:
				View view = LayoutInflater.from(this).inflate(R.layout.onlinesearch_share_expiration, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
				builder.setPositiveButton(getResources().getString(R.string.confirm), null);
				builder.setNegativeButton(getResources().getString(R.string.cancel), null);
				builder.setView(view);
				ExpirationDialog = builder.create();
				ExpirationDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {

						Button positive_button = ExpirationDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						positive_button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Rejects "expire in" with 0 days and 0 hours before anything is
								// committed; the dialog stays open and the earlier choice stays in
								// effect.
								if(shareItemProperties.get(0).getTempValidDuration().equals("period_of_time") && shareItemProperties.get(0).getDay().equals("0") && shareItemProperties.get(0).getHour().equals("0")){
									Toast.makeText(context,getResources().getString(R.string.str_invalid_time),Toast.LENGTH_SHORT).show();
									return;
								}
								// Commits the radio choice made in the dialog to every server's
								// entry; until now only the temp field had changed.
								for(ShareItemProperty shareItemProperty:shareItemProperties){
									shareItemProperty.setValidDuration(shareItemProperty.getTempValidDuration());
								}
								// The summary row text follows the committed mode, using entry 0
								// as the value all entries share; for example, 2 days and 5 hours
								// shows the expire-in label followed by "2", the day label, "5"
								// and the hour label.
								if(shareItemProperties.get(0).getValidDuration().equals("forever")){
									ExpirationValue.setText(getResources().getString(R.string.always_valid));
									ExpirationDialog.dismiss();
								}else if(shareItemProperties.get(0).getValidDuration().equals("period_of_time")){
									if(shareItemProperties.get(0).getDay().equals("0") && shareItemProperties.get(0).getHour().equals("0")){
										Toast.makeText(context,getResources().getString(R.string.str_invalid_time),Toast.LENGTH_SHORT).show();
									}
									else {
										ExpirationValue.setText(getResources().getString(R.string.expire_in_no_comma)+" "+shareItemProperties.get(0).getDay()+" "+
												getResources().getString(R.string.day)+" "+shareItemProperties.get(0).getHour()+" "+getResources().getString(R.string.hour));
										ExpirationDialog.dismiss();
									}
								}else if(shareItemProperties.get(0).getValidDuration().equals("specific_time")){
									ExpirationValue.setText(getResources().getString(R.string.valid_until) +" "+ shareItemProperties.get(0).getDateTime());
									ExpirationDialog.dismiss();
								}
							}
						});

						Button negative_button = ExpirationDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
						negative_button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ExpirationDialog.dismiss();
							}
						});
					}
				});
				// show comes first because an AlertDialog only creates its content views when it
				// is shown, and setExpiration looks them up through the dialog.
				ExpirationDialog.show();
				setExpiration();
				break;
			case R.id.share_now:
				this.doShareTask(ShareType_ShareNow);
				break;
			case R.id.send_by_email:
				this.doShareTask(ShareType_ByEmail);
				break;
			case R.id.send_by_sms:
				this.doShareTask(ShareType_BySMS);
				break;
			case R.id.send_link_only:
				this.doShareTask(ShareType_LinkOnly);
				break;
		}
	}

	/**
	 * checkFrom blocks until every server's status is loaded, and only then does getHostIp send
	 * its requests, so each entry's cloud-link flag is known when the rows are built.
	 */
	private void initControl(){
		this.context = this;
		this.initToolbar();
		this.checkFrom(ShareItem.getItemList());
		this.getHostIp();
	}

	/**
	 * Also reads the display density used to turn the 72 dp row height into pixels, and empties
	 * the domain container so only rows built by getHostIp appear in it.
	 */
	private void initUI(){
		this.setStatusBarColor();
		this.scale = this.getResources().getDisplayMetrics().density;
		this.ipProgressBar = (ProgressBar)findViewById(R.id.progressBar);
		this.DomainNameField = (LinearLayout)findViewById(R.id.include_domain_setting);
		DomainNameField.removeAllViews();
		this.SecureLoginField = (LinearLayout)findViewById(R.id.include_ssl_setting);
		SecureLoginField.setOnClickListener(this);
		this.SecureLoginValue = (TextView)findViewById(R.id.include_ssl_value);
		this.ExpirationField = (LinearLayout)findViewById(R.id.include_expiration_setting);
		ExpirationField.setOnClickListener(this);
		this.ExpirationValue = (TextView)findViewById(R.id.include_expiration_value);
		this.PasswordValue = (EditText)findViewById(R.id.include_password_value);
		// Every keystroke copies the whole field text into each entry's access code; an empty
		// field stores "", which later makes the request send access_enabled=false.
		PasswordValue.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() != 0){
					for(ShareItemProperty shareItemProperty:shareItemProperties){
						shareItemProperty.setAccessCode(s.toString());
					}
				}else{
					for(ShareItemProperty shareItemProperty:shareItemProperties){
						shareItemProperty.setAccessCode("");
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			public void afterTextChanged(Editable s) {

			}
		});

		this.SslSwitch = (Switch)findViewById(R.id.ssl_switch);
		SslSwitch.setOnClickListener(this);
	}

	/**
	 * Resets the pending count, creates both queues and sends one GET per server to the file
	 * manager's domain/IP function with that session's sid. A single listener shared by both
	 * queues then fills the entry the request belongs to.
	 */
	private void getHostIp(){
		requestPending = 0;
		DomainNameField.removeAllViews();
		mQueue = Volley.newRequestQueue(context);
		SSLmQueue = Volley.newRequestQueue(context);
		for(int i=0 ;i < shareItemProperties.size();i++){
			// Every item in an entry belongs to the same server, so the first item's session
			// stands for the whole group.
			QCL_Session qcl_session = shareItemProperties.get(i).getItems().get(0).getQclSession();
			final String URL = QsirchStation.getFormattedNASIp(qcl_session) +String.format("/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=%s", qcl_session.getSid());
			this.getHostIp = new StringRequest(URL, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					// The parsed reply replaces the shared DomainIpList; the finish listener,
					// which Volley calls after this handler, reads it back.
					JSONObject jObj = null;
					try {
						jObj = new JSONObject(response);
						DomainIpList = new JSONObject();
						DomainIpList = jObj;
					} catch (Exception e) {
						// A reply that is not valid JSON is reported in a dialog that shows the
						// exception text; the activity stays open.
						new AlertDialog.Builder(context)
								.setTitle(getResources().getString(R.string.failed_to_initialize)).setMessage("" + e)
								.setPositiveButton(getResources().getString(R.string.confirm), null).show();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network failure hides the spinner and closes the screen. Cancelling the
					// request first makes the finish listener skip it through its isCanceled
					// check.
					ipProgressBar.setVisibility(View.GONE);
					getHostIp.cancel();
					finish();
					DebugLog.log("Weber : " + error);
				}
			});
			// Counted before the request is enqueued, so a fast reply cannot bring the count to
			// zero while other servers are still queued.
			requestPending++;

			// Two-minute initial timeout with one retry and Volley's default backoff.
			getHostIp.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// The tag carries a name, so the shared listener can tell this kind of request apart,
			// and the entry index as text; the listener parses the index back.
			Map<String, String> tag = new HashMap<String, String>();
			tag.put("name", "getHostIp");
			tag.put("server", ""+i);
			getHostIp.setTag(tag);
			getHostIp.setServerId(qcl_session.getServer().getUniqueID());
			if(qcl_session.getSSL().equals("https://")) {
				SSLmQueue.add(getHostIp);
			}else{
				mQueue.add(getHostIp);
			}
		}
		// Volley calls this for every request that finishes in either queue, after the response or
		// error handler has run. Only uncancelled domain/IP requests are handled here.
		RequestQueue.RequestFinishedListener<Object>RequestFinishListener = new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(final Request<Object> request) {
				String DowLoadListener = ((Map<String, String>) request.getTag()).get("name");
				if(DowLoadListener.equals("getHostIp") && !request.isCanceled()) {
					Integer session_index = Integer.parseInt(((Map<String, String>) request.getTag()).get("server"));
					--requestPending;
					try {
						// A port is stored only when the key exists and its value is not "";
						// otherwise the field stays "" and link building falls back to 8080 or
						// 443.
						if(DomainIpList.has("extPort") && !DomainIpList.get("extPort").equals("")){
							shareItemProperties.get(session_index).setExtPort(DomainIpList.get("extPort").toString());
						}
						if(DomainIpList.has("extSslPort") && !DomainIpList.get("extSslPort").equals("")){
							shareItemProperties.get(session_index).setExtSslPort(DomainIpList.get("extSslPort").toString());
						}
						if(DomainIpList.has("port") && !DomainIpList.get("port").equals("")){
							shareItemProperties.get(session_index).setInternalPort(DomainIpList.get("port").toString());
						}
						if(DomainIpList.has("sslPort") && !DomainIpList.get("sslPort").equals("")){
							shareItemProperties.get(session_index).setInternalSslPort(DomainIpList.get("sslPort").toString());
						}

						// The source lists are emptied before refilling so that a reply replaces
						// the addresses instead of adding to them.
						shareItemProperties.get(session_index).getMyCloudNas().clear();
						shareItemProperties.get(session_index).getLocalIp().clear();
						shareItemProperties.get(session_index).getExternalIp().clear();
						shareItemProperties.get(session_index).getDdnsList().clear();
						shareItemProperties.get(session_index).getLocalIPv6List().clear();

						if (DomainIpList.has("mycloudnas_hn") && !DomainIpList.get("mycloudnas_hn").equals("")) {
							shareItemProperties.get(session_index).getMyCloudNas().add(DomainIpList.get("mycloudnas_hn").toString());
						}
						if (DomainIpList.has("external_ip") && !DomainIpList.get("external_ip").equals("")) {
							shareItemProperties.get(session_index).getExternalIp().add(DomainIpList.get("external_ip").toString());
						}
						if (DomainIpList.has("local_ip_list") && !DomainIpList.get("local_ip_list").equals("")) {
							// Lists come as one comma-separated string, and the split drops spaces
							// around each comma; for example "a, b ,c" gives a, b and c.
							for(String lanip:Arrays.asList(DomainIpList.get("local_ip_list").toString().split("\\s*,\\s*"))){
								shareItemProperties.get(session_index).getLocalIp().add(lanip);
							}
						}
						if (DomainIpList.has("ddns_hn_list") && !DomainIpList.get("ddns_hn_list").equals("")) {
							for(String ddns:Arrays.asList(DomainIpList.get("ddns_hn_list").toString().split("\\s*,\\s*"))){
								shareItemProperties.get(session_index).getDdnsList().add(ddns);
							}
						}
						if (DomainIpList.has("local_ipv6_list") && !DomainIpList.get("local_ipv6_list").equals("")) {
							for(String lanip:Arrays.asList(DomainIpList.get("local_ipv6_list").toString().split("\\s*,\\s*"))){
								shareItemProperties.get(session_index).getLocalIPv6List().add(lanip);
							}
						}

						// The combined list, in the order cloud hostname, LAN IPv4, WAN, DDNS, LAN
						// IPv6, becomes the radio choices in setDomainIP in that same order.
						if(shareItemProperties.get(session_index).getMyCloudNas().size()>0){
							for(int i = 0;i < shareItemProperties.get(session_index).getMyCloudNas().size();i++){
								shareItemProperties.get(session_index).getDomainIp().add(shareItemProperties.get(session_index).getMyCloudNas().get(i));
							}
						}
						if(shareItemProperties.get(session_index).getLocalIp().size()>0){
							for(int i = 0;i < shareItemProperties.get(session_index).getLocalIp().size();i++){
								shareItemProperties.get(session_index).getDomainIp().add(shareItemProperties.get(session_index).getLocalIp().get(i));
							}
						}
						if(shareItemProperties.get(session_index).getExternalIp().size()>0){
							for(int i = 0;i < shareItemProperties.get(session_index).getExternalIp().size();i++){
								shareItemProperties.get(session_index).getDomainIp().add(shareItemProperties.get(session_index).getExternalIp().get(i));
							}
						}
						if(shareItemProperties.get(session_index).getDdnsList().size()>0){
							for(int i = 0;i < shareItemProperties.get(session_index).getDdnsList().size();i++){
								shareItemProperties.get(session_index).getDomainIp().add(shareItemProperties.get(session_index).getDdnsList().get(i));
							}
						}
						if(shareItemProperties.get(session_index).getLocalIPv6List().size()>0){
							for(int i = 0;i < shareItemProperties.get(session_index).getLocalIPv6List().size();i++){
								shareItemProperties.get(session_index).getDomainIp().add(shareItemProperties.get(session_index).getLocalIPv6List().get(i));
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Runs once, when the last server's reply is in, and adds one 72 dp row per
					// server showing the server's display model name.
					if(requestPending == 0){
						for(final ShareItemProperty shareItemProperty:shareItemProperties){
							LayoutInflater InflaterView = LayoutInflater.from(ShareLinkActivity.this);
							final View view = InflaterView.inflate(R.layout.onlinesearch_share_domainip_list, null);
							// Converts dp to px and rounds; for example, a density of 2.0 gives 72
							// * 2.0 + 0.5 = 144.5, cast to 144.
							LinearLayoutCompat.LayoutParams linearParams = new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,(int) (72 * scale + 0.5f));
							view.setLayoutParams(linearParams);
							LinearLayout include_domainip = (LinearLayout) view.findViewById(R.id.nas_domainip);
							final TextView nasip = (TextView) view.findViewById(R.id.nas_ip);
							TextView nasname = (TextView) view.findViewById(R.id.nas_name);
							nasname.setText(shareItemProperty.getItems().get(0).getQclSession().getServer().getDisplayModelName());
							// With cloud link enabled the row shows the smart share label, which
							// matches the entry's default choice; without it the choice is
							// switched to "all available links".
							if(shareItemProperty.ismEnableCloudLink()){
								nasip.setText(getResources().getString(R.string.str_smartshare));
							}else{
								shareItemProperty.setChooseDomainIp(getResources().getString(R.string.str_all_available_link));
							}
							// Tapping a row opens a domain picker for that server; Confirm copies
							// the radio selection from the temp field into the real choice and
							// shows it on the row.
							include_domainip.setOnClickListener(new View.OnClickListener(){
								public void onClick(View v) {
									LayoutInflater inflaterView = LayoutInflater.from(ShareLinkActivity.this);
									final View optionView = inflaterView.inflate(R.layout.onlinesearch_share_option, null);
									AlertDialogBuilder = new AlertDialog.Builder(ShareLinkActivity.this, R.style.AlertDialogTheme);
									AlertDialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), null);
									AlertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
									AlertDialogBuilder.setView(optionView);
									HostIpDialog = new AlertDialog.Builder(ShareLinkActivity.this, R.style.AlertDialogTheme).setTitle(R.string.domain_ip)
											.setCancelable(false).setView(optionView)
											.setPositiveButton(R.string.confirm,
													new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															shareItemProperty.setChooseDomainIp(shareItemProperty.TempChooseDomainIp);
															String chooseDomainIp = shareItemProperty.getChooseDomainIp();
															nasip.setText(chooseDomainIp);
														}})
											.setNegativeButton(R.string.cancel, null).show();
									// Called after show so that the dialog's share_server_group
									// container can be found.
									setDomainIP(shareItemProperty);
								}
							});
							DomainNameField.addView(view);
						}
						ipProgressBar.setVisibility(View.GONE);
					}
				}
			}
		};
		mQueue.addRequestFinishedListener(RequestFinishListener);
		SSLmQueue.addRequestFinishedListener(RequestFinishListener);
	}
	/**
	 * Fills the picker with radio buttons in this order: "all available links", smart share when
	 * cloud link is enabled, then each combined domain/IP entry. Checking a button stores its text
	 * as the entry's temp choice. Because the listeners are attached before the current choice is
	 * pre-checked, opening and confirming without a tap keeps that choice.
	 */
	private void setDomainIP(final ShareItemProperty shareItemProperty){
		LinearLayout ll = (LinearLayout) HostIpDialog.findViewById(R.id.share_server_group);
		RadioButton[] rb_ = new RadioButton[shareItemProperty.getDomainIp().size()];
		RadioGroup rg_ = new RadioGroup(context);
		RadioGroup.LayoutParams para_ = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,
				RadioGroup.LayoutParams.FILL_PARENT);
		// The margin values are raw pixels, not dp.
		para_.setMargins(40, 10, 0, 0);
		rg_.setLayoutParams(para_);
		ll.addView(rg_);
		final String all_domain = ShareLinkActivity.this.getResources().getString(R.string.str_all_available_link);
		RadioButton rb = new RadioButton(context);
		rb.setButtonDrawable(R.drawable.radio_button_selector);
		rb.setTextSize(18);
		rb.setPadding(16, 20, 0, 20);
		rb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		rb.setText(all_domain);
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					shareItemProperty.setTempChooseDomainIp(all_domain);
			}
		});
		rg_.addView(rb);
		// RadioGroup gives a child without an id a generated one when it is added, so check by id
		// only works after addView.
		if(shareItemProperty.getChooseDomainIp().equals(all_domain)){
			rg_.check(rb.getId());
		}
		// The smart share option exists only for servers with cloud link enabled.
		if(shareItemProperty.ismEnableCloudLink()){
			final String smart_share = ShareLinkActivity.this.getResources().getString(R.string.str_smartshare);
			RadioButton smartShareRb = new RadioButton(context);
			smartShareRb.setButtonDrawable(R.drawable.radio_button_selector);
			smartShareRb.setTextSize(18);
			smartShareRb.setPadding(16, 20, 0, 20);
			smartShareRb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			smartShareRb.setText(smart_share);
			smartShareRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
						shareItemProperty.setTempChooseDomainIp(smart_share);
				}
			});
			rg_.addView(smartShareRb);
			if(shareItemProperty.getChooseDomainIp().equals(smart_share)){
				smartShareRb.setChecked(true);
				// Clearing first leaves smart share as the group's only checked button.
				rg_.clearCheck();
				rg_.check(smartShareRb.getId());
			}
		}else{
			// Without cloud link, "all available links" is checked whatever the current choice is,
			// and an address button checked below then takes over inside the group.
			rb.setChecked(true);
			rg_.check(rb.getId());
		}
		for(int i = 0; i < shareItemProperty.getDomainIp().size(); i++){
			rb_[i] = new RadioButton(context);
			rb_[i].setButtonDrawable(R.drawable.radio_button_selector);
			rb_[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			rb_[i].setTextSize(18);
			rb_[i].setPadding(16, 20, 0, 20);
			rb_[i].setText(shareItemProperty.getDomainIp().get(i));
			// Copied into a final local so each listener stores its own address.
			final int finalI = i;
			rb_[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
						shareItemProperty.setTempChooseDomainIp(shareItemProperty.getDomainIp().get(finalI));
				}
			});
			rg_.addView(rb_[i]);
			// An address button is pre-checked only when its text equals the current choice
			// exactly.
			if(rb_[i].getText().equals(shareItemProperty.getChooseDomainIp())){
				rb_[i].setChecked(true);
			}
		}

	}
	/**
	 * Flips the setting based on entry 0 and writes the same "true" or "false" string to every
	 * entry. The switch, the row text, the request's ssl field and the scheme of the built links
	 * all follow this value.
	 */
	private void setSSL(){
		if(shareItemProperties.get(0).getSSL().equals("false")){
			SslSwitch.setChecked(true);
			for(ShareItemProperty shareItemProperty:shareItemProperties){
				shareItemProperty.setSSL("true");
			}
			SecureLoginValue.setText(getResources().getString(R.string.yes));
		}else{
			SslSwitch.setChecked(false);
			for(ShareItemProperty shareItemProperty:shareItemProperties){
				shareItemProperty.setSSL("false");
			}
			SecureLoginValue.setText(getResources().getString(R.string.no));
		}
	}
	/**
	 * Wires the expiration dialog's views, seeds them from entry 0 and writes every change to all
	 * entries. Each radio's listener is attached before the stored mode is checked at the end, so
	 * that check also shows the right fields and sets the temp mode.
	 */
	private void setExpiration(){
		RadioGroup RG = (RadioGroup) ExpirationDialog.findViewById(R.id.expiration_radiogroup);
		RadioGroup.LayoutParams para = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.FILL_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		para.setMargins(40,10,0,0);
		RG.setLayoutParams(para);
		final Handler TimeHandler = new Handler();
		final LinearLayout ExpireInField = (LinearLayout)ExpirationDialog.findViewById(R.id.expire_in_field);
		final LinearLayout ValidUntilField = (LinearLayout)ExpirationDialog.findViewById(R.id.valid_until_field);
		RadioButton ExpireIn = (RadioButton) ExpirationDialog.findViewById(R.id.expire_in);
		RadioButton ValidUntil = (RadioButton) ExpirationDialog.findViewById(R.id.valid_until);
		RadioButton AlwaysValid = (RadioButton) ExpirationDialog.findViewById(R.id.always_valid);
		Spinner ExpirationDay = (Spinner) ExpirationDialog.findViewById(R.id.expire_day);
		Spinner ExpirationHour = (Spinner) ExpirationDialog.findViewById(R.id.expire_hour);

		// Day choices run 0 to 7 and hour choices 0 to 23, so a spinner position equals the value
		// it shows.
		String ExpirationDayItems[] = {"0","1","2","3","4","5","6","7"};
		ArrayList list = new ArrayList();
		for(int i = 0; i < 24; i++)
			list.add(String.valueOf(i));
		String ExpirationHourItems[] = new String[24];
		list.toArray(ExpirationHourItems);

		ArrayAdapter<String> day = new ArrayAdapter<String>(ShareLinkActivity.this,android.R.layout.simple_spinner_dropdown_item,ExpirationDayItems);
		ArrayAdapter<String> hour = new ArrayAdapter<String>(ShareLinkActivity.this,android.R.layout.simple_spinner_dropdown_item,ExpirationHourItems);

		ExpirationDay.setAdapter(day);
		ExpirationHour.setAdapter(hour);
		// The selection comes from the stored text; a padded hour such as "05" still parses to 5.
		ExpirationDay.setSelection(Integer.valueOf(shareItemProperties.get(0).getDay()));
		ExpirationHour.setSelection(Integer.valueOf(shareItemProperties.get(0).getHour()));
		// Runs every second while Valid Until is checked and enables Confirm only when the picked
		// date and time is not before now. When another mode is checked it enables Confirm and
		// stops rescheduling.
		final Runnable GetTime = new Runnable() {
			@Override
			public void run() {
				CheckRunnableAlive = true;
				GregorianCalendar CurrentTime = new GregorianCalendar();
				GregorianCalendar SelTime = new GregorianCalendar();
				ShareItemProperty shareItemProperty = shareItemProperties.get(0);
				// Calendar months are 0-based like DatePicker's, so the picker month is passed
				// unchanged; seconds keep the current value.
				SelTime.set(Integer.valueOf(datePicker.getYear()), Integer.valueOf(datePicker.getMonth()),
						Integer.valueOf(datePicker.getDayOfMonth()),
						Integer.valueOf(timePicker.getHour()),Integer.valueOf(timePicker.getMinute()));
				if(ValidUntil.isChecked()) {
					if (CurrentTime.getTime().after(SelTime.getTime())) {
						if (ValidUntilSelected) {
							ExpirationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
						} else {
							ExpirationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
						}
					} else {
						ExpirationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					}
					// Reschedules itself one second later; removal happens in the dismiss
					// listener.
					TimeHandler.postDelayed(this, 1000);
				}else{
					ExpirationDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
					CheckRunnableAlive = false;
				}
			}
		};
		// Stops the check when the dialog closes, so the runnable does not keep touching a
		// dismissed dialog.
		ExpirationDialog.setOnDismissListener(dialog -> {
			TimeHandler.removeCallbacks(GetTime);
			CheckRunnableAlive = false;
		});
		// Hour is also written by the time picker, so both expiry modes share that field.
		ExpirationDay.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position is the day count, written as text to every entry.
				for(ShareItemProperty shareItemProperty:shareItemProperties){
					shareItemProperty.setDay(String.valueOf(position));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ExpirationHour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				for(ShareItemProperty shareItemProperty:shareItemProperties){
					shareItemProperty.setHour(String.valueOf(position));
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		ExpireIn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ExpireIn.setTextSize(18);
		ExpireIn.setPadding(0, 20, 0, 20);
		ExpireIn.setText(getResources().getString(R.string.expire_in_no_comma));
		// Choosing Expire In shows the day and hour spinners and records period_of_time as the
		// uncommitted mode.
		ExpireIn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					ExpireInField.setVisibility(View.VISIBLE);
					for (ShareItemProperty shareItemProperty : shareItemProperties) {
						shareItemProperty.setTempValidDuration("period_of_time");
					}
				}else{
					ExpireInField.setVisibility(View.GONE);
				}
			}
		});

		// Kept in fields because the runnable and the date and time listeners read the pickers
		// later.
		datePicker = (DatePicker)ExpirationDialog.findViewById(R.id.datePicker);
		timePicker = (TimePicker)ExpirationDialog.findViewById(R.id.timePicker);
		int currentHour = timePicker.getCurrentHour();
		int currentMinute = timePicker.getCurrentMinute();
		// init keeps the shown date and only attaches the listener. The stored text has the form
		// year/MM/dd HH:mm, with month plus one because DatePicker months start at 0; month index
		// 0 becomes "01" and day 7 becomes "07". Year and Month are stored as the raw picker
		// values.
		datePicker.init(datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), new DatePicker.OnDateChangedListener(){

					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						for(ShareItemProperty shareItemProperty:shareItemProperties){
							shareItemProperty.setYear(String.valueOf(year));
							shareItemProperty.setMonth(String.valueOf(monthOfYear));
							shareItemProperty.setDateTime(String.format("%s/%s/%s", year, format_conver(monthOfYear + 1),format_conver(dayOfMonth)) +
									" " + String.format("%s:%s", format_conver(timePicker.getHour()), format_conver(timePicker.getMinute())));
						}
					}
				});
		// Writes the padded hour and minute and rebuilds the same date-time text from the date
		// picker.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				for(ShareItemProperty shareItemProperty:shareItemProperties){
					shareItemProperty.setHour(format_conver(hourOfDay));
					shareItemProperty.setMinute(format_conver(minute));
					shareItemProperty.setDateTime(String.format("%s/%s/%s",datePicker.getYear(), format_conver(datePicker.getMonth()+1),format_conver(datePicker.getDayOfMonth())) +
							" " + String.format("%s:%s", format_conver(hourOfDay), format_conver(minute)));
				}
			}
		});
		ValidUntil.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		ValidUntil.setTextSize(18);
		ValidUntil.setPadding(0, 20, 0, 20);
		ValidUntil.setText(getResources().getString(R.string.valid_until));
		// Checking Valid Until jumps the date picker to today, bars earlier days and starts the
		// expiry check unless it is already running. It then shows the pickers and seeds the
		// date-time text from their current values.
		ValidUntil.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ValidUntilSelected = isChecked;
				if (isChecked) {
					GregorianCalendar CurrentTime = new GregorianCalendar();
					datePicker.updateDate(CurrentTime.get(GregorianCalendar.YEAR), CurrentTime.get(GregorianCalendar.MONTH), CurrentTime.get(GregorianCalendar.DAY_OF_MONTH));
					datePicker.setMinDate(System.currentTimeMillis() - 1000);
					if(!CheckRunnableAlive)
						TimeHandler.post(GetTime);
					ValidUntilField.setVisibility(View.VISIBLE);
					for (ShareItemProperty shareItemProperty : shareItemProperties) {
						shareItemProperty.setDateTime(String.format("%s/%s/%s", datePicker.getYear(), format_conver(datePicker.getMonth() + 1), format_conver(datePicker.getDayOfMonth()))
								+ " " + String.format("%s:%s", format_conver(timePicker.getCurrentHour()), format_conver(timePicker.getCurrentMinute())));
						shareItemProperty.setTempValidDuration("specific_time");
					}
				} else {
					ValidUntilField.setVisibility(View.GONE);
				}
			}
		});

		AlwaysValid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		AlwaysValid.setTextSize(18);
		AlwaysValid.setPadding(0, 20, 0, 20);
		AlwaysValid.setText(getResources().getString(R.string.always_valid));
		// Always Valid only records "forever" as the uncommitted mode; it has no fields of its
		// own.
		AlwaysValid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					for (ShareItemProperty shareItemProperty : shareItemProperties) {
						shareItemProperty.setTempValidDuration("forever");
					}
				}
			}
		});
		// Checks the radio that matches the committed mode; any other value leaves all three
		// unchecked.
		switch(shareItemProperties.get(0).getValidDuration()){
			case "forever":
				AlwaysValid.setChecked(true);
				break;
			case "specific_time":
				ValidUntil.setChecked(true);
				break;
			case "period_of_time":
				ExpireIn.setChecked(true);
				break;
		}
	}
	/**
	 * Groups the items by equal server into entries, naming each entry's link after its first
	 * item. It then loads each server's status on its own thread and blocks until every thread is
	 * done.
	 */
	private void checkFrom(List<TransferItem> items){
		ipProgressBar.setVisibility(View.VISIBLE);
		shareItemProperties = new ArrayList<ShareItemProperty>();
		for(TransferItem item:items){
			// The flag ends true only when no existing entry has the same server, so the item
			// starts a new entry.
			boolean flag = true;
			for(int i=0;i<shareItemProperties.size();i++){
				if(item.getQclSession().getServer().equals(shareItemProperties.get(i).getItems().get(0).getQclSession().getServer())){
					shareItemProperties.get(i).getItems().add(item);
					flag = false;
					break;

				}else{
					flag = true;
				}
			}
			if(flag){
				ShareItemProperty shareItemProperty = new ShareItemProperty();
				shareItemProperty.getItems().add(item);
				// Link name is the first item's file name, a dot and its extension.
				shareItemProperty.setLinkName(item.getFilename()+"."+item.getExtention());
				shareItemProperties.add(shareItemProperty);
			}
		}
		// One count per entry; each thread counts down in finally, so a thread that fails still
		// releases the wait.
		CountDownLatch latch = new CountDownLatch(shareItemProperties.size());
		for (ShareItemProperty shareItemProperty : shareItemProperties) {
			Thread thread = new Thread(()-> {
				try {
					// On a failure the exception is logged and the entry keeps cloud link off.
					SystemInfo systemInfo = AppPreferences.getSystemStatus(shareItemProperty.getItems().get(0).getQclSession());
					shareItemProperty.setDomainIp(new ArrayList<String>());
					// A status value of 1 means cloud link is on; any other value means off.
					shareItemProperty.setmEnableCloudLink(systemInfo.getCloud_link_enable() == 1? true: false);
				} catch (Exception e) {
					DebugLog.log(e);
				} finally {
					latch.countDown();
				}
			});
			thread.start();
		}
		try {
			// This wait runs on the main thread, so the screen stays blocked until every status
			// load ends; if interrupted, the spinner is hidden.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
			ipProgressBar.setVisibility(View.GONE);
		}

	}
	/**
	 * Zero-pads single digits to two characters, for example 5 becomes "05" and 12 stays "12";
	 * used for months, days, hours and minutes.
	 */
	public String format_conver(final int value){
		return (value >= 10) ? ("" + value) : ("0" + value);
	}

	/**
	 * A new tap replaces any earlier run. The old task is cancelled and its finish listener
	 * removed from both queues, so only the new run reacts to share requests finishing.
	 */
	private void doShareTask(int _mShareType){
		if (onlineShareFileTask != null) {
			onlineShareFileTask.cancel(true);
			mQueue.removeRequestFinishedListener(onlineShareFileTask.finishListener);
			SSLmQueue.removeRequestFinishedListener(onlineShareFileTask.finishListener);
			onlineShareFileTask = null;
		}
		final int mShareType = _mShareType;
		onlineShareFileTask = new OnlineShareFileTask();
		onlineShareFileTask.setShareType(mShareType);
		onlineShareFileTask.execute();
	}

	/**
	 * Per-server settings and results: the items from that server, the addresses it reports, the
	 * chosen address, SSL, expiry, access code and ports. Temp fields hold dialog selections until
	 * Confirm commits them.
	 */
	private class ShareItemProperty {
		private List<TransferItem> Items = new ArrayList<TransferItem>();
		/**
		 * The chosen address starts as the smart share label. The temp choice stays null until a
		 * radio in the domain picker is checked.
		 */
		private String TempChooseDomainIp,ChooseDomainIp = getResources().getString(R.string.str_smartshare);

		/**
		 * Combined address list shown in the domain picker; checkFrom gives it a fresh empty list
		 * and getHostIp fills it.
		 */
		private List<String> DomainIp = new ArrayList<String>();

		/**
		 * Source lists filled from the domain/IP reply and used when links are built; each is
		 * cleared before a refill.
		 */
		private List<String> MyCloudNas = new ArrayList<String>();

		private List<String> ExternalIp = new ArrayList<String>();

		private List<String> LocalIp = new ArrayList<String>();

		private List<String> ddnsList = new ArrayList<String>();
		private List<String> localIPv6List = new ArrayList<String>();

		private List<String> IpShareLink = new ArrayList<String>();

		private List<String> HostShareLink = new ArrayList<String>();

		private boolean mEnableCloudLink = false;
		/**
		 * Stored as the text "true" or "false" because it is sent as is in the share request.
		 */
		private String SSL = "false";
		/**
		 * Modes are "forever", "period_of_time" or "specific_time"; the temp value follows the
		 * dialog radios and the real one is set on Confirm.
		 */
		private String TempValidDuration = "forever",ValidDuration = "forever";
		/**
		 * Day and Hour are text numbers. Hour is written both by the hour spinner and,
		 * zero-padded, by the time picker. DateTime has the form year/MM/dd HH:mm once a date or
		 * time is picked.
		 */
		private String TempDateTime = "0",DateTime = "0",Year = "0",Month = "0",Day = "0",Hour = "0",Minute = "0";
		/**
		 * An empty code makes the request send access_enabled=false.
		 */
		private String AccessCode = "";
		private String AccessEnabled = "false";
		private String ht = "11";
		private String LinkName;

		/**
		 * Ports stay "" until a reply supplies them; an empty port means the default is used when
		 * links are built.
		 */
		private String extPort = "",extSslPort = "",internalPort = "",internalSslPort = "";

		public List<TransferItem> getItems() {
			return Items;
		}

		public void setItems(List<TransferItem> items) {
			Items = items;
		}

		public String getTempChooseDomainIp() {
			return TempChooseDomainIp;
		}

		public void setTempChooseDomainIp(String tempChooseDomainIp) {
			TempChooseDomainIp = tempChooseDomainIp;
		}

		public String getChooseDomainIp() {
			return ChooseDomainIp;
		}

		public void setChooseDomainIp(String chooseDomainIp) {
			ChooseDomainIp = chooseDomainIp;
		}

		public List<String> getDomainIp() {
			return DomainIp;
		}

		public void setDomainIp(List<String> domainIp) {
			DomainIp = domainIp;
		}

		public String getSSL() {
			return SSL;
		}

		public void setSSL(String SSL) {
			this.SSL = SSL;
		}

		public String getTempValidDuration() {
			return TempValidDuration;
		}

		public void setTempValidDuration(String tempValidDuration) {
			TempValidDuration = tempValidDuration;
		}

		public String getValidDuration() {
			return ValidDuration;
		}

		public void setValidDuration(String validDuration) {
			ValidDuration = validDuration;
		}

		public String getTempDateTime() {
			return TempDateTime;
		}

		public void setTempDateTime(String tempDateTime) {
			TempDateTime = tempDateTime;
		}

		public String getDateTime() {
			return DateTime;
		}

		public void setDateTime(String dateTime) {
			DateTime = dateTime;
		}

		public String getYear() {
			return Year;
		}

		public void setYear(String year) {
			Year = year;
		}

		public String getMonth() {
			return Month;
		}

		public void setMonth(String month) {
			Month = month;
		}

		public String getDay() {
			return Day;
		}

		public void setDay(String day) {
			Day = day;
		}

		public String getHour() {
			return Hour;
		}

		public void setHour(String hour) {
			Hour = hour;
		}

		public String getMinute() {
			return Minute;
		}

		public void setMinute(String minute) {
			Minute = minute;
		}

		public String getAccessCode() {
			return AccessCode;
		}

		public void setAccessCode(String accessCode) {
			AccessCode = accessCode;
		}

		public String getAccessEnabled() {
			return AccessEnabled;
		}

		public void setAccessEnabled(String accessEnabled) {
			AccessEnabled = accessEnabled;
		}

		public String getLinkName() {
			return LinkName;
		}

		public void setLinkName(String linkName) {
			LinkName = linkName;
		}

		public String getExtPort() {
			return extPort;
		}

		public void setExtPort(String extPort) {
			this.extPort = extPort;
		}

		public String getExtSslPort() {
			return extSslPort;
		}

		public void setExtSslPort(String extSslPort) {
			this.extSslPort = extSslPort;
		}

		public String getInternalPort() {
			return internalPort;
		}

		public void setInternalPort(String internalPort) {
			this.internalPort = internalPort;
		}

		public String getInternalSslPort() {
			return internalSslPort;
		}

		public void setInternalSslPort(String internalSslPort) {
			this.internalSslPort = internalSslPort;
		}

		public List<String> getMyCloudNas() {
			return MyCloudNas;
		}

		public void setMyCloudNas(List<String> myCloudNas) {
			MyCloudNas = myCloudNas;
		}

		public List<String> getExternalIp() {
			return ExternalIp;
		}

		public void setExternalIp(List<String> externalIp) {
			ExternalIp = externalIp;
		}

		public List<String> getLocalIp() {
			return LocalIp;
		}

		public void setLocalIp(List<String> localIp) {
			LocalIp = localIp;
		}

		public List<String> getDdnsList() {
			return ddnsList;
		}

		public void setDdnsList(List<String> ddnsList) {
			this.ddnsList = ddnsList;
		}

		public List<String> getLocalIPv6List() {
			return localIPv6List;
		}

		public void setLocalIPv6List(List<String> localIPv6List) {
			this.localIPv6List = localIPv6List;
		}

		public List<String> getIpShareLink() {
			return IpShareLink;
		}

		public void setIpShareLink(List<String> ipShareLink) {
			IpShareLink = ipShareLink;
		}

		public List<String> getHostShareLink() {
			return HostShareLink;
		}

		public void setHostShareLink(List<String> hostShareLink) {
			HostShareLink = hostShareLink;
		}

		public String getHt() {
			return ht;
		}

		public void setHt(String ht) {
			this.ht = ht;
		}

		public boolean ismEnableCloudLink() {
			return mEnableCloudLink;
		}

		public void setmEnableCloudLink(boolean mEnableCloudLink) {
			this.mEnableCloudLink = mEnableCloudLink;
		}
	}

	/**
	 * doInBackground only builds and enqueues the share-link requests. Results arrive in the
	 * finish listener that Volley calls on the main thread, which builds the links and starts the
	 * chosen share action.
	 */
	private class OnlineShareFileTask extends AsyncTask<ShareItemProperty, Integer, List<String>> {

		/**
		 * Type labels passed with the host links to the copy screen, one per entry of
		 * HostShareLink.
		 */
		public static final String TYPE_SMARTSHARE = "smart share";
		public static final String TYPE_MYQNAPCLOUD = "myQNAPcloud";
		public static final String TYPE_DDNS = "ddns";
		public static final String TYPE_WANIP = "wan ip";
		public static final String TYPE_LANIP = "lan ip";

		private CustomProgressDialog customProgressDialog;
		/**
		 * Separate from the activity field with the same name; counts only this run's share
		 * requests.
		 */
		int requestPending = 0;
		private int mShareType;
		private List<String> IpShareLink = new ArrayList<String>();
		private List<String> HostShareLink = new ArrayList<String>();
		/**
		 * Kept index-aligned with HostShareLink: every host link added below is followed by its
		 * type label.
		 */
		private ArrayList<String> HostShareLinkType = new ArrayList<>();
		/**
		 * Set by each response or error handler, so it reflects the most recently finished
		 * request.
		 */
		private boolean success = false;
		/**
		 * Written on the background thread in doInBackground and read on the main thread in
		 * doShareTask, hence volatile.
		 */
		private volatile RequestQueue.RequestFinishedListener<Object> finishListener;

		public OnlineShareFileTask() {
		}
		public void setShareType(int _mShareType) {
			this.mShareType = _mShareType;
		}

		/**
		 * Shows the progress dialog on the main thread before the requests are built; a failure to
		 * show it is logged and the task goes on.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				if (customProgressDialog == null) {
					customProgressDialog = new CustomProgressDialog();
					customProgressDialog.show(ShareLinkActivity.this, false);
				}
			} catch (final Exception e) {
				DebugLog.log(e);
			}
		}

		/**
		 * Builds one POST per entry and adds it to the SSL or plain list. It registers the finish
		 * listener on both queues before enqueuing anything, so no completion can be missed. The
		 * varargs argument is not read; the entries come from shareItemProperties.
		 */
		@Override
		protected List<String> doInBackground(ShareItemProperty... shareItemProperty) {
			List<StringRequest> sslShareRequests = new ArrayList<StringRequest>();
			List<StringRequest> shareRequests = new ArrayList<StringRequest>();
			for(int session = 0; session<shareItemProperties.size();session++) {
				final int sessionIndex = session;
				// The original paths of all items in this entry; each is sent as its own file_name
				// field.
				List<String> file_name = new ArrayList<String>();
				for(TransferItem transferItem:shareItemProperties.get(session).getItems()){
					file_name.add(transferItem.getOriginalPath());
				}
				String sid = shareItemProperties.get(session).getItems().get(0).getQclSession().getSid();
				final String ssl = shareItemProperties.get(session).getSSL();
				// The link name sent to the server is the first item's file name and extension.
				final String link_name = shareItemProperties.get(session).getItems().get(0).getFilename() + "." + shareItemProperties.get(session).getItems().get(0).getExtention();
				final String hostname = shareItemProperties.get(session).getItems().get(0).getQclSession().getServer().getHost();
				String file_total = String.valueOf(shareItemProperties.get(session).getItems().size());
				try {
					QCL_Session qcl_session = shareItemProperties.get(session).getItems().get(0).getQclSession();
					final String URL = QsirchStation.getFormattedNASIp(qcl_session) + String.format("/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=%s", qcl_session.getSid());
					ShareList = "";
					getShareIp = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								// Volley runs this handler before the finish listener, so the
								// listener sees the count already lowered for this request.
								--requestPending;
								JSONObject jObj = new JSONObject(response);
								DebugLog.log(jObj.getJSONArray("links").getJSONObject(0).toString());
								// Only the first object of the "links" array is used.
								JSONObject jsonObject = jObj.getJSONArray("links").getJSONObject(0);
								// For "all available links" the smart share URL and a path built
								// from the returned ssid are both kept, because every address gets
								// its own link. Smart share needs only the URL. For a single
								// address the returned URL is cut from "/share" up to, but not
								// including, "&fid", leaving a path to append to that address.
								if (shareItemProperties.get(sessionIndex).getChooseDomainIp().equals(getResources().getString(R.string.str_all_available_link))) {
									smartShareLink = jsonObject.getString("link_url");
									shareLink = "/share.cgi?ssid=" + jsonObject.getString("ssid");
								} else if (shareItemProperties.get(sessionIndex).getChooseDomainIp().equals(getResources().getString(R.string.str_smartshare))) {
									smartShareLink = jsonObject.getString("link_url");
								} else {
									shareLink = jsonObject.getString("link_url").substring(jsonObject.getString("link_url").indexOf("/share"));
									if (shareLink.contains("&fid")) {
										shareLink = shareLink.substring(0, shareLink.indexOf("&fid"));
									}
								}
								success = true;
							} catch (JSONException e) {
								// A reply without the expected fields marks this run as failed.
								success = false;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DebugLog.log(error);
							// The error path lowers the count too, so the count still reaches zero
							// and the failure branch can run.
							--requestPending;
							success = false;
						}
					}) {
						// Volley calls this when it sends the request, so the body reflects the
						// entry's settings at that moment. The fields are ssl, the expiry mode
						// with its values, access code and flag, the optional ht and hostname, the
						// link name, each file path and the file count.
						@Override
						public byte[] getBody() throws AuthFailureError {
							HttpParams params = new HttpParams();
							params.add("option", "1");
							params.add("ssl", ssl);
							// "Expire in" adds day and hour; "valid until" adds the year/MM/dd
							// HH:mm text; "forever" adds no extra fields.
							switch (shareItemProperties.get(sessionIndex).getValidDuration()) {
								case "forever":
									params.add("valid_duration", "forever");
									break;
								case "period_of_time":
									params.add("valid_duration", "period_of_time");
									params.add("day", shareItemProperties.get(sessionIndex).getDay());
									params.add("hour", shareItemProperties.get(sessionIndex).getHour());
									break;
								case "specific_time":
									params.add("valid_duration", "specific_time");
									params.add("datetime", shareItemProperties.get(sessionIndex).getDateTime());
									break;
							}
							params.add("access_code", shareItemProperties.get(sessionIndex).getAccessCode());
							if (!shareItemProperties.get(sessionIndex).getAccessCode().equals("")) {
								params.add("access_enabled", "true");
							} else {
								params.add("access_enabled", "false");
							}
							// ht=11 is sent only for smart share, and hostname is left out only
							// for "all available links".
							if (shareItemProperties.get(sessionIndex).getChooseDomainIp().equals(getResources().getString(R.string.str_smartshare))) {
								params.add("ht", "11");
							}
							if (!shareItemProperties.get(sessionIndex).getChooseDomainIp().equals(getResources().getString(R.string.str_all_available_link))) {
								params.add("hostname", hostname);
							}
							params.add("link_name", link_name);
							params.add("c", "1");
							params.add("download_type", "create_download_link");
							params.add("network_type", "internet");
							// Each path is added under the same key, so the body repeats
							// file_name=… once per file.
							for (String _file_name : file_name)
								params.add("file_name", _file_name);
							params.add("file_total", file_total);
							// Fields are always added above, so the encoded bytes are returned;
							// getParamsEncoding is Volley's default UTF-8 unless overridden.
							if (params.size() > 0) {
								return params.encodeParameters(getParamsEncoding());
							}
							return null;
						}
					};
					getShareIp.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
					Map<String, String> tag = new HashMap<String, String>();
					tag.put("name", "getShareIp");
					// The entry index lets the finish listener know which server's settings and
					// addresses to use.
					tag.put("session", String.valueOf(session));
					getShareIp.setTag(tag);
					// Counted before enqueuing; the listener acts only when this count is back at
					// zero.
					++requestPending;
					getShareIp.setServerId(qcl_session.getServer().getUniqueID());
					// Queue choice follows the session's scheme, not the link's SSL setting.
					if (qcl_session.getSSL().equals("https://")) {
						sslShareRequests.add(getShareIp);
					} else {
						shareRequests.add(getShareIp);
					}
				} catch (final Exception e) {
					// If building a request throws, the progress dialog is dismissed; that server
					// gets no request and is not counted.
					if (customProgressDialog != null && customProgressDialog.isShowing()) {
						customProgressDialog.dismiss();
					}
				}
			}

			// For each finished share request, adds that server's links to the host or IP list.
			// When the count reaches zero it joins all links into ShareList and carries out the
			// chosen share type.
			RequestQueue.RequestFinishedListener<Object>RequestFinishListener = new RequestQueue.RequestFinishedListener<Object>() {
				@Override
				public void onRequestFinished(final Request<Object> request) {
					final String DowLoadListener = ((Map<String, String>) request.getTag()).get("name");
					if(DowLoadListener.equals("getShareIp")) {
						final Integer session = Integer.parseInt(((Map<String, String>) request.getTag()).get("session"));

						// The link scheme follows the user's SSL setting, not the session's
						// scheme.
						boolean isSecure = shareItemProperties.get(session).getSSL().equals("true");
						String scheme = isSecure?"https://":"http://";
						String externalPortString = shareItemProperties.get(session).getExtPort().isEmpty()?"8080":shareItemProperties.get(session).getExtPort();	// needs to be for non-SSL, 8080 by default
						String externalSslPortString = shareItemProperties.get(session).getExtSslPort().isEmpty()?"443":String.valueOf(shareItemProperties.get(session).getExtSslPort());	// needs to be for SSL, 443 by default
						String internalPortString = shareItemProperties.get(session).getInternalPort().isEmpty()? "8080" : shareItemProperties.get(session).getInternalPort();	// needs to be for non-SSL, 8080 by default
						String internalSslPortString = shareItemProperties.get(session).getInternalSslPort().isEmpty()? "443" : shareItemProperties.get(session).getInternalSslPort();	// needs to be for SSL, 443 by default

						// Host links use the external port and LAN addresses the internal port;
						// for example, SSL on with no external SSL port reported gives ":443".
						String externalPort = ":" + (isSecure ? externalSslPortString : externalPortString);
						String internalPort = ":" + (isSecure ? internalSslPortString: internalPortString);

						if (shareItemProperties.get(session).getChooseDomainIp().equals(getResources().getString(R.string.str_all_available_link))) {
							if(shareItemProperties.get(session).ismEnableCloudLink()){
								HostShareLink.add(smartShareLink);
								HostShareLinkType.add(TYPE_SMARTSHARE);
							}
							if(shareItemProperties.get(session).getMyCloudNas().size() != 0){
								for (String myCloudNas : shareItemProperties.get(session).getMyCloudNas()){
									HostShareLink.add(scheme+myCloudNas + externalPort + shareLink);
									HostShareLinkType.add(TYPE_MYQNAPCLOUD);
								}
							}
							if(shareItemProperties.get(session).getDdnsList().size() != 0){
								for (String ddnsList : shareItemProperties.get(session).getDdnsList()){
									HostShareLink.add(scheme+ddnsList + externalPort + shareLink);
									HostShareLinkType.add(TYPE_DDNS);
								}
							}
							if(shareItemProperties.get(session).getExternalIp().size() != 0){
								for (String externalIp : shareItemProperties.get(session).getExternalIp()){
									HostShareLink.add(scheme+externalIp + externalPort + shareLink);
									HostShareLinkType.add(TYPE_WANIP);
								}
							}
							if(shareItemProperties.get(session).getLocalIp().size() != 0){
								for (String localIp : shareItemProperties.get(session).getLocalIp()){
									IpShareLink.add(scheme+localIp+internalPort+shareLink);
								}
							}
							if(shareItemProperties.get(session).getLocalIPv6List().size() != 0){
								for (String localIpv6 : shareItemProperties.get(session).getLocalIPv6List()){
									IpShareLink.add(scheme+localIpv6+internalPort+shareLink);
								}
							}
						}else if(shareItemProperties.get(session).getChooseDomainIp().equals(getResources().getString(R.string.str_smartshare))){
							HostShareLink.add(smartShareLink);
							HostShareLinkType.add(TYPE_SMARTSHARE);
						}else{
							if(shareItemProperties.get(session).getMyCloudNas().size() != 0){
								for (String myCloudNas : shareItemProperties.get(session).getMyCloudNas()){
									if(shareItemProperties.get(session).getChooseDomainIp().equals(myCloudNas)){
										HostShareLink.add(scheme+myCloudNas + externalPort + shareLink);
										HostShareLinkType.add(TYPE_MYQNAPCLOUD);
									}
								}
							}
							if(shareItemProperties.get(session).getDdnsList().size() != 0){
								for (String ddnsList : shareItemProperties.get(session).getDdnsList()){
									if(shareItemProperties.get(session).getChooseDomainIp().equals(ddnsList)){
										HostShareLink.add(scheme+ddnsList + externalPort + shareLink);
										HostShareLinkType.add(TYPE_DDNS);
									}
								}
							}
							if(shareItemProperties.get(session).getExternalIp().size() != 0){
								for (String externalIp : shareItemProperties.get(session).getExternalIp()){
									if(shareItemProperties.get(session).getChooseDomainIp().equals(externalIp)){
										HostShareLink.add(scheme+externalIp + externalPort + shareLink);
										HostShareLinkType.add(TYPE_WANIP);
									}
								}
							}
							if(shareItemProperties.get(session).getLocalIp().size() != 0){
								for (String localIp : shareItemProperties.get(session).getLocalIp()){
									if(shareItemProperties.get(session).getChooseDomainIp().equals(localIp)){
										IpShareLink.add(scheme+localIp+internalPort+shareLink);
									}
								}
							}
							if(shareItemProperties.get(session).getLocalIPv6List().size() != 0){
								for (String localIpv6 : shareItemProperties.get(session).getLocalIPv6List()){
									if(shareItemProperties.get(session).getChooseDomainIp().equals(localIpv6)){
										IpShareLink.add(scheme+localIpv6+internalPort+shareLink);
									}
								}
							}
						}
						// Acts only once every request of this run has finished, and only on
						// success; host links come first in the text, then IP links.
						if(requestPending == 0){
							if (success) {
								ShareList = "";
								if (HostShareLink.size() != 0) {
									for (String HostName : HostShareLink) {
										ShareList = ShareList + HostName + "\n";
									}
								}
								if (IpShareLink.size() != 0) {
									for (String IpName : IpShareLink) {
										ShareList = ShareList + IpName + "\n";
									}
								}
								switch (mShareType) {
									// Plain-text send through a chooser, with the share content
									// text as the first line and a subject; the screen closes once
									// the chooser starts.
									case ShareType_ShareNow:
										Intent newIntent = new Intent();
										newIntent.setAction("android.intent.action.SEND");
										ShareList = ShareList = getResources().getString(R.string.share_Content)+ "\n" + ShareList;
										newIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareList);
										newIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title));
										newIntent.setType("text/plain");
										startActivity(Intent.createChooser(newIntent, getResources().getText(R.string.share_direct_link)));
										if (customProgressDialog != null && customProgressDialog.isShowing()) {
											customProgressDialog.dismiss();
										}
										finish();
										break;
									// The message/rfc822 type limits the chooser to email apps.
									case ShareType_ByEmail:
										Intent new_Intent = new Intent(Intent.ACTION_SEND);
										ShareList = getResources().getString(R.string.share_Content) + "\n" + ShareList;
										new_Intent.putExtra(android.content.Intent.EXTRA_TEXT, ShareList);
										new_Intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title));
										new_Intent.setType("message/rfc822");
										startActivity(Intent.createChooser(new_Intent, getResources().getString(R.string.by_email)));
										if (customProgressDialog != null && customProgressDialog.isShowing()) {
											customProgressDialog.dismiss();
										}
										finish();
										break;
									case ShareType_BySMS:
										try {
											// An smsto: URI with the text in the sms_body extra
											// opens an SMS composer.
											Intent sms_Intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
											ShareList = getResources().getString(R.string.share_Content) + "\n" + ShareList;
											sms_Intent.putExtra("sms_body", ShareList);
											startActivity(sms_Intent);
											if (customProgressDialog != null && customProgressDialog.isShowing()) {
												customProgressDialog.dismiss();
											}
											finish();
										} catch (final ActivityNotFoundException anfe) {
											DebugLog.log(anfe);
											if (customProgressDialog != null && customProgressDialog.isShowing()) {
												customProgressDialog.dismiss();
											}
											Toast.makeText(ShareLinkActivity.this, R.string.noSmsFound, Toast.LENGTH_SHORT).show();
										}
										break;
									case ShareType_LinkOnly:
										// With at least one link the copy screen opens, and this
										// activity closes when it returns; with none, only the
										// progress dialog is dismissed.
										if((HostShareLink.size() > 0 ) || (IpShareLink.size() >0)){
											//显示选择功能
											Intent intent = SelectCopyLinkActivity.createIntent(ShareLinkActivity.this, new ArrayList<>(HostShareLink), new ArrayList<>(IpShareLink),
													"", true,HostShareLinkType);
											copyLinkResultLauncher.launch(intent);
										} else if (customProgressDialog != null && customProgressDialog.isShowing()) {
											customProgressDialog.dismiss();
										}
										break;
								}
							} else {
								// On failure the screen closes with nothing shared.
								if (!success) {
									if (customProgressDialog != null && customProgressDialog.isShowing()) {
										customProgressDialog.dismiss();
									}
									DebugLog.log("Share Fail");
									finish();
								}
							}
						}
					}
				}
			};
			// Stored so that a later doShareTask can remove this listener from both queues.
			finishListener = RequestFinishListener;
			mQueue.addRequestFinishedListener(RequestFinishListener);
			SSLmQueue.addRequestFinishedListener(RequestFinishListener);
			// Enqueued only now, after the listener is registered on both queues.
			for (StringRequest request : sslShareRequests) {
				SSLmQueue.add(request);
			}
			for (StringRequest request : shareRequests) {
				mQueue.add(request);
			}
			// The result is not used; everything happens in the listeners.
			return null;
		}
	}
	/**
	 * A form-field multimap: each key maps to a list of values, so one name can be sent several
	 * times.
	 */
	public class HttpParams extends HashMap<String, List<String>> {

		private static final long serialVersionUID = 1L;

		/**
		 * Constructs a new empty {@code Map} instance.
		 */
		public HttpParams() {
			super();
		}

		/**
		 * Constructs a new {@code Map} instance with the specified capacity.
		 *
		 * @param capacity
		 *            the initial capacity of this map.
		 */
		public HttpParams(int capacity) {
			super(capacity);
		}

		/**
		 * Constructs a new instance of {@code Map} containing the mappings from
		 * the specified map.
		 *
		 * @param map
		 *            the mappings to add.
		 */
		public HttpParams(Map<String, List<String>> map) {
			super(map);
		}

		/**
		 * Constructs a new {@code Map} instance with the specified capacity and
		 * load factor.
		 *
		 * @param capacity
		 *            the initial capacity of this map.
		 * @param loadFactor
		 *            the initial load factor.
		 */
		public HttpParams(int capacity, float loadFactor) {
			super(capacity, loadFactor);
		}

		/**
		 * Appends to the key's existing list or starts a new one-element list; for example adding
		 * "a" twice gives a list of two values.
		 */
		public void add(String key, String value) {
			if (containsKey(key)) {
				get(key).add(value);
			} else {
				ArrayList<String> list = new ArrayList<String>();
				list.add(value);
				put(key, list);
			}
		}

		/**
		 * Writes name=value& for every value, URL-encoding both parts, and keeps the trailing "&".
		 * For example, key a with values 1 and 2 gives "a=1&a=2&". Key order follows the HashMap,
		 * not the order fields were added. An unknown encoding name is rethrown as a
		 * RuntimeException.
		 */
		public byte[] encodeParameters(String paramsEncoding) {
			StringBuilder encodedParams = new StringBuilder();
			try {
				for (Map.Entry<String, List<String>> entry : entrySet()) {
					String encodedName = URLEncoder.encode(entry.getKey(), paramsEncoding);
					for (String value : entry.getValue()) {
						encodedParams.append(encodedName);
						encodedParams.append('=');
						encodedParams.append(URLEncoder.encode(value, paramsEncoding));
						encodedParams.append('&');
					}
				}
				return encodedParams.toString().getBytes(paramsEncoding);
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
			}
		}


	}


}
