/*
 * Shows the locally stored search history as an expandable list of groups, each a string key
 * mapped to a list of history items, and lets the user filter it, select and delete entries, or
 * pick one. Every reload goes through requestHistoryLocal, which reads the database and hands the
 * map to setGroupByDayHistoryResultRecyclerView; that method parses each stored query, swaps the
 * map into the shared historyResultItems field and the adapter, and finishes any open action mode.
 * Tapping an entry outside select mode sets the host activity's result with the item's query and
 * finishes it. Selection runs inside a support action mode whose callback builds a custom bar,
 * keeps the check count and select-all label in step, and confirms deletion. Other methods send
 * per-server history requests and deletions for every logged-in session and count callbacks so the
 * shared loading dialog closes only after all sessions answer.
 */
package com.zendavel.qsirch.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.paginate.Paginate;
import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.adapters.HistoryResultGroupByDayAdapter;
import com.zendavel.qsirch.adapters.interfaces.OnExpandableHistoryItemClickListener;
import com.zendavel.qsirch.adapters.interfaces.OnHistoryItemCheckedListener;
import com.zendavel.qsirch.database.DBUtility;
import com.zendavel.qsirch.models.BaseResponse;
import com.zendavel.qsirch.models.ClickItem;
import com.zendavel.qsirch.models.DeleteHistory;
import com.zendavel.qsirch.models.HistoryResult;
import com.zendavel.qsirch.models.HistoryResultItem;
import com.zendavel.qsirch.rest.interfaces.IQsirchStation;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.rest.services.ServiceFactory;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements SearchView.OnQueryTextListener so the SearchView built in onCreateOptionsMenu reports
 * submits and text changes back to this fragment.
 */
public class HistoryFragment_v2 extends BasePageFragment implements SearchView.OnQueryTextListener {

    private View baseView;
    private QsirchStation qsirchStation;
    private RelativeLayout historySearchView;
    private ExpandableListView historyRecyclerView;
    private HistoryResultGroupByDayAdapter historyResultAdapter;
    /**
     * Map from group key to that group's items. The adapter is built with this map, but each local
     * load replaces the field with the map read from the database and passes it to the adapter
     * through setGroupItem, so later clear() calls act on whichever map is current.
     */
    private HashMap<String, ArrayList<HistoryResultItem>> historyResultItems = new HashMap<>();
    private TextView cancelText;
    private Context context;
    private SearchView searchEditText;
    private ProgressDialog searchingDialog;
    /**
     * Page index for the server requests, which ask for 24 items at offset 24 * pageOffset. The
     * Paginate callback increments it; resets and empty results set it back to 0.
     */
    private int pageOffset;
    /**
     * Running sum of the totals reported by each server; it goes back to 0 when a load started by
     * Paginate returns.
     */
    private long totalResults;
    /**
     * Latest total reported by each server, keyed by the server's unique ID.
     */
    private HashMap<String, Long> totalCountMap = new HashMap<>();
    /**
     * The action mode started by startActionMode; finish() on it ends selection and runs
     * onDestroyActionMode.
     */
    private ActionMode actionMode;
    private Paginate paginate;
    private MenuItem searchItem;
    /**
     * True after a query is submitted and false after the cancel button is pressed; while true,
     * showing the fragment again keeps the filtered list instead of reloading everything.
     */
    private boolean searching;
    /**
     * Set by the Paginate callback when more data is requested and cleared when results arrive;
     * Paginate reads it through isLoading.
     */
    private boolean loading;
    private TextView actionTitle;
    private ImageView actionRemoveBtn;
    private TextView actionSelectAll;
    /**
     * True while the select-all label reads "deselect all", so the next tap on it unchecks
     * everything.
     */
    private boolean selectAllMode;
    /**
     * Last submitted search text; requestHistoryReset reloads with it, and an empty value means
     * the unfiltered list.
     */
    private String query = "";
    private MenuItem selectAll;
    private ActionMode mActionMode;

