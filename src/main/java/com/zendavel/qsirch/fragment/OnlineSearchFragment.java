/*
 * Runs the online search screen: a search view in the toolbar, refine tags, live suggestions and
 * one paged result list filled from the logged-in server sessions in
 * CommonResource.LOGGEDIN_QCL_SERVERS. Each search builds one URL per session and runs it with
 * RxJava on a new thread. Responses come back on the main thread and are merged into a single
 * SearchResultAdapter, while a one-element counter array tracks finished sessions so the loading
 * dialog closes only after the last one. The query string is normally rebuilt from selectedRefine
 * by getSearchQuery. The bound Paginate callback (plain, sort or filter) decides which search the
 * next page repeats and which total is shown. Filter state goes to and from FilterActivity through
 * OnlineSearchFragmentVM, and a multi-select action mode handles sharing and downloading the
 * checked results.
 */
package com.zendavel.qsirch.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.StandaloneActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemSpanLookup;
import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.NasDomainInfo;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.activity.FilterActivity;
import com.zendavel.qsirch.activity.NASFileSelectionActivity;
import com.zendavel.qsirch.activity.OfflineSearchActivity;
import com.zendavel.qsirch.activity.ShareLinkActivity;
import com.zendavel.qsirch.adapters.CategoryAdapter;
import com.zendavel.qsirch.adapters.SearchResultAdapter;
import com.zendavel.qsirch.adapters.SuggestionExpandableListAdapter;
import com.zendavel.qsirch.common.ViewModelStoreOwnerManager;
import com.zendavel.qsirch.database.DBUtility;
import com.zendavel.qsirch.models.About;
import com.zendavel.qsirch.models.Category;
import com.zendavel.qsirch.models.CheckedPosition;
import com.zendavel.qsirch.models.ColorCode;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.models.FilterRequest;
import com.zendavel.qsirch.models.HistoryResultItem;
import com.zendavel.qsirch.models.Images;
import com.zendavel.qsirch.models.Preferences;
import com.zendavel.qsirch.models.PrefersArgs;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.models.SearchResult;
import com.zendavel.qsirch.models.SearchTool;
import com.zendavel.qsirch.models.SearchTools;
import com.zendavel.qsirch.models.ShareItem;
import com.zendavel.qsirch.models.SuggestionItem;
import com.zendavel.qsirch.models.SuggestionResponse;
import com.zendavel.qsirch.rest.interfaces.IQsirchStation;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.rest.services.ServiceFactory;
import com.zendavel.qsirch.service.OnlineDirectlyShareTask;
import com.zendavel.qsirch.util.AppPreferences;
import com.zendavel.qsirch.util.CustomProgressDialog;
import com.zendavel.qsirch.util.DownloadFolderPermissionCallback;
import com.zendavel.qsirch.util.DownloadUtils;
import com.zendavel.qsirch.util.FilterManager;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.StringUtils;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.qsirch.widget.CustomLoadingListItemCreator;
import com.zendavel.qsirch.widget.NonScrollExpandableListView;
import com.zendavel.qsirch.widget.TransferItem;
import com.zendavel.qsirch.widget.dialog.SortDialog;
import com.zendavel.qsirch.widget.dialog.interfaces.OnSortDialogListener;
import com.lanmetro.base.ui.widget.recycleview.QBU_RecycleView;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Listens to the SearchView for live suggestions and to the SwipeRefreshLayout for
 * pull-to-refresh. Its view is inflated once and kept in baseView, so every field below survives
 * the fragment being hidden and shown again.
 */
public class OnlineSearchFragment extends BasePageFragment implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener{
    //region global variables
    private View baseView, titleView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DrawerLayout drawer;
    private SearchView mainSuggestionEditText;
    private RelativeLayout categoryMoreLayout, menuLinearLayout, SearchViewRelativeLayout;
    /**
     * Suggestion picks clear this list. Whenever it holds entries, getSearchQuery returns the
     * display text of its last entry instead of the query built from the refine tags.
     */
    private ArrayList<Category> history = new ArrayList<>();
    private View emptyView;
    private TextView cancelTextView, ActionModeText;
    private ImageView refineDown, actionModeShare, actionModeDownload;
    private LinearLayout refineLayout;
    /**
     * Total hits reported by each server, keyed by the server's unique ID. The values are summed
     * to show the result count and to tell Paginate when every server's results have been loaded;
     * a server with no body is stored as 0.
     */
    private HashMap<String, Long> totalCountMap = new HashMap<>();
    /**
     * Same per-server totals as totalCountMap, but for filtered searches; it is cleared before
     * each new filtered search or retry so totals from an earlier attempt are not added in.
     */
    private HashMap<String, Long> totalCountMapForFilter = new HashMap<>();
    /**
     * Localized labels for filter items, keyed by lowercased server key. It is fetched only while
     * empty, so one successful fetch serves every later search and is handed to FilterActivity
     * through the view model.
     */
    private HashMap<String, String> mFiltersStringMap = new HashMap<>();
    /**
     * Ordered query parts. An entry with a type becomes a type:"display" term, and the entry
     * without a type is the free keyword; getSearchQuery joins them with spaces in list order.
     */
    private ArrayList<Category> selectedRefine = new ArrayList<>(), predefinedCategories = new ArrayList<>();
    private LinearLayout tagViewGroupLayout;
    private RelativeLayout suggestionLayout;
    /**
     * One tag view per refine type, keyed by type. A second pick of the same type reuses the
     * existing view instead of adding another tag.
     */
    private HashMap<String, View> refineTags = new HashMap<>();
    private SuggestionExpandableListAdapter suggestionExpandableListAdapter;
    private Context context;
    private QsirchStation qsirchStation;
    private NonScrollExpandableListView categorySuggestionExpandableListView;
    private NestedScrollView suggestionListNestedScrollView;
    private RecyclerView searchResultRecyclerView, predefinedCategoryRecyclerView;
    private CategoryAdapter categoryAdapter;
    private LinearLayout categoryLayout, selectFolderLinearLayout;
    private TextView selectFolderTextView;
    private ImageView refineClearImageView, categoryItem, categoryImageview;
    /**
     * sortBy and sortDirection are reloaded from SystemConfig before each plain search; an empty
     * value makes filtered searches leave out the sort parameters. query holds the last string
     * actually sent.
     */
    private String sortDirection = "", sortBy = "", query;
    /**
     * Which search the no-internet dialog's Try again button reruns; set only when an error's
     * cause is a ConnectException.
     */
    private int searchType;
    /**
     * Null means no filter is applied. searchWithSort then uses the plain search endpoint, and
     * resetFilterTools puts it back to null.
     */
    private FilterRequest filterRequest = null;
    private boolean searching = false;
    /**
     * Running sum of the totals from each server's response in the current search; reset to 0
     * before each plain or sorted search.
     */
    private long totalResults;
    /**
     * MATCH_RATIO is sent in the request preferences only when more than one server is logged in.
     * mSortBy and mSortDirection keep the last requested sort so pull-to-refresh can repeat it.
     */
    private String categoryType = "normal", MATCH_RATIO = "40", mSortBy = "relevance", mSortDirection = "asc";
    /**
     * loading blocks overlapping page loads: a Paginate callback sets it before requesting the
     * next page, and dismissLoadingDialog clears it. While it is true, responses are appended
     * instead of replacing the adapter and history is not saved. runAtInit lets the first search
     * through while the about-request dialog is still showing. gettingTools blocks the filter
     * screen until tools arrive.
     */
    private boolean mCancel = false, isRefineShown = true, loading = false, inGridMode = false, isSearching = false, dontShowSuggest = false, gettingTools = false, loadmoreForFilter, runAtInit = true;
    private Picasso picasso;
    private HashMap<String, CheckedPosition> checkedMap = new HashMap<>();
    private HashMap<String, ArrayList<String>> filters = new HashMap<>();
    private SearchResultAdapter searchResultAdapter;
    /**
     * Filled with the first batch of items when a new adapter is created; the selection, share and
     * download code reads each item's checkbox state from this list.
     */
    public ArrayList<Search> mDatas = new ArrayList<>();
    /**
     * Zero-based page index. Each request sends limit SimpleUtils.getOffset() and offset
     * pageOffset times that value, so with a page size of 50, page 2 asks for items starting at
     * 100.
     */
    private int pageOffset = 0;
    private Paginate paginate;
    private GridLayoutManager mGridLayoutmanager;
    private Toolbar toolbar;
    private NasDomainInfo mNasDomainInfo;
    private ArrayList<SearchTool> searchTools = new ArrayList<>();
    /**
     * Saved scroll positions for grid and list layouts, kept apart so switching layouts can return
     * each one to where it was.
     */
    private Bundle mBundleGridRecyclerViewState;
    private Bundle mBundleLinearRecyclerViewState;
    private final String KEY_RECYCLER_STATE = "recycler_state";
    private AlertDialog noInternetDialog;
    private RecyclerView.ItemDecoration mItemDecoration;
    /**
     * 1 means list layout and 2 means grid layout. It is set when the adapter is first created or
     * the layout is switched, and it is read on rotation to decide whether spans need recomputing.
     */
    public int mViewType;
    private OnlineSearchFragmentVM mOnlineSearchFragmentVM;
    private CustomProgressDialog searchingDialog;
    private ArrayList<QCL_Session> filterSessions = new ArrayList<>();
    /**
     * Request body for every plain search. Its preferences are filled only when several servers
     * are logged in.
     */
    private FilterRequest customFilterRequest = new FilterRequest();
    public ActionMode mActionMode;
    private SharedPreferences mSharedPreferences;
    /**
     * SEARCH_RESULT, SEARCH_SORT and SEARCH_FILTER are the values stored in searchType to pick
     * which search a retry repeats.
     */
    public static final int SEARCH_RESULT = 0;
    public static final int SEARCH_SORT = 1;
    public static final int SEARCH_FILTER = 2;
    /**
     * Request code for FilterActivity; a RESULT_OK answer triggers doSearchWithFilters.
     */
    public static final int FILTER_CODE = 100;
    private Preferences mPreferences = new Preferences();
    private SearchTools mSearchTools = new SearchTools();
    private PrefersArgs mPrefersArgs = new PrefersArgs();
    private Images mImages = new Images();
    private ColorCode mColorCode = new ColorCode();
    private FilterManager mFilterManager = new FilterManager();
    public static final int SEARCH_FROM_HISTORY_CODE = 101;
    /**
     * Grid column counts: 2 in portrait and 3 in landscape on smaller screens, 4 and 5 on large or
     * bigger screens.
     */
    private static final int gridview_portrait_count = 2;
    private final int gridview_landscape_count = 3;
    private final int large_screen_gridview_portrait_count = 4;
    private final int large_screen_gridview_landscape_count = 5;
    /**
     * Request code for NASFileSelectionActivity; the chosen folder comes back as a path refine.
     */
    private static final int SELECT_FOLDER = 870;
    private static final String SORT_BY_NAME = "name";
    private static final String SORT_BY_SIZE = "size";
    private static final String SORT_BY_MODIFIED = "modified";
    private static final String SORT_DIR_ASC = "asc";
    private static final String SORT_DIR_DESC = "desc";
    public static final int search_history_result_code = 1;

    //endregion

    //region override methods
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set by the no-internet dialog's offline button. It is cleared before
        // resetResult so one flag causes exactly one reset.
        if (AppPreferences.getAppPreferences(context).getBoolean("reset_search_result", false)) {
            AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", false);
            resetResult();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible during a search, search mode comes back and the parsed
        // keyword is put back into the search view. dontShowSuggest is raised around setQuery so
        // onQueryTextChange does not send a suggestion request for restored text.
        if (!hidden) {
            if (isSearching) {
                actionSearch();
                String keyword = SimpleUtils.parseQuery(query).getKeyword();
                if (!TextUtils.isEmpty(keyword)) {
                    dontShowSuggest = true;
                    mainSuggestionEditText.setQuery(keyword, false);
                    dontShowSuggest=false;

                }
                categoryLayout.setVisibility(View.GONE);
            }
            // A fragment shown again through hide and show does not pass through onResume, so the
            // same reset flag is checked here as well.
            if (AppPreferences.getAppPreferences(context).getBoolean("reset_search_result", false)) {
                AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", false);
                resetResult();
            }
            mainSuggestionEditText.clearFocus();

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        // The view model comes from a shared store manager and is released in onDestroy.
        // FilterActivity reads and writes filter state through the same instance.
        mOnlineSearchFragmentVM = ViewModelStoreOwnerManager.getInstance().getViewModelProvider(OnlineSearchFragmentVM.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The view is inflated only once and reused on later calls. getAbout starts the per-server
        // version requests, and their completion runs the first search; setSortRule loads the
        // saved sort.
        if (baseView == null) {
            baseView = inflater.inflate(R.layout.activity_online_search, null, false);
            initUI();
            getAbout();
            setSortRule();
        }

        return baseView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void editToolbar(Toolbar toolbar) {
        super.editToolbar(toolbar);

        // The title view is stored on the activity, so a later editToolbar call reuses it instead
        // of adding a second copy to the toolbar.
        this.toolbar = toolbar;
        toolbar.setTitle("");
        if (((BasePageActivity) getActivity()).getOnlineTitleView() == null) {
            titleView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_online_search_title, null);
            toolbar.addView(titleView);
            ((BasePageActivity) getActivity()).setOnlineTitleView(titleView);
        } else {
            titleView = ((BasePageActivity) getActivity()).getOnlineTitleView();
        }

        mainSuggestionEditText = titleView.findViewById(R.id.suggestion_edittext);
        mainSuggestionEditText.setIconified(false);
        mainSuggestionEditText.setIconifiedByDefault(false);
        mainSuggestionEditText.setOnQueryTextListener(this);
        EditText searchEditText = (EditText) mainSuggestionEditText.findViewById(androidx.appcompat.R.id.search_src_text);
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.searchview_title_size));
        // On the keyboard's search action, resetKeyword swaps the untyped entry for the typed
        // text, the full query is rebuilt from the tags, and the search starts again from the
        // first page. Returning false leaves the editor's default handling in place.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {

            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                resetKeyword(v.getText().toString());
                String query = getSearchQuery();
                OnlineSearchFragment.this.query = query  ;
                searching = true;
                pageOffset = 0;
                searchResultAndGetTools(query);
            }

