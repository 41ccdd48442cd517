/*
 * Shows a modal filter dialog for a search and turns the user's picks into the query strings the
 * search service takes. The caller's Bundle supplies the tool groups, the current selections and
 * the counts. initUI snapshots them for cancel, adds a NAS group when several servers are logged
 * in, adds custom date and size entries, and binds everything to an expandable list. Each child
 * click toggles a value in the filters map, or for the NAS group in the sessions list, then
 * rebuilds the tools and tools_hits strings in getToolsAndHits and sends a search to each targeted
 * server so the counts refresh. Apply hands the live state to onApply, while Cancel or Back hands
 * the snapshot to onCancel.
 */
package com.zendavel.qsirch.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.FilterExpandableListAdapter;
import com.zendavel.qsirch.models.CheckedPosition;
import com.zendavel.qsirch.models.ColorCode;
import com.zendavel.qsirch.models.CustomDate;
import com.zendavel.qsirch.models.CustomSize;
import com.zendavel.qsirch.models.FilterRequest;
import com.zendavel.qsirch.models.Images;
import com.zendavel.qsirch.models.Preferences;
import com.zendavel.qsirch.models.PrefersArgs;
import com.zendavel.qsirch.models.Profile;
import com.zendavel.qsirch.models.SearchResult;
import com.zendavel.qsirch.models.SearchTool;
import com.zendavel.qsirch.models.SearchToolValue;
import com.zendavel.qsirch.models.SearchTools;
import com.zendavel.qsirch.models.ToolValue;
import com.zendavel.qsirch.rest.interfaces.IQsirchStation;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.rest.services.ServiceFactory;
import com.zendavel.qsirch.util.FilterManager;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.widget.dialog.interfaces.OnCustomDateFinishListener;
import com.zendavel.qsirch.widget.dialog.interfaces.OnCustomSizeDialogListener;
import com.zendavel.qsirch.widget.dialog.interfaces.OnFilterFinishListener;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds all filter state for one showing of the dialog. Click handlers, the custom pickers and the
 * search callbacks read and change these same fields, and the search callbacks are delivered on
 * the main thread through observeOn.
 */
public class FilterDialog {

    /**
     * Title of the synthetic group that setNASFilter adds.
     */
    private static final String NAS_DISPLAY = "NAS";
    private static final int CUSTOM_DATE_CODE = 100;
    /**
     * Marks the synthetic NAS group; its picks change which servers are searched instead of adding
     * a term to filters.
     */
    private static final String NAS_KEY = "NAS_KEY";
    /**
     * Match ratio used for color values and sent as the color preference whenever more than one
     * server is logged in.
     */
    private static final String COLOR_FILTER_DEFAULT_RATIO = "40";
    private Context context;
    private ArrayList<SearchTool> searchTools;
    private FilterExpandableListAdapter filterExpandableListAdapter;
    private ExpandableListView filterExpandableListView;
    /**
     * Maps a tool key to its selected value strings; getToolsAndHits quotes these strings directly
     * into the query, so they must already be in query form.
     */
    private HashMap<String, ArrayList<String>> filters = new HashMap<>();
    /**
     * Selected child positions, keyed by the group index and child index joined as text, e.g.
     * group 2 child 3 gives "23".
     */
    private HashMap<String, CheckedPosition> checkedMap = new HashMap<>();
    private AlertDialog alertDialog;
    private ArrayList<CustomDate> customDateList = new ArrayList<>();

    private FilterRequest filterRequest;
    private RelativeLayout filterDialogLayout;
    private ProgressDialog loadingDialog;
    /**
     * Hit count per server unique id, shown as the count of each NAS entry.
     */
    private HashMap<String,Long> totalCountMap = new HashMap<>();
    /**
     * Servers picked in the NAS group; when empty, searchTools targets every logged-in server.
     */
    private ArrayList<QCL_Session> sessions = new ArrayList<>();
    private String query;
    /**
     * The tmp fields are copies taken in setTmpFilters and returned by cancelAndExit, so a cancel
     * undoes the clicks made in the dialog.
     */
    private ArrayList<SearchTool> tmpsearchTools = new ArrayList<>();
    private FilterRequest tmpfilterRequest;
    private HashMap<String, ArrayList<String>> tmpfilters = new HashMap<>();
    private HashMap<String, CheckedPosition> tmpcheckedMap = new HashMap<>();

