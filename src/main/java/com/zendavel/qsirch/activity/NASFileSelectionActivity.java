/*
 * Lets the user browse folders on the first logged-in server and hands the chosen folder's
 * absolute path back to the calling activity. Startup runs a background privilege check; if it
 * passes, the excluded-directory list is fetched, and only when that request completes is the root
 * folder listed. Each successful listing pushes the previously shown directory onto
 * mDirectoryContentModels, a history stack that back presses and breadcrumb taps pop or truncate,
 * while currentDirectoryContentModel holds the shown directory outside that stack. Failed requests
 * show a dialog whose retry button reruns the same request.
 */
package com.zendavel.qsirch.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zendavel.login.common.CommonResource;
import com.zendavel.login.common.QtsSystemAPI;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.NASFolderAdapter;
import com.zendavel.qsirch.models.DirectoryContentModel;
import com.zendavel.qsirch.models.ExcludedDirectoryContentModel;
import com.zendavel.qsirch.rest.interfaces.IQsirchStation;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.rest.services.ServiceFactory;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

import java.net.ConnectException;
import java.util.ArrayList;

import retrofit2.Response;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NASFileSelectionActivity extends AppCompatActivity {

    /**
     * Extra key under which the apply button returns currentDirectoryContentModel.absolutePath in
     * the result Intent.
     */
    public static final String SEARCH_DIRECTORY_PATH = "search_directory_path";
    ListView listFolders;
    NASFolderAdapter mNasFolderAdapter;
    /**
     * Directories visited before the current one, oldest first; the current directory is kept out
     * of this list, so an empty list means the root is shown.
     */
    ArrayList<DirectoryContentModel> mDirectoryContentModels;
    Toolbar mToolbar;
    TextView txtTitle;
    HorizontalScrollView hzrScrvBreadcrumb;
    TextView txtBreadcrumb;
    RelativeLayout rltProgress;
    /**
     * Stays null until the first listing succeeds, and the apply button treats null as nothing
     * selected.
     */
    DirectoryContentModel currentDirectoryContentModel;
    ExcludedDirectoryContentModel mExcludedDirectoryContentModel;
    QsirchStation qsirchStation;
    QtsSystemAPI qtsSystemAPI;
    QBW_CommandResultController mCommandResultController = null;
    /**
     * Only the most recent listing request is kept here, so that onDestroy can cancel it.
     */
    Subscription mListDirectoriesSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nasfile_selection);

        listFolders = (ListView) findViewById(R.id.file_list);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        qsirchStation = new QsirchStation(this);
        // Every server lookup in this class reads entry 0 of LOGGEDIN_QCL_SERVERS, so that list
        // must be non-empty before this activity starts.
        qtsSystemAPI = new QtsSystemAPI(this, CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServer());
        mCommandResultController = new QBW_CommandResultController();

        mDirectoryContentModels = new ArrayList<>();
        mNasFolderAdapter = new NASFolderAdapter(this);
        listFolders.setAdapter(mNasFolderAdapter);

        UIUtils.adjustUI(findViewById(R.id.main_container));

        rltProgress = (RelativeLayout) findViewById(R.id.rlt_progress);
        // Top padding equal to the status bar height moves the toolbar contents below the status
        // bar.
        mToolbar.setPadding(0, this.getStatusBarHeight(), 0, 0);
        setSupportActionBar(mToolbar);

        txtTitle = (TextView) mToolbar.findViewById(R.id.txt_toolbar_title);
        txtTitle.setText(CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServerName());
        txtBreadcrumb = (TextView) findViewById(R.id.txt_breadcrumb);
        hzrScrvBreadcrumb = (HorizontalScrollView) findViewById(R.id.hz_scr_breadcrumbs);

        listFolders.setOnItemClickListener(new OnFolderItemClickListener());
        findViewById(R.id.btn_apply).setOnClickListener(new OnApplyButtonClickListener());
        findViewById(R.id.toolbar_action_cancel).setOnClickListener(new OnCloseButonClickListener());

        // Folders are loaded only after the File Station privilege check passes
        new checkFileStationPrivilege().execute();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late response from updating views of a destroyed activity.
        if (mListDirectoriesSubscription != null)
            mListDirectoriesSubscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Lists the subdirectories of mPath/mFolderName and makes that folder current on success. An
     * empty mFolderName means the root: the path parameter is sent empty, absolutePath becomes
     * mPath, and the server name is shown. For example, mPath "/Public" and mFolderName "Photos"
     * request path=/Public/Photos and set absolutePath to "/Public/Photos".
     */
    public void getFolderContentList(final String mPath, final String mFolderName) {
        IQsirchStation qsirchStation = ServiceFactory.createService(IQsirchStation.class);
        String listFolderUrl;

        // Uri.encode with "/" allowed escapes characters such as spaces but keeps the separators,
        // so "/My Docs" is sent as "/My%20Docs". From the root, mPath is "" and the joined path
        // starts with "/".
        listFolderUrl = QsirchStation.getFormattedHostUrl(CommonResource.LOGGEDIN_QCL_SERVERS.get(0)) + String.format("list-dirs?path=%s&auth_token=%s", (!mFolderName.equals("")) ? Uri.encode(mPath + "/" + mFolderName, "/") : "", CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getSid());
        try {
            // The request runs on a new thread and delivers its callbacks on the main thread,
            // because the callbacks update views.
            mListDirectoriesSubscription = qsirchStation.listDirectories(listFolderUrl).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<DirectoryContentModel>>() {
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
                public void onError(final Throwable e) {
                    dismissLoadingDialog();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A retry reruns the listing with the same arguments, so the history
                            // push happens only once a retry succeeds.
                            getFolderContentList(mPath, mFolderName);
                        }
                    };

                    // A ConnectException cause selects the no-network dialog; any other error gets
                    // the generic error dialog.
                    if (e.getCause() instanceof ConnectException)
                        showNoInternetDialog(runnable);
                    else
                        showErrorDialog(runnable);
                }

                @Override
                public void onNext(Response<DirectoryContentModel> directoryInfoResponse) {
                    dismissLoadingDialog();
                    // An HTTP error or an empty body goes through onError, so the user gets the
                    // same retry dialog as for a thrown failure.
                    if (!directoryInfoResponse.isSuccessful() || directoryInfoResponse.body() == null) {
                        onError(new IllegalStateException());
                        return;
                    }
                    // The previous directory is pushed before it is replaced; on the first load it
                    // is null, so the history stays empty.
                    if (currentDirectoryContentModel != null)
                        mDirectoryContentModels.add(currentDirectoryContentModel);
                    currentDirectoryContentModel = new DirectoryContentModel();
                    currentDirectoryContentModel.absolutePath = mPath + ((mFolderName.equals("")) ? "" : "/") + mFolderName;
                    currentDirectoryContentModel.directoryName = (mFolderName.equals("")) ? CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getServerName() : mFolderName;
                    currentDirectoryContentModel.items = directoryInfoResponse.body().items;
                    mNasFolderAdapter.setNasFolderItems(currentDirectoryContentModel);
                    updateBreadCrumbs();
                    updateTitle();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the excluded directories and gives them to the adapter. The root listing starts only
     * from onCompleted, so the adapter already has the exclusion data when the first folders
     * appear.
     */
    public void getExcludedDirectoriesList() {
        IQsirchStation qsirchStation = ServiceFactory.createService(IQsirchStation.class);
        String listFolderUrl;

        listFolderUrl = QsirchStation.getFormattedHostUrl(CommonResource.LOGGEDIN_QCL_SERVERS.get(0)) + String.format("setting/exclude-dirs?auth_token=%s", CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getSid());
        try {
            qsirchStation.listExcludedDirectories(listFolderUrl).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<ExcludedDirectoryContentModel>>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog();
                }

                @Override
                public void onCompleted() {
                    dismissLoadingDialog();
                    // Starts the root listing with an empty path and folder name.
                    fetchFolders();
                }

                @Override
                public void onError(Throwable e) {
                    dismissLoadingDialog();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            getExcludedDirectoriesList();
                        }
                    };

                    if (e.getCause() instanceof ConnectException)
                        showNoInternetDialog(runnable);
                    else
                        showErrorDialog(runnable);
                }

                @Override
                public void onNext(Response<ExcludedDirectoryContentModel> excludedDirectoryContentModelResponse) {
                    mExcludedDirectoryContentModel = excludedDirectoryContentModelResponse.body();
                    mNasFolderAdapter.setExcludedDirectoryContentModel(mExcludedDirectoryContentModel);
                }

                private void fetchFolders() {
                    getFolderContentList("", "");
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Besides hiding the spinner, the overlay's visibility serves as the "request in flight" flag
     * that onBackPressed checks.
     */
    private void dismissLoadingDialog() {
        rltProgress.setVisibility(View.GONE);
    }

    private void showLoadingDialog() {
        rltProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // When there is history, back returns one level from the cached models without a network
        // call, and does nothing while a request is loading. When the history is empty, back
        // closes the activity.
        if (mDirectoryContentModels != null && !mDirectoryContentModels.isEmpty()) {
            if (rltProgress.getVisibility() != View.VISIBLE) {
                currentDirectoryContentModel = mDirectoryContentModels.get(mDirectoryContentModels.size() - 1);
                mDirectoryContentModels.remove(mDirectoryContentModels.size() - 1);
                txtTitle.setText(currentDirectoryContentModel.directoryName);
                mNasFolderAdapter.setNasFolderItems(currentDirectoryContentModel);
                updateBreadCrumbs();
                updateTitle();
            }
        } else {
            super.onBackPressed();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name and returns 0 when it isn't found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Rebuilds the breadcrumb from scratch: each history entry becomes a clickable crumb followed
     * by " > ", and the current directory is appended in bold. For example, history [Server,
     * Public] with current Photos gives "Server  > Public  > Photos ", with Photos in bold. At the
     * root, a fixed title string is shown instead.
     */
    private void updateBreadCrumbs() {
        if (mDirectoryContentModels.isEmpty()) {
            txtBreadcrumb.setText(R.string.breadcrumb_title);
        } else {
            txtBreadcrumb.setText("");
            for (int i = 0; i < mDirectoryContentModels.size(); i++) {
                addCrumb(mDirectoryContentModels.get(i));
                txtBreadcrumb.append(" > ");
            }

            addBoldCrumb(currentDirectoryContentModel);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            txtBreadcrumb.setMovementMethod(LinkMovementMethod.getInstance());
            // The scroll is posted so that it runs after the new text has been laid out; the
            // newest crumb at the right end then becomes visible.
            txtBreadcrumb.post(new Runnable() {
                @Override
                public void run() {
                    hzrScrvBreadcrumb.fullScroll(View.FOCUS_RIGHT);
                }
            });
        }
    }

    private void addCrumb(DirectoryContentModel directoryContentModel) {
        // Names longer than 13 characters are cut to 13 characters plus "...", so
        // "VacationPhotos2" becomes "VacationPhoto...". The trailing space separates the crumb
        // from the following " > ".
        String text = ((directoryContentModel.directoryName.length() > 13) ? (directoryContentModel.directoryName.substring(0, 13) + "...") : directoryContentModel.directoryName) + " ";
        Spannable spanTxt = Spannable.Factory.getInstance().newSpannable(text);
        spanTxt.setSpan(new DirectoryNameClickableSpan(directoryContentModel), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtBreadcrumb.append(spanTxt);
    }

    private void addBoldCrumb(DirectoryContentModel currentDirectoryContentModel) {
        String text = ((currentDirectoryContentModel.directoryName.length() > 13) ? (currentDirectoryContentModel.directoryName.substring(0, 13) + "...") : currentDirectoryContentModel.directoryName) + " ";
        Spannable spanTxt = Spannable.Factory.getInstance().newSpannable(text);
        spanTxt.setSpan(new DirectoryNameClickableSpan(currentDirectoryContentModel), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold span covers the whole crumb, including the trailing space.
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), 0, spanTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtBreadcrumb.append(spanTxt);
    }

    /**
     * Span that holds one history entry; tapping it jumps back to that directory without a network
     * call.
     */
    class DirectoryNameClickableSpan extends ClickableSpan {
        DirectoryContentModel mModel;

        public DirectoryNameClickableSpan(DirectoryContentModel directoryContentModel) {
            mModel = directoryContentModel;
        }

        @Override
        public void onClick(View widget) {
            int index = mDirectoryContentModels.indexOf(mModel);
            // The current (bold) crumb is not in the history list
            if (index < 0)
                return;
            // Keeps only the entries before the tapped one, because the tapped entry becomes
            // current. For example, history [Root, A, B] with current C and a tap on A (index 1)
            // leaves history [Root] with A current. subList returns a view, so it is copied into a
            // new list.
            mDirectoryContentModels = new ArrayList<>(mDirectoryContentModels.subList(0, index));
            currentDirectoryContentModel = mModel;
            mNasFolderAdapter.setNasFolderItems(currentDirectoryContentModel);
            updateBreadCrumbs();
            updateTitle();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Crumbs are drawn gray and without underline instead of in the default link style.
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(android.R.color.darker_gray));
        }

    }

    private void updateTitle() {
        txtTitle.setText(currentDirectoryContentModel.directoryName);
    }

    private void showNoInternetDialog(final Runnable runnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.unable_connect_network));
        builder.setMessage(getString(R.string.check_network));
        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
            }
        });
        builder.create().show();
    }

    private void showErrorDialog(final Runnable runnable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(getString(R.string.str_there_was_an_error_loading_the_current_folder));
        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
            }
        });
        builder.create().show();
    }

    private class OnCloseButonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class OnApplyButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // When no directory has loaded, the activity finishes without setting a result, so the
            // caller receives the default RESULT_CANCELED.
            if (currentDirectoryContentModel != null) {
                Intent data = new Intent();
                data.putExtra(SEARCH_DIRECTORY_PATH, currentDirectoryContentModel.absolutePath);
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    private class OnFolderItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> listView, View itemView, int index, long idSpan) {
            DirectoryContentModel.DirectoryModel directoryModel = (DirectoryContentModel.DirectoryModel) listView.getItemAtPosition(index);
            // Folders flagged as excluded show a dialog saying they can't be selected instead of
            // opening.
            if (!directoryModel.isExcluded) {
                String mFolderName = directoryModel.name;
                // The child path is built from the current directory's absolutePath plus the
                // tapped name.
                String mPath = currentDirectoryContentModel.absolutePath;
                getFolderContentList(mPath, mFolderName);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(NASFileSelectionActivity.this);
                builder.setMessage(getString(R.string.excluded_folders_error_message));
                builder.setTitle(getString(R.string.cant_be_selected));
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }
        }
    }

    /**
     * The validation call runs in doInBackground, off the main thread. onPostExecute then runs on
     * the main thread and chooses between loading folders and showing the no-privilege dialog.
     */
    class checkFileStationPrivilege extends AsyncTask<Void, Void, Void> {
        boolean isFileStationValid = true;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            isFileStationValid = qtsSystemAPI.validateStationStatus(CommonResource.LOGGEDIN_QCL_SERVERS.get(0), mCommandResultController, "WFM");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isFileStationValid) {
                getExcludedDirectoriesList();
            } else {
                // On failure no listing is loaded, so currentDirectoryContentModel stays null and
                // apply returns no result.
                showFileStationNoPrivilegeDialog();
            }
        }
    }

    private void showFileStationNoPrivilegeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.file_station_no_privilege));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
