/*
 * Shows the locally stored search history as a list, lets the user filter it through a toolbar
 * search box, reopen a past query, or select entries and delete them. Every load reads from
 * DBUtility and appends to historyResultItems, a list the HistoryResultAdapter holds by reference,
 * so callers clear that list before reloading and then notify the adapter. Selection runs inside a
 * support action mode: its callback installs a custom bar with a counter, a select-all button and
 * a remove button, and ending the mode clears the checks and rebinds pagination. The query and
 * searching fields carry the current filter across resume, unhide, cancel and collapse events, and
 * each of those reloads from the database.
 */
package com.zendavel.qsirch.fragment;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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
import com.zendavel.qsirch.adapters.HistoryResultAdapter;
import com.zendavel.qsirch.adapters.interfaces.OnHistoryItemCheckedListener;
import com.zendavel.qsirch.adapters.interfaces.OnRecyclerViewItemClickListener;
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
 * Registered as the search view's query listener, so submitting text filters the history list.
 */
public class HistoryFragment extends BasePageFragment implements SearchView.OnQueryTextListener {
    /**
     * Set in onAttach. It is used for database calls and dialogs, and is cast to BaseActivity to
     * start the action mode or to return a result and finish the host.
     */
    private Context context;
    /**
     * Inflated once and kept for the fragment's lifetime, so the UI setup and the first load run
     * only on the first onCreateView call.
     */
    private View baseView;

    private MenuItem searchItem;
    private SearchView searchEditText;