    /**
     * Preference chain that searchTools fills with the default color ratio for multi-server
     * requests; the same objects are refilled on each call.
     */
    private Preferences mPreferences = new Preferences();
    private SearchTools mSearchTools = new SearchTools();
    private PrefersArgs mPrefersArgs = new PrefersArgs();
    private Images mImages = new Images();
    private ColorCode mColorCode = new ColorCode();
    /**
     * Key of the group changed last, passed to FilterManager so it knows which group the user
     * touched.
     */
    private String nowClickTools;
    private FilterManager mFilterManager = new FilterManager();
    /**
     * Display strings keyed by category and value keys; groups are relabelled from it only when it
     * is non-empty.
     */
    private HashMap<String, String> mFiltersStringMap = new HashMap<>();
    /**
     * Servers targeted by the current searchTools call; its size is the number of completions that
     * call waits for.
     */
    private ArrayList<QCL_Session> sessionsForSearch = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * Reads state under the same keys that applyFilterAndExit and cancelAndExit write back. data,
     * filters and checked_position must be present, because setTmpFilters loops over them.
     * sessions is the CommonResource.FILTER_QCL_SERVERS list itself and not a copy, so every
     * change made here also changes that shared list.
     */
    public FilterDialog(Context context, Bundle bundle) {
        this.context = context;
        searchTools = (ArrayList<SearchTool>) bundle.getSerializable("data");
        query = bundle.getString("query");
        filters = (HashMap<String, ArrayList<String>>) bundle.getSerializable("filters");
        filterRequest = (FilterRequest) bundle.getSerializable("filters_request");
        checkedMap = (HashMap<String, CheckedPosition>) bundle.getSerializable("checked_position");
        totalCountMap = (HashMap<String, Long>) bundle.getSerializable("total_count_map");
        mFiltersStringMap = (HashMap<String, String>) bundle.getSerializable("filters_string");
        sessions = CommonResource.FILTER_QCL_SERVERS;
    }

    /**
     * The context must be an Activity, since the inflater is taken by casting it.
     */
    public void show(final OnFilterFinishListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.activity_filters, null);
        initUI(dialogLayout);
        builder.setView(dialogLayout);