            return false;
        });

        // Gaining focus while not in search mode switches to search mode (back arrow, category
        // list).
        searchEditText.setOnFocusChangeListener((v, hasfocus) -> {

            if (!isSearching && hasfocus) {
                actionSearch();

            }
        });

        // Caps typed input at 500 characters before it is URL-encoded into each request.
        searchEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        UIUtils.changeSearchViewTextColor(mainSuggestionEditText);
        UIUtils.setSearchViewTextCenter(getActivity(), mainSuggestionEditText);

        // The navigation button opens the drawer outside search mode. In search mode it works as
        // back: focus is dropped and every refine, filter and sort setting is reset.
        toolbar.setNavigationOnClickListener(v -> {
            if (!isSearching)
                drawer.openDrawer(GravityCompat.START);
            else {
                searchEditText.clearFocus();
                actionResetSearch();
            }
        });

        categoryImageview = titleView.findViewById(R.id.category_expand);
        categoryMoreLayout = titleView.findViewById(R.id.category_expand_layout);
        categoryMoreLayout.setVisibility(View.VISIBLE);
        // The category toggle shows or hides the predefined category list below the search view.
        categoryMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryLayout();
            }
        });

        showSearchViewIconAnimation();
    }

    /**
     * Shows the animated icon with an empty hint for 2000 ms, then hides the icon and restores the
     * search hint. The hint stays empty until then so it does not overlap the icon.
     */
    private void showSearchViewIconAnimation() {

        ImageView iconImageView = titleView.findViewById(R.id.searchview_icon_animation);
        iconImageView.setVisibility(View.VISIBLE);
        mainSuggestionEditText.setQueryHint("");
        new Handler().postDelayed(() -> {

            iconImageView.setVisibility(View.GONE);
            mainSuggestionEditText.setQueryHint(context.getString(R.string.str_search));
        }, 2000);

    }

    /**
     * Enters search mode: the flag checked by the navigation and focus listeners, the back arrow
     * icon and the category list.
     */
    private void actionSearch() {
        isSearching = true;
        toolbar.setNavigationIcon(R.drawable.qbu_ic_actionbar_arrow);
        categoryLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves search mode and wipes every refine tag, the filter server list, filter tools and sort
     * fields. It then restores the default result view through resetSearchResult.
     */
    private void actionResetSearch() {
        isSearching = false;
        toolbar.setNavigationIcon(R.drawable.qbu_ic_actionbar_menu);
        if (selectedRefine != null) {
            selectedRefine.clear();
        }
        if (tagViewGroupLayout != null) {
            tagViewGroupLayout.removeAllViews();
        }
        if (refineTags != null) {
            refineTags.clear();
        }
        // Emptying the filter server list makes later filtered searches go back to every logged-in
        // session.
        CommonResource.FILTER_QCL_SERVERS.clear();
        resetFilterTools();
        sortDirection = "";
        sortBy = "";
        resetSearchResult();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {

            // The grid scroll state is saved before the layout manager is replaced, because a new
            // manager starts at the top. It is restored after the new span count is set.
            if (mViewType == 2) {
                mBundleGridRecyclerViewState = new Bundle();
                Parcelable listState = searchResultRecyclerView.getLayoutManager().onSaveInstanceState();
                mBundleGridRecyclerViewState.putParcelable("recycler_state", listState);
            }

        } catch (Exception e) {
            DebugLog.log(e.toString());
        }
        // The action mode bar's left margin depends on orientation, so it is recomputed after
        // rotation.
        if (mActionMode != null) {
            fixActionModeLayout(mActionMode);
        }
        // In grid mode, recalculate the span count for the new orientation
        if (mViewType == 2) {
            // Picks the span count from screen size and the new orientation; any other orientation
            // value keeps the current layout manager.
            if (QCL_ScreenUtil.getScreenLayoutSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mGridLayoutmanager = new GridLayoutManager(context, large_screen_gridview_landscape_count);
                    searchResultRecyclerView.setLayoutManager(mGridLayoutmanager);
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mGridLayoutmanager = new GridLayoutManager(context, large_screen_gridview_portrait_count);
                    searchResultRecyclerView.setLayoutManager(mGridLayoutmanager);
                }
            } else {
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mGridLayoutmanager = new GridLayoutManager(context, gridview_landscape_count);
                    searchResultRecyclerView.setLayoutManager(mGridLayoutmanager);
                } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mGridLayoutmanager = new GridLayoutManager(context, gridview_portrait_count);
                    searchResultRecyclerView.setLayoutManager(mGridLayoutmanager);
                }
            }
            // RecycleView state restore
            try {
                if (mBundleGridRecyclerViewState != null) {
                    Parcelable mRecyclerViewState = mBundleGridRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
                    searchResultRecyclerView.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
                }
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
        }
    }

    //endregion

    //region public methods

    public void resetResult() {
        // Public reset used on resume, on re-show and by pull-to-refresh outside search mode. The
        // second resetSearchResult call runs only once both the content view and the title view
        // exist.
        actionResetSearch();
        if (baseView != null && titleView != null) {

            resetSearchResult();
        }
    }

    //endregion

    //region private methods
    private void resetSearchResult() {

        // Shows the search view, result list and menu, hides the category list, drops out of
        // category mode and then clears or reloads results through clearAllSearchAndRefines.
        mainSuggestionEditText.setVisibility(View.VISIBLE);
        searchResultRecyclerView.setVisibility(View.VISIBLE);
        menuLinearLayout.setVisibility(View.VISIBLE);
        categoryLayout.setVisibility(View.GONE);
        searching = false;
        categoryType = "normal";
        hideKeyboard(context, mainSuggestionEditText);
        clearAllSearchAndRefines();
    }

    private void initUI() {
        // Binds every view, wires the listeners and builds the loading and no-internet dialogs. It
        // needs context from onAttach and the activity's drawer.
        int currentOrientation = getResources().getConfiguration().orientation;

        swipeRefreshLayout = baseView.findViewById(R.id.online_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        drawer = ((BasePageActivity) context).getDrawer();
        SearchViewRelativeLayout = baseView.findViewById(R.id.online_searchview);
        refineClearImageView = baseView.findViewById(R.id.refine_clear);
        cancelTextView = baseView.findViewById(R.id.cancel_button);
        cancelTextView.setVisibility(View.GONE);
        // Cancel hides the keyboard and clears the search and refines, which reloads the latest
        // results when anything was selected.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(context, mainSuggestionEditText);
                clearAllSearchAndRefines();
            }
        });
        refineDown = baseView.findViewById(R.id.refine_down);
        refineLayout = baseView.findViewById(R.id.refine_layout);
        // Clear-all removes every tag, resets the refine count label to 0, leaves search mode and
        // reruns a search with whatever getSearchQuery now builds.
        refineClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedRefine != null)
                    selectedRefine.clear();
                if (tagViewGroupLayout != null)
                    tagViewGroupLayout.removeAllViews();
                if (refineTags != null)
                    refineTags.clear();
                refineClearImageView.setVisibility(View.GONE);
                refineDown.setVisibility(View.GONE);
                ((TextView) baseView.findViewById(R.id.refine_text)).setText(getString(R.string.str_refine) + ": " + selectedRefine.size());
                actionResetSearch();
                searchResultAndGetTools(getSearchQuery());
            }
        });
        tagViewGroupLayout = baseView.findViewById(R.id.tagview_ll);
        suggestionLayout = baseView.findViewById(R.id.suggestion_layout);
        qsirchStation = new QsirchStation(context);
        categoryLayout = baseView.findViewById(R.id.predefined_category_list_ll);
        emptyView = baseView.findViewById(R.id.no_result_found_scrollview);
        categorySuggestionExpandableListView = baseView.findViewById(R.id.suggestion_list);
        // Touching the suggestion list drops focus from the search view so the keyboard gets out
        // of the way. Returning false lets the list still scroll and handle clicks.
        categorySuggestionExpandableListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mainSuggestionEditText.clearFocus();
                return false;
            }
        });
        suggestionListNestedScrollView = baseView.findViewById(R.id.suggestion_list_scroll_view);
        searchResultRecyclerView = baseView.findViewById(R.id.search_result_list);
        // The divider decoration is added in list layout only; the layout switch removes it for
        // grid.
        mItemDecoration = new SimpleDividerItemDecoration(context);
        searchResultRecyclerView.addItemDecoration(mItemDecoration);
        searchResultRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mainSuggestionEditText.clearFocus();
                return false;
            }
        });
        predefinedCategoryRecyclerView = baseView.findViewById(R.id.predefined_category_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        predefinedCategoryRecyclerView.setLayoutManager(linearLayoutManager);
        // The refine bar is hidden until a tag or keyword makes it relevant.
        baseView.findViewById(R.id.app_bar).setVisibility(View.GONE);
        predefinedCategories.addAll(Category.getPredefinedCategories());
        categoryAdapter = new CategoryAdapter(predefinedCategories, context);
        categoryAdapter.setOnItemClickListener(new QBU_RecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Object data) {
                // Picking a predefined category drops any filters, marks the item with type
                // "category" and runs it as a refine search.
                searching = true;
                resetFilterTools();
                predefinedCategories.get(position).setType("category");
                setupCategory(predefinedCategories.get(position));
            }
        });
        predefinedCategoryRecyclerView.setAdapter(categoryAdapter);
        predefinedCategoryRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mainSuggestionEditText.clearFocus();
                return false;
            }
        });

        menuLinearLayout = baseView.findViewById(R.id.menu_ll);
        menuLinearLayout.setVisibility(View.VISIBLE);
        menuAppBarLayout = baseView.findViewById(R.id.menu_appbar);
        // The filter icon opens FilterActivity, which is blocked while tools are still being
        // fetched.
        baseView.findViewById(R.id.filter_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilterActivity();
            }
        });

        categoryLayout.setVisibility(View.GONE);
        selectFolderLinearLayout = baseView.findViewById(R.id.select_folder);
        selectFolderTextView = baseView.findViewById(R.id.txt_folder_name);
        // The arrow toggles the refine tag row, and isRefineShown tracks the current state.
        refineDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRefineShown) {
                    closeRefineLayout();
                } else {
                    openRefineLayout();
                }
            }
        });
        baseView.findViewById(R.id.more_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoreMenu(view);
            }
        });

        searchingDialog = new CustomProgressDialog();

        setupNoInternetDialog();

        View view = baseView.findViewById(R.id.ll_select_folder);
        // Folder selection is offered only when exactly one session is logged in; otherwise the
        // whole row is hidden.
        if (CommonResource.LOGGEDIN_QCL_SERVERS.size() == 1) {
            view.findViewById(R.id.select_folder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(getActivity(), NASFileSelectionActivity.class), SELECT_FOLDER);
                }
            });

        } else {
            view.setVisibility(View.GONE);
        }
        setStatusBarColor();
    }

    private void setStatusBarColor() {
        // The status bar color takes effect only when the window draws system bar backgrounds and
        // the status bar is not translucent, hence the two flag changes before the color is set.
        Window window = ((Activity) context).getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.status_bar_color));
    }

    private void setSortRule() {
        // Loads the persisted sort field and direction that plain searches send.
        sortBy = SystemConfig.getSortByOrder(context);
        sortDirection = SystemConfig.getSortDirection(context);
    }

    private void setupCategory(Category category) {
        // Adds or replaces the tag for this category's type, enters search mode, shows the refine
        // bar and searches from the first page.
        updateSelectedFileUI(category, category.getType());
        actionSearch();
        categoryLayout.setVisibility(View.GONE);
        baseView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
        pageOffset = 0;
        searchResultAndGetTools(getSearchQuery());
    }

    private void setupNoInternetDialog(){
        // Built once and reused by onErrorSetting. The offline button sets the reset flag so this
        // screen starts fresh when the user returns.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.unable_connect_network));
        builder.setMessage(getString(R.string.check_network));
        builder.setNegativeButton(getString(R.string.go_to_offline_search), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                AppPreferences.getAppPreferences(context).putBoolean("reset_search_result", true);
                Intent intent = new Intent(context, OfflineSearchActivity.class);
                startActivity(intent);
            }
        });
        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Try again reruns the kind of search that failed. A plain retry prefers the
                // stored query and rebuilds it only when none was kept.
                switch (searchType) {
                    case SEARCH_RESULT:
                        searchResultAndGetTools(query == null ? getSearchQuery() : query);
                        break;
                    case SEARCH_SORT:
                        searchWithSort(sortBy, sortDirection);
                        break;
                    case SEARCH_FILTER:
                        // Filter totals are cleared first so values from the failed attempt are
                        // not summed with the new ones.
                        totalCountMapForFilter.clear();
                        searchResultWithFilters(getSearchQuery(), filterRequest);
                        break;
                    default:
                        break;
                }
            }
        });
        noInternetDialog = builder.create();
        // The dialog can only be closed through its buttons.
        noInternetDialog.setCanceledOnTouchOutside(false);
    }

    private void showLoadingDialog() {
        // Showing it again while already visible is skipped. The keyboard is hidden first so it
        // does not cover the dialog.
        if (!searchingDialog.isShowing()) {
            hideKeyboard(context, mainSuggestionEditText);
            mainSuggestionEditText.clearFocus();
            searchingDialog.show(context, false);
        }
    }

    private void dismissLoadingDialog() {
        if (searchingDialog.isShowing()) {
            searchingDialog.dismiss();
            hideKeyboard(context, mainSuggestionEditText);
            mainSuggestionEditText.clearFocus();
        }
        // loading is cleared even when no dialog was shown. Next-page loads never show the dialog
        // but still depend on this to unblock the next onLoadMore.
        loading = false;
    }

    /**
     * Gives the host activity the category toggle in the title bar.
     */
    public RelativeLayout getCategoryMoreLayout() {
        return categoryMoreLayout;
    }

    /**
     * Paging callbacks for plain searches. Each load bumps pageOffset and repeats the last query,
     * or rebuilds it from the tags when none is stored.
     */
    Paginate.Callbacks callbacks = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
            // A load already in flight makes Paginate's trigger a no-op, so a fast scroll cannot
            // request the same page twice.
            if (loading)
                return;
            loading = true;
            pageOffset++;

            if (TextUtils.isEmpty(query))
                searchResultAndGetTools(getSearchQuery());
            else
                searchResultAndGetTools(query);
        }

        @Override
        public synchronized boolean isLoading() {
            return loading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            // Without an adapter there is nothing to page, so Paginate is told everything is
            // loaded.
            if (searchResultAdapter != null) {

                return isLoadedAllItem();
            } else {
                return true;
            }
        }
    };
    /**
     * Paging callbacks used after a sort request: the next page repeats searchWithSort with the
     * current sort field and direction.
     */
    Paginate.Callbacks sortCallbacks = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
            if (loading)
                return;

            loading = true;
            pageOffset++;
            searchWithSort(sortBy, sortDirection);
        }

        @Override
        public synchronized boolean isLoading() {
            return loading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            if (searchResultAdapter != null)
                return isLoadedAllItem();
            else
                return true;
        }
    };
    /**
     * Paging callbacks for filtered searches. The end of results is judged from the filter totals
     * rather than the plain ones.
     */
    Paginate.Callbacks filterCallbacks = new Paginate.Callbacks() {
        @Override
        public void onLoadMore() {
            if (loading)
                return;

            loading = true;
            pageOffset++;
            String query = getSearchQuery();

            searchResultWithFilters(query, filterRequest);
        }

        @Override
        public synchronized boolean isLoading() {
            return loading;
        }

        @Override
        public boolean hasLoadedAllItems() {
            if (searchResultAdapter != null)
                return isLoadedAllItemForFilter();
            else
                return true;
        }
    };

    /**
     * Fetches suggestions for a typed keyword from every logged-in session and merges them into
     * one expandable list. An empty keyword hides the list and shows the category chooser instead.
     */
    private void searchSuggestions(String keyword) {

        if (TextUtils.isEmpty(keyword)) {
            if (suggestionExpandableListAdapter != null) {
                suggestionExpandableListAdapter.setSuggestionItems(new ArrayList<>());

                categorySuggestionExpandableListView.setVisibility(View.GONE);
                suggestionListNestedScrollView.setVisibility(View.GONE);
                suggestionLayout.setVisibility(View.GONE);
            }

            requestCategorySelectionLayout();
            return;
        }
        // Dropping the adapter makes the first response for this keyword build a fresh list
        // instead of merging into the old one.
        suggestionExpandableListAdapter = null;

        // One service instance is created and reused for every session's suggest request.
        IQsirchStation qsirchStation03AndAbove = ServiceFactory.createService(IQsirchStation.class);

        for (QCL_Session loggedInServer : CommonResource.LOGGEDIN_QCL_SERVERS) {

            try {
                // The keyword is URL-encoded as UTF-8 so spaces and symbols survive in the query
                // string.
                String searchSuggestion = QsirchStation.getFormattedHostUrl(loggedInServer) + String.format("suggest?q=%s&auth_token=%s", URLEncoder.encode(keyword, "UTF-8"), loggedInServer.getSid());
                qsirchStation03AndAbove.getSearchSuggestionResult(searchSuggestion)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<SuggestionResponse>() {
                            @Override
                            public final void onCompleted() {

                            }

                            @Override
                            public final void onError(Throwable e) {
                                Log.e("GithubDemo", e.getMessage());
                            }

                            @Override
                            public final void onNext(SuggestionResponse suggestionResponse) {

                                categoryLayout.setVisibility(View.GONE);
                                searchResultRecyclerView.setVisibility(View.GONE);
                                if (suggestionResponse != null) {

                                    // The first response builds the adapter and wires the click
                                    // handling; later responses are merged into it.
                                    if (suggestionExpandableListAdapter == null) {

                                        suggestionExpandableListAdapter = new SuggestionExpandableListAdapter(suggestionResponse.getItems(), context);
                                        categorySuggestionExpandableListView.setAdapter(suggestionExpandableListAdapter);

                                        // Every group is expanded so all children show inside the
                                        // non-scrolling list.
                                        for (int i = 0; i < suggestionResponse.getItems().size(); i++) {
                                            categorySuggestionExpandableListView.expandGroup(i);
                                        }

                                        categorySuggestionExpandableListView.setVisibility(View.VISIBLE);
                                        suggestionListNestedScrollView.setVisibility(View.VISIBLE);
                                        suggestionLayout.setVisibility(View.VISIBLE);
                                        categorySuggestionExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                            @Override
                                            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                                                // The child's type comes from its group key, for
                                                // example "kind" or "history".
                                                Category category = (Category) suggestionExpandableListAdapter.getChild(groupPosition, childPosition);
                                                String cateType = ((SuggestionItem) suggestionExpandableListAdapter.getGroup(groupPosition)).getKey();
                                                category.setType(cateType);

                                                // Clearing history lets getSearchQuery build from
                                                // the tags again.
                                                if (history != null) {
                                                    history.clear();
                                                }

                                                // A history pick becomes the free keyword. Any other
                                                // pick becomes a tag of its group's type and closes
                                                // the suggestion list.
                                                if (cateType.equalsIgnoreCase("history")) {
                                                    resetKeyword(category.getDisplay());

                                                } else {
                                                    updateSelectedFileUI(category, cateType);

                                                    if (suggestionExpandableListAdapter != null) {
                                                        suggestionExpandableListAdapter.setSuggestionItems(new ArrayList<>());

                                                        categorySuggestionExpandableListView.setVisibility(View.GONE);
                                                        suggestionListNestedScrollView.setVisibility(View.GONE);
                                                        suggestionLayout.setVisibility(View.GONE);
                                                        baseView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                // The typed text is cleared because the pick now
                                                // lives in selectedRefine. The search restarts from
                                                // page 0 with the rebuilt query.
                                                mainSuggestionEditText.setQuery("", false);
                                                pageOffset = 0;
                                                requestCategorySelectionLayout();
                                                categoryLayout.setVisibility(View.GONE);
                                                searching = true;
                                                searchResultAndGetTools(getSearchQuery());
                                                return false;
                                            }
                                        });
                                    } else {

                                        // Merging: groups match by key ignoring case, and children
                                        // match when both key and display are equal ignoring case.
                                        // For example, old kind{k1 "Photo"} plus new kind{k1
                                        // "photo", k2} appends only k2, and a new "name" group is
                                        // appended whole.
                                        ArrayList<SuggestionItem> newSuggestion = suggestionResponse.getItems();
                                        ArrayList<SuggestionItem> oldSuggestion = suggestionExpandableListAdapter.getSuggestionItems();
                                        baseView.findViewById(R.id.app_bar).setVisibility(View.GONE);
                                        if (newSuggestion != null) {

                                            for (SuggestionItem newItem : newSuggestion) {

                                                boolean containGroup = false;
                                                for (SuggestionItem oldItem : oldSuggestion) {

                                                    if (newItem.getKey().equalsIgnoreCase(oldItem.getKey())) {

                                                        containGroup = true;
                                                        for (Category newChild : newItem.getValues()) {

                                                            boolean containValue = false;
                                                            for (Category oldChild : oldItem.getValues()) {
                                                                if (newChild.getKey().equalsIgnoreCase(oldChild.getKey()) && newChild.getDisplay().equalsIgnoreCase(oldChild.getDisplay())) {
                                                                    containValue = true;
                                                                }
                                                            }
                                                            if (!containValue) {
                                                                oldItem.getValues().add(newChild);
                                                            }
                                                        }
                                                    }
                                                }
                                                if (!containGroup) {
                                                    oldSuggestion.add(newItem);
                                                }
                                            }
                                        }

                                        suggestionLayout.bringToFront();
                                        suggestionExpandableListAdapter.notifyDataSetChanged();
                                    }

                                }
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The suggestion area is shown right away, before any response arrives, and it covers the
        // menu.
        if (categorySuggestionExpandableListView != null) {
            categorySuggestionExpandableListView.setVisibility(View.VISIBLE);
            suggestionListNestedScrollView.setVisibility(View.VISIBLE);
            suggestionLayout.setVisibility(View.VISIBLE);
            menuLinearLayout.setVisibility(View.GONE);
            suggestionLayout.bringToFront();
            categorySuggestionExpandableListView.bringToFront();
        }
    }

    /**
     * Keeps at most one tag per type. A new type inflates a tag view. A known type reuses its view
     * and drops the earlier selectedRefine entry of that type before the new category is added,
     * then the refine count label is updated.
     */
    private void updateSelectedFileUI(Category selectedCategory, String cateType) {

        refineDown.setVisibility(View.VISIBLE);
        if (refineTags != null && !refineTags.containsKey(cateType)) {
            View tagView = LayoutInflater.from(context).inflate(R.layout.tagview_layout, null);
            addRefine(selectedCategory, tagView);
            tagViewGroupLayout.addView(tagView);

        } else {
            if (refineTags == null)
                refineTags = new HashMap<>();
            addRefine(selectedCategory, refineTags.get(cateType));
            // The loop breaks after one removal, which also keeps the list from being changed
            // while it is being iterated.
            for (Category category : selectedRefine) {
                if (category.getType() != null) {
                    if (category.getType().equalsIgnoreCase(selectedCategory.getType())) {
                        selectedRefine.remove(category);
                        break;
                    }
                }
            }


        }
        selectedRefine.add(selectedCategory);
        ((TextView) baseView.findViewById(R.id.refine_text)).setText(context.getString(R.string.str_refine) + ": " + getSelectedRefineSize());

    }


    /**
     * Fills a tag view with localized type and value text and wires its delete button. It then
     * registers the view under the category's type in refineTags.
     */
    private void addRefine(Category selectedCategory, View tagView) {

        ((TextView) tagView.findViewById(R.id.refine_name_text)).setText(StringUtils.getTextFromKey(context, selectedCategory.getType().toLowerCase(), selectedCategory.getType()));
        ((TextView) tagView.findViewById(R.id.name_text)).setText(StringUtils.getTextFromKey(context, selectedCategory.getDisplay().toLowerCase(), selectedCategory.getDisplay()));
        // The delete button carries the category as its default tag and the tag view under
        // R.id.delete, so the click handler can recover both.
        tagView.findViewById(R.id.delete).setTag(selectedCategory);
        tagView.findViewById(R.id.delete).setTag(R.id.delete, tagView);
        tagView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Category selectedCategory = (Category) v.getTag();

                // Deleting a tag removes its category, view and map entry, updates the count and
                // leaves search mode when nothing is left. It then searches from page 0 with the
                // remaining tags.
                if (selectedRefine != null) {
                    for (Category category : selectedRefine) {
                        if (category.getType() != null) {
                            if (category.getType().equalsIgnoreCase(selectedCategory.getType())) {
                                selectedRefine.remove(selectedCategory);
                                break;
                            }
                        }
                    }
                }

                tagViewGroupLayout.removeView(tagView);
                refineTags.remove(selectedCategory.getType());
                ((TextView) baseView.findViewById(R.id.refine_text)).setText(getString(R.string.str_refine) + ": " + getSelectedRefineSize());
                if (selectedRefine.size() == 0) {
                    actionResetSearch();
                }
                pageOffset = 0;
                searchResultAndGetTools(getSearchQuery());
            }
        });

        // Swaps the tag to a pressed style on touch down and back on touch up. Returning false
        // lets the click listener still fire.
        tagView.findViewById(R.id.delete).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    tagView.findViewById(R.id.refine_tag_layout).setBackground(getResources().getDrawable(R.drawable.refine_rounded_white_bg));
                    ((TextView) tagView.findViewById(R.id.name_text)).setTextColor(getResources().getColor(R.color.colorPrimary));
                    ((ImageView) tagView.findViewById(R.id.delete)).setImageResource(R.drawable.ic_cross_select);

                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    tagView.findViewById(R.id.refine_tag_layout).setBackground(getResources().getDrawable(R.drawable.refine_rounded_transparent_bg));
                    ((TextView) tagView.findViewById(R.id.name_text)).setTextColor(getResources().getColor(R.color.white));
                    ((ImageView) tagView.findViewById(R.id.delete)).setImageResource(R.drawable.ic_action_clear_outline);
                }
                return false;
            }
        });

        refineTags.put(selectedCategory.getType(), tagView);
    }


    /**
     * The count shown in the refine label excludes the free keyword. With selectedRefine [kind
     * "Photo", keyword "cat"], the parsed query has a keyword, so 2 − 1 = 1 is shown.
     */
    private int getSelectedRefineSize() {

        if (TextUtils.isEmpty(SimpleUtils.parseQuery(getSearchQuery()).getKeyword()))
            return selectedRefine.size();
        else
            return selectedRefine.size() - 1;
    }

    /**
     * Lets other screen parts restart paging, usually at 0, before they trigger a new search.
     */
    public void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    /**
     * This method is going to search the result with the sort type
     *
     * @param type      sort by
     * @param Direction sort direction
     */
    public void searchWithSort(String type, String Direction) {

        // The requested sort is stored before the dialog check, so pull-to-refresh repeats it even
        // when this call is skipped.
        this.mSortBy = type;
        this.mSortDirection = Direction;

        if (searchingDialog.isShowing()) {
            return;
        }
        // A fresh sort replaces the result list; during a next-page load the adapter is kept so
        // the new page is appended.
        if (!loading) {
            searchResultAdapter = null;
        }

        totalResults = 0;
        sortBy = type;
        sortDirection = Direction;
        final int[] count = {0};
        for (QCL_Session loggedInServer : CommonResource.LOGGEDIN_QCL_SERVERS) {
            // The shared static serverID is set to this session just before the service is created
            // for it.
            ServiceFactory.serverID = loggedInServer.getServer().getUniqueID();

            final IQsirchStation qsirchStation03AndAbove = ServiceFactory.createService(IQsirchStation.class);
            try {
                String url;
                if (filterRequest == null) {
                    // Without a filter the sort parameters are always appended. With a filter they
                    // are added only when both are non-empty, and the stored query is sent instead
                    // of a rebuilt one.
                    url = QsirchStation.getFormattedHostUrl(loggedInServer) + String.format("search?q=%s&auth_token=%s&limit=%d&offset=%d", URLEncoder.encode(getSearchQuery(), "UTF-8"), loggedInServer.getSid(), SimpleUtils.getOffset(), pageOffset * SimpleUtils.getOffset());
                    //change the parameter to legal format
                    url += String.format("&sort_by=%s&sort_dir=%s", type, Direction);
                } else {
                    url = QsirchStation.getFormattedHostUrl(loggedInServer) + String.format("search?q=%s&auth_token=%s&limit=%d&offset=%d", URLEncoder.encode(query, "UTF-8"), loggedInServer.getSid(), SimpleUtils.getOffset(), pageOffset * SimpleUtils.getOffset());
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(Direction)) {
                        //change the parameter to legal format
                        url += String.format("&sort_by=%s&sort_dir=%s", type, Direction);
                    }
                }

                Observable<Response<SearchResult>> observable;

                if (filterRequest == null) {

                    observable = qsirchStation03AndAbove.getSearchResult(url)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread());
                } else {
                    observable = qsirchStation03AndAbove.getSearchResultWithFilters(url, filterRequest)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread());
                }

                observable.subscribe(new Subscriber<Response<SearchResult>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first session's request on the first page shows the dialog;
                        // later pages load behind Paginate's loading row.
                        if (count[0] == 0 && pageOffset == 0)
                            showLoadingDialog();
                    }

                    @Override
                    public final void onCompleted() {
                        count[0]++;
                        // The dialog closes once every logged-in session has completed. An error
                        // closes it right away.
                        if (count[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size()) {
                            dismissLoadingDialog();
                        }
                    }

                    @Override
                    public final void onError(Throwable e) {
                        onErrorSetting(SEARCH_SORT, e);
                        dismissLoadingDialog();
                    }


                    @Override
                    public final void onNext(Response<SearchResult> response) {
                        // Each session's total replaces its earlier entry, so repeated pages do
                        // not inflate the sum.
                        totalCountMap.put(loggedInServer.getServer().getUniqueID(), response.body().getTotal());
                        // isSort true makes the adapter re-sort the merged list locally, so
                        // results from several servers interleave in the chosen order.
                        setSearchResultRecyclerView(loggedInServer, response, sortCallbacks, true);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Sort the list in normal view
    private void sortData(ArrayList<Search> searchResult, String sort_by, String sort_dir) {

        // Sorts the merged results in place by name, size or modified time, ascending or
        // descending. Any other field or direction, "relevance" for example, leaves the server
        // order unchanged.
        if (sort_by.equals(SORT_BY_NAME)) {
            if (sort_dir.equals(SORT_DIR_ASC)) {
                Collections.sort(searchResult, new Search.OrderByName());
            } else if (sort_dir.equals(SORT_DIR_DESC)) {
                Collections.sort(searchResult, Collections.reverseOrder(new Search.OrderByName()));
            }

        } else if (sort_by.equals(SORT_BY_SIZE)) {
            if (sort_dir.equals(SORT_DIR_ASC)) {
                Collections.sort(searchResult, new Search.OrderBySize());
            } else if (sort_dir.equals(SORT_DIR_DESC)) {
                Collections.sort(searchResult, Collections.reverseOrder(new Search.OrderBySize()));
            }

        } else if (sort_by.equals(SORT_BY_MODIFIED)) {
            if (sort_dir.equals(SORT_DIR_ASC)) {
                Collections.sort(searchResult, new Search.OrderByModified());
            } else if (sort_dir.equals(SORT_DIR_DESC)) {
                Collections.sort(searchResult, Collections.reverseOrder(new Search.OrderByModified()));
            }
        }
    }

    /**
     * This method is use to search the result with the history item
     *
     * @param query the parameter name
     */
    public void searchWithHistory(String query) {
        // Rebuilds the tag row from a saved history query and reruns it. Tags are cleared first so
        // the history entry fully replaces the current refinements.
        if (refineTags != null) {
            refineTags.clear();
        }
        if (selectedRefine != null) {
            selectedRefine.clear();
        }
        if (tagViewGroupLayout != null) {
            tagViewGroupLayout.removeAllViews();
        }
        HistoryResultItem item = SimpleUtils.parseQuery(query);
        // Category, kind and filename values may repeat, but updateSelectedFileUI keeps one tag
        // per type, so only the last value of each type remains selected.
        for (String category : item.getCategoryList()) {
            Category category_tmp = new Category();
            category_tmp.setType("category");
            category_tmp.setDisplay(category);
            updateSelectedFileUI(category_tmp, "category");
        }
        for (String kind : item.getKindList()) {
            Category kind_tmp = new Category();
            kind_tmp.setType("kind");
            kind_tmp.setDisplay(kind);
            updateSelectedFileUI(kind_tmp, "kind");
        }
        for (String filename : item.getFilenameList()) {
            Category filename_tmp = new Category();
            filename_tmp.setType("name");
            filename_tmp.setDisplay(filename);
            updateSelectedFileUI(filename_tmp, "name");
        }
        if (!TextUtils.isEmpty(item.getPath())) {
            Category path_tmp = new Category();
            path_tmp.setType("path");
            path_tmp.setDisplay(item.getPath());
            updateSelectedFileUI(path_tmp, "path");
        }
        if (!TextUtils.isEmpty(item.getModifiedDate())) {
            Category modifiedDate = new Category();
            modifiedDate.setType("modified");
            modifiedDate.setDisplay(item.getModifiedDate());
            updateSelectedFileUI(modifiedDate, "modified");
        }
        // The keyword goes into the search view and becomes the untyped entry of selectedRefine.
        if (!TextUtils.isEmpty(item.getKeyword())) {
            mainSuggestionEditText.setQuery(item.getKeyword(), false);
            Category content = new Category();
            content.setDisplay(item.getKeyword());
            selectedRefine.add(content);
        }
        actionSearch();
        mainSuggestionEditText.clearFocus();
        categoryLayout.setVisibility(View.GONE);
        baseView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
        refineClearImageView.setVisibility(View.VISIBLE);
        pageOffset = 0;
        // The original history string is sent unchanged rather than one rebuilt from the tags.
        searchResultAndGetTools(query);
    }

    private void getAbout() {

        final int[] count = {0};
        for (final QCL_Session loggedInServer : CommonResource.LOGGEDIN_QCL_SERVERS) {
            ServiceFactory.serverID = loggedInServer.getServer().getUniqueID();
            IQsirchStation qsirchStation03AndAbove = ServiceFactory.createService(IQsirchStation.class);
            try {
                String url = QsirchStation.getFormattedHostUrl(loggedInServer) + String.format("about?auth_token=%s", loggedInServer.getSid());
                qsirchStation03AndAbove.getAbout(url)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<About>>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The loading dialog is shown for the first request only and stays
                                // up until the search that follows finishes.
                                if (count[0] == 0)
                                    showLoadingDialog();
                            }

                            @Override
                            public void onCompleted() {
                                count[0]++;
                                // Success and failure both count toward the total, so one
                                // unreachable server does not stop the first search; runAtInit
                                // lets that search pass the showing dialog.
                                if (count[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size())
                                    searchResultAndGetTools(getSearchQuery());
                            }

                            @Override
                            public void onError(Throwable e) {

                                onErrorSetting(SEARCH_RESULT, e);
                                dismissLoadingDialog();
                                count[0]++;
                                if (count[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size())
                                    searchResultAndGetTools(getSearchQuery());
                            }

                            @Override
                            public void onNext(Response<About> aboutResponse) {
                                // Keeps the first whitespace-separated token of the version text;
                                // for "1.2 beta" the session stores "1.2".
                                // getThingsAvailableSession later checks this value.
                                String[] strings = aboutResponse.body().getOverview().getVersion().split("\\s+");
                                loggedInServer.setQsirchVer(strings[0]);
                            }
                        });
            } catch (Exception e) {
                DebugLog.log(e.toString());
            }
        }
    }

    /**
     * Convenience overload that searches with the query built from the current tags.
     */
    public void searchResultAndGetTools() {
        searchResultAndGetTools(getSearchQuery());
    }

    /**
     * This method is going to search the result and get general search tools, filters and so on
     *
     * @param query the parameter keyword in get result api
     */
    public void searchResultAndGetTools(final String query) {
        // Skipped while another search's dialog is showing, except for the very first call made
        // after getAbout.
        if (!searchingDialog.isShowing() || runAtInit) {
            if (runAtInit)
                runAtInit = false;
            Log.d("===", query);
            this.query = query;
            // History is saved before the request; saveHistoryToLocal itself skips empty queries
            // and page loads.
            saveHistoryToLocal(query);
            // A new search replaces the adapter and empties searchTools. gettingTools stays true
            // until every session completes, which keeps the filter screen closed meanwhile.
            if (!loading) {
                searchResultAdapter = null;
                //reset the searchTools list at search start, so that we do not find the same search tools
                gettingTools = true;
                if (searchTools != null)
                    searchTools.clear();
            }
            customFilterRequest.setTools(" ");
            //preferences
            if (CommonResource.LOGGEDIN_QCL_SERVERS.size() > 1) {
                mColorCode.setMatchRatio(MATCH_RATIO);
                mImages.setColorCode(mColorCode);
                mPrefersArgs.setImages(mImages);
                mSearchTools.setPrefersArgs(mPrefersArgs);
                mPreferences.setSearchTools(mSearchTools);
                customFilterRequest.setPreferences(mPreferences);
            }
            // Totals start from zero so every session's answer for this search is counted once.
            totalResults = 0;
            totalCountMap.clear();
            final int[] count = {0};

            // Picks one session that supports the things filter; the localization request after
            // the search goes only to it.
            final QCL_Session thingsAvailableSession = getThingsAvailableSession();

            for (final QCL_Session loggedInServer : CommonResource.LOGGEDIN_QCL_SERVERS) {
                ServiceFactory.serverID = loggedInServer.getServer().getUniqueID();

                final IQsirchStation qsirchStation03AndAbove = ServiceFactory.createService(IQsirchStation.class);
                // The saved sort is reloaded for every request, so a plain search always follows
                // the persisted setting.
                sortBy = SystemConfig.getSortByOrder(context);
                sortDirection = SystemConfig.getSortDirection(context);

                try {
                    String url = QsirchStation.getFormattedHostUrl(loggedInServer) + String.format("search?q=%s&auth_token=%s&limit=%d&offset=%d", URLEncoder.encode(query, "UTF-8"), loggedInServer.getSid(), SimpleUtils.getOffset(), pageOffset * SimpleUtils.getOffset());

                    //change the parameter to legal format
                    url += String.format("&sort_by=%s&sort_dir=%s", sortBy, sortDirection);
                    // Plain searches always use the filter endpoint, with customFilterRequest as
                    // the body.
                    qsirchStation03AndAbove.getSearchResultWithFilters(url, customFilterRequest)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<Response<SearchResult>>() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    if (count[0] == 0 && pageOffset == 0) {
                                        showLoadingDialog();
                                    }
                                }

                                @Override
                                public final void onCompleted() {

                                    hideKeyboard(context, mainSuggestionEditText);
                                    count[0] = count[0] + 1;
                                    boolean isSearching = searching;
                                    // When the last session completes, filter localization is
                                    // fetched once if a capable session exists; that request
                                    // closes the dialog on its own finish. Otherwise the dialog
                                    // closes here.
                                    if (count[0] == CommonResource.LOGGEDIN_QCL_SERVERS.size()) {

                                        gettingTools = false;
                                        if (thingsAvailableSession != null && mFiltersStringMap.isEmpty()) {
                                            getFiltersString(thingsAvailableSession);
                                        } else {
                                            dismissLoadingDialog();
                                        }
                                    }
                                }

                                @Override
                                public final void onError(Throwable e) {

                                    gettingTools = false;
                                    Log.d("===", e.getMessage());

                                    // An empty-query failure skips the error UI, but the dialog is
                                    // still closed and tools are marked done.
                                    if (!query.equalsIgnoreCase(""))
                                        onErrorSetting(SEARCH_RESULT, e);

                                    dismissLoadingDialog();

                                }

                                @Override
                                public final void onNext(Response<SearchResult> response) {

                                    SearchResult searchResult = response.body();
                                    if (searchResult != null) {
                                        // A response to the empty query also records the server's
                                        // total file count.
                                        if (TextUtils.isEmpty(query)) {
                                            loggedInServer.getServer().setTotalFileCount((int) searchResult.getTotal());
                                        }
                                        totalCountMap.put(loggedInServer.getServer().getUniqueID(), searchResult.getTotal());
                                        setSearchResultRecyclerView(loggedInServer, response, callbacks, false);
                                        // Default filter tools come from the first page only;
                                        // appended pages leave them alone.
                                        if (!loading)
                                            mFilterManager.setDefaultFilterTools(thingsAvailableSession != null, searchTools, searchResult);
                                    } else {
                                        // A missing body counts as 0 results for this server, so
                                        // the summed total still covers every session.
                                        if (TextUtils.isEmpty(query)) {
                                            loggedInServer.getServer().setTotalFileCount(0);
                                        }
                                        totalCountMap.put(loggedInServer.getServer().getUniqueID(), (long) 0);
                                    }


                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private QCL_Session getThingsAvailableSession() {
        // Returns the first logged-in session whose stored version passes the things-filter check,
        // or null when none does.
        for (QCL_Session session : CommonResource.LOGGEDIN_QCL_SERVERS) {
            if (mFilterManager.checkThingsFilterAvailable(session.getQsirchVer())) {
                return session;
            }
        }
        return null;
    }

    /**
     * This method is going to get localized the name of some filter item
     *
     * @param qslSession session whose Qsirch supports the things filter
     */
    private void getFiltersString(final QCL_Session qslSession) {
        // Fetches localized filter labels from one session and stores them keyed in lowercase. The
        // map is cleared first so a retry does not mix old and new labels.
        mFiltersStringMap.clear();
        IQsirchStation qsirchStationService = ServiceFactory.createService(IQsirchStation.class);
        String qsirchListLocalization = QsirchStation.getFormattedHostUrl(qslSession) + String.format("list-localization?app_id=qsirch-android-app&lang=%s&auth_token=%s", mFilterManager.filterLanguageMapping(), qslSession.getSid());
        try {
            qsirchStationService.listLocalization(qsirchListLocalization)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Response<ResponseBody>>() {

                        @Override
                        public void onStart() {
                            super.onStart();
                            showLoadingDialog();
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            // Only connection failures offer a retry dialog; other errors are just
                            // logged.
                            if (e.getCause() instanceof ConnectException) {
                                showFailGetFiltersStringDialog(qslSession);
                            }
                            DebugLog.log(e);
                        }

                        @Override
                        public void onNext(Response<ResponseBody> stringMessageResponse) {
                            try {
                                JSONObject jsonObject = new JSONObject(stringMessageResponse.body().string()).getJSONObject("result");
                                Iterator<String> keys = jsonObject.keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    // Keeps only keys that start with "qu", equal
                                    // CATEGORY_QUAI_LABEL_RAW ignoring case, or contain
                                    // DURATION_GROUP.
                                    if (key.startsWith("qu") || key.equalsIgnoreCase("CATEGORY_QUAI_LABEL_RAW") || key.contains("DURATION_GROUP")) {
                                        mFiltersStringMap.put(key.toLowerCase(), jsonObject.getString(key));
                                    }
                                }
                            } catch (IOException | JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showFailGetFiltersStringDialog(final QCL_Session thingsAvailableSession) {
        // Retry dialog for the localization request; Try again repeats it against the same
        // session.
        new AlertDialog.Builder(context).setTitle(getString(R.string.unable_connect_network))
                .setMessage(getString(R.string.check_network))
                .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getFiltersString(thingsAvailableSession);
                    }
                })
                .create()
                .show();
    }

    private void resetFilterTools() {
        // Drops the current filter tools, selections and request, so the next search and the
        // filter screen start unfiltered.
        searchTools.clear();
        filters.clear();
        checkedMap.clear();
        filterRequest = null;
    }


    private void saveHistoryToLocal(final String query) {
        //check if to querying db is necessary
        if (SimpleUtils.isSavingHistory(context) && !TextUtils.isEmpty(query) && !loading) {

            ArrayList<HistoryResultItem> results = DBUtility.getAllHistoriesByCreateTime(context);

            //save 100 items at most
            if (results.size() >= 100) {
                //if it exceeds 100, the last item of the list is deleted before adding the new one
                DBUtility.deleteHistory(context, results.get(results.size() - 1).getId(), false);

                addHistory(query);
            } else {

                addHistory(query);
            }

        }
    }

    private void addHistory(String query) {
        // Stores the query with current timestamps; language and session ID are saved empty.
        HistoryResultItem item = new HistoryResultItem();
        item.setCreated_at(SimpleUtils.getCurrentTimestamp());
        item.setUpdated_at(SimpleUtils.getCurrentTimestamp());
        item.setQuery(query);
        item.setQuery_by_language("");
        item.setSession_id("");
        //save in local
        DBUtility.insertHistory(context, item, true);
    }

    /**
     * This method is going to search the result with the condition of filter
     *
     * @param searchQuery   the query keyword of search api
     * @param filterRequest the request of filter
     */
    private void searchResultWithFilters(final String searchQuery, final FilterRequest filterRequest) {
        // Skipped while a dialog is showing. The filter request is stored so pagination and
        // retries reuse it.
        if (searchingDialog.isShowing()) {
            return;
        }
        this.filterRequest = filterRequest;
        if (!loading) {
            searchResultAdapter = null;
        }

        final int[] count = {0};
        final ArrayList<QCL_Session> filterSessions = new ArrayList<>();
        // The server subset picked in the filter screen wins when it is non-empty; otherwise all
        // logged-in sessions are searched.
        if (CommonResource.FILTER_QCL_SERVERS != null && CommonResource.FILTER_QCL_SERVERS.size() > 0)
            filterSessions.addAll(CommonResource.FILTER_QCL_SERVERS);
        else
            filterSessions.addAll(CommonResource.LOGGEDIN_QCL_SERVERS);

        // Stays true until the last session's page arrives, so setTotalCountForFilter does not end
        // paging on a partial total.
        loadmoreForFilter = true;
        for (final QCL_Session loggedInServer : filterSessions) {
            ServiceFactory.serverID = loggedInServer.getServer().getUniqueID();

            final IQsirchStation qsirchStation03AndAbove = ServiceFactory.createService(IQsirchStation.class);
            try {
                String url = QsirchStation.getFormattedHostUrl(loggedInServer) + String.format("search?q=%s&auth_token=%s&limit=%d&offset=%d", URLEncoder.encode(searchQuery, "UTF-8"), loggedInServer.getSid(), SimpleUtils.getOffset(), pageOffset * SimpleUtils.getOffset());
                if (!TextUtils.isEmpty(sortBy) && !TextUtils.isEmpty(sortDirection)) {
                    //change the parameter to legal format
                    url += String.format("&sort_by=%s&sort_dir=%s", sortBy, sortDirection);
                }

                qsirchStation03AndAbove.getSearchResultWithFilters(url, filterRequest)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<SearchResult>>() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // As with plain searches, the dialog appears only for the first
                                // request of page 0.
                                if (count[0] == 0 && pageOffset == 0)
                                    showLoadingDialog();
                            }

                            @Override
                            public final void onCompleted() {
                                count[0]++;
                                if (count[0] == filterSessions.size()) {
                                    dismissLoadingDialog();
                                }
                            }

                            @Override
                            public final void onError(Throwable e) {
                                onErrorSetting(SEARCH_FILTER, e);
                                dismissLoadingDialog();
                                // A failure ends the wait for pending pages, so paging can stop on
                                // the totals already known.
                                loadmoreForFilter = false;
                            }


                            @Override
                            public final void onNext(Response<SearchResult> response) {
                                if (response.body() != null) {
                                    totalCountMapForFilter.put(loggedInServer.getServer().getUniqueID(), response.body().getTotal());
                                }

                                // count[0] counts finished sessions, so this holds when the
                                // response arrives after every other session has finished.
                                if (count[0] + 1 == filterSessions.size()) {
                                    loadmoreForFilter = false;
                                }
                                setSearchResultRecyclerView(loggedInServer, response, filterCallbacks, false);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * This method is going to set the search results
     *
     * @param response        search response
     * @param nowCallback the callback use to call the add view(recycle view) api
     * @param isSort          if type is sort
     */
    private void setSearchResultRecyclerView(QCL_Session currentQclSession, Response<SearchResult> response, Paginate.Callbacks
            nowCallback, final boolean isSort) {

        // The callback is remembered so initPaginate binds it and the total display knows whether
        // filter totals apply.
        this.nowCallback = nowCallback;
        final SearchResult searchResult = response.body();
        if (searchResult != null) {
            totalResults = totalResults + searchResult.getTotal();
            final ArrayList<Search> items = searchResult.getItems();
            // Each item starts with its checkbox hidden and unchecked and carries its session, so
            // sharing and downloading reach the right server.
            for (Search item : items) {
                item.setFileCheckboxClickable(false);
                item.setFileCheckboxStatus(false);
                item.setQclSession(currentQclSession);
            }

            menuLinearLayout.setVisibility(View.VISIBLE);
            baseView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
            searchResultRecyclerView.setVisibility(View.VISIBLE);
            categorySuggestionExpandableListView.setVisibility(View.GONE);
            suggestionListNestedScrollView.setVisibility(View.GONE);
            suggestionLayout.setVisibility(View.GONE);

            // With several servers, thumbnail and download links are rewritten to include host,
            // port and the auth token parameter taken from this response's own request.
            if (CommonResource.LOGGEDIN_QCL_SERVERS.size() > 1) {
                String uri = response.raw().request().url().url().toString();
                URL url = null;
                try {
                    url = new URL(uri);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                String baseThumbnailUrl;
                // http uses the URL's port, or the protocol default when none is given; any other
                // protocol uses the session's system SSL port.
                if (url.getProtocol().equals("http"))
                    baseThumbnailUrl = url.getProtocol() + "://" + url.getHost() + ":" + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
                else
                    baseThumbnailUrl = url.getProtocol() + "://" + url.getHost() + ":" + currentQclSession.getServer().getSystemSSLPort();
                // Index 1 of the &-split query is the auth_token parameter, since the search URL
                // format puts q first and auth_token second.
                String query = url.getQuery().split("&")[1];
                String baseDownloadUrl = baseThumbnailUrl + "/qsirch/v1/api/download?" + query;
                // The %s slot takes each item's thumbnail path, giving base, then path, then & and
                // the auth_token parameter.
                baseThumbnailUrl = baseThumbnailUrl + "%s&" + query;

                String finalBaseThumbnailUrl = baseThumbnailUrl;
                for (Search item : items) {
                    item.getActions().setThumbnail(String.format(finalBaseThumbnailUrl, item.getActions().getThumbnail()));
                    item.getActions().setDownload(baseDownloadUrl);
                }
            }

            // The first page creates the adapter and the layout manager that match the current
            // list or grid mode, then binds pagination.
            if (searchResultAdapter == null) {

                searchResultAdapter = new SearchResultAdapter((BasePageActivity) context, this, context, items);
                if (inGridMode) {
                    //If grid view mode
                    if (QCL_ScreenUtil.getScreenLayoutSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            mGridLayoutmanager = new GridLayoutManager(context, large_screen_gridview_landscape_count);

                        } else {
                            mGridLayoutmanager = new GridLayoutManager(context, large_screen_gridview_portrait_count);
                        }
                    } else {
                        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mGridLayoutmanager = new GridLayoutManager(context, gridview_portrait_count);
                        } else {
                            mGridLayoutmanager = new GridLayoutManager(context, gridview_landscape_count);
                        }
                    }
                    searchResultRecyclerView.setLayoutManager(mGridLayoutmanager);

                    mViewType = 2;
                } else {
                    mViewType = 1;
                    mGridLayoutmanager = new GridLayoutManager(context, 1);
                    searchResultRecyclerView.setLayoutManager(mGridLayoutmanager);
                }

                searchResultRecyclerView.setAdapter(new AlphaInAnimationAdapter(searchResultAdapter));
                searchResultAdapter.notifyDataSetChanged();
                // mDatas mirrors the items of this first batch.
                mDatas.clear();
                mDatas.addAll(items);
                // The old Paginate is unbound before a new one is built, so two scroll listeners
                // never trigger loads together.
                if (paginate != null) {
                    paginate.unbind();
                }
                initPaginate();
            } else {
                // Later responses, from another server or a next page, are added to the existing
                // adapter.
                searchResultAdapter.setSearchResults(items);
                if (isSort && searchResultAdapter.searchResults.size() > 0) {
                    sortData(searchResultAdapter.getSearchResults(), sortBy, sortDirection);
                    searchResultAdapter.notifyDataSetChanged();
                }
            }

            if (searchResultAdapter != null) {
                // An empty list shows the no-result view and stops Paginate from asking for more.
                if (searchResultAdapter.getItemCount() == 0) {
                    UIUtils.setNoResultVisible(context, baseView, true);
                    if (paginate != null) {
                        pageOffset = 0;
                        paginate.setHasMoreDataToLoad(false);
                    }
                } else {
                    UIUtils.setNoResultVisible(context, baseView, false);
                    searchResultRecyclerView.setVisibility(View.VISIBLE);
                }
            }
            Log.d("===", "... " + getSearchQuery());
            // With no query the header reads latest modified and the count, filter and refine bar
            // are hidden. After a sort, the header names the sort field instead.
            if (TextUtils.isEmpty(getSearchQuery())) {
                ((TextView) baseView.findViewById(R.id.search_result_text)).setText(getString(R.string.str_latest_modified));
                baseView.findViewById(R.id.search_result_count).setVisibility(View.GONE);
                baseView.findViewById(R.id.filter_imageview).setVisibility(View.GONE);
                baseView.findViewById(R.id.app_bar).setVisibility(View.GONE);
                if (nowCallback == sortCallbacks) {
                    String sortText = "";
                    if (sortBy.equals("relevance")) {
                        sortText = getString(R.string.str_sort_by_relevance);
                    } else if (sortBy.equals("name")) {
                        sortText = getString(R.string.str_sort_by_name);
                    } else if (sortBy.equals("size")) {
                        sortText = getString(R.string.str_sort_by_size);
                    } else if (sortBy.equals("modified")) {
                        sortText = getString(R.string.str_sort_by_modified);
                    }
                    ((TextView) baseView.findViewById(R.id.search_result_text)).setText(sortText);
                }
            } else {
                // The refine bar appears only when there are tag views. Filter and more menu show
                // whenever a query exists.
                if (tagViewGroupLayout.getChildCount() > 0) {
                    baseView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
                    baseView.findViewById(R.id.filter_imageview).setVisibility(View.VISIBLE);
                    baseView.findViewById(R.id.more_menu).setVisibility(View.VISIBLE);
                } else {
                    baseView.findViewById(R.id.app_bar).setVisibility(View.GONE);
                    baseView.findViewById(R.id.filter_imageview).setVisibility(View.VISIBLE);
                    baseView.findViewById(R.id.more_menu).setVisibility(View.VISIBLE);
                }
                if (nowCallback == filterCallbacks)
                    setTotalCountForFilter();
                else
                    setTotalCount();
            }
        } else {
            // A null body still refreshes the count display from the totals already collected.
            if (nowCallback == filterCallbacks)
                setTotalCountForFilter();
            else
                setTotalCount();
        }
    }

    private void onErrorSetting(int type, Throwable e) {
        // Connection failures record the search type and show the retry dialog once. Other errors
        // show no results or keep the current list, then show the summed total.
        if (e.getCause() instanceof ConnectException) {
            searchType = type;
            if (!noInternetDialog.isShowing())
                noInternetDialog.show();
        } else {
            if (searchResultAdapter != null) {
                if (searchResultAdapter.getItemCount() == 0) {
                    UIUtils.setNoResultVisible(context, baseView, true);
                    if (paginate != null) {
                        pageOffset = 0;
                        paginate.setHasMoreDataToLoad(false);
                    }
                } else {
                    UIUtils.setNoResultVisible(context, baseView, false);
                    searchResultRecyclerView.setVisibility(View.VISIBLE);
                }

            } else {
                UIUtils.setNoResultVisible(context, baseView, true);
                searchResultRecyclerView.setVisibility(View.GONE);
            }

            int total = 0;
            // The same per-server sum as in setTotalCount; servers that never answered add
            // nothing.
            for (Object serverID : totalCountMap.keySet()) {
                total += totalCountMap.get(serverID);
            }
            ((TextView) baseView.findViewById(R.id.search_result_text)).setText(getString(R.string.str_search_results) + ": ");
            TextView search_result_count = (TextView) baseView.findViewById(R.id.search_result_count);
            search_result_count.setVisibility(View.VISIBLE);
            search_result_count.setText(String.valueOf(total));
        }
    }

    private void setTotalCount() {
        // Updates the header for a plain or sorted search and ends paging when the loaded item
        // count matches the summed totals.
        if (TextUtils.isEmpty(getSearchQuery())) {
            ((TextView) baseView.findViewById(R.id.search_result_text)).setText(getString(R.string.str_latest_modified));
            baseView.findViewById(R.id.search_result_count).setVisibility(View.GONE);
            baseView.findViewById(R.id.filter_imageview).setVisibility(View.GONE);
            baseView.findViewById(R.id.app_bar).setVisibility(View.GONE);
            if (nowCallback == sortCallbacks) {
                String sortText = "";
                if (sortBy.equals("relevance")) {
                    sortText = getString(R.string.str_sort_by_relevance);
                } else if (sortBy.equals("name")) {
                    sortText = getString(R.string.str_sort_by_name);
                } else if (sortBy.equals("size")) {
                    sortText = getString(R.string.str_sort_by_size);
                } else if (sortBy.equals("modified")) {
                    sortText = getString(R.string.str_sort_by_modified);
                }
                ((TextView) baseView.findViewById(R.id.search_result_text)).setText(sortText);
            }
        } else {
            int total = 0;
            for (Object serverID : totalCountMap.keySet()) {
                total += totalCountMap.get(serverID);
            }
            // For example, totals of 30 and 20 give 50, and once the adapter holds 50 items
            // Paginate stops loading.
            if (total == searchResultAdapter.getItemCount())
                paginate.setHasMoreDataToLoad(false);
            ((TextView) baseView.findViewById(R.id.search_result_text)).setText(getString(R.string.str_search_results) + ": ");
            TextView search_result_count = (TextView) baseView.findViewById(R.id.search_result_count);
            search_result_count.setVisibility(View.VISIBLE);
            search_result_count.setText(String.valueOf(total));
            // With zero results there is nothing to filter or sort, so both controls are hidden.
            if (total == 0) {
                baseView.findViewById(R.id.filter_imageview).setVisibility(View.GONE);
                baseView.findViewById(R.id.more_menu).setVisibility(View.GONE);
            } else {
                baseView.findViewById(R.id.filter_imageview).setVisibility(View.VISIBLE);
                baseView.findViewById(R.id.more_menu).setVisibility(View.VISIBLE);
            }
        }

    }

    private void setTotalCountForFilter() {
        // Filtered totals end paging only when both totals and items are non-zero, they are equal,
        // and no session is still pending. Paginate is then unbound too.
        int total = 0;
        for (Object serverID : totalCountMapForFilter.keySet()) {
            total += totalCountMapForFilter.get(serverID);
        }
        if (total != 0 && searchResultAdapter.getItemCount() != 0 && total == searchResultAdapter.getItemCount() && !loadmoreForFilter) {
            paginate.setHasMoreDataToLoad(false);
            paginate.unbind();
        }
        ((TextView) baseView.findViewById(R.id.search_result_text)).setText(getString(R.string.str_search_results) + ": ");
        TextView search_result_count = (TextView) baseView.findViewById(R.id.search_result_count);
        search_result_count.setVisibility(View.VISIBLE);
        search_result_count.setText(String.valueOf(total));
    }

    public SearchResultAdapter getSearchResultAdapter() {
        return searchResultAdapter;
    }

    public void showNoConnectedNAS(boolean visible) {
        UIUtils.setNoConnectedNASVisible(context, baseView, visible);
    }

    public void showNoResultsView(boolean visible) {
        UIUtils.setNoResultVisible(context, baseView, visible);
    }

    public void showQsirchOfflineView(boolean visible) {
        UIUtils.setQsirchOfflineNASViewVisible(context, baseView, visible);
    }

    public void showSearchDisabledNAS(boolean visible, String nasName, String domainName) {
        UIUtils.setSearchDisabledNASVisible(context, baseView, nasName, domainName, visible);
    }

    private void openRefineLayout() {
        // Shows the tag row with an up arrow and the clear button; closeRefineLayout below
        // reverses each change.
        refineLayout.setVisibility(View.VISIBLE);
        refineDown.setImageResource(R.drawable.ic_action_arrow_up);
        baseView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);
        isRefineShown = true;
        refineClearImageView.setVisibility(View.VISIBLE);


    }

    private void closeRefineLayout() {

        refineDown.setImageResource(R.drawable.ic_action_arrow_down);
        refineLayout.setVisibility(View.GONE);
        isRefineShown = false;
        refineClearImageView.setVisibility(View.GONE);


    }

    private void clearAllSearchAndRefines() {
        // With nothing selected and no query, only the default layout is restored. Otherwise the
        // refine UI is collapsed, selections and history are cleared and the latest results reload
        // from page 0 with an empty query.
        if (selectedRefine != null && selectedRefine.size() == 0 && TextUtils.isEmpty(query)) {
            mainSuggestionEditText.setQuery("", false);
            cancelTextView.setVisibility(View.GONE);
            categoryLayout.setVisibility(View.GONE);
            suggestionLayout.setVisibility(View.GONE);
            menuLinearLayout.setVisibility(View.VISIBLE);
            searchResultRecyclerView.setVisibility(View.VISIBLE);

        } else {
            mainSuggestionEditText.setQuery("", false);
            cancelTextView.setVisibility(View.GONE);
            baseView.findViewById(R.id.app_bar).setVisibility(View.GONE);
            refineLayout.setVisibility(View.GONE);
            isRefineShown = false;
            refineDown.setImageResource(R.drawable.ic_action_arrow_down);
            categoryLayout.setVisibility(View.GONE);
            menuLinearLayout.setVisibility(View.GONE);

            if (selectedRefine != null)
                selectedRefine.clear();
            if (history != null)
                history.clear();

            pageOffset = 0;
            searchResultAndGetTools("");

        }
    }

    private void requestCategorySelectionLayout() {
        // Hides refine and menu bars and shows the predefined categories, used when the keyword is
        // empty or after a suggestion pick.
        baseView.findViewById(R.id.app_bar).setVisibility(View.GONE);
        refineLayout.setVisibility(View.GONE);
        isRefineShown = false;
        refineDown.setImageResource(R.drawable.ic_action_arrow_down);
        categoryLayout.setVisibility(View.VISIBLE);
        menuLinearLayout.setVisibility(View.GONE);
    }

    private void openCategoryLayout() {
        // Toggles the category list and its icon. The folder button reads change when a path
        // refine is active and select otherwise.
        if (categoryLayout.getVisibility() == View.VISIBLE) {
            categoryImageview.setImageResource(R.drawable.ic_nav_refine_off);
            categoryLayout.setVisibility(View.GONE);
        } else if (categoryLayout.getVisibility() == View.GONE) {
            categoryImageview.setImageResource(R.drawable.ic_nav_refine_on);
            categoryLayout.setVisibility(View.VISIBLE);
            if (categoryType.equals("path")) {
                selectFolderTextView.setText(R.string.change_a_folder);
            } else {
                selectFolderTextView.setText(R.string.select_a_folder);
            }
        }
    }

    private void showMoreMenu(View v) {
        // Popup with the list/grid switch, sort and multi-select; the themed wrapper styles the
        // menu.
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.CustomPopupTheme);
        PopupMenu popup = new PopupMenu(ctw, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.online_search_result_more_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.list_switch:
                        // Each layout saves its scroll state into its own bundle before switching
                        // and restores the other's. The divider is used only in list layout.
                        if (mViewType == 2) {
                            inGridMode = false;
                            mBundleGridRecyclerViewState = new Bundle();
                            Parcelable listState = searchResultRecyclerView.getLayoutManager().onSaveInstanceState();
                            mBundleGridRecyclerViewState.putParcelable("recycler_state", listState);
                            searchResultRecyclerView.addItemDecoration(mItemDecoration);

                            mGridLayoutmanager = new GridLayoutManager(context, 1);
                            searchResultRecyclerView.setLayoutManager(mGridLayoutmanager);
                            mViewType = 1;
                            if (mBundleLinearRecyclerViewState != null) {
                                Parcelable mRecyclerViewState = mBundleLinearRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
                                searchResultRecyclerView.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
                            }
                        } else {
                            inGridMode = true;
                            mBundleLinearRecyclerViewState = new Bundle();
                            Parcelable listState = searchResultRecyclerView.getLayoutManager().onSaveInstanceState();
                            mBundleLinearRecyclerViewState.putParcelable("recycler_state", listState);
                            if (QCL_ScreenUtil.getScreenLayoutSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    mGridLayoutmanager = new GridLayoutManager(context, large_screen_gridview_landscape_count);
                                } else {
                                    mGridLayoutmanager = new GridLayoutManager(context, large_screen_gridview_portrait_count);
                                }
                            } else {
                                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    mGridLayoutmanager = new GridLayoutManager(context, gridview_portrait_count);
                                } else {
                                    mGridLayoutmanager = new GridLayoutManager(context, gridview_landscape_count);
                                }
                            }
                            searchResultRecyclerView.removeItemDecoration(mItemDecoration);
                            searchResultRecyclerView.invalidateItemDecorations();
                            searchResultRecyclerView.setLayoutManager(mGridLayoutmanager);
                            mViewType = 2;
                            if (mBundleGridRecyclerViewState != null) {
                                Parcelable mRecyclerViewState = mBundleGridRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
                                searchResultRecyclerView.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
                            }
                        }
                        // After a switch Paginate is rebuilt for the new layout manager, but
                        // further loading is turned off.
                        searchResultAdapter.notifyDataSetChanged();
                        if (paginate != null) {
                            paginate.unbind();
                        }
                        initPaginate();
                        paginate.setHasMoreDataToLoad(false);
                        break;
                    case R.id.sort:
                        showSortDialog();
                        break;
                    case R.id.multiple_select:
                        // Toggles checkbox mode on the adapter.
                        if (getCheckBoxView()) {
                            setCheckBoxView(false);
                        } else {
                            setCheckBoxView(true);
                        }
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Reads checkbox mode from the adapter, so it needs an adapter to exist.
     */
    public boolean getCheckBoxView() {
        return searchResultAdapter.getCheckBoxView();
    }

    public void setCheckBoxView(boolean mCheckBox) {
        // Scroll position is saved and restored around the toggle so the list does not jump when
        // checkboxes appear or disappear.
        saveRecyclerViewState();
        searchResultAdapter.setCheckBoxView(mCheckBox);
        this.restoreRecyclerViewState();
    }

    public void saveRecyclerViewState() {
        // Uses the grid bundle whatever the current layout, which overwrites the grid state saved
        // by the layout switch.
        mBundleGridRecyclerViewState = new Bundle();
        Parcelable listState = searchResultRecyclerView.getLayoutManager().onSaveInstanceState();
        mBundleGridRecyclerViewState.putParcelable("recycler_state", listState);
    }

    public void restoreRecyclerViewState() {
        Parcelable mRecyclerViewState = mBundleGridRecyclerViewState.getParcelable(KEY_RECYCLER_STATE);
        searchResultRecyclerView.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
    }


    public void setActionMode(boolean enable) {
        // Entering starts the support action mode with tag "true", which onRefresh checks, and
        // disables pull-to-refresh. Leaving unchecks every mDatas item, tags "false" and finishes
        // the mode.
        if (enable) {
            mActionMode = ((BasePageActivity) context).startSupportActionMode(getmCallback());
            mActionMode.setTag("true");
            swipeRefreshLayout.setEnabled(false);
        } else {
            if (mDatas.size() != 0) {
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).setFileCheckboxStatus(false);
                }
            }
            if (mActionMode != null) {
                mActionMode.setTag("false");
                mActionMode.finish();
            }
            swipeRefreshLayout.setEnabled(true);
        }
    }


    public void setActionModeText() {
        // Counts checked items, enables share and download only when at least one is checked, and
        // updates the count label.
        int selectedNum = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getFileCheckboxStatus()) {
                selectedNum++;
            }
        }

        if (selectedNum == 0) {
            setActionModeMore(false);
        } else {
            setActionModeMore(true);
        }

        setActionModeText(selectedNum);
    }

    public void setActionModeSelectAll() {

        // Selects all unless everything is already checked, in which case everything is cleared.
        // With an empty list both flags stay true, so the last branch runs and the label turns to
        // deselect all.
        boolean isSelectedAll = true;
        boolean isUnselectedAll = true;

        for (Search data : mDatas) {
            if (data.getFileCheckboxStatus()) {
                isUnselectedAll = false;
            } else {
                isSelectedAll = false;
            }
        }

        if (isSelectedAll == true && isUnselectedAll == false) {
            for (Search data : mDatas) {
                data.setFileCheckboxStatus(false);
            }
            setActionModeCheck(false);

        } else if (isUnselectedAll == true && isSelectedAll == false) {
            for (Search data : mDatas) {
                data.setFileCheckboxStatus(true);
            }
            setActionModeCheck(true);

        } else {
            for (Search data : mDatas) {
                data.setFileCheckboxStatus(true);
            }
            setActionModeCheck(true);
        }


        setActionModeText();
        searchResultAdapter.notifyDataSetChanged();

    }

    private boolean multiSelectDirectlyShare() {

        // Direct sharing needs every checked item's first category to be "Images". Items with no
        // category fail the check.
        int fileCheckedCount = 0;
        long totalSizeAllEqualImages = 0;
        boolean isAllEqualImages = true;
        for (Search data : mDatas) {
            if (data.getFileCheckboxStatus()) {
                fileCheckedCount++;
                if (data.getCategory().size() == 0 || !data.getCategory().get(0).equals("Images")) {
                    isAllEqualImages = false;
                }
                totalSizeAllEqualImages += data.getSize();
            }
        }
        // direct share allows at most 5 images totalling under 20 MB
        return fileCheckedCount < 6 && isAllEqualImages && totalSizeAllEqualImages < 20971520;
    }

    private void setActionModeShare() {
        // Builds transfer items for the checked results and hands them to ShareLinkActivity
        // through the static ShareItem list. The action mode ends before the activity opens.
        final List<TransferItem> selectedFileList = new ArrayList<>();
        for (Search data : mDatas) {
            if (data.getFileCheckboxStatus()) {
                TransferItem file = new TransferItem();
                file.setQclSession(data.getQclSession());
                // The extension is added only when present; name "a" with no extension in path "d"
                // gives "d/a".
                file.setOriginalPath(data.getPath() + "/" + data.getName() + (TextUtils.isEmpty(data.getExtension()) ? "" : "." + data.getExtension()));
                file.setFilename(data.getName());
                file.setExtention(data.getExtension());
                selectedFileList.add(file);
            }
        }

        ShareItem.setItemList(selectedFileList);

        Intent intent = new Intent(context, ShareLinkActivity.class);
        setActionMode(false);
        startActivity(intent);

    }

    private void setActionModeShareDirectly() {
        // Sends the checked files, with sizes, to OnlineDirectlyShareTask, which shows its own
        // progress dialog, then ends the action mode.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        List<TransferItem> selectedFileList = new ArrayList<>();
        for (Search data : mDatas) {
            if (data.getFileCheckboxStatus()) {
                TransferItem file = new TransferItem();
                file.setQclSession(data.getQclSession());
                file.setOriginalPath(data.getPath() + "/" + data.getName() + "." + data.getExtension());
                file.setFilename(data.getName());
                file.setFileSize(data.getSize());
                file.setExtention(data.getExtension());
                selectedFileList.add(file);
            }
        }
        OnlineDirectlyShareTask onlineShareTask = new OnlineDirectlyShareTask(context, progressDialog);
        onlineShareTask.execute(selectedFileList);
        setActionMode(false);
    }

    private void setActionModeDownload() {

        List<FileSearchModel> downloadFileList = new ArrayList<FileSearchModel>();
        String settingLimitSize;
        long fileSize = 0;

        for (Search data : mDatas) {
            if (data.getFileCheckboxStatus()) {
                FileSearchModel file = new FileSearchModel();
                file.setQclSession(data.getQclSession());
                file.setFilePath("/" + data.getPath() + "/" + data.getName() + "." + data.getExtension());
                Log.d("OnlineSearchFragment", "[setActionModeDownload] file path= " + file.getFilePath());
                fileSize = fileSize + data.getSize();
                file.setFileSize(data.getSize());
                downloadFileList.add(file);
            }
        }

        try {
            Long usedSize, limitSize;
            mSharedPreferences = this.context.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE);
            settingLimitSize = this.context.getSharedPreferences("qsirch_preferences", Context.MODE_PRIVATE).getString("local_folder_size", "524288000");

            Log.d("OnlineSearchFragment", "[setActionModeDownload] settingLimitSize= " + settingLimitSize);
            // A limit setting of 0 means no limit, so it becomes Long.MAX_VALUE.
            if (Long.valueOf(settingLimitSize) == 0) {
                limitSize = Long.MAX_VALUE;
            } else {
                limitSize = Long.valueOf(settingLimitSize);
            }

            // usedSize is the current size of the download folder's contents.
            usedSize = QCL_FileSizeConvert.getFileListSize(new QCL_File(context, SystemConfig.getDownloadPath(context)));

            long bytesAvailable;
            {
                StatFs external = new StatFs(Environment.getExternalStorageDirectory().getPath());
                Log.d("OnlineSearchFragment", "[setActionModeDownload] external dir= " + external);
                // Free bytes on external storage are the block size times the number of available
                // blocks.
                bytesAvailable = external.getBlockSizeLong() * external.getAvailableBlocksLong();
                long Bytesavailable = bytesAvailable / 0x100000;
            }
            Log.d("OnlineSearchFragment", "[setActionModeDownload] limitSize= " + limitSize + ", usedSize= " + usedSize + ", bytesAvailable= " + bytesAvailable + ", filesize= " + fileSize);
            // Example: limit 1000, used 900 and files 150 pass the first check, but 1000 − 900 =
            // 100 is not more than 150, so the out-of-space toast shows.
            if ((Long.valueOf(limitSize) <= usedSize) || (bytesAvailable <= fileSize)) {
                Toast.makeText(getActivity(), this.getResources().getString(R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
                return;
            } else if ((Long.valueOf(limitSize) - usedSize) > fileSize) {

                setActionMode(false);
                DownloadUtils.DownloadItem(getActivity(), downloadFileList);
            } else {
                Toast.makeText(getActivity(), this.getResources().getString(R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setActionModeCheck(boolean isCheck) {

        this.setActionModeSelectAll(isCheck);

    }

    private void showSortDialog() {
        // The dialog starts from the saved sort. A confirmed choice is persisted and searched from
        // page 0.
        sortBy = SystemConfig.getSortByOrder(context);
        sortDirection = SystemConfig.getSortDirection(context);
        SortDialog dialog = new SortDialog(context, sortBy, sortDirection, getSearchQuery(), CommonResource.LOGGEDIN_QCL_SERVERS.size());
        dialog.show(new OnSortDialogListener() {
            @Override
            public void onPositiveButtonClick(String sortBy, String sortDirection) {
                pageOffset = 0;
                SystemConfig.setSortByOrder(context, sortBy);
                SystemConfig.setSortDirection(context, sortDirection);
                searchWithSort(sortBy, sortDirection);
            }

            @Override
            public void onNegativeButtonButtonClick() {

            }
        });
    }

    private void openFilterActivity() {
        // Hands tools, query, filters, request, checked positions, totals and labels to
        // FilterActivity through the view model. Nothing opens while tools are still loading.
        if (!gettingTools) {
            mOnlineSearchFragmentVM.getSearchData().setSearchTool(searchTools);
            mOnlineSearchFragmentVM.getSearchData().setQuery(getSearchQuery());
            mOnlineSearchFragmentVM.getSearchData().setFilters(filters);
            mOnlineSearchFragmentVM.getSearchData().setFiltersRequest(filterRequest);
            mOnlineSearchFragmentVM.getSearchData().setCheckedPosition(checkedMap);
            mOnlineSearchFragmentVM.getSearchData().setTotalCountMap(totalCountMap);
            mOnlineSearchFragmentVM.getSearchData().setFiltersString(mFiltersStringMap);
            startActivityForResult(new Intent(context, FilterActivity.class), FILTER_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case FILTER_CODE:
                // A confirmed filter screen reruns the search from the view model's filter data.
                if (resultCode == Activity.RESULT_OK) {
                    doSearchWithFilters();
                }
                break;

            case SELECT_FOLDER:

                if (resultCode == Activity.RESULT_OK) {
                    // The folder returned by the picker becomes a "path" refine, and categoryType
                    // switches the folder button text to change.
                    String path = data.getStringExtra("search_directory_path");
                    Category c = new Category();
                    c.setDisplay(path);
                    c.setKey("Folder");
                    c.setType("path");
                    categoryType = "path";
                    setupCategory(c);
                }

                break;

            case 102:

                // Result of the download folder picker: once a folder is granted it is saved as
                // the download path and the pending download is retried.
                DownloadUtils.setDownloadFolderPermission(requireActivity(), requestCode, resultCode, data, new DownloadFolderPermissionCallback() {
                    @Override
                    public void onDownloadFolderPermissionSet(String downloadFolderUri) {
                        Toast.makeText(context, getString(R.string.permission_need_access_permission, downloadFolderUri), Toast.LENGTH_SHORT).show();
                        Log.d("OnlineSearchFragment", "[onActivityResult] choose path= " + downloadFolderUri);

                        QBW_ChooseFolderWithPermission.setAsDownloadFolderPath(context, downloadFolderUri);
                        setActionModeDownload();
                    }

                    @Override
                    public void onDownloadFolderPermissionNotSet() {
                        Toast.makeText(context, getString(R.string.permission_folder_not_get, QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Makes keyword the query's untyped entry: the earlier untyped entry of selectedRefine is dropped and, when
     * keyword is not empty, a new one is added last, so getSearchQuery puts it after the tags.
     */
    private void resetKeyword(String keyword) {
        for (Category category : new ArrayList<>(selectedRefine)) {
            if (TextUtils.isEmpty(category.getType()))
                selectedRefine.remove(category);
        }
        if (!TextUtils.isEmpty(keyword)) {
            Category content = new Category();
            content.setDisplay(keyword);
            selectedRefine.add(content);
        }
    }

    /**
     * Whether search mode is active, as set by actionSearch and actionResetSearch.
     */
    public boolean isSearching() {
        return isSearching;
    }

    private String getSearchQuery() {
        // Builds the query from selectedRefine in order. With [kind "Photo", keyword "cat"] the
        // result is kind:"Photo" cat, and an empty list gives "".
        String toReturn = "";
        for (Category category : selectedRefine) {
            if (TextUtils.isEmpty(toReturn)) {
                if (TextUtils.isEmpty(category.getType()))
                    toReturn = category.getDisplay();
                else
                    toReturn = category.getType() + ":" + "\"" + category.getDisplay() + "\"";
            } else {
                if (TextUtils.isEmpty(category.getType()))
                    toReturn += " " + category.getDisplay();
                else
                    toReturn += " " + category.getType() + ":" + "\"" + category.getDisplay() + "\"";
            }
        }
        // Any history entry replaces the built query with the last entry's display text.
        for (Category category : history) {
            toReturn = category.getDisplay();
        }
        return toReturn;
    }

    public void handleFilter(Bundle extras) {
        // Reads filter results passed as a Bundle and updates the filter icon from the checked
        // positions; a non-null request reruns the filtered search.
        searchTools = (ArrayList<SearchTool>) extras.getSerializable("data");
        filters = (HashMap<String, ArrayList<String>>) extras.getSerializable("filters");
        FilterRequest request = (FilterRequest) extras.getSerializable("filters_request");
        checkedMap = (HashMap<String, CheckedPosition>) extras.getSerializable("checked_position");
        if (checkedMap != null && checkedMap.size() > 0) {
            ((ImageView) baseView.findViewById(R.id.filter_imageview)).setImageResource(R.drawable.ic_action_filter_on);
        } else {
            ((ImageView) baseView.findViewById(R.id.filter_imageview)).setImageResource(R.drawable.ic_action_filter_off);
        }
        if (request != null)
            doSearchWithFilters(request);
    }

    private void doSearchWithFilters() {

        // Same as handleFilter but takes tools, filters and request from the view model's filter
        // data.
        searchTools = mOnlineSearchFragmentVM.getSearchFilterData().getSearchTool();
        filters = mOnlineSearchFragmentVM.getSearchFilterData().getFilters();
        FilterRequest request = mOnlineSearchFragmentVM.getSearchFilterData().getFiltersRequest();
        checkedMap = mOnlineSearchFragmentVM.getSearchData().getCheckedPosition();

        if (checkedMap != null && checkedMap.size() > 0) {
            ((ImageView) baseView.findViewById(R.id.filter_imageview)).setImageResource(R.drawable.ic_action_filter_on);
        } else {
            ((ImageView) baseView.findViewById(R.id.filter_imageview)).setImageResource(R.drawable.ic_action_filter_off);
        }
        if (request != null)
            doSearchWithFilters(request);
    }

    private void doSearchWithFilters(FilterRequest request) {
        // Filtered searches restart at page 0 with cleared totals and the query rebuilt from the
        // tags.
        pageOffset = 0;
        totalCountMapForFilter.clear();
        searchResultWithFilters(getSearchQuery(), request);
    }

    private boolean isLoadedAllItem() {
        // True when the items loaded equal the sum of every server's reported total.
        int total = 0;
        for (Object serverID : totalCountMap.keySet()) {
            total += totalCountMap.get(serverID);
        }

        return total == searchResultAdapter.getItemCount();
    }

    private boolean isLoadedAllItemForFilter() {
        // Same end-of-results check using the filtered totals.
        int total = 0;
        for (Object serverID : totalCountMapForFilter.keySet()) {
            total += totalCountMapForFilter.get(serverID);
        }
        return total == searchResultAdapter.getItemCount();
    }

    //endregion


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false keeps the SearchView's default submit handling; the search itself runs
        // from the editor action listener.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Typed text is stored as query and triggers suggestions unless dontShowSuggest suppresses
        // it. Clearing the text hides suggestions and brings back results and menus, with the
        // refine bar shown when more than one refine is counted.
        if (!TextUtils.isEmpty(newText) && !dontShowSuggest) {
            query = newText;
            cancelTextView.setVisibility(View.VISIBLE);
            searchSuggestions(newText);
        } else if (TextUtils.isEmpty(newText)) {
            categorySuggestionExpandableListView.setVisibility(View.GONE);
            suggestionListNestedScrollView.setVisibility(View.GONE);
            suggestionLayout.setVisibility(View.GONE);
            searchResultRecyclerView.setVisibility(View.VISIBLE);
            menuLinearLayout.setVisibility(View.VISIBLE);
            menuAppBarLayout.setVisibility(View.VISIBLE);

            if (selectedRefine.size() > 0 && getSelectedRefineSize() > 1)
                baseView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);

        }

        return false;
    }


    /**
     * Draws the divider drawable under each visible child, across the padded width, at its
     * intrinsic height.
     */
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable mDivider;

        SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().getDrawable(R.drawable.line_divider);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Gives the action mode callback to activity code that starts selection mode.
     */
    public ActionMode.Callback getmCallback() {
        return mCallback;
    }

    private void fixActionModeLayout(ActionMode operationBar) {
        // Reaches the action mode's private mContextView through reflection and sets its left
        // margin: 0 in portrait. Reflection failures are only logged.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            try {
                StandaloneActionMode standaloneActionMode = (StandaloneActionMode) operationBar;
                Field contextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
                contextViewField.setAccessible(true);
                View view = (View) contextViewField.get(standaloneActionMode);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                marginLayoutParams.leftMargin = 0;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                StandaloneActionMode standaloneActionMode = (StandaloneActionMode) operationBar;
                Field contextViewField = StandaloneActionMode.class.getDeclaredField("mContextView");
                contextViewField.setAccessible(true);
                View view = (View) contextViewField.get(standaloneActionMode);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // in landscape, shift the action mode bar right of the minor toolbar
                marginLayoutParams.leftMargin = mToolbarMinor.getRight();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private ActionMode.Callback mCallback = new ActionMode.Callback() {
        // Locks the drawer, installs the custom bar and unbinds pagination so no loads run while
        // items are selected. It hides the search and menu bars and wires select-all, share and
        // download.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);

            View view = LayoutInflater.from(context).inflate(R.layout.online_search_item_actionmode, null);
            mode.setTitle("Title");
            mode.setSubtitle("Subtitle");
            mode.setCustomView(view);
            if (paginate != null) {
                paginate.unbind();
            }

            baseView.findViewById(R.id.app_bar).setVisibility(View.GONE);
            SearchViewRelativeLayout.setVisibility(View.GONE);
            menuLinearLayout.setVisibility(View.GONE);
            menuAppBarLayout.setVisibility(View.GONE);
            tvSelectAll = baseView.findViewById(R.id.tv_action_mode_select_all);
            tvSelectAll.setVisibility(View.VISIBLE);
            tvSelectAll.setOnClickListener(v -> setActionModeSelectAll());
            actionModeShare = view.findViewById(R.id.action_mode_share);
            actionModeShare.setOnClickListener(v -> {

                showShareBottomSheet();

            });

            actionModeDownload = view.findViewById(R.id.action_mode_download);
            actionModeDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Android 13 and later only the download folder permission is checked.
                    // Earlier versions ask for storage permission first, then check the folder.
                    if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                        //check download folder authorized
                        if (DownloadUtils.checkDownloadFolderPermission(OnlineSearchFragment.this))
                            setActionModeDownload();
                    } else {
                        DownloadUtils.checkStoragePermission(OnlineSearchFragment.this, () -> {
                            if (DownloadUtils.checkDownloadFolderPermission(OnlineSearchFragment.this))
                                setActionModeDownload();
                        });
                    }
                }
            });


            ActionModeText = view.findViewById(R.id.action_mode_text);
            // The count starts at 0; setActionModeText refreshes it as checkboxes change.
            setActionModeText(0);

            fixActionModeLayout(mode);

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.START);
            if (getCheckBoxView() == true) {
                setCheckBoxView(false);
            }
            menuLinearLayout.setVisibility(View.VISIBLE);
            menuAppBarLayout.setVisibility(View.VISIBLE);
            if (selectedRefine.size() > 0)
                baseView.findViewById(R.id.app_bar).setVisibility(View.VISIBLE);

            initPaginate();
            if (nowCallback == filterCallbacks)
                setTotalCountForFilter();
            else
                setTotalCount();

            tvSelectAll.setVisibility(View.GONE);
            tvSelectAll.setText(R.string.select_all);
        }
    };

    private void initPaginate() {
        // Loading starts when the last visible item is within 2 items of the end. The loading row
        // spans the grid's full width through the current span count.
        paginate = Paginate.with(searchResultRecyclerView, nowCallback)
                .setLoadingTriggerThreshold(2)
                .addLoadingListItem(true)
                .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                .setLoadingListItemSpanSizeLookup(new LoadingListItemSpanLookup() {
                    @Override
                    public int getSpanSize() {

                        return mGridLayoutmanager.getSpanCount();
                    }
                })
                .build();

    }

    /**
     * The Paginate callback bound to the current result list; compared by identity to choose which
     * totals to show.
     */
    private Paginate.Callbacks nowCallback;

    public void setActionModeText(int selectedCount) {
        // Label shows the number of checked items followed by the localized suffix.
        ActionModeText.setText(selectedCount + " " + getString(R.string.items_selected));
    }

    public void setActionModeSelectAll(boolean isCheckAll) {
        tvSelectAll.setText(context.getResources().getString(isCheckAll ? R.string.deselect_all : R.string.select_all));
    }

    public void setActionModeMore(boolean enable) {
        // Share and download are enabled together, based on whether anything is checked.
        actionModeShare.setEnabled(enable);
        actionModeDownload.setEnabled(enable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 0 is the storage permission. Once granted, the download runs after the
            // folder check passes; otherwise a no-permission toast shows.
            case 0:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (DownloadUtils.checkDownloadFolderPermission(this))
                        setActionModeDownload();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh is ignored during selection mode. Otherwise, after 1000 ms, it resets outside
        // search mode or reruns the last sort from page 0 inside it.
        if (mActionMode == null || (mActionMode != null && !mActionMode.getTag().equals("true"))) {
            swipeRefreshLayout.setRefreshing(true);
            new Handler().postDelayed(() -> {

                if (!isSearching) {
                    resetResult();
                } else {
                    pageOffset = 0;
                    searchWithSort(mSortBy, mSortDirection);
                }

                swipeRefreshLayout.setRefreshing(false);
            }, 1000);

        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    /**
     * Bar holding the result menu; hidden during selection mode and restored afterwards.
     */
    private AppBarLayout menuAppBarLayout;
    private TextView tvSelectAll;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the shared view model instance that onAttach obtained.
        ViewModelStoreOwnerManager.getInstance().release(OnlineSearchFragmentVM.class);
    }

    private void showShareBottomSheet() {

        final BottomSheetDialog sheetDialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View sheetView = getLayoutInflater().inflate(R.layout.share_bottom_sheet, null);
        sheetDialog.setContentView(sheetView);
        sheetDialog.show();
        if (!multiSelectDirectlyShare()) {
            sheetView.findViewById(R.id.tv_share_now).setEnabled(false);
        }

        sheetView.findViewById(R.id.tv_share_link).setOnClickListener(v -> {
            setActionModeShare();
            sheetDialog.dismiss();

        });

        sheetView.findViewById(R.id.tv_share_now).setOnClickListener(v -> {

            setActionModeShareDirectly();
            sheetDialog.dismiss();

        });

    }

}