    @Override
    public void onResume() {
        // The language update runs on its own thread so the main thread is not held up; the reload
        // below does not wait for it to finish.
        super.onResume();
        Thread historyUpdateThd = new Thread(new Runnable() {
            @Override
            public void run() {
                DBUtility.updateHistoryQueryByLanguage(context);
            }
        });
        historyUpdateThd.start();
        // When SimpleUtils.isSavingHistory returns false, the list is cleared and reloaded from
        // the database with no filter.
        if (!SimpleUtils.isSavingHistory(context)) {
            historyResultItems.clear();
            requestHistoryLocal("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later use: it is cast to BaseActivity to start action modes and to return the
        // chosen query.
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so wiring the UI, the first load and enabling the options
        // menu happen only once per fragment instance; later calls return the same view.
        if (baseView == null) {
            baseView = inflater.inflate(R.layout.fragment_history_v2, null, false);
            qsirchStation = new QsirchStation(context);
            initUI();
            requestHistoryLocal("");
            // Without this, onCreateOptionsMenu would not be called and the search and
            // multi-select items would not appear.
            setHasOptionsMenu(true);
        }
        return baseView;
    }

    //clear data which have not saved into database
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, the full list is reloaded from the database unless a search is
        // active, in which case the filtered results stay on screen.
        if (!hidden) {
            if (!searching) {
                historyResultItems.clear();
                requestHistoryLocal("");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The action mode margin depends on orientation, so it is recalculated after a rotation
        // while selection is open.
        if (actionMode != null) {
            fixActionModeLayout(actionMode);
        }
    }

    @Override
    public void editToolbar(Toolbar toolbar) {
        super.editToolbar(toolbar);
        // Removes the online title view that the host activity keeps on the toolbar and clears its
        // reference before the history title is set; the cast requires the host to be a
        // BasePageActivity.
        toolbar.removeView(((BasePageActivity) getActivity()).getOnlineTitleView());
        ((BasePageActivity) getActivity()).setOnlineTitleView(null);
        toolbar.setTitle(getString(R.string.history));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {

            // Both listeners use selectAll, which is assigned further below; they only run after
            // this method returns, by then it is set. Collapsing the search also drops the
            // filtered results and reloads the full list.
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    isExpand = true;
                    selectAll.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    isExpand = false;
                    selectAll.setVisible(true);
                    historyResultItems.clear();
                    historyResultAdapter.notifyDataSetChanged();
                    requestHistoryLocal("");
                    return true;
                }
            });

            searchEditText = (SearchView) searchItem.getActionView();
            // The hint is wrapped in a font tag and passed through Html.fromHtml so it is drawn in
            // white.
            searchEditText.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getString(R.string.search_history_hint) + "</font>"));
            searchEditText.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Integer.MAX_VALUE removes the width cap so the expanded search view can fill the
            // toolbar.
            searchEditText.setMaxWidth(Integer.MAX_VALUE);
            searchEditText.setOnQueryTextListener(this);
            searchEditText.setBackground(context.getResources().getDrawable(R.drawable.rounded_search_bg));
            UIUtils.changeSearchViewTextColor(searchEditText);
        }

        selectAll = menu.findItem(R.id.action_multi_select);
        if (selectAll != null) {
            // Turns on the adapter's select mode and redraws before opening the action mode;
            // returning false leaves the click to normal menu handling as well.
            selectAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    historyResultAdapter.setSelectMode(true);
                    historyResultAdapter.notifyDataSetChanged();
                    startActionMode();
                    return false;
                }
            });
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The text is stored and a reset reload is run, so the list restarts at page 0 filtered by
        // this query; clearFocus closes the keyboard. Returning false lets the SearchView also
        // perform its default action.
        this.query = query;
        searching = true;
        requestHistoryReset();
        searchEditText.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Only shows the cancel button; it is hidden again only by its own click handler, not when
        // the text is erased here.
        if (!TextUtils.isEmpty(newText)) {
            cancelText.setVisibility(View.VISIBLE);
        }
        return false;
    }

    public void collapseSearch(){
        searchItem.collapseActionView();
    }

    private void initUI() {

        historySearchView = (RelativeLayout) baseView.findViewById(R.id.history_searchview);

        cancelText = (TextView) baseView.findViewById(R.id.cancel_button);
        // Clears the text without submitting it, ends searching and reloads the full list, since
        // requestHistoryReset reads the now-empty query field.
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelText.setVisibility(View.GONE);
                searchEditText.setQuery("", false);
                query = "";
                searching = false;
                requestHistoryReset();
            }
        });

        historyRecyclerView = (ExpandableListView) baseView.findViewById(R.id.history_recyclerview);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyResultAdapter = new HistoryResultGroupByDayAdapter(context, historyResultItems);
        // Adapter-level child callbacks: outside select mode, a click returns the chosen query to
        // the host as RESULT_FIRST_USER with a "query" extra and finishes the host; a long click
        // opens the action mode.
        historyResultAdapter.setOnChileItemClickListener(new OnExpandableHistoryItemClickListener() {


            @Override
            public void onChildClickListener(View v, ClickItem item) {
                if (!historyResultAdapter.isSelectMode()) {
                    if (historyResultAdapter.getChild(item.getGroupPosition(), item.getChildPosition()) != null) {
                        Intent intent = new Intent();
                        intent.putExtra("query", ((HistoryResultItem) historyResultAdapter.getChild(item.getGroupPosition(), item.getChildPosition())).getQuery());
                        ((BaseActivity) context).setResult(Activity.RESULT_FIRST_USER, intent);
                        ((BaseActivity) context).finish();
                    }
                }
            }

            @Override
            public void onChildLongClickListener(View v, ClickItem item) {
                startActionMode();
            }
        });
        // The list's own child click does the same as the adapter's click; in select mode it only
        // redraws so check state shows. Returning true marks the click as handled.
        historyRecyclerView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (historyResultAdapter.isSelectMode()) {
                    historyResultAdapter.notifyDataSetChanged();
                } else {
                    if (historyResultAdapter.getChild(groupPosition, childPosition) != null) {
                        Intent intent = new Intent();
                        intent.putExtra("query", ((HistoryResultItem) historyResultAdapter.getChild(groupPosition, childPosition)).getQuery());
                        ((BaseActivity) context).setResult(Activity.RESULT_FIRST_USER, intent);
                        ((BaseActivity) context).finish();
                    }
                }
                return true;
            }
        });
        historyRecyclerView.setAdapter(historyResultAdapter);

        // A single non-cancelable dialog shared by every loader; showLoadingDialog and
        // dismissLoadingDialog check isShowing so repeated calls do not stack or fail.
        searchingDialog = new ProgressDialog(context);
        searchingDialog.setCancelable(false);
        searchingDialog.setTitle(getString(R.string.loading));
        searchingDialog.setMessage(getString(R.string.loading));
    }

    private void startActionMode() {

        // The context must be a BaseActivity; the returned mode is kept so later code can finish
        // it and fix its layout.
        actionMode = ((BaseActivity) context).startSupportActionMode(actionCallback);
    }


    private void stopActionMode() {
        // finish() triggers onDestroyActionMode, which clears selection and rebinds pagination.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            // The search bar is hidden and pagination unbound for the duration of selection, so
            // scrolling does not request more pages while items are checked.
            historySearchView.setVisibility(View.GONE);
            if (paginate != null) {
                paginate.unbind();
            }

            View actionView = LayoutInflater.from(context).inflate(R.layout.item_actionmode_history_v2, null);
            actionTitle = (TextView) actionView.findViewById(R.id.action_mode_text);
            actionTitle.setText("0 " + context.getString(R.string.items_selected));
            actionRemoveBtn = (ImageView) actionView.findViewById(R.id.remove);
            // The select-all label lives in the fragment layout, not in the action bar view, so it
            // must be hidden again when the mode ends.
            actionSelectAll = baseView.findViewById(R.id.tv_select_all);
            actionSelectAll.setVisibility(View.VISIBLE);

            // The remove button stays hidden until at least one item is checked.
            actionRemoveBtn.setVisibility(View.GONE);

            mode.setCustomView(actionView);
            // Runs on every check change. Unchecking any item sets the label back to select-all;
            // checking one counts the items in all groups and switches the label only when every
            // item is checked, e.g. groups of 2 and 3 give 5, so a count of 5 shows "deselect all"
            // while 4 leaves it unchanged.
            historyResultAdapter.setOnItemCheckedListener(new OnHistoryItemCheckedListener() {
                @Override
                public void onCheckChange(View view, boolean isChecked, int selectCount) {
                    int all = 0;
                    actionTitle.setText(selectCount + " " + getString(R.string.items_selected));
                    if (selectCount > 0) {
                        actionRemoveBtn.setVisibility(View.VISIBLE);
                    } else {
                        actionRemoveBtn.setVisibility(View.GONE);
                    }
                    if (!isChecked) {
                        actionSelectAll.setText(context.getResources().getString(R.string.select_all));
                        selectAllMode = false;
                    } else {
                        for (ArrayList<HistoryResultItem> items : (historyResultItems.values())) {
                            all += items.size();
                        }
                        if (selectCount == all) {
                            actionSelectAll.setText(context.getResources().getString(R.string.deselect_all));
                            selectAllMode = true;
                        }
                    }


                }
            });

            actionSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A snapshot of the groups, so the loops below do not iterate the map's live
                    // value view.
                    final ArrayList<ArrayList<HistoryResultItem>> historyGroupItems = new ArrayList<>(historyResultItems.values());

                    // Toggles between unchecking every item and clearing the adapter's selected
                    // set, and checking every item and adding each item's ID to that set.
                    if (selectAllMode) {
                        selectAllMode = false;
                        actionSelectAll.setText(context.getResources().getString(R.string.select_all));

                        for (ArrayList<HistoryResultItem> items : historyGroupItems) {
                            for (HistoryResultItem item : items) {
                                item.setChecked(false);
                            }
                        }
                        historyResultAdapter.clearSelectedSet();
                        actionRemoveBtn.setVisibility(View.GONE);
                    } else {
                        selectAllMode = true;
                        actionSelectAll.setText(context.getResources().getString(R.string.deselect_all));
                        for (ArrayList<HistoryResultItem> items : historyGroupItems) {
                            for (HistoryResultItem item : items) {
                                item.setChecked(true);
                                historyResultAdapter.getSelectedSet().add(item.getId());
                            }
                        }
                        actionRemoveBtn.setVisibility(View.VISIBLE);
                    }
                    historyResultAdapter.notifyDataSetChanged();
                    // The title is taken from the selected set size, so it matches whichever
                    // branch ran above.
                    actionTitle.setText(historyResultAdapter.getSelectedSet().size() + " " + context.getString(R.string.items_selected));
                }
            });
            // Deletion asks for confirmation first; the cancel button only closes the dialog, and
            // OK deletes the selected entries locally.
            actionRemoveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.delete_item));
                    builder.setMessage(getString(R.string.confrimDelete));
                    builder.setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeLocalHistory();
                        }
                    });

                    AlertDialog alert = builder.create();
                    // Touching outside the dialog does not dismiss it, so the user has to choose
                    // cancel or OK.
                    alert.setCanceledOnTouchOutside(false);
                    alert.show();

                }
            });
            // Applied at creation as well as on rotation so the bar starts with the right margin.
            fixActionModeLayout(mode);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the custom view is set once in onCreateActionMode and nothing
            // changes here.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes selection: clears the adapter's selected set and select mode, hides the
            // select-all label, restores the search bar, and unchecks and collapses every item
            // before redrawing.
            historyResultAdapter.clearSelectedSet();
            historyResultAdapter.setSelectMode(false);
            actionSelectAll.setVisibility(View.GONE);
            actionSelectAll.setText(context.getResources().getString(R.string.select_all));
            selectAllMode = false;
            historySearchView.setVisibility(View.VISIBLE);
            final ArrayList<ArrayList<HistoryResultItem>> historyGroupItems = new ArrayList<>(historyResultItems.values());
            for (ArrayList<HistoryResultItem> items : historyGroupItems) {
                for (HistoryResultItem item : items) {
                    item.setChecked(false);
                    item.setExpanded(false);
                }
            }
            historyResultAdapter.notifyDataSetChanged();
            // Pagination is rebound to the list with the fragment's callback and no loading row,
            // replacing the binding removed when selection started.
            paginate = Paginate.with(historyRecyclerView, callback)
                    .addLoadingListItem(false)
                    .build();

        }
    };

    private void removeLocalHistory() {

        // Each selected ID is deleted from the database, with false as the third argument, before
        // the set is cleared.
        for (String str : historyResultAdapter.getSelectedSet()) {
            DBUtility.deleteHistory(context, str, false);
        }
        historyResultAdapter.getSelectedSet().clear();
        historyResultItems.clear();
        actionTitle.setText("0 " + context.getString(R.string.items_selected));
        // The reload also finishes the action mode, because setGroupByDayHistoryResultRecyclerView
        // finishes any open mode.
        requestHistoryLocal("");

    }

    private void removeHistory() {

        // A one-element array is used because the anonymous listeners cannot change a captured
        // local variable; it counts successful replies across all sessions.
        final int[] count = {0};

        for (QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
            final DeleteHistory deleteHistoryV2 = new DeleteHistory();
            try {
                // The loading dialog is shown only while building the first request, and only on
                // page 0.
                if (count[0] == 0 && pageOffset == 0) {
                    showLoadingDialog();
                }
                // The URL is the session's host URL plus the histories endpoint with the session
                // ID as auth_token; the body is a JSON object whose "ids" array comes from the
                // DeleteHistory instance.
                String url = QsirchStation.getFormattedHostUrl(session) + String.format("histories?auth_token=%s", session.getSid());
                JSONArray jsonArray = new JSONArray(deleteHistoryV2.getIds());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("ids", jsonArray);

                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, url, jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        BaseResponse baseResponse = new Gson().fromJson(response.toString(), BaseResponse.class);
                        // Only a status of 200 counts toward completion; once the count equals the
                        // number of logged-in sessions, the dialog closes, selection ends and the
                        // list reloads.
                        if (baseResponse.getStatus() == 200) {
                            hideKeyboard(context, searchEditText);
                            count[0]++;
                            if (count[0] == (CommonResource.LOGGEDIN_QCL_SERVERS.size())) {

                                dismissLoadingDialog();
                                stopActionMode();
                                requestHistoryReset();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any failure ends selection, updates the empty-view state and closes the
                        // dialog.
                        stopActionMode();
                        onErrorSetting();
                        dismissLoadingDialog();
                    }
                });
                // A new Volley request queue is created for each request.
                Volley.newRequestQueue(context).add(jsonObjectRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestHistoryReset() {
        // Resets to page 0 and clears the map with a redraw before loading, so old rows are not
        // shown next to the new ones; it loads with the query field, not with a parameter.
        pageOffset = 0;
        historyResultItems.clear();
        historyResultAdapter.notifyDataSetChanged();
        requestHistoryLocal(query);
    }

    private void requestHistoryLocal(String query) {
        // TextUtils.isEmpty covers both null and "", so either loads every stored entry; any other
        // text loads only the entries matching it.
        if (!TextUtils.isEmpty(query)) {
            setGroupByDayHistoryResultRecyclerView(DBUtility.getHistoriesByGroupDay(context, query));
        } else {
            setGroupByDayHistoryResultRecyclerView(DBUtility.getAllHistoriesByGroupCreateTime(context));
        }
    }

    private void requestHistoryOnline(String query) {
        // For each logged-in session, asks for 24 items at offset 24 * pageOffset with the query
        // URL-encoded as UTF-8; for example, pageOffset 2 gives offset 48.
        totalResults = 0;
        final int[] count = {0};
        final IQsirchStation api = ServiceFactory.createService(IQsirchStation.class);
        for (final QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
            try {
                String service = QsirchStation.getFormattedHostUrl(session) + String
                        .format("histories?limit=%d&offset=%d&q=%s&auth_token=%s", 24,
                                24 * pageOffset, URLEncoder.encode(query, "UTF-8"), session.getSid());
                // The request runs on a new thread and its callbacks on the main thread, so they
                // may touch views. onStart shows the dialog only for page 0, and onCompleted
                // closes it once every session has completed.
                api.getHistoryResult(service).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<retrofit2.Response<HistoryResult>>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                if (count[0] == 0 && pageOffset == 0) {
                                    showLoadingDialog();
                                }
                            }

                            @Override
                            public final void onCompleted() {
                                hideKeyboard(context, searchEditText);
                                count[0]++;
                                if (count[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                                    dismissLoadingDialog();
                                }
                            }

                            @Override
                            public final void onError(Throwable e) {
                                // An error updates the empty-view state and closes the dialog even
                                // if other sessions are still pending.
                                onErrorSetting();
                                dismissLoadingDialog();
                            }

                            @Override
                            public final void onNext(retrofit2.Response<HistoryResult> response) {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setGroupByDayHistoryResultRecyclerView(HashMap<String, ArrayList<HistoryResultItem>> items) {
        // The map must not be null, since its values are read here before the null check below.
        // Each item's stored query string is parsed by SimpleUtils.parseQuery, and the kind,
        // category and filename lists are appended to the item's own lists, while keyword, path
        // and modified date are overwritten.
        final ArrayList<ArrayList<HistoryResultItem>> historyGroupItems = new ArrayList<>(items.values());

        for (ArrayList<HistoryResultItem> obj : historyGroupItems) {
            for (HistoryResultItem item : obj) {
                HistoryResultItem newItem = SimpleUtils.parseQuery(item.getQuery());

                item.getKindList().addAll(newItem.getKindList());
                item.getCategoryList().addAll(newItem.getCategoryList());
                item.getFilenameList().addAll(newItem.getFilenameList());
                item.setKeyword(newItem.getKeyword());
                item.setPath(newItem.getPath());
                item.setModifiedDate(newItem.getModifiedDate());
            }
        }

        if (items != null) {
            // A load started by Paginate resets the running total and clears the loading flag so
            // Paginate may ask again.
            if (loading) {
                totalResults = 0;
                loading = false;
            }
            // The database map replaces the shared field and the adapter's groups, so selection,
            // select-all and deletion all work on the same objects the list shows.
            historyResultItems = items;
            historyResultAdapter.setGroupItem(items);

            historyResultAdapter.notifyDataSetChanged();
            historyRecyclerView.setVisibility(View.VISIBLE);

        }
        if (historyResultAdapter != null) {
            // Any reload ends selection; this is how a confirmed deletion leaves the action mode.
            if (actionMode != null) {
                actionMode.finish();
            }
            // With no groups, the empty view is shown, the list hidden, and pagination told there
            // is nothing more to load, with the page index reset.
            if (historyResultAdapter.getGroupCount() == 0) {
                baseView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.VISIBLE);
                historyRecyclerView.setVisibility(View.GONE);
                if (paginate != null) {
                    pageOffset = 0;
                    paginate.setHasMoreDataToLoad(false);
                }
            } else {
                baseView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.GONE);
                historyRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Merges one server's page into the shared map, grouping items by their updated_at value,
     * records that server's total and adds it to the running sum.
     */
    private void setHistoryResultRecyclerView(QCL_Session session, retrofit2.Response<HistoryResult> response, Paginate.Callbacks callbacks) {
        HistoryResult result = response.body();
        if (result != null) {
            totalCountMap.put(session.getServer().getUniqueID(), result.getTotal());
            if (loading) {
                totalResults = 0;
                loading = false;
            }
            totalResults += result.getTotal();
            for (HistoryResultItem item : result.getItems()) {
                // A group list is created the first time an updated_at value is seen; later items
                // with the same value go into that list.
                if (historyResultItems.get(item.getUpdated_at()) == null) {
                    ArrayList<HistoryResultItem> items = new ArrayList<>();
                    historyResultItems.put(item.getUpdated_at(), items);
                }
                historyResultItems.get(item.getUpdated_at()).add(item);

            }

            historyResultAdapter.notifyDataSetChanged();

            historyRecyclerView.setVisibility(View.VISIBLE);
            for (HistoryResultItem item : result.getItems()) {
                // Each item is tagged with the server it came from, and its query is parsed the
                // same way as for local entries.
                item.setUniqueServerID(session.getServer().getUniqueID());

                HistoryResultItem newItem = SimpleUtils.parseQuery(item.getQuery());

                item.getKindList().addAll(newItem.getKindList());
                item.getCategoryList().addAll(newItem.getCategoryList());
                item.getFilenameList().addAll(newItem.getFilenameList());
                item.setPath(newItem.getPath());
                item.setModifiedDate(newItem.getModifiedDate());
                item.setKeyword(newItem.getKeyword());

            }
            // The old binding is removed before a new one is built, so only one Paginate instance
            // listens to the list.
            if (paginate != null) {
                paginate.unbind();
            }
            paginate = Paginate.with(historyRecyclerView, callbacks)
                    .addLoadingListItem(false)
                    .build();
            if (historyResultAdapter != null) {
                if (historyResultAdapter.getGroupCount() == 0) {
                    baseView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.VISIBLE);
                    if (paginate != null) {
                        pageOffset = 0;
                        paginate.setHasMoreDataToLoad(false);
                    }
                } else {
                    baseView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showLoadingDialog() {
        if (!searchingDialog.isShowing()) {
            searchingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (searchingDialog.isShowing()) {
            searchingDialog.dismiss();
            // After dismissing, focus moves to the search container.
            historySearchView.requestFocus();
        }
    }

    private void onErrorSetting() {
        // With no adapter or no groups, the empty view is shown and pagination stopped; otherwise
        // the list stays visible.
        if (historyResultAdapter != null) {
            if (historyResultAdapter.getGroupCount() == 0) {
                baseView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.VISIBLE);
                if (paginate != null) {
                    pageOffset = 0;
                    paginate.setHasMoreDataToLoad(false);
                }
            } else {
                baseView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.GONE);
                historyRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            baseView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }
        for (Object key : totalCountMap.keySet()) {
            totalCountMap.get(key).longValue();
        }
    }

    /**
     * Paginate reads isLoading and hasLoadedAllItems to decide whether to call onLoadMore.
     * hasLoadedAllItems always returns false, so only setHasMoreDataToLoad(false) on an empty
     * result stops further requests.
     */
    Paginate.Callbacks callback = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
            // Marks a load in progress and moves to the next page; the flag is cleared when
            // results arrive.
            loading = true;
            pageOffset++;
        }

        @Override
        public boolean isLoading() {
            return loading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            return false;
        }
    };

    /**
     * True while the search action view is expanded; it is set by the expand and collapse
     * listeners.
     */
    public boolean isExpand = false;

    // Outside portrait, shift the action mode bar so it starts after the minor toolbar
    private void fixActionModeLayout(ActionMode mode) {
        // The mode must be a StandaloneActionMode, since the cast is not caught. Reflection reads
        // its private mContextView field and sets that view's left margin to mToolbarMinor's right
        // edge; reflection errors are printed and the margin is left as it was.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            StandaloneActionMode standaloneActionMode = (StandaloneActionMode) mode;
            try {
                Field mContextView = StandaloneActionMode.class.getDeclaredField("mContextView");
                mContextView.setAccessible(true);
                Object mContextViewInstance = mContextView.get(standaloneActionMode);
                ((ViewGroup.MarginLayoutParams) ((View) mContextViewInstance).getLayoutParams()).leftMargin
                        = mToolbarMinor.getRight();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            // In portrait the margin is set back to 0, so rotating back removes the landscape
            // offset.
            StandaloneActionMode standaloneActionMode = (StandaloneActionMode) mode;
            try {
                Field mContextView = StandaloneActionMode.class.getDeclaredField("mContextView");
                mContextView.setAccessible(true);
                Object mContextViewInstance = mContextView.get(standaloneActionMode);
                ((ViewGroup.MarginLayoutParams) ((View) mContextViewInstance).getLayoutParams()).leftMargin
                        = 0;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setActionMode(boolean isOn) {
        // true opens selection; false unchecks every item first, then finishes the mode, and
        // onDestroyActionMode does the rest of the cleanup.
        if (isOn) {
            startActionMode();
        } else {
            final ArrayList<ArrayList<HistoryResultItem>> historyGroupItems = new ArrayList<>(historyResultItems.values());

            for (ArrayList<HistoryResultItem> items : historyGroupItems) {
                for (HistoryResultItem item : items) {
                    item.setChecked(false);
                }
            }
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }
}