        builder.setPositiveButton(R.string.str_apply, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               applyFilterAndExit(listener);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                cancelAndExit(listener);
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Reacts only to the release of a Back press that was not canceled, so the cancel
                // bundle is sent once per press. Returning false keeps the default handling, which
                // closes the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    cancelAndExit(listener);
                }
                return false;
            }
        });
        // No listener is set here. The click handler is attached after show, so pressing this
        // button clears the filters without closing the dialog, whereas button listeners set
        // through the builder dismiss it.
        builder.setNeutralButton(R.string.str_clear_all, null);
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Set after show so the size takes effect; 450 by 510 dp are converted to pixels for the
        // current screen.
        alertDialog.getWindow().setLayout((int) SimpleUtils.convertDpToPixel(450,context),(int) SimpleUtils.convertDpToPixel(510,context));
        final Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Clear all filters UI for selected.
                for(SearchTool searchTool:searchTools){
                    // Every entry, including the custom date and size entries, becomes unchecked
                    // with no custom text.
                    for(SearchToolValue searchToolValue:searchTool.getValues()){
                        searchToolValue.getValue().setChecked(false);
                        searchToolValue.getValue().setCustomValue("");
                    }
                }

                //Clear all filters request.
                if(filters != null)
                    filters.clear();

                // This also empties CommonResource.FILTER_QCL_SERVERS, because sessions is that
                // same list.
                if(sessions != null)
                    sessions.clear();

                if(checkedMap != null)
                    checkedMap.clear();

                if(filterExpandableListAdapter != null)
                    filterExpandableListAdapter.notifyDataSetChanged();

                // With filters empty, both strings are empty, so searchTools runs the unfiltered
                // search on all logged-in servers and restores the default groups and counts.
                String[] toolsAndHits = getToolsAndHits();
                String tools = toolsAndHits[0];
                String toolsHits = toolsAndHits[1];
                searchTools(tools,toolsHits);
            }
        });
    }

    /**
     * The order matters. The cancel snapshot is taken before the NAS group and custom entries are
     * appended, and the labels are set before the adapter is built, so the first render already
     * shows them.
     */
    private void initUI(View view) {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getString(R.string.loading));
        setTmpFilters();
        setNASFilter();
        setCustomChild();
        updateFilterString();
        filterExpandableListView = (ExpandableListView) view.findViewById(R.id.filter_list);
        filterExpandableListAdapter = new FilterExpandableListAdapter(searchTools, context);
        filterExpandableListView.setAdapter(filterExpandableListAdapter);
        if (searchTools != null && searchTools.size() > 0) {
            filterExpandableListView.expandGroup(0);
        }
        filterExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                final SearchTool searchTool = (SearchTool) filterExpandableListAdapter.getGroup(groupPosition);
                SearchToolValue toolValue = (SearchToolValue) filterExpandableListAdapter.getChild(groupPosition, childPosition);

                // Entries with no hits do nothing. The custom entries carry -1 instead of 0, so
                // they still reach the branches below.
                if (toolValue.getCount() == 0) {
                    //Values without hits are ignored.
                } else {

                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.filter_checkbox);

                    // The checkbox still shows the state from before this click, so unchecked here
                    // means the value is being selected and its position is stored.
                    if (!checkBox.isChecked()) {
                        CheckedPosition checkedPosition = new CheckedPosition();
                        checkedPosition.setGroupPosition(groupPosition);
                        checkedPosition.setChildPosition(childPosition);
                        checkedMap.put("" + groupPosition + childPosition, checkedPosition);
                    } else {
                        checkedMap.remove("" + groupPosition + childPosition);
                    }
                    //NAS filter logic.
                    if (searchTool.getKey().equals(NAS_KEY)) {
                        // If sessions already holds as many servers as are logged in, it is
                        // emptied before the matching session is added, so the pick leaves only
                        // that server.
                        if (!toolValue.getValue().isChecked()) {
                            for (QCL_Session qclSession : CommonResource.LOGGEDIN_QCL_SERVERS) {
                                if (qclSession.getServerName().equals(toolValue.getValue().getDisplay())) {
                                    if (sessions.size() == CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                                        sessions.clear();
                                    }
                                    sessions.add(qclSession);
                                }
                            }
                        } else {
                            for (QCL_Session qclSession : CommonResource.LOGGEDIN_QCL_SERVERS) {
                                if (qclSession.getServerName().equals(toolValue.getValue().getDisplay())) {
                                    sessions.remove(qclSession);
                                }
                            }
                        }
                        // The flag is flipped only after sessions is updated, because the branch
                        // above reads the old state.
                        toolValue.getValue().setChecked(!toolValue.getValue().isChecked());
                        filterExpandableListAdapter.notifyDataSetChanged();
                        startToSearchTools(searchTool);
                    } else if (toolValue != null && toolValue.getCount() > 0) {
                        // Color values carry a match ratio. With one logged-in server the ratio
                        // comes from that server's profile preferences; otherwise the fixed
                        // default is used.
                        if(searchTool.getKey().equalsIgnoreCase("color_code_raw")){
                            if(CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1){
                                QsirchStation qsirchStation = new QsirchStation(context);
                                IQsirchStation service = ServiceFactory.createService(IQsirchStation.class);
                                // The profile URL is the server's formatted host followed by the
                                // profile path, with its session id as auth_token.
                                String url = qsirchStation.getFormattedHostUrl(CommonResource.LOGGEDIN_QCL_SERVERS.get(0)) + String.format("profile?auth_token=%s", CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getSid());
                                try {
                                    service.getProfile(url)
                                            .subscribeOn(Schedulers.newThread())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Subscriber<Response<Profile>>() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // On failure the value stays as it was and no search
                                                    // is run.
                                                    dismissLoadingDialog();
                                                }

                                                @Override
                                                public void onStart() {
                                                    super.onStart();
                                                    showLoadingDialog();
                                                }

                                                @Override
                                                public void onNext(Response<Profile> profileResponse) {
                                                    // The toggle and the search wait for the profile to
                                                    // arrive, so the ratio in the stored value is the
                                                    // server's setting.
                                                    Profile profile = profileResponse.body();
                                                    String matchRatio = profile.getPreferences().getSearchTools().getPrefersArgs().getImages().getColorCode().getMatchRatio();
                                                    addRemoveFilter(searchTool, toolValue, matchRatio);
                                                    startToSearchTools(searchTool);
                                                }
                                            });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }else{
                                //Multiple NAS.
                                addRemoveFilter(searchTool, toolValue, COLOR_FILTER_DEFAULT_RATIO);
                                startToSearchTools(searchTool);
                            }
                        }else{
                            // Other tools store the bare value key with no ratio suffix.
                            addRemoveFilter(searchTool, toolValue, "");
                            startToSearchTools(searchTool);
                        }

                    }else if (toolValue != null && toolValue.getCount() == -1) {
                        // Custom date or custom size
                        if (searchTool != null && searchTool.getKey().equalsIgnoreCase("modified")) {
                            // For the custom date entry, an unchecked entry opens the picker and
                            // returns at once, and setCustomDate later checks it and adds the
                            // range. A checked entry is unchecked and its range is removed.
                            ArrayList<String> values = filters.get(searchTool.getKey());
                            if (!toolValue.getValue().isChecked()) {
                                showCustomDateSelectionDialog();
                                return false;
                            } else {
                                toolValue.getValue().setChecked(!toolValue.getValue().isChecked());
                            }
                            if (values != null) {
                                // Turns the shown text back into the stored filter string with the
                                // rule setCustomDate uses, e.g. "A/B\nC/D" becomes "A-B..C-D", so
                                // remove finds the equal string.
                                values.remove(toolValue.getValue().getCustomValue().replace("\n", "..").replace("/", "-"));
                            }
                            toolValue.getValue().setCustomValue("");
                            filterExpandableListAdapter.notifyDataSetChanged();
                            startToSearchTools(searchTool);
                        } else if (searchTool != null && searchTool.getKey().equalsIgnoreCase("size")) {
                            ArrayList<String> values = filters.get(searchTool.getKey());
                            // The custom size entry works like the date case, but the picker opens
                            // with the entry's current size and the checking happens in its
                            // positive-button callback.
                            if (toolValue.getValue().isChecked()) {
                                toolValue.getValue().setChecked(!toolValue.getValue().isChecked());
                                if (values != null) {
                                    values.remove(toolValue.getValue().getCustomValue().replace("\n", "..").replace("/", "-"));
                                }
                                toolValue.getValue().setCustomValue("");
                                filterExpandableListAdapter.notifyDataSetChanged();
                                startToSearchTools(searchTool);
                            } else {
                                showCustomSizeSelectionDialog(toolValue);
                            }
                        }
                    }
                }
                // Always reports the click as not handled.
                return false;
            }
        });
        //Dialog has the button already
        view.findViewById(R.id.clear_all_btn).setVisibility(View.GONE);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(context.getResources().getColor(R.color.white));
        toolbar.setTitleTextColor(context.getResources().getColor(R.color.black));
        toolbar.setTitle(context.getString(R.string.str_filter));
    }

    /**
     * Drops the cancel snapshot and passes the live filters, positions and groups to onApply,
     * together with a new FilterRequest built from filters. tools is at least the empty string, so
     * onApply is reached even with no filters.
     */
    private void applyFilterAndExit(OnFilterFinishListener listener){
        clearTmpFilters();
        String[] toolsAndHits = getToolsAndHits();
        String tools = toolsAndHits[0];
        String toolsHits = toolsAndHits[1];
        Log.d("Filter tools",tools);
        Log.d("Filter tools_hits",toolsHits);
        if (tools != null) {
            FilterRequest request = new FilterRequest();
            request.setTools(tools);
            request.setToolsHits(toolsHits);
            Bundle bundle = new Bundle();
            bundle.putSerializable("filters", filters);
            bundle.putSerializable("filters_request", request);
            bundle.putSerializable("checked_position", checkedMap);
            bundle.putSerializable("data", searchTools);
            listener.onApply(bundle);
        }
    }

    /**
     * Returns the snapshot from setTmpFilters so the caller can restore the state from before the
     * dialog opened. The request object is the one received, not a copy.
     */
    private void cancelAndExit(OnFilterFinishListener listener){
        Bundle bundle = new Bundle();
        bundle.putSerializable("filters", tmpfilters);
        bundle.putSerializable("filters_request", tmpfilterRequest);
        bundle.putSerializable("checked_position", tmpcheckedMap);
        bundle.putSerializable("data", tmpsearchTools);
        listener.onCancel(bundle);
    }

    /**
     * The filters lists are cloned shallowly, which is enough because they hold strings.
     * CheckedPosition entries are cloned and each SearchTool is deep-cloned, so later toggles
     * don't reach the snapshot. A failed CheckedPosition clone is logged and that entry is left
     * out.
     */
    private void setTmpFilters(){
        tmpfilterRequest = filterRequest;
        for (Map.Entry<String, ArrayList<String>> entry : filters.entrySet()){
            tmpfilters.put(entry.getKey(),(ArrayList<String>)entry.getValue().clone());
        }
        for (Map.Entry<String, CheckedPosition> entry : checkedMap.entrySet()){
            try {
                tmpcheckedMap.put(entry.getKey(),entry.getValue().clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        for (SearchTool tool : searchTools){
            tmpsearchTools.add((SearchTool) tool.deepClone());
        }
    }

    /**
     * After this, the snapshot collections are empty.
     */
    private void clearTmpFilters(){
        if(tmpsearchTools != null) tmpsearchTools.clear();
        if(tmpfilters != null) tmpfilters.clear();
        if(tmpcheckedMap != null) tmpcheckedMap.clear();
    }

    /**
     * Builds a space-joined tools query and a comma-joined list of tool keys from every non-empty
     * list in filters, in HashMap iteration order. For example {type:[doc], size:[a,b]} gives
     * type:"doc" (size:"a" OR size:"b") with type,size, or the same items in the other order. Null
     * or empty lists add nothing, and with no filters both strings are empty.
     */
    private String[] getToolsAndHits(){
        String[] toolsAndHits = new String[2];
        String tools = "";
        String tools_hits = "";

        // Each entry is removed from filters as it is read, and all entries are put back from this
        // copy at the end, so filters ends with the same keys and list objects.
        HashMap<String, ArrayList<String>> filter_tmp = new HashMap<>(filters);
        if (filters != null && !filters.isEmpty()) {
            Iterator<Map.Entry<String, ArrayList<String>>> it= filters.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, ArrayList<String>> entry = it.next();
                ArrayList<String> values = entry.getValue();
                if (values != null && !values.isEmpty()) {
                    String tool = entry.getKey().toString();
                    ArrayList<String> chk_values = new ArrayList<String>(values);

                    // Duration groups are sent under the duration key, each value converted by
                    // FilterManager.convertDuration; the stored list keeps the group values.
                    if (tool.equals("duration_group_raw")) {
                        //Convert duration group values for the duration tool
                        chk_values.clear();
                        for (String duration_value : values){
                            chk_values.add(mFilterManager.convertDuration(duration_value));
                        }
                        tool = "duration";
                    }

                    if (TextUtils.isEmpty(tools)) {
                        tools += getTool(chk_values, tool);
                    } else {
                        tools += " " + getTool(chk_values, tool);
                    }

                    if(TextUtils.isEmpty(tools_hits)) {
                        tools_hits += tool;
                    } else {
                        tools_hits += "," + tool;
                    }
                }
                it.remove();
            }
        }

        filters.putAll(filter_tmp);

        toolsAndHits[0] = tools;
        toolsAndHits[1] = tools_hits;

        return toolsAndHits;
    }

    /**
     * Quotes each value: one value gives key:"v", several give (key:"a" OR key:"b"), and an empty
     * list gives an empty string.
     */
    private String getTool(ArrayList<String> values, String key) {
        String tool_value = "";
        if (values.size() == 1) {
            tool_value += key + ":\"" + values.get(0) + "\"";
        } else {
            for (String value : values) {
                if (TextUtils.isEmpty(tool_value)) {
                    tool_value += "(" + key + ":\"" + value + "\"";
                } else {
                    tool_value += " OR " + key + ":\"" + value + "\"";
                }
            }
        }
        if (!TextUtils.isEmpty(tool_value)) {
            // Only the multi-value form starts with a parenthesis, so only that form is closed.
            if (tool_value.startsWith("(")) {
                tool_value += ")";
            }
        }
        return tool_value;
    }

    /**
     * Adds the NAS group only when more than one server is logged in and no NAS group exists yet,
     * so the calls after each search don't add a second one. Each server becomes an entry named
     * after it, counted from totalCountMap by its unique id, and checked when a session with the
     * same name is in sessions. totalCountMap must then hold every server's id, or intValue is
     * called on null.
     */
    private void setNASFilter() {
        boolean needToUpdateServers = true;
        for (SearchTool searchTool : searchTools) {
            if (searchTool.getKey().equals(NAS_KEY)) {
                needToUpdateServers = false;
            }
        }
        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() > 1 && needToUpdateServers) {
            SearchTool nas_tools = new SearchTool();
            nas_tools.setKey(NAS_KEY);
            nas_tools.setDisplay(NAS_DISPLAY);
            ArrayList<SearchToolValue> nasToolValues = new ArrayList<>();
            for (QCL_Session qclSession : CommonResource.LOGGEDIN_QCL_SERVERS) {
                SearchToolValue toolValue = new SearchToolValue();
                ToolValue value = new ToolValue();
                value.setKey(NAS_KEY);
                value.setDisplay(qclSession.getServerName());
                if(totalCountMap != null){
                    toolValue.setCount(totalCountMap.get(qclSession.getServer().getUniqueID()).intValue());
                }
                toolValue.setValue(value);

                for (QCL_Session tmpQclSession : sessions) {
                    if (qclSession.getServerName().equals(tmpQclSession.getServerName())) {
                        toolValue.getValue().setChecked(true);
                    }
                }
                nasToolValues.add(toolValue);
            }
            nas_tools.setValues(nasToolValues);
            searchTools.add(nas_tools);
        }
    }
    /**
     * Appends an entry with count -1, labelled with the custom date or custom size string, to the
     * modified and size groups, unless their last entry already has that label, so repeated calls
     * add it only once. Each such group's value list must not be empty, because its last entry is
     * read.
     */
    private void setCustomChild() {
        for (SearchTool searchTool : searchTools) {
            if (searchTool.getType() != null && searchTool.getKey().equalsIgnoreCase("modified")) {
                if (!searchTool.getValues().get(searchTool.getValues().size() - 1).getValue().getDisplay().equals(context.getString(R.string.custom_date))) {
                    SearchToolValue customDate = new SearchToolValue();
                    ToolValue value = new ToolValue();
                    value.setDisplay(context.getString(R.string.custom_date));
                    customDate.setValue(value);
                    customDate.setCount(-1);
                    searchTool.getValues().add(customDate);
                }
            }
            if (searchTool.getKey() != null && searchTool.getKey().equalsIgnoreCase("size")) {
                if (!searchTool.getValues().get(searchTool.getValues().size() - 1).getValue().getDisplay().equals(context.getString(R.string.custom_size))) {
                    SearchToolValue customSize = new SearchToolValue();
                    ToolValue value = new ToolValue();
                    value.setDisplay(context.getString(R.string.custom_size));
                    customSize.setValue(value);
                    customSize.setCount(-1);
                    searchTool.getValues().add(customSize);
                }
            }
        }
    }

    /**
     * When display strings were supplied, relabels the quai_label_raw and duration_group_raw
     * groups and their entries. For example, a duration group entry with value key k gets its
     * label from duration_group_k, and the group title comes from category_duration_group_raw.
     * Keys missing from the map give null labels.
     */
    private void updateFilterString(){
        if(mFiltersStringMap.size()!= 0) {
            for (SearchTool searchTool : searchTools) {
                if (searchTool.getKey().equalsIgnoreCase("quai_label_raw")){
                    searchTool.setDisplay(mFiltersStringMap.get("category_"+searchTool.getKey()));
                    for (SearchToolValue searchToolValue : searchTool.getValues()) {
                        searchToolValue.getValue().setDisplay(mFiltersStringMap.get(searchToolValue.getValue().getKey()));
                    }
                } else if (searchTool.getKey().equalsIgnoreCase("duration_group_raw")){
                    searchTool.setDisplay(mFiltersStringMap.get("category_"+searchTool.getKey()));
                    for (SearchToolValue searchToolValue : searchTool.getValues()) {
                        searchToolValue.getValue().setDisplay(mFiltersStringMap.get("duration_group_"+searchToolValue.getValue().getKey()));
                    }
                }
            }
        }
    }


    /**
     * Records the changed group, then searches again with the current filters so the counts in
     * every group update.
     */
    private void startToSearchTools(SearchTool searchTool) {
        nowClickTools = searchTool.getKey();
        String[] toolsAndHits = getToolsAndHits();
        String tools = toolsAndHits[0];
        String toolsHits = toolsAndHits[1];
        searchTools(tools,toolsHits);
    }

    /**
     * Sends one search per target server and feeds each result to FilterManager. The targets are
     * the picked NAS servers, or every logged-in server when none is picked.
     */
    private void searchTools(String tools, String toolsHits) {
        final QsirchStation qsirchStation = new QsirchStation(context);
        IQsirchStation service = ServiceFactory.createService(IQsirchStation.class);
        FilterRequest request = new FilterRequest();
        request.setTools(tools);
        request.setToolsHits(toolsHits);

        // Only with several logged-in servers is the default color ratio sent as a preference.
        if(CommonResource.LOGGEDIN_QCL_SERVERS.size() > 1){
            mColorCode.setMatchRatio(COLOR_FILTER_DEFAULT_RATIO);
            mImages.setColorCode(mColorCode);
            mPrefersArgs.setImages(mImages);
            mSearchTools.setPrefersArgs(mPrefersArgs);
            mPreferences.setSearchTools(mSearchTools);
            request.setPreferences(mPreferences);
        }

        // A one-element array lets the anonymous subscribers share a counter they can increment.
        // The completion step runs once the counter equals the number of target servers.
        final int[] count = {0};
        sessionsForSearch.clear();
        if(sessions.size() == 0){
            sessionsForSearch.addAll(CommonResource.LOGGEDIN_QCL_SERVERS);
        }else{
            sessionsForSearch.addAll(sessions);
        }
        for (QCL_Session qcl_session : sessionsForSearch) {
            try {
                String url;
                // With no filters, tools is sent as a single space, and each result goes to
                // setDefaultFilterTools with the shared counter.
                if(tools.equals("")&& toolsHits.equals("")) {
                    // Requests the first page of 24 results for the URL-encoded query,
                    // authenticated with the session id.
                    url = qsirchStation.getFormattedHostUrl(qcl_session) + String.format("search?q=%s&auth_token=%s&limit=%d&offset=%d",
                                URLEncoder.encode(query, "UTF-8"),
                                qcl_session.getSid(),
                                24,
                                0
                        );

                    request.setTools(" ");
                    service.getSearchResultWithFilters(url, request)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response<SearchResult>>() {
                                @Override
                                public void onCompleted() {
                                    count[0]++;
                                    // After the last server completes, the NAS group, custom
                                    // entries and labels are applied to the updated groups, each
                                    // step skipping what is already present, and the list is
                                    // refreshed.
                                    if (count[0] == sessionsForSearch.size()) {
                                        setNASFilter();
                                        setCustomChild();
                                        updateFilterString();
                                        filterExpandableListAdapter.notifyDataSetChanged();
                                        dismissLoadingDialog();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors only refresh the list and hide the loading dialog;
                                    // they don't increment the counter.
                                    filterExpandableListAdapter.notifyDataSetChanged();
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // The loading dialog is shown while no search of this round
                                    // has completed yet.
                                    if (count[0] == 0) {
                                        showLoadingDialog();
                                    }
                                }

                                @Override
                                public void onNext(Response<SearchResult> response) {
                                    SearchResult searchResult = response.body();
                                    if (null != searchResult) {
                                        mFilterManager.setDefaultFilterTools((!mFiltersStringMap.isEmpty()), count,searchTools,searchResult);
                                    } else {
                                        // An empty body that arrives before any completion clears
                                        // all groups.
                                        if (count[0] == 0){
                                            searchTools.clear();
                                        }
                                    }
                                }
                            });
                }else{
                    // For a filtered search, each server's result goes to setFilterTools together
                    // with the changed group and that server's session, and an empty body goes to
                    // resetFilterTools instead.
                    url = qsirchStation.getFormattedHostUrl(qcl_session) + String.format("search?q=%s&auth_token=%s&limit=%d&offset=%d",
                            URLEncoder.encode(query, "UTF-8"),
                            qcl_session.getSid(),
                            24,
                            0
                    );
                    service.getSearchResultWithFilters(url, request)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response<SearchResult>>() {
                                @Override
                                public final void onCompleted() {
                                    count[0]++;
                                    // Once every server has completed, the list is refreshed and
                                    // loading hidden; unlike the unfiltered case, no groups are
                                    // added here.
                                    if (count[0] == sessionsForSearch.size()) {
                                        filterExpandableListAdapter.notifyDataSetChanged();
                                        dismissLoadingDialog();
                                    }
                                }

                                @Override
                                public final void onError(Throwable e) {
                                    filterExpandableListAdapter.notifyDataSetChanged();
                                    dismissLoadingDialog();
                                }

                                @Override
                                public final void onNext(Response<SearchResult> response) {
                                    SearchResult searchResult = response.body();
                                    if (null != searchResult) {
                                        mFilterManager.setFilterTools(context,(!mFiltersStringMap.isEmpty()),count,searchTools,searchResult,nowClickTools,qcl_session);
                                    } else {
                                        mFilterManager.resetFilterTools(count,searchTools,nowClickTools);
                                    }
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    if (count[0] == 0) {
                                        showLoadingDialog();
                                    }
                                }
                            });
                }
            } catch (Exception e) {
                // A failure while building or sending one server's request is logged, and the loop
                // goes on with the next server.
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips the checked flag first, so the test below sees the new state. A checked value adds its
     * string to the tool's list, creating the list if it is missing; an unchecked value removes
     * it. With ratio "40" and value key k the string is k>=40, and an empty ratio leaves it as k.
     */
    private void addRemoveFilter(SearchTool tool, SearchToolValue toolValue, String matchRatio) {
        toolValue.getValue().setChecked(!toolValue.getValue().isChecked());
        filterExpandableListAdapter.notifyDataSetChanged();
        ArrayList<String> values = filters.get(tool.getKey());
        //only support color code with matchRatio.
        String valueStr = toolValue.getValue().getKey();
        if(!TextUtils.isEmpty(matchRatio)){
            valueStr += ">="+matchRatio;
        }
        if (toolValue.getValue().isChecked()) {
            if (values != null) {
                values.add(valueStr);
            } else {
                values = new ArrayList<>();
                values.add(valueStr);
            }
            filters.put(tool.getKey(), values);
        } else {
            if (values != null) {
                values.remove(valueStr);
            }
        }
    }

    private void showLoadingDialog(){
        // Both guards keep the several search callbacks from showing or dismissing the loading
        // dialog twice.
        if(!loadingDialog.isShowing())
            loadingDialog.show();
    }

    private void dismissLoadingDialog(){
        if(loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    //Custom date dialog
    private void showCustomDateSelectionDialog(){
        // Passes the last applied range so the picker can start from it; the list is empty before
        // the first pick.
        FilterCustomPickerDialog filterCustomPickerDialog = new FilterCustomPickerDialog(context,customDateList);
        filterCustomPickerDialog.show(new OnCustomDateFinishListener() {
            @Override
            public void onApply(ArrayList<CustomDate> customDateArrayList) {
                setCustomDate(customDateArrayList);
            }
        });
    }

    //Custom size dialog
    private void showCustomSizeSelectionDialog(final SearchToolValue toolValue){
        // Opens the size picker with the entry's current custom size.
        FilterCustomSizeDialog filterCustomSizeDialog = new FilterCustomSizeDialog(context,toolValue.getValue().getCustomSize());
        filterCustomSizeDialog.show(new OnCustomSizeDialogListener() {
            @Override
            public void onPositiveButtonClick(CustomSize customSize) {
                // Checks the custom size entry of the size group and stores its filter value as
                // comparison, number and unit joined with no separator. The break ends the scan of
                // that group once the entry is found.
                for (SearchTool tool : searchTools) {
                    if (tool.getType() != null && tool.getKey().equalsIgnoreCase("size")) {
                        for (SearchToolValue curToolValue : tool.getValues()) {
                            if (curToolValue.getValue().getDisplay().equals(context.getString(R.string.custom_size))) {
                                curToolValue.getValue().setCustomValue(customSize.getCompare() + customSize.getNumber() + customSize.getBytes());
                                curToolValue.getValue().setChecked(true);
                                String valueStr = customSize.getCompare() + customSize.getNumber() + customSize.getBytes();
                                ArrayList<String> values = filters.get(tool.getKey());
                                if (values != null) {
                                    values.add(valueStr);
                                } else {
                                    values = new ArrayList<>();
                                    values.add(valueStr);
                                }
                                filters.put(tool.getKey(), values);
                                break;
                            }
                        }
                    }
                }
                filterExpandableListAdapter.notifyDataSetChanged();
                // Marks size as the changed group, then searches with the new filter.
                nowClickTools = "size";
                String[] toolsAndHits = getToolsAndHits();
                String tools = toolsAndHits[0];
                String toolsHits = toolsAndHits[1];
                searchTools(tools,toolsHits);
            }

            // Cancelling leaves the entry unchecked and filters unchanged.
            @Override
            public void onNegativeButtonButtonClick() {
               //Do nothing
            }
        });
    }

    /**
     * Stores the chosen range for the next picker and checks the custom date entry; at least two
     * dates are needed, the first one being the start. The shown text puts the two dates on
     * separate lines, while the filter value joins them with .. after replacing / with -, e.g. A/B
     * and C/D give A-B..C-D, the form the child click handler later removes.
     */
    public void setCustomDate(ArrayList<CustomDate> customDates){
        customDateList = customDates;
        for (SearchTool tool : searchTools) {
            if (tool.getType() != null && tool.getKey().equalsIgnoreCase("modified")) {
                for (SearchToolValue curToolValue : tool.getValues()) {
                    if (curToolValue.getValue().getDisplay().equals(context.getString(R.string.custom_date))) {
                        curToolValue.getValue().setCustomValue(customDates.get(0).getDate()+"\n"+customDates.get(1).getDate());
                        curToolValue.getValue().setChecked(true);
                        String valueStr = customDates.get(0).getDate().replace("/","-")+".."+customDates.get(1).getDate().replace("/","-");
                        ArrayList<String> values = filters.get(tool.getKey());
                        if (values != null) {
                            values.add(valueStr);
                        } else {
                            values = new ArrayList<>();
                            values.add(valueStr);
                        }
                        filters.put(tool.getKey(), values);
                        break;
                    }
                }
            }
        }
        filterExpandableListAdapter.notifyDataSetChanged();
        // Marks modified as the changed group before searching.
        nowClickTools = "modified";
        String[] toolsAndHits = getToolsAndHits();
        String tools = toolsAndHits[0];
        String toolsHits = toolsAndHits[1];
        searchTools(tools,toolsHits);
    }
}
