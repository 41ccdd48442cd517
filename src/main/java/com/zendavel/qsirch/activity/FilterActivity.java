/*
 * Runs the search-filter screen as an action-mode panel over an expandable list of filter groups,
 * with its starting state read from the shared online-search view model and the global list of
 * logged-in server sessions. Each time a filter value is checked or unchecked, the code updates
 * `filters` (group key to selected value strings) and `checkedMap`. It then rebuilds a query
 * clause string and searches again on every selected server, or on all logged-in servers when none
 * is selected, so the counts in the list refresh. A separate NAS group, added only when more than
 * one server is logged in, chooses which sessions are searched. Custom date and custom size rows
 * open a picker activity or a dialog, and the chosen range goes into the same map. Apply writes
 * the filter state into the view model's filter data and the chosen sessions into a global before
 * finishing; ending the action mode also finishes the activity.
 */
package com.zendavel.qsirch.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.FilterExpandableListAdapter;
import com.zendavel.qsirch.common.ViewModelStoreOwnerManager;
import com.zendavel.qsirch.fragment.OnlineSearchFragmentVM;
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
import com.zendavel.qsirch.util.CustomProgressDialog;
import com.zendavel.qsirch.util.FilterManager;
import com.zendavel.qsirch.widget.dialog.FilterCustomSizeDialog;
import com.zendavel.qsirch.widget.dialog.interfaces.OnCompleteListener;
import com.zendavel.qsirch.widget.dialog.interfaces.OnCustomSizeDialogListener;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FilterActivity extends BaseActivity implements OnCompleteListener {
    /**
     * Key of the group built by setNASFilter. Clicks on rows under this key edit `sessions` rather
     * than `filters`.
     */
    private static final String NAS_KEY = "NAS_KEY";
    private static final String NAS_DISPLAY = "NAS";
    /**
     * Match ratio used when more than one server is logged in. It is appended as ">=40" to color
     * filter values and sent as the color-code match ratio in multi-server search requests.
     */
    private static final String COLOR_FILTER_DEFAULT_RATIO = "40";

    /**
     * Request code for the custom date picker, checked in onActivityResult.
     */
    private static final int CUSTOM_DATE_CODE = 100;

    private Context context = this;
    private Toolbar toolbar;
    private ExpandableListView filterExpandableListView;
    private FilterRequest filterRequest;
    private FilterExpandableListAdapter filterExpandableListAdapter;
    private CustomProgressDialog loadingDialog;

    private ArrayList<SearchTool> searchTools;
    private String query;
    /**
     * Selected filter values per group key, for example "size" mapped to [">10MB"]. initUI
     * replaces this field with the map returned by the view model.
     */
    private HashMap<String, ArrayList<String>> filters = new HashMap<>();
    /**
     * Each key is the group position followed by the child position as a string; group 2, child 3
     * gives "23". Entries are added or removed in the child click handler.
     */
    private HashMap<String, CheckedPosition> checkedMap = new HashMap<>();
    private ArrayList<CustomDate> customDateList = new ArrayList<>();
    /**
     * Hit counts keyed by server unique ID. setNASFilter uses them as the counts of the server
     * rows.
     */
    private HashMap<String, Long> totalCountMap=new HashMap<>();
    /**
     * Sessions chosen in the NAS group. When this list is empty, searchTools searches every
     * logged-in server.
     */
    private ArrayList<QCL_Session> sessions = new ArrayList<>();
    /**
     * Rebuilt at the start of every searchTools call. Its size is the number of completed requests
     * needed before the list is refreshed and the loading dialog is dismissed.
     */
    private ArrayList<QCL_Session> sessionsForSearch = new ArrayList<>();
    /**
     * mPreferences, mSearchTools, mPrefersArgs, mImages and mColorCode are one nested object
     * chain. searchTools reuses it for each multi-server request to carry the default color match
     * ratio.
     */
    private Preferences mPreferences = new Preferences();
    private SearchTools mSearchTools = new SearchTools();
    private PrefersArgs mPrefersArgs = new PrefersArgs();
    private Images mImages = new Images();
    private ColorCode mColorCode = new ColorCode();
    private FilterManager mFilterManager = new FilterManager();
    private HashMap<String, String> mFiltersStringMap = new HashMap<>();
    /**
     * Key of the group changed most recently. It is passed to FilterManager.setFilterTools when a
     * filtered search's response arrives.
     */
    private String nowClickTools;
    private Toolbar mToolbar;
    private OnlineSearchFragmentVM mOnlineSearchFragmentVM;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        // The action mode supplies the title and the clear-all item. Because onDestroyActionMode
        // calls finish, closing the mode also closes the screen without applying.
        startActionMode(mCallback);
        // The view model comes from a shared store owner, so this screen reads and writes the same
        // instance the search fragment uses.
        mOnlineSearchFragmentVM = ViewModelStoreOwnerManager.getInstance().getViewModelProvider(OnlineSearchFragmentVM.class);
        // initUI reads all of its starting data from the view model, so the view model must be
        // assigned first.
        initUI();
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.filter_dialog_layout), (v, windowInsets) -> {
            DebugLog.log("FilterActivity onApplyWindowInsets");
            // Pads the root layout by the combined system-bar and display-cutout insets. Returning
            // CONSUMED stops the insets from being dispatched further down.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
    }


    private ActionMode.Callback mCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.filter_menu, menu);
            actionMode.setTitle(getString(R.string.str_filter));
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returns false because the menu is never changed after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // The clear-all item is the only menu action handled; any other item is reported as
            // not consumed.
            if (menuItem.getItemId() == R.id.clear_all_btn) {
                clearAll();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Leaving the action mode by back or done ends the activity, and no filter result is
            // written.
            finish();
        }
    };

    /**
     * Stores the selected filters in the view model and finishes
     */
    private void applyFilterAndExit() {
        // Index 0 holds the query clause string and index 1 holds the comma-separated list of
        // group keys that have selections.
        String[] toolsAndHits = getToolsAndHits();
        String tools = toolsAndHits[0];
        String toolsHits = toolsAndHits[1];

        Log.d("Filter tools", tools);
        Log.d("Filter tools_hits", toolsHits);

        if (null == tools) {
            setResult(0);
        } else {
            FilterRequest request = new FilterRequest();
            request.setTools(tools);
            request.setToolsHits(toolsHits);

            // Writes to getSearchFilterData, while initUI reads from getSearchData. The same
            // `filters` and `checkedMap` instances edited on this screen are handed over.
            mOnlineSearchFragmentVM.getSearchFilterData().setFilters(filters);
            mOnlineSearchFragmentVM.getSearchFilterData().setFiltersRequest(request);
            mOnlineSearchFragmentVM.getSearchFilterData().setCheckedPosition(checkedMap);
            mOnlineSearchFragmentVM.getSearchFilterData().setSearchTool(searchTools);

            Intent intent = new Intent();
            // The chosen sessions are passed back through a static field, not through the empty
            // result intent.
            CommonResource.FILTER_QCL_SERVERS = sessions;
            setResult(RESULT_OK, intent);

        }
        finish();
    }

    /**
     * Builds the query clauses from `filters`. For example, {"type":["photo","video"],
     * "size":[">1MB"]} gives tools `(type:"photo" OR type:"video") size:">1MB"` and hits
     * "type,size". The order follows HashMap iteration, and groups with null or empty lists are
     * skipped.
     */
    private String[] getToolsAndHits() {
        String[] output = new String[2];
        // Shallow copy of the map. The entries removed by the iterator below are put back from it
        // at the end, and the value lists themselves are shared.
        HashMap<String, ArrayList<String>> filters_copy = new HashMap<String, ArrayList<String>>(filters);
        String tools = "";
        String toolsHits = "";

        if (null != filters && !filters.isEmpty()) {
            for (final Iterator<HashMap.Entry<String, ArrayList<String>>> it = filters.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = it.next();
                ArrayList<String> values = (ArrayList) entry.getValue();
                if (null != values && !values.isEmpty()) {
                    String filterName = entry.getKey().toString();
                    ArrayList<String> filterValue = new ArrayList<>(values);

                    // Duration values are converted through FilterManager.convertDuration, and the
                    // key becomes "duration". The change applies to the output string only; the
                    // map keeps the raw key and values.
                    if (filterName.equals("duration_group_raw")) {
                        filterValue.clear();
                        for (String value : values) {
                            filterValue.add(mFilterManager.convertDuration(value));
                        }
                        filterName = "duration";
                    }
                    // Clauses for different groups are joined by a space, while values within one
                    // group are joined by OR in getTool.
                    if (TextUtils.isEmpty(tools)) {
                        tools = getTool(filterValue, filterName);
                    } else {
                        tools = tools + " " + getTool(filterValue, filterName);
                    }

                    if (TextUtils.isEmpty(toolsHits)) {
                        toolsHits = filterName;
                    } else {
                        toolsHits = toolsHits + "," + filterName;
                    }
                }
                // Every entry is removed while iterating, whether or not it had values. putAll
                // after the loop restores all of them.
                it.remove();
            }
        }
        filters.putAll(filters_copy);
        output[0]=tools;
        output[1]=toolsHits;
        return output;
    }

    /**
     * A single value gives `name:"v"` with no parentheses. Several values give `(name:"a" OR
     * name:"b")`. An empty list returns "", and getToolsAndHits never passes one.
     */
    private String getTool(ArrayList<String> values, String filterName) {
        String output = "";
        if (values.size() == 1) {
            String valueToPut = values.get(0);
            return filterName + ":\"" + valueToPut + "\"";
        } else {
            for (String value : values) {
                if (TextUtils.isEmpty(output)) {
                    output = "(" + filterName + ":\"" + value + "\"";
                } else {
                    output = output + " OR " + filterName + ":\"" + value + "\"";
                }
            }
        }
        // Only the multi-value form starts with "(", so only that form gets a closing parenthesis.
        if (!TextUtils.isEmpty(output) && output.startsWith("(")) {
            output = output + ")";
        }
        return output;
    }

    /**
     * Initializes the filter list and handles filter item clicks
     */
    private void initUI() {
        loadingDialog = new CustomProgressDialog();

        // All starting state comes from the view model's search data, and the selected sessions
        // come from the global filter server list.
        searchTools = mOnlineSearchFragmentVM.getSearchData().getSearchTool();
        query = mOnlineSearchFragmentVM.getSearchData().getQuery();
        filters = mOnlineSearchFragmentVM.getSearchData().getFilters();
        filterRequest = mOnlineSearchFragmentVM.getSearchData().getFiltersRequest();
        checkedMap = mOnlineSearchFragmentVM.getSearchData().getCheckedPosition();
        totalCountMap = mOnlineSearchFragmentVM.getSearchData().getTotalCountMap();
        mFiltersStringMap =  mOnlineSearchFragmentVM.getSearchData().getFiltersString();
        sessions = CommonResource.FILTER_QCL_SERVERS;

        // These three run before the adapter is created: the NAS group is added first, custom rows
        // are appended next, and display strings are replaced last.
        setNASFilter();
        setCustomChild();
        updateFilterString();

        mToolbar = findViewById(R.id.toolbar);
        filterExpandableListView = (ExpandableListView) findViewById(R.id.filter_list);
        filterExpandableListAdapter = new FilterExpandableListAdapter(searchTools, this);
        filterExpandableListView.setAdapter(filterExpandableListAdapter);
        // Expands the first group so that some filter values are visible as soon as the screen
        // opens.
        if (null != searchTools && searchTools.size() > 0) {
            filterExpandableListView.expandGroup(0);
        }

        filterExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long l) {
                SearchTool mSearchTool = (SearchTool) filterExpandableListAdapter.getGroup(groupPosition);
                SearchToolValue mSearchToolValue = (SearchToolValue) filterExpandableListAdapter.getChild(groupPosition, childPosition);
                // Rows with a zero count ignore clicks. Custom rows have count -1, so they pass
                // this check.
                if (mSearchToolValue.getCount() == 0) {
                    return false;
                }

                CheckBox checkBox = v.findViewById(R.id.filter_checkbox);
                // The checkbox still shows the state from before this click, so an unchecked box
                // means the click selects the row.
                if (!checkBox.isChecked()) {
                    CheckedPosition checkedPosition = new CheckedPosition();
                    checkedPosition.setGroupPosition(groupPosition);
                    checkedPosition.setChildPosition(childPosition);
                    checkedMap.put("" + groupPosition + childPosition, checkedPosition);
                } else {
                    checkedMap.remove("" + groupPosition + childPosition);
                }

                //Nas server filter
                if (mSearchTool.getKey().equals(NAS_KEY)) {
                    // The row's check flag is read before it is toggled at the end of this branch.
                    // Sessions are matched to the row by server name against the row's display
                    // text.
                    if (!mSearchToolValue.getValue().isChecked()) {//NAS added server
                        for (QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
                            if (session.getServerName().equals(mSearchToolValue.getValue().getDisplay())) {
                                // While `sessions` holds every logged-in server, it is cleared
                                // first. The first server picked then narrows the search to that
                                // server alone, instead of being appended to the full list.
                                if(sessions.size() == CommonResource.LOGGEDIN_QCL_SERVERS.size()){
                                    sessions.clear();
                                }
                                sessions.add(session);
                            }
                        }
                    } else {//NAS remove server
                        // Removing the last chosen server empties `sessions`, and searchTools then
                        // falls back to all logged-in servers.
                        for (QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
                            if (session.getServerName().equals(mSearchToolValue.getValue().getDisplay())) {
                                sessions.remove(session);
                            }
                        }
                    }
                    mSearchToolValue.getValue().setChecked(!mSearchToolValue.getValue().isChecked());
                    filterExpandableListAdapter.notifyDataSetChanged();
                    startToSearchTools(mSearchTool);
                } else if (null != mSearchToolValue && mSearchToolValue.getCount() > 0) {//Normal search tool
                    //Get color_code_raw filter default settings
                    if (mSearchTool.getKey().equalsIgnoreCase("color_code_raw")) {
                        // With exactly one server, the match ratio is read from that server's
                        // profile. The toggle and the new search happen only in onNext, so a
                        // failed request leaves the row unchanged.
                        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1) {//One server login -> get hosts default settings->add default settings into filter profile
                            // A station is constructed with the context before createService, the
                            // same order searchTools uses.
                            new QsirchStation(context);
                            IQsirchStation service = ServiceFactory.createService(IQsirchStation.class);
                            String getProfileUrl = QsirchStation.getFormattedHostUrl(CommonResource.LOGGEDIN_QCL_SERVERS.get(0));
                            // The session ID is sent as the auth_token query parameter.
                            getProfileUrl += String.format("profile?auth_token=%s", CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getSid());
                            try {
                                service.getProfile(getProfileUrl)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<Response<Profile>>() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onStart() {
                                                super.onStart();

                                                showLoadingDialog();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                dismissLoadingDialog();
                                            }

                                            @Override
                                            public void onNext(Response<Profile> profileResponse) {
                                                Profile mProfile = profileResponse.body();
                                                String matchRatio = mProfile.getPreferences().getSearchTools().getPrefersArgs().getImages().getColorCode().getMatchRatio();

                                                // The ratio from the profile is appended to the
                                                // stored value as ">=" plus the ratio.
                                                addRemoveFilter(mSearchTool, mSearchToolValue, matchRatio);
                                                startToSearchTools(mSearchTool);
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {//More than one server login -> add default settings into filter profile
                            // With several servers there is no single profile to read, so the
                            // fixed default ratio is used.
                            addRemoveFilter(mSearchTool, mSearchToolValue, COLOR_FILTER_DEFAULT_RATIO);
                            startToSearchTools(mSearchTool);
                        }
                    } else {
                        // An empty ratio makes addRemoveFilter store the value key unchanged.
                        addRemoveFilter(mSearchTool, mSearchToolValue, "");
                        startToSearchTools(mSearchTool);
                    }
                } else if (null != mSearchToolValue && mSearchToolValue.getCount() == -1) {//custom size & date-> -1
                    if (null != mSearchTool && mSearchTool.getKey().equalsIgnoreCase("modified")) {//Modified Filter
                        ArrayList<String> values = filters.get(mSearchTool.getKey());                             //Get filter profile by key
                        // Selecting custom date opens the picker. onActivityResult then checks the
                        // row, stores the range and runs the search.
                        if (!mSearchToolValue.getValue().isChecked()) {                                                       //Custom Date
                            showCustomDateSelectionDialog();
                            return false;
                        } else {                                                                                              //Uncheck custom date
                            mSearchToolValue.getValue().setChecked(!mSearchToolValue.getValue().isChecked());
                            if (null != values) {
                                // The stored filter value is rebuilt from the display text:
                                // newlines become ".." and slashes become "-". For example,
                                // "a/b\nc/d" becomes "a-b..c-d", the same string onActivityResult
                                // stored.
                                values.remove(mSearchToolValue.getValue().getCustomValue().replace("\n", "..").replace("/", "-"));
                            }
                            mSearchToolValue.getValue().setCustomValue("");
                            filterExpandableListAdapter.notifyDataSetChanged();
                            startToSearchTools(mSearchTool);
                        }
                    } else if (null != mSearchTool && mSearchTool.getKey().equalsIgnoreCase("size")) {
                        ArrayList<String> values = filters.get(mSearchTool.getKey());

                        if (mSearchToolValue.getValue().isChecked()) {
                            mSearchToolValue.getValue().setChecked(!mSearchToolValue.getValue().isChecked());
                            if (null != values) {
                                // Custom size values contain no newline or slash, so a value such
                                // as ">10MB" is removed exactly as the dialog stored it.
                                values.remove(mSearchToolValue.getValue().getCustomValue().replace("\n", "..").replace("/", "-"));
                            }
                            mSearchToolValue.getValue().setCustomValue("");
                            filterExpandableListAdapter.notifyDataSetChanged();
                            startToSearchTools(mSearchTool);
                        } else {
                            // The dialog's positive button checks the row, stores the value and
                            // runs the search.
                            showCustomSizeSelectionDialog(mSearchToolValue);
                        }
                    }
                }
                return false;
            }
        });
        findViewById(R.id.apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyFilterAndExit already calls finish, and the second finish call here adds
                // nothing.
                applyFilterAndExit();
                finish();
            }
        });
    }

    /**
     * Unchecks all filters and refreshes the search tools
     */
    private void clearAll() {
        // Resets every row, including server rows and custom rows, and clears their custom text.
        for (SearchTool tool : searchTools) {
            for (SearchToolValue searchToolValue : tool.getValues()) {
                searchToolValue.getValue().setChecked(false);
                searchToolValue.getValue().setCustomValue("");
            }
        }
        if(filters != null){
            filters.clear();
        }
        if(sessions != null){
            sessions.clear();
        }
        if(checkedMap != null){
            checkedMap.clear();
        }
        if(filterExpandableListAdapter != null){
            filterExpandableListAdapter.notifyDataSetChanged();
        }
        // With `filters` now empty, both strings are "", so searchTools takes the unfiltered
        // branch and rebuilds the default groups.
        String[] toolsAndHits = getToolsAndHits();
        searchTools(toolsAndHits[0], toolsAndHits[1]);
    }

    private void startToSearchTools(SearchTool mSearchTool) {
        // Records the changed group so that setFilterTools can tell which group the new counts
        // respond to.
        nowClickTools = mSearchTool.getKey();
        String[] toolsAndHits = getToolsAndHits();
        searchTools(toolsAndHits[0], toolsAndHits[1]);
    }


    /**
     * Adds the server-choice group only when more than one server is logged in and no group with
     * NAS_KEY exists yet. The key check makes repeated calls after each search safe.
     */
    private void setNASFilter() {
        boolean isAddNasFilter = true;
        for (SearchTool mSearchTool : searchTools) {
            if (mSearchTool.getKey().equals(NAS_KEY)) {
                isAddNasFilter = false;
            }
        }
        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() > 1 && isAddNasFilter) {
            SearchTool mSearchTool = new SearchTool();
            mSearchTool.setKey(NAS_KEY);
            mSearchTool.setDisplay(NAS_DISPLAY);
            ArrayList<SearchToolValue> searchToolValues = new ArrayList<>();
            for (QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
                SearchToolValue searchToolValue = new SearchToolValue();
                ToolValue toolValue = new ToolValue();
                toolValue.setKey(NAS_KEY);
                toolValue.setDisplay(session.getServerName());
                if (null != totalCountMap) {
                    // Each server row's count is looked up in totalCountMap by that server's
                    // unique ID.
                    searchToolValue.setCount(totalCountMap.get(session.getServer().getUniqueID()).intValue());
                }
                searchToolValue.setValue(toolValue);

                // Pre-checks rows whose server name matches an already chosen session, which
                // restores the earlier selection when the screen reopens.
                for (QCL_Session mQclSession : sessions){
                    if(session.getServerName().equals(mQclSession.getServerName())){
                        searchToolValue.getValue().setChecked(true);
                    }
                }
                searchToolValues.add(searchToolValue);
            }
            mSearchTool.setValues(searchToolValues);
            searchTools.add(mSearchTool);
        }
    }

    /**
     * Appends a "custom date" row to the modified group (only when that group has a type) and a
     * "custom size" row to the size group. Each row gets count -1 and is added only if the group's
     * last row is not already that row, so repeated calls do not add duplicates.
     */
    private void setCustomChild() {
        for (SearchTool tool : searchTools) {
            if (null != tool.getType()) {
                if (tool.getKey().equalsIgnoreCase("modified")) {                                         //Custom Date
                    if (!tool.getValues().get(tool.getValues().size() - 1).getValue().getDisplay().equals(getString(R.string.custom_date))) {
                        SearchToolValue searchToolValue = new SearchToolValue();
                        ToolValue value = new ToolValue();
                        value.setDisplay(getString(R.string.custom_date));
                        searchToolValue.setValue(value);
                        searchToolValue.setCount(-1);
                        tool.getValues().add(searchToolValue);
                    }
                }
            }

            if (null != tool.getKey()) {
                if (tool.getKey().equalsIgnoreCase("size")) {                                            //Custom size
                    if (!tool.getValues().get(tool.getValues().size() - 1).getValue().getDisplay().equals(getString(R.string.custom_size))) {
                        SearchToolValue searchToolValue = new SearchToolValue();
                        ToolValue value = new ToolValue();
                        value.setDisplay(getString(R.string.custom_size));
                        searchToolValue.setValue(value);
                        searchToolValue.setCount(-1);
                        tool.getValues().add(searchToolValue);
                        // The loop stops once a size row is added, so groups after the size group
                        // are not visited in that call.
                        break;
                    }
                }
            }
        }
    }
    /**
     * Runs only when the localized string map is non-empty. It replaces group titles with the
     * entry under "category_<key>", label rows with the entry under their value key, and duration
     * rows with the entry under "duration_group_<key>"; a row key "1", for example, looks up
     * "duration_group_1".
     */
    private void updateFilterString(){
        if(mFiltersStringMap.size() != 0){
            for(SearchTool mSearchTool : searchTools){
                String key = mSearchTool.getKey();
                if(key.equalsIgnoreCase("quai_label_raw")){
                    mSearchTool.setDisplay(mFiltersStringMap.get("category_" + mSearchTool.getKey()));
                    for(SearchToolValue mSearchToolValue : mSearchTool.getValues()){
                        mSearchToolValue.getValue().setDisplay(mFiltersStringMap.get(mSearchToolValue.getValue().getKey()));
                    }
                }else if(key.equalsIgnoreCase("duration_group_raw")){
                    mSearchTool.setDisplay(mFiltersStringMap.get("category_" + mSearchTool.getKey()));
                    for(SearchToolValue mSearchToolValue : mSearchTool.getValues()){
                        String toolKey = "duration_group_"+mSearchToolValue.getValue().getKey();
                        mSearchToolValue.getValue().setDisplay(mFiltersStringMap.get(toolKey));
                    }
                }
            }
        }
    }
    /**
     * Sends one search request per target server, with the query URL-encoded as UTF-8, a limit of
     * 24 and an offset of 0. FilterManager updates the counts in searchTools from each response.
     */
    private void searchTools(String tools, String toolsHits) {
        new QsirchStation(this);
        IQsirchStation service = ServiceFactory.createService(IQsirchStation.class);
        FilterRequest request = new FilterRequest();
        request.setTools(tools);
        request.setToolsHits(toolsHits);
        // Multi-server requests carry the default color match ratio as a preference, which matches
        // the ratio appended to color values in that case.
        if(CommonResource.LOGGEDIN_QCL_SERVERS.size() >1){
            mColorCode.setMatchRatio(COLOR_FILTER_DEFAULT_RATIO);
            mImages.setColorCode(mColorCode);
            mPrefersArgs.setImages(mImages);
            mSearchTools.setPrefersArgs(mPrefersArgs);
            mPreferences.setSearchTools(mSearchTools);
            request.setPreferences(mPreferences);
        }

        // A one-element array lets the callbacks increment a shared counter of completed requests.
        // Only onCompleted increments it, so an error dismisses the dialog without being counted.
        final int[] count = {0};
        sessionsForSearch.clear();
        // An empty selection means every logged-in server is searched.
        if(sessions.size() == 0){
            sessionsForSearch.addAll(CommonResource.LOGGEDIN_QCL_SERVERS);
        }else{
            sessionsForSearch.addAll(sessions);
        }
        //Search all checked server
        for(QCL_Session mSessions : sessionsForSearch){
            try {
                // With no filters, the tools field is sent as a single space, and each response
                // rebuilds the default groups.
                if(tools.equals("") && toolsHits.equals("")){
                    String searchUrl = QsirchStation.getFormattedHostUrl(mSessions);
                    searchUrl += String.format("search?q=%s&auth_token=%s&limit=%d&offset=%d", URLEncoder.encode(query, "UTF-8"), mSessions.getSid(),24,0);
                    String emptyFilter = " ";
                    request.setTools(emptyFilter);
                    service.getSearchResultWithFilters(searchUrl, request)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response<SearchResult>>() {
                                @Override
                                public void onCompleted() {
                                    count[0] = count[0] + 1;
                                    // After the last completion, the NAS group, custom rows and
                                    // display strings are applied again so that they appear on the
                                    // rebuilt list.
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
                                    filterExpandableListAdapter.notifyDataSetChanged();
                                    dismissLoadingDialog();
                                }

                                @Override
                                public void onNext(Response<SearchResult> response) {
                                    SearchResult result = response.body();
                                    if (null != result) {
                                        mFilterManager.setDefaultFilterTools(!mFiltersStringMap.isEmpty(), count, searchTools, result);
                                    } else {
                                        // A null body arriving before any request has completed
                                        // clears every group.
                                        if(count[0] == 0){
                                            searchTools.clear();
                                        }
                                    }
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // onStart runs when each request is subscribed, so the dialog
                                    // is shown only while no request has completed yet.
                                    // showLoadingDialog also guards against showing the dialog
                                    // twice.
                                    if (count[0] == 0) {
                                        showLoadingDialog();
                                    }
                                }
                            });
                }else {
                    String searchUrl = QsirchStation.getFormattedHostUrl(mSessions);
                    searchUrl += String.format("search?q=%s&auth_token=%s&limit=%d&offset=%d", URLEncoder.encode(query, "UTF-8"), mSessions.getSid(),24,0);
                    service.getSearchResultWithFilters(searchUrl, request)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response<SearchResult>>() {
                                @Override
                                public final void onCompleted() {
                                    count[0] = count[0] + 1;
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
                                    SearchResult result = response.body();
                                    if (null != result) {
                                        // Counts are updated with the changed group's key and the
                                        // session that answered.
                                        mFilterManager.setFilterTools(context, !mFiltersStringMap.isEmpty(), count, searchTools, result, nowClickTools,mSessions);
                                    } else {
                                        // A null body makes FilterManager reset the tools for the
                                        // changed group.
                                        mFilterManager.resetFilterTools(count, searchTools, nowClickTools);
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
                e.printStackTrace();
            }
        }
    }


    /**
     * Toggles the row's check flag and then adds or removes its value string under the group key.
     * With key "red" and ratio "40", the stored value is "red>=40".
     */
    private void addRemoveFilter(SearchTool mSearchTool, SearchToolValue mSearchToolValue, String ratio) {
        mSearchToolValue.getValue().setChecked(!mSearchToolValue.getValue().isChecked());
        filterExpandableListAdapter.notifyDataSetChanged();

        ArrayList<String> values = filters.get(mSearchTool.getKey());
        String keyToPut = mSearchToolValue.getValue().getKey();
        if (!TextUtils.isEmpty(ratio)) {
            keyToPut = keyToPut + ">=" + ratio;
        }
        // A checked row adds its value and creates the list on first use. Putting the list back
        // also covers the case of a new list.
        if (mSearchToolValue.getValue().isChecked()) {
            if (null != values) {
                values.add(keyToPut);
            } else {
                values = new ArrayList<>();
                values.add(keyToPut);
            }
            filters.put(mSearchTool.getKey(), values);
        } else {
            // Removal has to match the exact string that was added, ratio suffix included. An
            // emptied list stays in the map, and getToolsAndHits skips it.
            if (null != values) {
                values.remove(keyToPut);
            }
        }
    }

    private void showLoadingDialog() {
        // Checking isShowing first means overlapping requests show only one dialog.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show(this, false);
        }
    }

    private void dismissLoadingDialog() {
        // Dismissing is skipped when the dialog is not showing, because several completions or
        // errors may reach this point.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Custom Date
     */
    private void showCustomDateSelectionDialog() {
        Intent intent = new Intent(context, FilterCustomPickerActivity.class);
        // The current customDateList is sent as the "custom_date" extra, and the same key is read
        // back in onActivityResult.
        intent.putExtra("custom_date", customDateList);
        startActivityForResult(intent, CUSTOM_DATE_CODE);
    }

    private void showCustomSizeSelectionDialog(SearchToolValue value) {
        // The dialog is seeded with the custom size already stored on the clicked row.
        FilterCustomSizeDialog mDialog = new FilterCustomSizeDialog(context,value.getValue().getCustomSize());
        mDialog.show(new OnCustomSizeDialogListener() {
            @Override
            public void onPositiveButtonClick(CustomSize data) {
                for (SearchTool tool : searchTools) {
                    if (null != tool.getType() && tool.getKey().equalsIgnoreCase("size")) {
                        for (SearchToolValue value : tool.getValues()) {
                            if (value.getValue().getDisplay().equals(getString(R.string.custom_size))) {
                                // The value is the comparator, number and unit joined together;
                                // ">", "10" and "MB" give ">10MB". The same string is used as the
                                // display text and as the filter value, so unchecking can remove
                                // it unchanged.
                                value.getValue().setCustomValue(data.getCompare() + data.getNumber() + data.getBytes());
                                value.getValue().setChecked(true);
                                String valueToPut = data.getCompare() + data.getNumber() + data.getBytes();
                                ArrayList<String> values = filters.get(tool.getKey());
                                if (null != values) {
                                    values.add(valueToPut);
                                } else {
                                    values = new ArrayList<>();
                                    values.add(valueToPut);
                                }
                                filters.put(tool.getKey(), values);
                                // Stops at the first custom size row in the size group.
                                break;
                            }
                        }
                    }
                }
                filterExpandableListAdapter.notifyDataSetChanged();
                // Marks size as the changed group before searching again.
                nowClickTools = "size";
                String[] toolsAndHits = getToolsAndHits();
                searchTools(toolsAndHits[0], toolsAndHits[1]);
            }

            @Override
            public void onNegativeButtonButtonClick() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (CUSTOM_DATE_CODE == requestCode && RESULT_OK == resultCode) {
            // The picker returns a list with at least two entries: index 0 is the start of the
            // range and index 1 is the end.
            customDateList = (ArrayList<CustomDate>) data.getSerializableExtra("custom_date");
            for (SearchTool tool : searchTools) {
                if (null != tool.getType() && tool.getKey().equalsIgnoreCase("modified")) {
                    for (SearchToolValue value : tool.getValues()) {
                        if (value.getValue().getDisplay().equals(getString(R.string.custom_date))) {
                            // The display text joins the two dates with a newline. The filter
                            // value joins them with "..", and slashes become hyphens, so "a/b" and
                            // "c/d" become "a-b..c-d", the form the uncheck path rebuilds.
                            value.getValue().setCustomValue(customDateList.get(0).getDate() + "\n" + customDateList.get(1).getDate());
                            value.getValue().setChecked(true);
                            String valueToPut = customDateList.get(0).getDate().replace("/", "-") + ".." + customDateList.get(1).getDate().replace("/", "-");
                            ArrayList<String> values = filters.get(tool.getKey());
                            if (null != values) {
                                values.add(valueToPut);
                            } else {
                                values = new ArrayList<>();
                                values.add(valueToPut);
                            }
                            filters.put(tool.getKey(), values);
                            break;
                        }
                    }
                }
            }
            filterExpandableListAdapter.notifyDataSetChanged();
            // Marks modified as the changed group before searching again.
            nowClickTools = "modified";
            String[] toolsAndHits = getToolsAndHits();
            searchTools(toolsAndHits[0], toolsAndHits[1]);
        }
    }

    @Override
    public void onComplete(String dateString) {
        for (SearchTool tool : searchTools) {
            if (null != tool.getType() && tool.getKey().equalsIgnoreCase("modified")) {                                         //Custom Date
                ArrayList<String> values = filters.get(tool.getKey());                             //Get filter profile by key
                SearchToolValue searchToolValue = tool.getValues().get(tool.getValues().size() - 1);
                searchToolValue.getValue().setChecked(!searchToolValue.getValue().isChecked());
                searchToolValue.getValue().setDisplay(dateString);
                if (null != values) {
                    values.add(searchToolValue.getValue().getDisplay());
                } else {
                    values = new ArrayList<>();
                    values.add(searchToolValue.getValue().getDisplay());
                }
                filters.put(tool.getKey(), values);
                break;
            }
        }
        filterExpandableListAdapter.notifyDataSetChanged();
    }
}