    private MenuItem selectAll;
    private RecyclerView historyRecyclerView;
    private RelativeLayout historySearchView;
    private HistoryResultAdapter historyResultAdapter;
    /**
     * The same list instance is handed to the adapter in initUI, so it must be changed in place
     * with clear and addAll; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<HistoryResultItem> historyResultItems = new ArrayList<>();
    private ActionMode mActionMode;

    /**
     * selectAllMode follows the select-all toggle in the action mode. loading is set by the
     * pagination callback and cleared by the next result set. searching stays true while a
     * submitted query is active, so unhiding the fragment keeps the filtered results.
     */
    private boolean selectAllMode, loading, searching;
    /**
     * Page counter that the pagination callback advances; it goes back to zero on each fresh load
     * and whenever the list comes back empty.
     */
    private int pageOffset;
    private Paginate paginate;
    private QsirchStation qsirchStation;
    private ProgressDialog searchingDialog;
    private long totalResults;
    private HashMap<String, Long> totalCountMap = new HashMap<>();
    /**
     * Current filter text; empty means the full history ordered by creation time.
     */
    private String query = "";
    /**
     * Public flag mirroring whether the search action view is expanded, written by the expand and
     * collapse listener.
     */
    public boolean isExpand = false;
    /**
     * Cancel button next to the search area; it is shown once text is typed and hidden again only
     * when it is tapped.
     */
    private TextView cancelText;
    @Override
    public void onResume() {
        // The language update runs on its own thread and is not awaited, so the reload below may
        // read rows before or after that update finishes.
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DBUtility.updateHistoryQueryByLanguage(context);
            }
        }).start();
        // When SimpleUtils.isSavingHistory reports false, the list is emptied and then reloaded
        // with no filter; the clear is needed because requestHistoryLocal appends to the list.
        if (!SimpleUtils.isSavingHistory(context)){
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
        this.context = context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because baseView is reused, setup, the unfiltered initial load and options-menu
        // registration happen once per fragment instance, and later calls return the same view.
        if (baseView == null) {
            baseView = inflater.inflate(R.layout.activity_history, null, false);
            qsirchStation = new QsirchStation(context);
            initUI();
            requestHistoryLocal("");
            setHasOptionsMenu(true);
        }

        return baseView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again the full history is reloaded, unless a search is active, in
        // which case the filtered results stay.
        if (!hidden){
            if (!searching){
                historyResultItems.clear();
                requestHistoryLocal("");
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The action bar's margin depends on orientation, so it is applied again whenever the
        // configuration changes during an open action mode.
        if (actionMode != null) fixActionModeLayout(actionMode);
    }

    @Override
    public void editToolbar(Toolbar toolbar) {
        super.editToolbar(toolbar);
        // Removes the host's online title view from the toolbar and clears the host's reference to
        // it before setting the history title; the cast requires the host to be a
        // BasePageActivity.
        toolbar.removeView(((BasePageActivity) getActivity()).getOnlineTitleView());
        ((BasePageActivity) getActivity()).setOnlineTitleView(null);
        toolbar.setTitle(getString(R.string.history));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the history menu, then wires the search item and the multi-select item;
        // selectAll is looked up after the search listener is set, but that listener only runs on
        // a later user action, by which point selectAll is assigned.
        inflater.inflate(R.menu.history_menu, menu);
        searchItem = menu.findItem(R.id.action_search);
        final SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        if (searchItem != null) {
            searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    // Expanding the search hides the multi-select item so selection cannot start
                    // while the user types.
                    isExpand = true;
                    selectAll.setVisible(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Collapsing restores the multi-select item and drops any search: the query is
                    // cleared, searching is reset and the full history is loaded again into the
                    // emptied list.
                    isExpand = false;
                    selectAll.setVisible(true);
                    query = "";
                    searching = false;
                    historyResultItems.clear();
                    historyResultAdapter.notifyDataSetChanged();
                    requestHistoryLocal("");
                    return true;
                }
            });
            searchEditText = (SearchView) searchItem.getActionView();
            // The hint is wrapped in a font tag so that Html.fromHtml renders it white.
            searchEditText.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getString(R.string.search_history_hint) + "</font>"));
            searchEditText.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            // Lifts the default width cap so the expanded search box can fill the toolbar.
            searchEditText.setMaxWidth(Integer.MAX_VALUE);
            searchEditText.setOnQueryTextListener(this);
            UIUtils.changeSearchViewTextColor(searchEditText);
        }
        selectAll = menu.findItem(R.id.action_multi_select);
        if (selectAll != null) {
            selectAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Switches the adapter to checkbox mode, redraws the rows and opens the action
                    // mode; returning false leaves the click unconsumed for normal menu handling.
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
        // Stores the submitted text and marks a search as active, then reloads from page zero with
        // this filter; returning false leaves the SearchView to run its default submit handling.
        this.query = query;
        searching = true;
        requestHistoryReset();
        searchEditText.clearFocus();
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The cancel button is only made visible here; clearing the text by hand does not hide it.
        if (!TextUtils.isEmpty(s)){
            cancelText.setVisibility(View.VISIBLE);
        }
        return false;
    }

    /**
     * Collapsing fires onMenuItemActionCollapse, which clears the query and reloads the full list;
     * searchItem is only assigned once the options menu has been created.
     */
    public void collapseSearch(){
        searchItem.collapseActionView();
    }


    /**
     * Must run after baseView is inflated, since every view is looked up inside it; it wires the
     * cancel button, the list and its click handling, and the loading dialog.
     */
    private void initUI() {
        historySearchView = baseView.findViewById(R.id.history_searchview);
        cancelText = baseView.findViewById(R.id.cancel_button);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the search text without submitting it, drops the filter and reloads the
                // unfiltered history from page zero, while the search view stays expanded.
                cancelText.setVisibility(View.GONE);
                searchEditText.setQuery("",false);
                query="";
                searching = false;
                requestHistoryReset();

            }
        });
        historyRecyclerView = baseView.findViewById(R.id.history_recyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter receives historyResultItems itself, so every later clear or addAll on that
        // list is what the adapter displays.
        historyResultAdapter = new HistoryResultAdapter(context, historyResultItems);
        historyResultAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, ClickItem item) {
                // In select mode a tap flips the tapped item's checked flag and redraws the list.
                if (historyResultAdapter.isSelectMode()) {
                    if (historyResultItems.get(item.getPosition()).isChecked()) {
                        historyResultItems.get(item.getPosition()).setChecked(false);
                    } else {
                        historyResultItems.get(item.getPosition()).setChecked(true);
                    }
                    historyResultAdapter.notifyDataSetChanged();
                } else {
                    // Outside select mode a tap returns the item's data as the "query" extra with
                    // result code 1 and closes the host activity.
                    if (item != null) {
                        Intent intent = new Intent();
                        intent.putExtra("query", item.getData());
                        ((BaseActivity) context).setResult(1, intent);
                        ((BaseActivity) context).finish();
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, ClickItem item) {
                // A long press opens the action mode directly.
                startActionMode();
            }
        });
        historyRecyclerView.setAdapter(historyResultAdapter);

        searchingDialog = new ProgressDialog(context);
        // Not cancelable, so once shown the dialog stays until dismissLoadingDialog closes it.
        searchingDialog.setCancelable(false);
        searchingDialog.setTitle(getString(R.string.loading));
        searchingDialog.setMessage(getString(R.string.loading));

    }

    private void startActionMode() {
        // Keeps the returned mode so that other methods can finish it and onConfigurationChanged
        // can lay it out again; the host must be a BaseActivity.
        actionMode = ((BaseActivity) context).startSupportActionMode(actionCallback);
    }

    private void stopActionMode() {
        // Does nothing when no action mode has been started.
        if (actionMode != null)
            actionMode.finish();
    }
    /**
     * Views from the custom action mode layout, replaced each time a new mode is created.
     */
    private ImageView actionRemoveBtn,actionSelectAllBtn;
    private TextView actionTitle;
    /**
     * Most recently started action mode, or null before the first one; it is not reset when the
     * mode ends.
     */
    private ActionMode actionMode;

    /**
     * Drives the selection bar: creation builds the custom view and its listeners, destruction
     * resets every piece of selection state.
     */
    private ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Hides the search area and unbinds pagination while selecting, so scrolling cannot
            // trigger load-more; onDestroyActionMode builds pagination again.
            historySearchView.setVisibility(View.GONE);
            if (paginate != null){
                paginate.unbind();
            }
            View view = LayoutInflater.from(context).inflate(R.layout.item_actionmode_history, null);
            actionTitle = view.findViewById(R.id.action_mode_text);
            // The counter starts at zero, and the remove button stays hidden until at least one
            // item is checked.
            actionTitle.setText(0 + " " + context.getString(R.string.items_selected));

            actionRemoveBtn = view.findViewById(R.id.remove);
            actionSelectAllBtn = view.findViewById(R.id.select_all);
            actionRemoveBtn.setVisibility(View.GONE);
            mode.setCustomView(view);
            historyResultAdapter.setOnItemCheckedListener(new OnHistoryItemCheckedListener() {
                @Override
                public void onCheckChange(View view, boolean isChecked, int selectedSize) {
                    actionTitle.setText(selectedSize + " " + getString(R.string.items_selected));
                    if (selectedSize > 0) {
                        actionRemoveBtn.setVisibility(View.VISIBLE);
                    } else {
                        actionRemoveBtn.setVisibility(View.GONE);
                    }
                    if (!isChecked) {
                        selectAllMode = false;
                        actionSelectAllBtn.setBackgroundResource(R.drawable.ic_action_selection_select_single_off);
                    } else {
                        if (selectedSize == historyResultItems.size()) {
                            actionSelectAllBtn.setBackgroundResource(R.drawable.ic_action_selection_select_single_on);
                        }
                    }
                }
            });
            actionSelectAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectAllMode is flipped here. Any uncheck and the end of action mode clear
                    // this flag.
                    if (selectAllMode) {
                        selectAllMode = false;
                        actionSelectAllBtn.setBackgroundResource(R.drawable.ic_action_selection_select_single_off);
                        // Unchecking clears both the per-item flags and the adapter's selected id
                        // collection, since removal reads ids from that collection.
                        for(HistoryResultItem item: historyResultItems){
                            item.setChecked(false);
                        }
                        historyResultAdapter.clearSelectedSet();
                        actionRemoveBtn.setVisibility(View.GONE);
                    } else {
                        selectAllMode = true;
                        actionSelectAllBtn.setBackgroundResource(R.drawable.ic_action_selection_select_single_on);
                        for (HistoryResultItem item : historyResultItems) {
                            item.setChecked(true);
                            // Each item's id is added to the adapter's selected collection, which
                            // removeLocalHistory later walks to delete rows from the database.
                            historyResultAdapter.getSelectedSet().add(item.getId());
                        }
                        actionRemoveBtn.setVisibility(View.VISIBLE);
                    }
                    historyResultAdapter.notifyDataSetChanged();
                    // The counter is read from the selected collection after the toggle, so it
                    // reads 0 after clearing and the list size after selecting all.
                    actionTitle.setText(historyResultAdapter.getSelectedSet().size() + " " + context.getString(R.string.items_selected));
                }
            });
            actionRemoveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation before deleting; the cancel button only dismisses the
                    // dialog, and touching outside it does not close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(getString(R.string.delete_item));
                    builder.setMessage(getString(R.string.confrimDelete));
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }

                    });
                    builder.setPositiveButton(getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            removeLocalHistory();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            });
            // Applies the orientation-dependent margin to the new bar.
            fixActionModeLayout(mode);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the mode needs no menu refresh; onActionItemClicked below
            // reports no item as handled, since the bar uses only its custom view.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the adapter's selection and select mode, the select-all flag, and every
            // item's checked and expanded state, then redraws the list.
            historyResultAdapter.clearSelectedSet();
            historyResultAdapter.setSelectMode(false);
            selectAllMode = false;
            for (HistoryResultItem item : historyResultItems) {
                item.setChecked(false);
                item.setExpanded(false);
            }
            historyResultAdapter.notifyDataSetChanged();
            // Pagination is built here whether or not it was bound before the mode started.
            paginate = Paginate.with(historyRecyclerView,callback).addLoadingListItem(false).build();
        }
    };

    /**
     * Deletes each selected id from the database, passing the false flag to DBUtility as it is. It
     * then empties the selection and the list, resets the counter and reloads the full history,
     * ignoring any active filter; that reload also finishes the action mode, because
     * setHistoryResultRecyclerView finishes any mode that is set.
     */
    private void removeLocalHistory() {
        for (String id:historyResultAdapter.getSelectedSet()){
            DBUtility.deleteHistory(context,id,false);
        }
        historyResultAdapter.getSelectedSet().clear();
        historyResultItems.clear();
        actionTitle.setText(0 + " " + context.getString(R.string.items_selected));
        requestHistoryLocal("");

    }

    private void removeHistory() {
        final int[] count = {0};
        for (QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
            DeleteHistory history = new DeleteHistory();
            try {
                if (count[0] == 0 && pageOffset == 0) {
                    showLoadingDialog();
                }
                String url = QsirchStation.getFormattedHostUrl(session) + String.format("histories?auth_token=%s", session.getSid());
                JSONArray jsonArray = new JSONArray(history.getIds());
                JSONObject jsonBody = new JSONObject();
                jsonBody.put("ids", jsonArray);
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.DELETE, url, jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        BaseResponse response = new Gson().fromJson(jsonObject.toString(), BaseResponse.class);
                        if (response.getStatus() == 200) {
                            hideKeyboard(context,searchEditText);
                            count[0]++;
                            if (count[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                                dismissLoadingDialog();
                                stopActionMode();
                                requestHistoryReset();
                            }
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopActionMode();
                        onErrorSetting();
                        dismissLoadingDialog();
                    }
                });
                RequestQueue requestQueue = Volley.newRequestQueue(context);
                requestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestHistoryReset(){
        // Resets paging and empties the shared list before loading, because requestHistoryLocal
        // only appends; it reads the query field, so callers set that field first.
        pageOffset = 0;
        historyResultItems.clear();
        historyResultAdapter.notifyDataSetChanged();
        requestHistoryLocal(query);
    }

    private void requestHistoryLocal(String query) {
        // An empty or null query lists every stored entry ordered by creation time; any other text
        // is passed to DBUtility.getHistories as the filter.
        if (TextUtils.isEmpty(query)) {
            setHistoryResultRecyclerView(DBUtility.getAllHistoriesByCreateTime(context));
        } else {
            setHistoryResultRecyclerView(DBUtility.getHistories(context, query));
        }

    }

    private void requestHistoryOnline(final String query) {
        totalResults = 0;

        final int[] count = {0};
        IQsirchStation requestAPI = ServiceFactory.createService(IQsirchStation.class);
        for (final QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
            try {
                requestAPI.getHistoryResult(QsirchStation.getFormattedHostUrl(session) +
                        String.format("histories?limit=%d&offset=%d&q=%s&auth_token=%s",
                                24, (pageOffset * 24), URLEncoder.encode(query, "UTF-8"), session.getSid()))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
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
                                hideKeyboard(context,searchEditText);
                                count[0]++;
                                if (count[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                                    dismissLoadingDialog();
                                }
                            }

                            @Override
                            public final void onError(Throwable e) {
                                onErrorSetting();
                                dismissLoadingDialog();
                            }

                            @Override
                            public final void onNext(retrofit2.Response<HistoryResult> response) {
                                setHistoryResultRecyclerView(session, response, callback);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the given items to the shared list and fills in each item's filters from its stored
     * query string; a null argument leaves everything unchanged.
     */
    private void setHistoryResultRecyclerView(ArrayList<HistoryResultItem> items) {
        if (items != null) {
            // A result arriving after a load-more request ends the loading state that isLoading
            // reports to Paginate.
            if (loading) {
                totalResults = 0;
                loading = false;
            }
            historyResultItems.addAll(items);
            historyResultAdapter.notifyDataSetChanged();
            historyRecyclerView.setVisibility(View.VISIBLE);
            for (HistoryResultItem item : items) {
                // The parsing runs after notifyDataSetChanged, but on the same objects the adapter
                // holds, so the parsed values are present when the adapter next binds rows.
                HistoryResultItem itemWithFilter = SimpleUtils.parseQuery(item.getQuery());
                // Parsed kinds, categories and filenames are appended to the item's existing
                // lists, so processing the same item twice would repeat its entries.
                item.getKindList().addAll(itemWithFilter.getKindList());
                item.getCategoryList().addAll(itemWithFilter.getCategoryList());
                item.getFilenameList().addAll(itemWithFilter.getFilenameList());
                item.setKeyword(itemWithFilter.getKeyword());
                item.setPath(itemWithFilter.getPath());
                item.setModifiedDate(itemWithFilter.getModifiedDate());
            }
            if (historyResultAdapter != null) {
                // Any load finishes an open action mode, and the destroy callback then clears the
                // checks and rebuilds pagination.
                if (actionMode != null) {
                    actionMode.finish();
                }
                // With zero items the no-result view is shown, and pagination, if bound, is told
                // there is nothing more to load; otherwise the no-result view is hidden and the
                // list is shown.
                if (historyResultAdapter.getItemCount() == 0) {
                    View noResultFoundView = baseView.findViewById(R.id.no_result_found_scrollview);
                    noResultFoundView.setVisibility(View.VISIBLE);
                    if (paginate != null) {
                        pageOffset = 0;
                        paginate.setHasMoreDataToLoad(false);
                    }
                } else {
                    View noResultFoundView = baseView.findViewById(R.id.no_result_found_scrollview);
                    noResultFoundView.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void setHistoryResultRecyclerView(QCL_Session session, retrofit2.Response<HistoryResult> response, Paginate.Callbacks callback) {
        HistoryResult result = response.body();
        if (result != null) {
            totalCountMap.put(session.getServer().getUniqueID(), result.getTotal());
            if (loading) {
                totalResults = 0;
                loading = false;
            }
            totalResults += result.getTotal();
            historyResultItems.addAll(result.getItems());
            historyResultAdapter.notifyDataSetChanged();
            historyRecyclerView.setVisibility(View.VISIBLE);
            for (HistoryResultItem item : result.getItems()) {
                item.setUniqueServerID(session.getServer().getUniqueID());
                HistoryResultItem itemWithFilter = SimpleUtils.parseQuery(item.getQuery());
                item.getKindList().addAll(itemWithFilter.getKindList());
                item.getCategoryList().addAll(itemWithFilter.getCategoryList());
                item.getFilenameList().addAll(itemWithFilter.getFilenameList());
                item.setPath(itemWithFilter.getPath());
                item.setModifiedDate(itemWithFilter.getModifiedDate());
                item.setKeyword(itemWithFilter.getKeyword());
            }
            if (paginate != null) {
                paginate.unbind();
            }
            paginate = Paginate.with(historyRecyclerView, callback)
                    .addLoadingListItem(false).build();
            if (historyResultAdapter != null) {
                if (historyResultAdapter.getItemCount() == 0) {
                    View noResultFoundView = baseView.findViewById(R.id.no_result_found_scrollview);
                    noResultFoundView.setVisibility(View.VISIBLE);
                    if (paginate != null) {
                        pageOffset = 0;
                        paginate.setHasMoreDataToLoad(false);
                    }
                } else {
                    View noResultFoundView = baseView.findViewById(R.id.no_result_found_scrollview);
                    noResultFoundView.setVisibility(View.GONE);
                    historyRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    private void showLoadingDialog() {
        // The isShowing check keeps repeated calls from showing the dialog again.
        if (!searchingDialog.isShowing()) {
            searchingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        // After dismissal, focus moves to the search area, and only when the dialog was actually
        // showing.
        if (searchingDialog.isShowing()) {
            searchingDialog.dismiss();
            historySearchView.requestFocus();
        }
    }

    /**
     * onLoadMore only sets loading and advances pageOffset. loading then stays true until the next
     * result set clears it, and while it is true isLoading keeps Paginate from asking for more
     * pages. Pagination stops only through setHasMoreDataToLoad(false) when the list is empty.
     */
    Paginate.Callbacks callback = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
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


    private void onErrorSetting() {
        if (historyResultAdapter != null) {
            if (historyResultAdapter.getItemCount() == 0) {
                View noResultFoundView = baseView.findViewById(R.id.no_result_found_scrollview);
                noResultFoundView.setVisibility(View.VISIBLE);
                if (paginate != null) {
                    pageOffset = 0;
                    paginate.setHasMoreDataToLoad(false);
                }
            } else {
                View noResultFoundView = baseView.findViewById(R.id.no_result_found_scrollview);
                noResultFoundView.setVisibility(View.GONE);
                historyRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            View noResultFoundView = baseView.findViewById(R.id.no_result_found_scrollview);
            noResultFoundView.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        }
        for (String key : totalCountMap.keySet()) {
            totalCountMap.get(key).longValue();
        }

    }

    // Adjusts the left margin of the action mode bar through its private mContextView field.
    private void fixActionModeLayout(ActionMode mode) {
        // In portrait the context bar's left margin is set to zero; in landscape it starts at the
        // right edge of mToolbarMinor. The cast requires the mode to be a StandaloneActionMode.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            StandaloneActionMode actionModeView = (StandaloneActionMode) mode;
            try {
                // The private field is looked up by name, so if StandaloneActionMode has no
                // mContextView, the NoSuchFieldException is printed and the margin stays
                // unchanged.
                Field f = StandaloneActionMode.class.getDeclaredField("mContextView");
                f.setAccessible(true);
                View contextView = (View) f.get(actionModeView);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contextView.getLayoutParams();
                // The margin is written into the view's existing layout params object; no new
                // params are set on the view.
                layoutParams.leftMargin = 0;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            StandaloneActionMode actionModeView = (StandaloneActionMode) mode;
            try {
                Field f = StandaloneActionMode.class.getDeclaredField("mContextView");
                f.setAccessible(true);
                View contextView = (View) f.get(actionModeView);

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contextView.getLayoutParams();
                layoutParams.leftMargin = mToolbarMinor.getRight();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets the host switch selection on or off: true opens the action mode, and false unchecks
     * every item and then finishes the current mode, whose destroy callback clears the rest of the
     * selection state.
     */
    public void setActionMode(boolean actionMode) {
        if (actionMode) {
            startActionMode();
        } else {
            if (historyResultItems.size() != 0) {
                for (int i = 0; i < historyResultItems.size(); i++) {
                    historyResultItems.get(i).setChecked(false);
                }
            }
            if (this.actionMode != null) {
                this.actionMode.finish();
            }
        }
    }

}
