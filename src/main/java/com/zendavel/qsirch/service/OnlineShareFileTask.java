/*
 * Creates share links for a set of remote items and offers them as plain text through a send
 * chooser. doInBackground groups the items by server and, for each group, queues a Volley request
 * for the server's domain and address list. That request's listener, on success or error, queues a
 * POST that creates one link for all files of the group, and its response is joined with every
 * known host:port. One request-finished listener, registered while handling the first group,
 * counts down pendingRequests; at zero it opens the chooser if no request failed, otherwise it
 * only dismisses the dialog. Dismissing the transparent progress dialog cancels the task.
 */
package com.zendavel.qsirch.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineShareFileTask extends AsyncTask<List<TransferItem>, Integer,List<String> > {

    private Context context;
    private Dialog mProgressDialog ;
    private RequestQueue mQueue;
    private StringRequest getHostIp;
    private StringRequest getShareIp;
    /**
     * Replaced by each get_domain_ip_list response as it is parsed.
     */
    private JSONObject DomainIpList = new JSONObject();
    /**
     * Shadowed inside doInBackground by local lists of the same names, which the callbacks fill
     * per group.
     */
    private List<String> MyCloudNas = new ArrayList<>();
    private List<String> ExternalIp = new ArrayList<>();
    private List<String> LocalIp = new ArrayList<>();
    /**
     * Filled across all groups: local-address links go here, while cloud-host and external-address
     * links go to HostShareLink; the shared text lists the host links first.
     */
    private List<String> IpShareLink = new ArrayList<>();
    private List<String> HostShareLink = new ArrayList<>();
    /**
     * Set true before the first request and cleared by any failed or unparsable response in any
     * group.
     */
    private boolean success = false;
    private boolean getHostIpDone = false;
    private boolean getShareIpDone = false;
    /**
     * Two per group, one for each request; the chooser decision is taken when it reaches zero.
     */
    private int pendingRequests = 0;



    public OnlineShareFileTask(Context mContext) {
        context =mContext;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {

            if(mProgressDialog == null) {
                mProgressDialog = QBU_DialogManager.showTransparentDialog(context, false, true, "");
                // Closing the dialog, whether by the user or by the code once all requests finish,
                // cancels the task; errors while creating the dialog are only logged.
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    @Override
    protected List<String>  doInBackground(List<TransferItem>... params) {
       // Volley delivers responses on the main thread, so the listeners below, and startActivity,
       // run there, while this method returns right after queueing.
       mQueue = Volley.newRequestQueue(context);
       List<TransferItem> filegroup = new ArrayList<>();
       List<List <TransferItem>> sortlist = new ArrayList<>();
       boolean check = true;
       // group the items by the server they belong to
       for(TransferItem check_list:params[0]){
           if(sortlist.size()==0){
               filegroup.add(check_list);
               sortlist.add(filegroup);
           }else{
               check = true;
               for(int i =0; i<sortlist.size();i++) {
                   if(check_list.getQclSession().getServer().equals(sortlist.get(i).get(0).getQclSession().getServer())) {
                       sortlist.get(i).add(check_list);
                       check = false;
                       break;
                   }
               }
               if(check){
                   filegroup = new ArrayList<>();
                   filegroup.add(check_list);
                   sortlist.add(filegroup);
               }
           }
       }
       success = true;
       // Example: two groups mean four requests to wait for.
       pendingRequests = sortlist.size() * 2;
       for(int k =0; k<sortlist.size(); k++) {
           final  List<String> fileNames =new ArrayList<String>();
           for (TransferItem share_file : sortlist.get(k)) {
               fileNames.add(share_file.getOriginalPath());
           }
           final String sid = sortlist.get(k).get(0).getQclSession().getSid();
           final String ssl =sortlist.get(k).get(0).getQclSession().getSSL().equals("http://")?"false":"true";
           // The link name, hostname and session id come from the group's first item; fileTotal is
           // the group size.
           final String linkName = sortlist.get(k).get(0).getOriginalPath();
           final String hostname = sortlist.get(k).get(0).getQclSession().getDeviceIP();
           final String fileTotal = String.valueOf(sortlist.get(k).size());
           final List<String> MyCloudNas = new ArrayList<>();
           final List<String> ExternalIp = new ArrayList<>();
           final List<String> LocalIp = new ArrayList<>();
           try {
               final QCL_Session qclServer = sortlist.get(k).get(0).getQclSession();
               // One-element holder, so the host-list listener, which is built first, can queue
               // the share request that is assigned to it further down.
               final StringRequest[] shareRequest = new StringRequest[1];
               String getHostIpUrl = QsirchStation.getFormattedNASIp(qclServer) + String.format("/cgi-bin/filemanager/utilRequest.cgi?func=get_domain_ip_list&sid=%s", qclServer.getSid());
               String GetShareIpUrl = QsirchStation.getFormattedNASIp(qclServer) + String.format("/cgi-bin/filemanager/utilRequest.cgi?func=get_share_link&sid=%s", qclServer.getSid());
               getHostIp = new StringRequest(getHostIpUrl, new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) {
                       try {
                           DomainIpList = new JSONObject(response);
                           // Each non-empty host field becomes host:port, with "port" for http
                           // sessions and "sslPort" otherwise. Example: a cloud host name h with
                           // port 8080 is stored as "h:8080".
                           if (!DomainIpList.get("mycloudnas_hn").equals("")) {
                               MyCloudNas.add(DomainIpList.get("mycloudnas_hn").toString()+":"+(qclServer.getSSL().equals("http://")?DomainIpList.get("port"):DomainIpList.get("sslPort")));
                           }
                           if (!DomainIpList.get("external_ip").equals("")) {
                               ExternalIp.add(DomainIpList.get("external_ip").toString()+":"+(qclServer.getSSL().equals("http://")?DomainIpList.get("port"):DomainIpList.get("sslPort")));
                           }
                           if (!DomainIpList.get("local_ip_list").equals("")) {
                               // Splits on commas with any surrounding whitespace, so "a , b"
                               // becomes a and b, each with the same port appended.
                               List<String> temp = Arrays.asList(DomainIpList.get("local_ip_list").toString().split("\\s*,\\s*"));
                               for (String now_check : temp) {
                                   LocalIp.add(now_check+":"+(qclServer.getSSL().equals("http://")?DomainIpList.get("port"):DomainIpList.get("sslPort")));
                               }
                           }
                       } catch (Exception e) {
                           // A missing key or bad JSON fails the whole share. The share request is
                           // still queued below, so this group finishes both of its requests and
                           // the countdown can reach zero.
                           success = false;
                       }
                       mQueue.add(shareRequest[0]);
                   }
               }, new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError error) {
                       success = false;
                       // The share request is queued on a network error too, keeping two finished
                       // requests per group.
                       mQueue.add(shareRequest[0]);
                   }
               });
               final int i = k;
               // Builds links from the first returned link only. This request is queued once the
               // get_domain_ip_list response of the same group has been handled, so its hosts are
               // already in the lists.
               getShareIp = new StringRequest(Request.Method.POST, GetShareIpUrl, new Response.Listener<String>() {
                   @Override
                   public void onResponse(String response) {
                       try {
                           JSONObject jsonObject = new JSONObject(response);
                           // Only the first entry of links is used, for all files of the group.
                           DebugLog.log(jsonObject.getJSONArray("links").getJSONObject(0).toString());
                           JSONObject shareLink = new JSONObject((jsonObject.getJSONArray("links").getJSONObject(0).toString()));
                           String ssl = sortlist.get(i).get(0).getQclSession().getSSL();
                           String link = shareLink.getString("link_url").substring(shareLink.getString("link_url").indexOf("/share"));
                           if (MyCloudNas.size() != 0) {
                               for (String Nascheck : MyCloudNas) {
                                   HostShareLink.add(ssl + Nascheck + link);
                               }
                           }
                           if (ExternalIp.size() != 0) {
                               for (String Nascheck : ExternalIp) {
                                   HostShareLink.add(ssl + Nascheck + link);
                               }
                           }
                           if (LocalIp.size() != 0) {
                               for (String Nascheck : LocalIp) {
                                   IpShareLink.add(ssl + Nascheck + link);
                               }
                           }
                       } catch (JSONException e) {
                           // A JSONException here, such as a missing links array, clears success;
                           // the finished-request count still drops.
                           success = false;
                       }
                   }
               }, new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError error) {
                       DebugLog.log(error);
                       success = false;
                   }
               }) {
                   @Override
                   protected Map<String, String> getParams() throws AuthFailureError {
                       // All form fields are fixed except sid, ssl, link_name, hostname and
                       // file_total, which come from the group.
                       Map<String, String> map = new HashMap<>();
                       map.put("sid", sid);
                       map.put("option", "1");
                       map.put("ssl", ssl);
                       map.put("valid_duration", "period_of_time");
                       map.put("day", "7");
                       map.put("hour", "0");
                       map.put("access_code", "");
                       map.put("access_enabled", "false");
                       map.put("link_name", linkName);
                       map.put("hostname", hostname);
                       map.put("c", "1");
                       map.put("download_type", "create_download_link");
                       map.put("network_type", "internet");
                       map.put("new_share", "1");
                       map.put("file_total", fileTotal);
                       return map;
                   }

                   /** file_name is repeated once per file, which a map of params cannot hold. */
                   @Override
                   public byte[] getBody() throws AuthFailureError {
                       // super.getBody URL-encodes the getParams map, and each file path is then
                       // appended with Uri.encode. Example: paths /a and /b add
                       // "&file_name=%2Fa&file_name=%2Fb".
                       String body = new String(super.getBody());
                       for (String fileName : fileNames) {
                           body += "&file_name=" + Uri.encode(fileName);
                       }
                       return body.getBytes();
                   }
               };
               shareRequest[0] = getShareIp;
               // Only the host-list request is queued here; the share request follows from its
               // listener, so the host lists are filled before the links are built.
               mQueue.add(getHostIp);
               // Volley marks a request finished only after its listener has run, so success and
               // the link lists are already updated here. The chooser starts once every request
               // of every group is done and none of them reported a failure.
               if (k == 0) mQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                   @Override
                   public void onRequestFinished(Request request) {
                       if (request.equals(getHostIp)) {
                           getHostIpDone = true;
                       } else if (request.equals(getShareIp)) {
                           getShareIpDone = true;
                       }
                       // Every finished request decrements the counter, whether it succeeded or
                       // not.
                       pendingRequests--;
                       // Example: with one group, the host-list finish leaves 1 and the share
                       // finish reaches 0; if both succeeded, the chooser opens with all links,
                       // one per line.
                       if (pendingRequests == 0 && success) {
                           String showLink = "";
                           if (HostShareLink.size() != 0) {
                               for (String link : HostShareLink) {
                                   showLink += link + "\n";
                               }
                           }
                           if (IpShareLink.size() != 0) {
                               for (String link : IpShareLink) {
                                   showLink += link + "\n";
                               }
                           }

                           Intent sendIntent = new Intent();
                           sendIntent.setAction(Intent.ACTION_SEND);
                           sendIntent.putExtra(Intent.EXTRA_TEXT, showLink);
                           sendIntent.setType("text/plain");
                           context.startActivity(Intent.createChooser(sendIntent, context.getResources().getText(R.string.share_direct_link)));
                           // Dismissing also runs the dismiss listener from onPreExecute, which
                           // calls cancel(true) after doInBackground has already returned;
                           // mQueue.stop halts the queue's dispatch threads.
                           mProgressDialog.dismiss();
                           mQueue.stop();
                       } else if (pendingRequests == 0) {
                           DebugLog.log("Share Fail");
                           mProgressDialog.dismiss();
                           mQueue.stop();

                       } else {
                           DebugLog.log("Share Fail");
                       }
                   }
               });
           } catch (Exception e) {
               // A failure while building one group's requests is logged and closes the dialog,
               // and the loop still goes on with the next group.
               DebugLog.log(e);
               mProgressDialog.dismiss();
           }
       }
        // Always null; results are delivered from the Volley callbacks, not through onPostExecute.
        return null;
    }

}
