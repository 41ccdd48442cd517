/*
 * Static helpers that build and wire the file-information screens of the search app, and keep a
 * few shared views and theme settings in step. For a remote search hit (Search), a bottom sheet or
 * the right-hand drawer shows name, size and date. Its buttons build a TransferItem or
 * FileSearchModel and hand it to SimpleUtils.openFile, DownloadUtils, ShareLinkActivity or
 * DetailPageActivity, and the drawer's detail button swaps in a metadata list built through
 * addDetailItem. For a downloaded local file (FileSearchModel), a matching sheet and drawer open,
 * share, delete or describe the file on disk. Other helpers show empty-state overlays, resolve
 * theme attributes and icons, choose light or dark mode from a stored preference, and pad views by
 * window insets. Shared state is the static downloadBtn and the public From_ and InfoPageSource
 * ints, and every method that casts its Context needs an Activity (a BasePageActivity for the
 * online detail panes).
 */
package com.zendavel.qsirch.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.itextpdf.text.pdf.PdfReader;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.login.common.SystemConfig;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.activity.DetailPageActivity;
import com.zendavel.qsirch.activity.OfflineDetailPageActivity;
import com.zendavel.qsirch.activity.OfflineSearchActivity;
import com.zendavel.qsirch.activity.ShareLinkActivity;
import com.zendavel.qsirch.application.AppInstance;
import com.zendavel.qsirch.fragment.FilesearchFragment;
import com.zendavel.qsirch.models.BaseDetailsModel;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.models.SearchMetadataAll;
import com.zendavel.qsirch.models.ShareItem;
import com.zendavel.qsirch.preview.IconPreview;
import com.zendavel.qsirch.preview.MimeTypes;
import com.zendavel.qsirch.service.OnlineOpenFileTask;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class UIUtils {
    /**
     * Name of the private SharedPreferences file read both by startDownload (local folder size
     * limit) and by checkIsDarkMode (appearance); both must use this same name to see the same
     * stored values.
     */
    public static final String PREFERENCES_NAME = "qsirch_preferences";
    /**
     * Preference key whose stored value is upper-cased and compared against the three mode strings
     * below in checkIsDarkMode.
     */
    public static final String PREFERENCES_APPEARANCE = "appearance";
    /**
     * Appearance value meaning "follow the system night setting"; checkIsDarkMode uses it as the
     * default when nothing is stored on API 29 (Q) and later.
     */
    public static final String DEFAULT_MODE_INDEX = "DEFAULT";
    /**
     * Appearance value for light mode and the default stored value before API 29; any unrecognised
     * stored value ends up behaving the same way, because checkIsDarkMode returns false for it.
     */
    public static final String LIGHT_MODE_INDEX = "LIGHT";
    /**
     * Appearance value that makes checkIsDarkMode return true whatever the system night setting
     * is.
     */
    public static final String DARK_MODE_INDEX = "DARK";

    /**
     * Public, mutable shared int meant to hold one of the From_ values below; its initial 0 is the
     * same value as From_List.
     */
    public static int InfoPageSource = 0;
    /**
     * Origin codes passed as the from argument of the bottom-sheet methods.
     * openInfoPageBottomSheet hides its open button for From_Viewer, and
     * openOfflineInfoPageBottomSheet hides open and delete for From_Offline_Viewer, while the list
     * values keep every button. They are not final, so reassigning one changes every comparison
     * that uses it.
     */
    public static int From_List = 0;
    public static int From_Viewer = 1;
    public static int From_Offline_List = 2;
    public static int From_Offline_Viewer = 3;

    /**
     * Last download button wired by openInfoPageBottomSheet or setOnlineFileInfoDrawer; each of
     * those calls replaces it, so it refers to the most recently set-up sheet or drawer and is
     * null until one of them has run.
     */
    private static View downloadBtn;
    /**
     * Returns that stored button, possibly null, so other code can reach the download control of
     * the sheet or drawer that was set up last.
     */
    public static View getDownloadButton(){
        return downloadBtn;
    }

    /**
     * Walks the view tree depth first and turns every TextView white; EditText is a TextView
     * subclass, so the query field's text turns white too. A null view or null child is ignored,
     * and views that are neither text nor groups are left alone. Example: a group holding an
     * EditText and an ImageView ends with the EditText white and the ImageView untouched.
     */
    public static void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextColor(Color.WHITE);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }
    /**
     * Sets a pixel text size, read from the searchview_title_size dimension, on a plain TextView,
     * and leaves editable fields at their own size.
     */
    public static void setSearchViewTextSize(Context context, View view){
        int searchPlateId = view.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        if (view != null) {
            // EditText has to be tested before TextView because it is a subclass; returning here
            // keeps the query field out of the resize below.
            if(view instanceof EditText){
                return;
            }
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                // getDimensionPixelSize already converts the dimension to whole pixels, so the
                // size is applied with COMPLEX_UNIT_PX to avoid scaling it a second time by the
                // display density.
                int newSp=context.getResources().getDimensionPixelSize(R.dimen.searchview_title_size);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSp);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setSearchViewTextCenter(context,viewGroup.getChildAt(i));
                }
            }
        }
    }
    /**
     * Recursively finds EditText views under the given view and moves their text up by giving each
     * a top padding of minus three density-independent pixels. Left, right and bottom padding are
     * set to zero, replacing whatever the layout set. A null view is ignored.
     */
    public static void setSearchViewTextCenter(Context context, View view){
        int searchPlateId = view.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        if (view != null) {
            // The EditText test comes first because EditText extends TextView; if the branches
            // were swapped, the query field would land in the empty TextView branch and never be
            // padded.
            if (view instanceof EditText) {
                EditText editText = (EditText) view;
                // The converted value is cast to int, which drops any fraction toward zero before
                // it is used as a pixel padding.
                int top = (int) SimpleUtils.convertDpToPixel(-3,context);
                editText.setPadding(0, top, 0, 0);
            } else if (view instanceof TextView) {
                // other text views keep their padding
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    setSearchViewTextCenter(context,viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Builds and shows a bottom sheet for one remote search hit and wires its buttons, each of
     * which first dismisses the sheet and then acts on the same Search. The context must be an
     * Activity, because it is cast both for the layout inflater and for starting screens. A from
     * value equal to From_Viewer hides the open button, and the shared downloadBtn is replaced
     * with this sheet's download button.
     */
    public static void openInfoPageBottomSheet(DrawerLayout drawerLayout, Context context, Search search, ArrayList<Search> searchArrayList,
                                               String url, String token, boolean isSingleNAS, OnlineOpenFileTask task, ProgressDialog progressDialog, OpenDetailCallback openDetailCallback, int from){
        BottomSheetDialog dialog;
        dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.info_page_bottom_sheet, null);
        dialog.setContentView(dialogView);
        // The sheet is shown before its views are filled, so every lookup below goes through
        // dialogView, which is already its content.
        dialog.show();
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.detail_image);
        TextView fileName = (TextView) dialogView.findViewById(R.id.file_name);
        TextView fileSize = (TextView) dialogView.findViewById(R.id.file_size);
        TextView fileDate = (TextView) dialogView.findViewById(R.id.file_date);
        TextView openButton = (TextView) dialogView.findViewById(R.id.file_openButton);
        if(from == From_Viewer){
            openButton.setVisibility(View.GONE);
        }
        TextView openInButton = (TextView) dialogView.findViewById(R.id.file_openinButton);
        TextView downloadButton = (TextView) dialogView.findViewById(R.id.file_downloadbutton);
        downloadBtn = downloadButton;
        TextView shareLinkButton = (TextView) dialogView.findViewById(R.id.file_sharelinkButton);
        TextView shareDirectButton = (TextView) dialogView.findViewById(R.id.file_sharedirectbutton);
        TextView detailButton = (TextView) dialogView.findViewById(R.id.file_detailButton);
        // Remote hits get no delete action in this sheet: the delete row is hidden when the layout
        // has it and skipped when findViewById returns null.
        LinearLayout deletefield = (LinearLayout) dialogView.findViewById(R.id.filedeletefield);
        if (deletefield != null) {
            deletefield.setVisibility(View.GONE);
        }
        int iconRes = getIconByCategory(search.getCategory());
        // Thumbnail address. With several servers, the thumbnail action is used exactly as given.
        // With isSingleNAS, url is put in front of it and token after it with no separator added,
        // so url and token must already carry their own slashes or query characters.
        if(!isSingleNAS) {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(search.getActions().getThumbnail(), iconRes, imageView);
        } else {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(url + search.getActions().getThumbnail() + token, iconRes, imageView);
        }
        // The visible name gets "." plus the extension only when the extension is non-null and
        // non-empty; for example name "report" with extension "pdf" gives "report.pdf", and an
        // empty extension gives "report".
        if (search.getExtension() != null && !search.getExtension().isEmpty()) {
            fileName.setText(search.getName() + "." + search.getExtension());
        } else {
            fileName.setText(search.getName());
        }
        fileSize.setText(SimpleUtils.formatCalculatedSize(search.getSize()));
        fileDate.setText(search.getModified());
        // The MIME type comes from a path built with the extension. The open button works only for
        // types that MimeTypes reports as supported media, or whose type string contains "text";
        // otherwise it is disabled and gets no listener.
        String mimeType = MimeTypes.getMimeTypeByFile(new File(search.getPath() + "/" + search.getName() + "." + search.getExtension()));
        if(mimeType != null && (MimeTypes.isSupportedMediaByMimeType(mimeType) || mimeType.contains("text"))) {
            openButton.setOnClickListener(view -> {
                        dialog.dismiss();
                        // The open action's TransferItem carries the session, the full remote
                        // path, the parent folder, the default preview image and the name parts;
                        // the open-in and direct-share items leave the parent folder and preview
                        // image unset.
                        TransferItem transferItem = new TransferItem();
                                    transferItem.setQclSession(search.getQclSession());
                                    transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + "." + search.getExtension());
                                    transferItem.setPath(search.getPath());
                                    transferItem.setImageUrl(search.getPreview().getImage_default());
                                    transferItem.setFilename(search.getName());
                                    transferItem.setExtention(search.getExtension());
                                    // The integer argument tells apart the three callers of
                                    // openFile in this method: 0 from the open button, 1 from
                                    // open-in and 2 from direct share.
                                    SimpleUtils.openFile(context, transferItem, search, searchArrayList, isSingleNAS, url, token, 0, task, progressDialog);
            });
        } else {
            openButton.setEnabled(false);
        }

        openInButton.setOnClickListener(view -> {
            dialog.dismiss();
            TransferItem transferItem = new TransferItem();
                        transferItem.setQclSession(search.getQclSession());
                        // Here the dot and extension are appended only when the extension is
                        // non-empty, so a file without one keeps a path that ends in its bare
                        // name.
                        transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + (search.getExtension() != null && !search.getExtension().isEmpty() ? "." + search.getExtension() : ""));
                        transferItem.setFilename(search.getName());
                        transferItem.setExtention(search.getExtension());
                        SimpleUtils.openFile(context, transferItem, search, searchArrayList, isSingleNAS, url, token, 1, task, progressDialog);
        });

        downloadButton.setOnClickListener(view -> {
            dialog.dismiss();
            // On Android 13 (Tiramisu) and later, only the download-folder permission is checked
            // before downloading. On older versions the storage-permission check runs first, and
            // the folder check and download happen inside its callback.
            if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                if (DownloadUtils.checkDownloadFolderPermission((Activity) context))
                    startDownload(search, context);
            } else {
                DownloadUtils.checkStoragePermission((Activity) context, () -> {
                    if (DownloadUtils.checkDownloadFolderPermission((Activity) context))
                        startDownload(search, context);
                });
            }
        });
        shareLinkButton.setOnClickListener(view -> {
            dialog.dismiss();
            // The share screen receives its items through ShareItem's static list rather than
            // through intent extras, so the list is set before the activity starts; here it always
            // holds exactly one item.
            List<TransferItem> transferItems = new ArrayList<>();
            TransferItem transferItem = new TransferItem();
                        transferItem.setQclSession(search.getQclSession());
                        if (search.getExtension() != null && !search.getExtension().isEmpty()) {
                            transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + "." + search.getExtension());
                        } else {
                            transferItem.setOriginalPath(search.getPath() + "/" + search.getName());
                        }
                        transferItem.setFilename(search.getName());
                        transferItem.setExtention(search.getExtension());
                        transferItems.add(transferItem);
                        ShareItem.setItemList(transferItems);
                        Intent intent = new Intent(context, ShareLinkActivity.class);
                        context.startActivity(intent);
        });

        shareDirectButton.setOnClickListener(view -> {
            dialog.dismiss();
            TransferItem transferItem = new TransferItem();
                        transferItem.setQclSession(search.getQclSession());
                        if (search.getExtension() != null && !search.getExtension().isEmpty()) {
                            transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + "." + search.getExtension());
                        } else {
                            transferItem.setOriginalPath(search.getPath() + "/" + search.getName());
                        }
                        transferItem.setFilename(search.getName());
                        transferItem.setExtention(search.getExtension());
                        SimpleUtils.openFile(context, transferItem, search, searchArrayList, isSingleNAS, url, token, 2, task, progressDialog);
        });

        detailButton.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent;
            // The Search reaches DetailPageActivity through its static setter, while the thumbnail
            // base url, the token and the single-server flag travel as intent extras under the
            // keys shown.
            intent = new Intent(context, DetailPageActivity.class);
            DetailPageActivity.setSearch(search);
            intent.putExtra("thumbnailUrl", url);
            intent.putExtra("authToken", token);
            intent.putExtra("isSingleNAS", isSingleNAS);
            ((Activity) context).startActivity(intent);
        });
    }

    /**
     * Fills the existing right-hand drawer, whose views are found inside scrollView, for one
     * remote search hit, instead of building a dialog, and replaces downloadBtn. It wires the same
     * actions as the bottom sheet, but the buttons leave the drawer open, except share link and
     * the close icon. The detail button swaps the drawer content for a metadata list, and direct
     * share is disabled for files over 20,000,000 bytes. The drawer itself is not opened here.
     */
    public static void setOnlineFileInfoDrawer(DrawerLayout drawerLayout, ScrollView scrollView, Context context, Search search, ArrayList<Search> searchArrayList,
                                     String url, String token,boolean isSingleNAS, OnlineOpenFileTask task, ProgressDialog progressDialog, OpenDetailCallback openDetailCallback) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);

        ImageView closedrawerButton = (ImageView) scrollView.findViewById(R.id.file_closedrawer);
        ImageView imageView = (ImageView) scrollView.findViewById(R.id.detail_image);
        TextView fileSize = (TextView) scrollView.findViewById(R.id.file_size);
        TextView fileType = (TextView) scrollView.findViewById(R.id.file_type);
        TextView fileDate = (TextView) scrollView.findViewById(R.id.file_date);
        TextView fileName = (TextView) scrollView.findViewById(R.id.file_name);
        TextView filePath = (TextView) scrollView.findViewById(R.id.file_path);
        TextView openButton = (TextView) scrollView.findViewById(R.id.file_openButton);
        TextView openInButton = (TextView) scrollView.findViewById(R.id.file_openinButton);
        TextView downloadButton = (TextView) scrollView.findViewById(R.id.file_downloadbutton);
        downloadBtn = downloadButton;
        TextView shareLinkButton = (TextView) scrollView.findViewById(R.id.file_sharelinkButton);
        TextView shareDirectButton = (TextView) scrollView.findViewById(R.id.file_sharedirectbutton);
        TextView detailButton = (TextView) scrollView.findViewById(R.id.file_detailButton);
        LinearLayout deletefield = (LinearLayout) scrollView.findViewById(R.id.filedeletefield);
        // The file is built with "." plus the extension and is used only to look up the MIME type
        // for the open button.
        File file = new File(search.getPath() + "/" + search.getName() + "." + search.getExtension());
        if (deletefield != null) {
            deletefield.setVisibility(View.GONE);
        }
        // Files of at most 20,000,000 bytes can be shared directly: 19,999,999 bytes enables the
        // button and 20,000,001 disables it. The limit is in bytes, about 19.07 MiB.
        shareDirectButton.setEnabled(search.getSize() <= 20000000);

        int iconRes = getIconByCategory(search.getCategory());
        if(!isSingleNAS) {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(search.getActions().getThumbnail(), iconRes, imageView);
        } else {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(url + search.getActions().getThumbnail() + token, iconRes, imageView);
        }
        if (search.getExtension() != null && !search.getExtension().isEmpty()) {
            fileName.setText(search.getName() + "." + search.getExtension());
        } else {
            fileName.setText(search.getName());
        }
        fileSize.setText(SimpleUtils.formatCalculatedSize(search.getSize()));
        fileType.setText(search.getType());
        fileDate.setText(search.getModified());
        // Path line built from the path label, a colon, the server's display model name, a slash
        // and the remote path; for example label "Path", model "M" and path "Public/docs" give
        // "Path:M/Public/docs".
        filePath.setText(context.getResources().getString(R.string.file_detail_path) + ":" + search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath());
        // Enabled first because the drawer's views are looked up and reused on each call; the
        // branch below disables the button again when the next file's type is not supported.
        openButton.setEnabled(true);
        String mimeType = MimeTypes.getMimeTypeByFile(file);
        if(mimeType != null && (MimeTypes.isSupportedMediaByMimeType(mimeType) || mimeType.contains("text"))) {
            openButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    TransferItem transferItem = new TransferItem();
                    transferItem.setQclSession(search.getQclSession());
                    transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + "." + search.getExtension());
                    transferItem.setPath(search.getPath());
                    transferItem.setImageUrl(search.getPreview().getImage_default());
                    transferItem.setFilename(search.getName());
                    transferItem.setExtention(search.getExtension());
                    SimpleUtils.openFile(context, transferItem, search, searchArrayList, isSingleNAS, url, token, 0, task, progressDialog);
                }
            });
        } else {
            openButton.setEnabled(false);
        }

        openInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferItem transferItem = new TransferItem();
                        transferItem.setQclSession(search.getQclSession());
                        transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + (search.getExtension() != null && !search.getExtension().isEmpty() ? "." + search.getExtension() : ""));
                        transferItem.setFilename(search.getName());
                        transferItem.setExtention(search.getExtension());
                        SimpleUtils.openFile(context, transferItem, search, searchArrayList, isSingleNAS, url, token, 1, task, progressDialog);
            }
        });

            // Same permission order as in the bottom sheet, but nothing is dismissed, so the
            // drawer stays open while the download starts.
            downloadButton.setOnClickListener(view -> {
                if (QCL_AndroidVersion.isTiramisuOrLatter()) {
                    if (DownloadUtils.checkDownloadFolderPermission((Activity) context))
                        startDownload(search, context);
                } else {
                    DownloadUtils.checkStoragePermission((Activity) context, () -> {
                        if (DownloadUtils.checkDownloadFolderPermission((Activity) context))
                            startDownload(search, context);
                    });
                }
            });

        shareLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share link is the only file action here that closes the drawer before moving on
                // to the share screen.
                drawerLayout.closeDrawer(GravityCompat.END);
                List<TransferItem> transferItems = new ArrayList<>();
                TransferItem transferItem = new TransferItem();
                        transferItem.setQclSession(search.getQclSession());
                        if (search.getExtension() != null && !search.getExtension().isEmpty()) {
                            transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + "." + search.getExtension());
                        } else {
                            transferItem.setOriginalPath(search.getPath() + "/" + search.getName());
                        }
                        transferItem.setFilename(search.getName());
                        transferItem.setExtention(search.getExtension());
                        transferItems.add(transferItem);
                        ShareItem.setItemList(transferItems);
                        Intent intent = new Intent(context, ShareLinkActivity.class);
                        context.startActivity(intent);
            }
        });

        shareDirectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransferItem transferItem = new TransferItem();
                        transferItem.setQclSession(search.getQclSession());
                        if (search.getExtension() != null && !search.getExtension().isEmpty()) {
                            transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + "." + search.getExtension());
                        } else {
                            transferItem.setOriginalPath(search.getPath() + "/" + search.getName());
                        }
                        transferItem.setFilename(search.getName());
                        transferItem.setExtention(search.getExtension());
                        SimpleUtils.openFile(context, transferItem, search, searchArrayList, isSingleNAS, url, token, 2, task, progressDialog);
            }
        });

        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer's views are removed and replaced in the same scroll view by the
                // metadata layout. After this, lookups by id in scrollView find only the new
                // layout's views, and this method's buttons and labels are no longer in it.
                scrollView.removeAllViews();
                ControlOnlineMoreDetailsV2(context, openDetailCallback, scrollView, search, url, token, isSingleNAS);
            }
        });

        closedrawerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a click whose view id is the close icon closes the drawer on the END side,
                // which is the right-hand side in left-to-right layouts.
                if (v.getId() == R.id.file_closedrawer) {
                    drawerLayout.closeDrawer(GravityCompat.END);
                }
            }
        });
    }

    /**
     * Queues one remote file for download after checking both the user's local folder size limit
     * and the free space on external storage. The file is wrapped in a one-item FileSearchModel
     * list with its session, an absolute path and its size, then passed to
     * DownloadUtils.DownloadItem; otherwise an out-of-space toast appears. The context must be an
     * Activity. Any exception, such as a non-numeric stored limit, is caught and printed, and
     * nothing is downloaded.
     */
    public static void startDownload(Search search, Context context) {
        List<FileSearchModel> fileSearchModels = new ArrayList<>();
        FileSearchModel fileSearchModel = new FileSearchModel();
        fileSearchModel.setQclSession(search.getQclSession());
        if (search.getExtension() != null && !search.getExtension().isEmpty()) {
            // The leading slash makes the path absolute: path "Public/docs", name "a" and
            // extension "pdf" give "/Public/docs/a.pdf", and the dot and extension are dropped
            // when the extension is empty.
            fileSearchModel.setFilePath("/" + search.getPath() + "/" + search.getName() + "." + search.getExtension());
        } else {
            fileSearchModel.setFilePath("/" + search.getPath() + "/" + search.getName());
        }
        Log.d("UIUtils","[startDownload] file path= " + fileSearchModel.getFilePath());
        long filesize = search.getSize();
        fileSearchModel.setFileSize(search.getSize());
        fileSearchModels.add(fileSearchModel);
        try {
            SharedPreferences setting = context.getSharedPreferences(PREFERENCES_NAME, 0);
            // The limit is stored as a decimal string of bytes; the default 524288000 is 500 ×
            // 1024 × 1024, that is 500 MiB.
            String settingLimitSize = setting.getString("local_folder_size", "524288000");
            Log.d("UIUtils","[startDownload] settingLimitSize= " + settingLimitSize);
            Long limitSize;
            // A stored limit of 0 means no limit and becomes Long.MAX_VALUE, so the limit
            // comparisons below pass for any realistic usage.
            if (Long.valueOf(settingLimitSize) == 0) {
                limitSize = Long.MAX_VALUE;
            } else
                limitSize = Long.valueOf(settingLimitSize);
            // Bytes already used by everything in the app's download folder; this usage is counted
            // against the limit.
            long usedSize = QCL_FileSizeConvert.getFileListSize(new QCL_File(context, SystemConfig.getDownloadPath(context)));
            // Free space is read from the primary external storage volume as block size times
            // available blocks, using the long variants so large volumes are counted correctly.
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            long megAvailable = bytesAvailable / (1024 * 1024);
            Log.d("UIUtils","[startDownload] limitSize= " + limitSize + ", usedSize= " + usedSize + ", bytesAvailable= " + bytesAvailable + ", filesize= " + filesize);
            // Both outer tests must hold: the limit is above current usage, and free space is
            // above the file size; the file must then also fit in what is left under the limit.
            // Example with the default limit 524,288,000, 500,000,000 used and a 30,000,000-byte
            // file: 24,288,000 remains, which is less than the file, so the toast appears. A file
            // exactly equal to the remaining room also fails, because the test is strictly
            // greater.
            if (Long.valueOf(limitSize) > usedSize && bytesAvailable > filesize) {
                if (Long.valueOf(limitSize) - usedSize > filesize) {
                    DownloadUtils.DownloadItem((Activity) context, fileSearchModels);
                } else {
                    Toast toast = Toast.makeText((Activity) context, context.getResources().getString(R.string.str_out_of_space), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText((Activity) context, context.getResources().getString(R.string.str_out_of_space), Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the drawer's metadata view for a remote hit. It notifies the callback, inflates the
     * v2 layout into scrollView, pads its top by the status-bar height (so the context must be a
     * BasePageActivity), and shows the name and thumbnail. It then adds one title/value row per
     * metadata entry through addDetailItem, which skips rows whose title resource is 0 or whose
     * value is null.
     */
    private static void ControlOnlineMoreDetailsV2(Context context, OpenDetailCallback openDetailCallback, ScrollView scrollView,
                                                 Search search, String url, String token, boolean isSingleNAS) {
        // The callback runs before any view is built, so it has already been called even if
        // building the view throws later.
        openDetailCallback.openedDetail();
        LayoutInflater inflater = LayoutInflater.from(context);
        View detailView = inflater.inflate(R.layout.file_moredetails_view_v2, null);
        LinearLayout detailLinearLayout = (LinearLayout) detailView.findViewById(R.id.more_details_LinearLayout);
        detailLinearLayout.setPadding(0, ((BasePageActivity) context).getStatusBarHeight(), 0, 0);
        // The new layout is added to the scroll view that setOnlineFileInfoDrawer just emptied, so
        // it becomes the drawer's only content.
        scrollView.addView(detailView);

        ImageView imageView = (ImageView) detailView.findViewById(R.id.more_details_image);
        TextView fileName = (TextView) detailView.findViewById(R.id.more_details_filename);
        // The title always gets "." plus the extension, unlike the sheet and drawer, which drop
        // the dot for an empty extension.
        fileName.setText(search.getName() + "." + search.getExtension());
        int iconRes = getIconByCategory(search.getCategory());
        if (!isSingleNAS) {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(search.getActions().getThumbnail(), iconRes, imageView);
        } else {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(url + search.getActions().getThumbnail() + token, iconRes, imageView);
        }

        LinearLayout itemsLayout = (LinearLayout) detailView.findViewById(R.id.more_details_items_layout);
        // Here the MIME type comes from the name and extension only, and it decides only whether
        // the size and metadata rows appear.
        String mimeType = MimeTypes.getMimeTypeByFile(new File(search.getName() + "." + search.getExtension()));
        // The path row shows "--" for an empty path, and otherwise the server's display model
        // name, a slash and the path.
        addDetailItem(context, itemsLayout, inflater, R.string.file_detail_path, search.getPath().equals("")? "--":search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath());

        if (mimeType != null) {
            // formatCalculatedSize is called twice, once to test for an empty result and once for
            // the text; an empty result shows "--".
            addDetailItem(context, itemsLayout, inflater, R.string.str_file_size, !SimpleUtils.formatCalculatedSize(search.getSize()).equals("") ? SimpleUtils.formatCalculatedSize(search.getSize()) : "--");
            if (search.getMetadata().getAll() != null) {
                // Each metadata key is mapped to a string resource by
                // StringUtils.getTextIdFromKey. An entry that throws is printed and skipped so the
                // rest are still listed, and a key whose id is 0 adds no row.
                for (SearchMetadataAll all : search.getMetadata().getAll()) {
                    try {
                        addDetailItem(context, itemsLayout, inflater, StringUtils.getTextIdFromKey(context, all.getKey()), all.getValue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Variant of the detail builder that lists a fixed set of named fields from the metadata info
     * object instead of every entry. Rows appear in the order of the calls below: quality, camera
     * and image settings, sample rate and channels, duration, music tags, then author. Fields that
     * are null produce no row.
     */
    @Deprecated
    private static void ControlOnlineMoreDetailsV3_1(Context context, OpenDetailCallback openDetailCallback, ScrollView scrollView,
                                                 Search search, String url, String token, boolean isSingleNAS) {
        openDetailCallback.openedDetail();
        LayoutInflater inflater = LayoutInflater.from(context);
        View detailView = inflater.inflate(R.layout.file_moredetails_view_v2, null);
        LinearLayout detailLinearLayout = (LinearLayout) detailView.findViewById(R.id.more_details_LinearLayout);
        detailLinearLayout.setPadding(0, ((BasePageActivity) context).getStatusBarHeight(), 0, 0);
        scrollView.addView(detailView);

        ImageView imageView = (ImageView) detailView.findViewById(R.id.more_details_image);
        TextView fileName = (TextView) detailView.findViewById(R.id.more_details_filename);
        fileName.setText(search.getName() + "." + search.getExtension());
        int iconRes = getIconByCategory(search.getCategory());
        if (!isSingleNAS) {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(search.getActions().getThumbnail(), iconRes, imageView);
        } else {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(url + search.getActions().getThumbnail() + token, iconRes, imageView);
        }

        LinearLayout itemsLayout = (LinearLayout) detailView.findViewById(R.id.more_details_items_layout);
        String mimeType = MimeTypes.getMimeTypeByFile(new File(search.getName() + "." + search.getExtension()));
        addDetailItem(context, itemsLayout, inflater, R.string.file_detail_path, search.getPath().equals("")? "--":search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath());

        if (mimeType != null) {
            addDetailItem(context, itemsLayout, inflater, R.string.str_file_size, !SimpleUtils.formatCalculatedSize(search.getSize()).equals("") ? SimpleUtils.formatCalculatedSize(search.getSize()) : "--");
            addDetailItem(context, itemsLayout, inflater, R.string.images_quality, search.getMetadata().getInfo().getImages_quality());
            addDetailItem(context, itemsLayout, inflater, R.string.videos_quality, search.getMetadata().getInfo().getVideos_quality());
            addDetailItem(context, itemsLayout, inflater, R.string.taken_date, search.getMetadata().getInfo().getTaken_date());
            addDetailItem(context, itemsLayout, inflater, R.string.lens_model_raw, search.getMetadata().getInfo().getLens_model());
            addDetailItem(context, itemsLayout, inflater, R.string.exposure_time_f_raw, search.getMetadata().getInfo().getExposure_time_f());
            addDetailItem(context, itemsLayout, inflater, R.string.display_resolution_raw, search.getMetadata().getInfo().getDisplay_resolution());
            addDetailItem(context, itemsLayout, inflater, R.string.make_raw, search.getMetadata().getInfo().getMake());
            addDetailItem(context, itemsLayout, inflater, R.string.flash_raw, search.getMetadata().getInfo().getFlash());
            addDetailItem(context, itemsLayout, inflater, R.string.iso_speed_ratings, search.getMetadata().getInfo().getIso_speed_ratings());
            addDetailItem(context, itemsLayout, inflater, R.string.focal_length, search.getMetadata().getInfo().getFocal_length());
            addDetailItem(context, itemsLayout, inflater, R.string.model_raw, search.getMetadata().getInfo().getModel());
            addDetailItem(context, itemsLayout, inflater, R.string.f_number, search.getMetadata().getInfo().getF_number());

            addDetailItem(context, itemsLayout, inflater, R.string.sample_rate, search.getMetadata().getInfo().getSample_rate());
            addDetailItem(context, itemsLayout, inflater, R.string.channels, search.getMetadata().getInfo().getChannels());

            addDetailItem(context, itemsLayout, inflater, R.string.duration, search.getMetadata().getInfo().getDuration());

            addDetailItem(context, itemsLayout, inflater, R.string.release_date, search.getMetadata().getInfo().getRelease_date());
            addDetailItem(context, itemsLayout, inflater, R.string.album_raw, search.getMetadata().getInfo().getAlbum());
            addDetailItem(context, itemsLayout, inflater, R.string.title, search.getMetadata().getInfo().getTitle());
            addDetailItem(context, itemsLayout, inflater, R.string.musical_genre_raw, search.getMetadata().getInfo().getMusical_genre());
            addDetailItem(context, itemsLayout, inflater, R.string.artist_raw, search.getMetadata().getInfo().getArtist());
            addDetailItem(context, itemsLayout, inflater, R.string.track_number_raw, search.getMetadata().getInfo().getTrack_number());
            addDetailItem(context, itemsLayout, inflater, R.string.producer, search.getMetadata().getInfo().getProducer());

            addDetailItem(context, itemsLayout, inflater, R.string.author_raw, search.getMetadata().getInfo().getAuthor());
        }
    }
    /**
     * Older detail builder that uses a fixed layout of title/value pairs, picks a MIME branch by
     * substring, and makes that branch's rows visible, filling them from the metadata entries.
     * Branch order matters: "pdf" is tested first, then "image", "video" and "audio". Any other
     * type, or no type at all, shows only size and path. Empty values display as "--".
     */
    private static void ControlOnlineMoreDetails(Context context, OpenDetailCallback openDetailCallback, ScrollView scrollView, Search search, String url, String token, boolean isSingleNAS) {
        openDetailCallback.openedDetail();
        LayoutInflater inflater = LayoutInflater.from(context);
        View detailView = inflater.inflate(R.layout.file_moredetails_view, null);
        LinearLayout detailLinearLayout = (LinearLayout) detailView.findViewById(R.id.more_details_LinearLayout);
        detailLinearLayout.setPadding(0, ((BasePageActivity) context).getStatusBarHeight(), 0, 0);
        scrollView.addView(detailView);
        ImageView imageView = (ImageView) detailView.findViewById(R.id.more_details_image);
        TextView fileName = (TextView) detailView.findViewById(R.id.more_details_filename);
        fileName.setText(search.getName() + "." + search.getExtension());
        int iconRes = getIconByCategory(search.getCategory());
        if(!isSingleNAS) {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(search.getActions().getThumbnail(), iconRes, imageView);
        } else {
            DisplayImageHelper.getInstance().displayOnlineDetailImage(url + search.getActions().getThumbnail() + token, iconRes, imageView);
        }

        TextView authorTitle = (TextView) detailView.findViewById(R.id.more_details_author_title);
        TextView filesizeTitle = (TextView) detailView.findViewById(R.id.more_details_filesize_title);
        TextView pathTitle = (TextView) detailView.findViewById(R.id.more_details_path_title);
        TextView pathTitleSpace = (TextView) detailView.findViewById(R.id.path_title_space);
        TextView resolutionTitle = (TextView) detailView.findViewById(R.id.more_details_resolution_title);
        TextView cameramodelTitle = (TextView) detailView.findViewById(R.id.more_details_cameramodel_title);
        TextView exposuretimeTitle = (TextView) detailView.findViewById(R.id.more_details_exposuretime_title);
        TextView focallengthTitle = (TextView) detailView.findViewById(R.id.more_details_focallength_title);
        TextView isoTitle = (TextView) detailView.findViewById(R.id.more_details_iso_title);
        TextView flashTitle = (TextView) detailView.findViewById(R.id.more_details_flash_title);
        TextView fnumberTitle = (TextView) detailView.findViewById(R.id.more_details_fnumber_title);
        TextView durationTitle = (TextView) detailView.findViewById(R.id.more_details_duration_title);
        TextView samplerateTitle = (TextView) detailView.findViewById(R.id.more_details_samplerate_title);
        TextView albumTitle = (TextView) detailView.findViewById(R.id.more_details_album_title);
        TextView artistTitle = (TextView) detailView.findViewById(R.id.more_details_artist_title);
        TextView yearTitle = (TextView) detailView.findViewById(R.id.more_details_year_title);
        TextView channelTitle = (TextView) detailView.findViewById(R.id.more_details_channel_title);
        TextView trackTitle = (TextView) detailView.findViewById(R.id.more_details_track_title);
        TextView author = (TextView) detailView.findViewById(R.id.more_details_author);
        TextView filesize = (TextView) detailView.findViewById(R.id.more_details_filesize);
        TextView path = (TextView) detailView.findViewById(R.id.more_details_path);
        TextView pathSpace = (TextView) detailView.findViewById(R.id.path_space);
        TextView resolution = (TextView) detailView.findViewById(R.id.more_details_resolution);
        TextView cameramodel = (TextView) detailView.findViewById(R.id.more_details_cameramodel);
        TextView exposuretime = (TextView) detailView.findViewById(R.id.more_details_exposuretime);
        TextView focallength = (TextView) detailView.findViewById(R.id.more_details_focallength);
        TextView iso = (TextView) detailView.findViewById(R.id.more_details_iso);
        TextView flash = (TextView) detailView.findViewById(R.id.more_details_flash);
        TextView fnumber = (TextView) detailView.findViewById(R.id.more_details_fnumber);
        TextView duration = (TextView) detailView.findViewById(R.id.more_details_duration);
        TextView samplerate = (TextView) detailView.findViewById(R.id.more_details_samplerate);
        TextView album = (TextView) detailView.findViewById(R.id.more_details_album);
        TextView artist = (TextView) detailView.findViewById(R.id.more_details_artist);
        TextView year = (TextView) detailView.findViewById(R.id.more_details_year);
        TextView channel = (TextView) detailView.findViewById(R.id.more_details_chennel);
        TextView track = (TextView) detailView.findViewById(R.id.more_details_track);
        // MIME type taken from the name and extension, then written to the debug log.
        String mimeType = MimeTypes.getMimeTypeByFile(new File(search.getName() + "." + search.getExtension(   )));
        DebugLog.log(mimeType);
        if (mimeType != null) {
        if (mimeType.contains("pdf")) {
            authorTitle.setVisibility(View.VISIBLE);
            author.setVisibility(View.VISIBLE);
            filesizeTitle.setVisibility(View.VISIBLE);
            filesize.setVisibility(View.VISIBLE);
            pathTitle.setVisibility(View.VISIBLE);
            path.setVisibility(View.VISIBLE);
            pathSpace.setVisibility(View.VISIBLE);
            pathTitleSpace.setVisibility(View.VISIBLE);
            try{
                // Only the "author" key is used here. A null value shows "--", and any exception,
                // for example from a null list, also sets the author to "--".
                if(search.getMetadata().getAll().size() != 0) {
                    for (SearchMetadataAll all : search.getMetadata().getAll()) {
                        if (all.getKey().equals("author")) {
                            author.setText(all.getValue() == null ? "--" : String.valueOf(all.getValue()));
                        }
                    }
                }
            }catch (Exception e){
                author.setText("--");
            }
            filesize.setText(!SimpleUtils.formatCalculatedSize(search.getSize()).equals("")? SimpleUtils.formatCalculatedSize(search.getSize()):"--");
            path.setText(!search.getPath().equals("")? search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath():"--");
        }else if (mimeType.contains("image")) {
            resolutionTitle.setVisibility(View.VISIBLE);
            resolution.setVisibility(View.VISIBLE);
            cameramodelTitle.setVisibility(View.VISIBLE);
            cameramodel.setVisibility(View.VISIBLE);
            exposuretimeTitle.setVisibility(View.VISIBLE);
            exposuretime.setVisibility(View.VISIBLE);
            focallengthTitle.setVisibility(View.VISIBLE);
            focallength.setVisibility(View.VISIBLE);
            isoTitle.setVisibility(View.VISIBLE);
            iso.setVisibility(View.VISIBLE);
            flashTitle.setVisibility(View.VISIBLE);
            flash.setVisibility(View.VISIBLE);
            fnumberTitle.setVisibility(View.VISIBLE);
            fnumber.setVisibility(View.VISIBLE);
            pathTitle.setVisibility(View.VISIBLE);
            path.setVisibility(View.VISIBLE);
            pathSpace.setVisibility(View.VISIBLE);
            pathTitleSpace.setVisibility(View.VISIBLE);
            try {
                if (search.getMetadata().getAll().size() != 0) {
                    for (SearchMetadataAll all : search.getMetadata().getAll()) {
                        if (all.getKey().equals("iso_speed_ratings")) {
                            // Each known key fills one row. Both "images_quality" and
                            // "display_resolution" write to the resolution row, so whichever comes
                            // later in the list wins. An empty string shows "--", and the flash
                            // value is turned into display text by StringUtils.getTextFromKey
                            // together with the entry's display value.
                            iso.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        } else if (all.getKey().equals("model")) {
                            cameramodel.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        } else if (all.getKey().equals("exposure_time_f")) {
                            exposuretime.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        } else if (all.getKey().equals("images_quality") || all.getKey().equals("display_resolution")) {
                            resolution.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        } else if (all.getKey().equals("flash")) {
                            flash.setText(all.getValue().equals("") ? "--" : StringUtils.getTextFromKey(context, String.valueOf(all.getValue()), all.getDisplay()));
                        } else if (all.getKey().equals("focal_length")) {
                            focallength.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        } else if (all.getKey().equals("make")) {
                            // the maker is not shown
                        } else if (all.getKey().equals("f_number")) {
                            fnumber.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while reading entries resets every image row to "--", including rows
                // already filled from earlier entries.
                resolution.setText("--");
                iso.setText("--");
                cameramodel.setText("--");
                exposuretime.setText("--");
                flash.setText("--");
                focallength.setText("--");
                fnumber.setText("--");
            }
            path.setText(!search.getPath().equals("")? search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath():"--");

        }else if (mimeType.contains("video")) {
            durationTitle.setVisibility(View.VISIBLE);
            duration.setVisibility(View.VISIBLE);
            resolutionTitle.setVisibility(View.VISIBLE);
            resolution.setVisibility(View.VISIBLE);
            filesizeTitle.setVisibility(View.VISIBLE);
            filesize.setVisibility(View.VISIBLE);
            samplerateTitle.setVisibility(View.VISIBLE);
            samplerate.setVisibility(View.VISIBLE);
            pathTitle.setVisibility(View.VISIBLE);
            path.setVisibility(View.VISIBLE);
            pathSpace.setVisibility(View.VISIBLE);
            pathTitleSpace.setVisibility(View.VISIBLE);
            try{
                if(search.getMetadata().getAll().size() != 0) {
                    for (SearchMetadataAll all : search.getMetadata().getAll()) {
                        if (all.getKey().equals("sample_rate")) {
                            // The sample rate arrives as a number. Casting through double to int
                            // drops the fraction, so 128000.0 becomes "128000 bits/sec". A value
                            // that is not a Double throws ClassCastException, and the catch below
                            // sets the three video rows to "--".
                            samplerate.setText(all.getValue().equals("") ? "--" : (int) (double) all.getValue() + " bits/sec");
                        } else if (all.getKey().equals("videos_quality") || all.getKey().equals("display_resolution")) {
                            resolution.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        } else if (all.getKey().equals("duration")) {
                            // The duration is parsed from the value's text and formatted by
                            // OfflineSearchActivity.ProgressTime, which is called twice, once for
                            // the empty test and once for the text; an empty formatted result
                            // shows "--".
                            duration.setText(OfflineSearchActivity.ProgressTime(Double.parseDouble(String.valueOf(all.getValue()))).equals("") ? "--" : OfflineSearchActivity.ProgressTime(Double.parseDouble(String.valueOf(all.getValue()))));
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                samplerate.setText("--");
                resolution.setText("--");
                duration.setText("--");
            }
            filesize.setText(!SimpleUtils.formatCalculatedSize(search.getSize()).equals("")? SimpleUtils.formatCalculatedSize(search.getSize()):"--");
            path.setText(!search.getPath().equals("")? search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath():"--");

        }else if (mimeType.contains("audio")) {
            authorTitle.setVisibility(View.VISIBLE);
            author.setVisibility(View.VISIBLE);
            durationTitle.setVisibility(View.VISIBLE);
            duration.setVisibility(View.VISIBLE);
            albumTitle.setVisibility(View.VISIBLE);
            album.setVisibility(View.VISIBLE);
            artistTitle.setVisibility(View.VISIBLE);
            artist.setVisibility(View.VISIBLE);
            yearTitle.setVisibility(View.VISIBLE);
            year.setVisibility(View.VISIBLE);
            channelTitle.setVisibility(View.VISIBLE);
            channel.setVisibility(View.VISIBLE);
            trackTitle.setVisibility(View.VISIBLE);
            track.setVisibility(View.VISIBLE);
            try{
                if(search.getMetadata().getAll().size() != 0) {
                    for (SearchMetadataAll all : search.getMetadata().getAll()) {
                        if (all.getKey().equals("sample_rate")) {
                            // the sample rate is not shown for audio
                        } else if (all.getKey().equals("channels")) {
                            // Channels, release year and track number are numeric values shown
                            // without a fraction; for example 2.0 channels gives "2" and a release
                            // date of 2019.0 gives "2019".
                            channel.setText(all.getValue().equals("") ? "--" : String.valueOf((int)(double)all.getValue()));
                        } else if (all.getKey().equals("duration")) {
                            duration.setText(OfflineSearchActivity.ProgressTime(Double.parseDouble(String.valueOf(all.getValue()))).equals("") ? "--" : OfflineSearchActivity.ProgressTime(Double.parseDouble(String.valueOf(all.getValue()))));
                        } else if (all.getKey().equals("release_date")) {
                            year.setText(all.getValue().equals("") ? "--" : String.valueOf((int)(double)all.getValue()));
                        } else if (all.getKey().equals("album")) {
                            album.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        }else if (all.getKey().equals("title")) {
                            // the title is not shown
                        }else if (all.getKey().equals("musical_genre")) {
                            author.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        }else if (all.getKey().equals("artist")) {
                            artist.setText(all.getValue().equals("") ? "--" : String.valueOf(all.getValue()));
                        }else if (all.getKey().equals("track_number")) {
                            track.setText(all.getValue().equals("") ? "--" : String.valueOf((int) (double) all.getValue()));
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                resolution.setText("--");
                iso.setText("--");
                cameramodel.setText("--");
                exposuretime.setText("--");
                flash.setText("--");
                focallength.setText("--");
                fnumber.setText("--");
            }
            path.setText(!search.getPath().equals("")? search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath():"--");
        }else {
            // Known type outside the four families: only the size and path rows are shown.
            filesizeTitle.setVisibility(View.VISIBLE);
            filesize.setVisibility(View.VISIBLE);
            pathTitle.setVisibility(View.VISIBLE);
            path.setVisibility(View.VISIBLE);
            pathSpace.setVisibility(View.VISIBLE);
            pathTitleSpace.setVisibility(View.VISIBLE);
            filesize.setText(!SimpleUtils.formatCalculatedSize(search.getSize()).equals("")? SimpleUtils.formatCalculatedSize(search.getSize()):"--");
            path.setText(!search.getPath().equals("")? search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath():"--");
        }
        } else {
            // No MIME type at all: the same size and path rows as the fallback branch above.
            filesizeTitle.setVisibility(View.VISIBLE);
            filesize.setVisibility(View.VISIBLE);
            pathTitle.setVisibility(View.VISIBLE);
            path.setVisibility(View.VISIBLE);
            pathSpace.setVisibility(View.VISIBLE);
            pathTitleSpace.setVisibility(View.VISIBLE);
            filesize.setText(!SimpleUtils.formatCalculatedSize(search.getSize()).equals("")? SimpleUtils.formatCalculatedSize(search.getSize()):"--");
            path.setText(!search.getPath().equals("")? search.getQclSession().getServer().getDisplayModelName() + "/" + search.getPath():"--");
        }
    }

    /**
     * Bottom-sheet counterpart for a downloaded local file. The stored path is wrapped as a
     * QCL_File and used for the icon, name, open, share and delete actions; fragment performs the
     * deletion and drawerLayout is closed afterwards. A from value equal to From_Offline_Viewer
     * hides open and delete. Every button dismisses the sheet first.
     */
    public static void openOfflineInfoPageBottomSheet(DrawerLayout drawerLayout, ScrollView fileDetails, Context context, FileSearchModel model, ArrayList<? extends FileSearchModel> modelArrayList, FilesearchFragment fragment, OpenDetailCallback openDetailCallback, int from){
        BottomSheetDialog dialog = new BottomSheetDialog(context, R.style.BottomSheetDialog);
        View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.offline_info_page_bottom_sheet,null);
        dialog.setContentView(dialogView);
        dialog.show();
        final FileSearchModel fileSearchModel = model;
        final Context mContext = context;
        AppCompatImageView imageView = (AppCompatImageView) dialogView.findViewById(R.id.detail_image);
        TextView fileSize = (TextView) dialogView.findViewById(R.id.file_size);
        TextView fileDate = (TextView) dialogView.findViewById(R.id.file_date);
        TextView fileName = (TextView) dialogView.findViewById(R.id.file_name);
        TextView openButton = (TextView) dialogView.findViewById(R.id.file_openButton);
        TextView openInButton = (TextView) dialogView.findViewById(R.id.file_openinButton);
        TextView shareDirectButton = (TextView) dialogView.findViewById(R.id.file_sharedirectbutton);
        TextView deleteButton = (TextView) dialogView.findViewById(R.id.file_deleteButton);
        TextView detailButton = (TextView) dialogView.findViewById(R.id.file_detailButton);
        if(from == From_Offline_Viewer){
            openButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        }
        QCL_File qclFile = new QCL_File(context, fileSearchModel.getFilePath());
        final QCL_File file = qclFile;
        // The full path string. The displayed name is everything after its last "/", so
        // ".../Download/a.pdf" gives "a.pdf".
        String fullName = qclFile.toString();
        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
        IconPreview.getFileIcon(qclFile, imageView, false);
        fileName.setText(fullName.substring(fullName.lastIndexOf("/") + 1));
        fileSize.setText(SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()));
        // The modified date is shown as two parts joined by a space, "yyyy/MM/dd" then "hh:mm:ss",
        // both formatted with the English locale.
        fileDate.setText(yearFormat.format(fileSearchModel.getFileModifiedDate()) + " " + timeFormat.format(fileSearchModel.getFileModifiedDate()));
        openButton.setEnabled(true);
        // The recorded app package decides the open action. Files recorded against the app's own
        // package string open inside the app, and only when their MIME type is supported media or
        // text. Files recorded against another package open in that app.
        if (fileSearchModel.getFileApp().equals("com.zendavel.qsirch")){
            String mimeType = MimeTypes.getMimeTypeByFile(qclFile);
            if (mimeType != null && (MimeTypes.isSupportedMediaByMimeType(mimeType) || mimeType.contains("text"))) {
                openButton.setOnClickListener(view -> {
                            dialog.dismiss();
                            if (fileSearchModel.getFileApp().equals("com.zendavel.qsirch")) {
                                // Supported media is opened through openFileListWithMMM together
                                // with the whole model list; text types go to the plain openFile.
                                if (MimeTypes.isSupportedMediaByMimeType(mimeType)) {
                                    SimpleUtils.openFileListWithMMM(context, file, modelArrayList);
                                    return;
                                }
                                SimpleUtils.openFile(context, file);
                            } else {
                                SimpleUtils.openFile(context, file, fileSearchModel.getFileApp());
                            }
                });
            } else {
                openButton.setEnabled(false);
            }
        }else{
            // Files recorded for another app always get an enabled open button and are opened with
            // that app's package.
            openButton.setOnClickListener(view -> {
                dialog.dismiss();
                if (fileSearchModel.getFileApp().equals("com.zendavel.qsirch")){
                    if (MimeTypes.isSupportedMediaByFile(file)){
                        SimpleUtils.openFileListWithMMM(context, file, modelArrayList);
                        return;
                    }
                    SimpleUtils.openFile(context, file);
                }else{
                    SimpleUtils.openFile(context, file, fileSearchModel.getFileApp());
                }
            });
        }
        openInButton.setOnClickListener(view -> {
            dialog.dismiss();
            // Open-in always uses the plain openFile, whichever app the file was recorded for.
            SimpleUtils.openFile(context, file);
        });
        shareDirectButton.setOnClickListener(view -> {
            dialog.dismiss();
            try{
                // Sends the file with ACTION_SEND. The type is the file's MIME type, the stream is
                // a content URI from FileProvider, and the read-grant flag lets the receiving app
                // read that URI; the chooser title is the file name. FileProvider.getUriForFile
                // throws IllegalArgumentException when the authority or path is not configured,
                // and the catch then prints it and nothing is shared.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType(MimeTypes.getMimeTypeByFile(file));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_Title));
                Uri uri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,"com.example.myfileprovider",file));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(shareIntent, fullName.substring(fullName.lastIndexOf("/") + 1)));
            }catch (Exception e){
                e.printStackTrace();
            }
        });

        detailButton.setOnClickListener(view -> {
            dialog.dismiss();
            Intent intent = new Intent(mContext, OfflineDetailPageActivity.class);
            // The whole model travels as one intent extra under the key "fileSearchModel", so
            // FileSearchModel must be a type that putExtra accepts.
            intent.putExtra("fileSearchModel", fileSearchModel);
            ((Activity) mContext).startActivity(intent);
        });

        deleteButton.setOnClickListener(view -> {
            dialog.dismiss();
            // Deletion asks first. The message inserts the file name into the really_delete format
            // string, cancel just closes the dialog, and only OK deletes.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.delete));
            builder.setMessage(String.format(context.getString(R.string.really_delete), fullName.substring(fullName.lastIndexOf("/") + 1)));
            builder.setNegativeButton(context.getString(R.string.cancel), null);
            builder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A fresh QCL_File is made from the stored path for the fragment's deleteFile,
                    // and the END drawer is closed afterwards as well.
                    QCL_File file = new QCL_File(context, fileSearchModel.getFilePath());
                    fragment.deleteFile(file);
                    drawerLayout.closeDrawer(GravityCompat.END);
                }
            });
            builder.show();
        });
    }

    /**
     * Fills the reused right-hand drawer for a local file, then opens it. Download and share-link
     * rows are hidden, direct share is relabelled and disabled over 20,000,000 bytes, and open,
     * open-in, detail and delete act as in openOfflineInfoPageBottomSheet but without closing the
     * drawer. Everything sits in one try block, so any exception is logged and the remaining
     * steps, including opening the drawer, are skipped.
     */
    public static void setOfflineFileInfoDrawer(DrawerLayout drawerLayout, ScrollView fileDetails, Context context, FileSearchModel model, ArrayList<? extends FileSearchModel> modelArrayList, FilesearchFragment fragment, OpenDetailCallback openDetailCallback) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
        final Context mContext = context;
        final FileSearchModel fileSearchModel = model;
        try {
            ImageView closedrawerButton = (ImageView) fileDetails.findViewById(R.id.file_closedrawer);
            AppCompatImageView imageView = (AppCompatImageView) fileDetails.findViewById(R.id.detail_image);
            TextView fileSize = (TextView) fileDetails.findViewById(R.id.file_size);
            TextView fileType = (TextView) fileDetails.findViewById(R.id.file_type);
            TextView fileDate = (TextView) fileDetails.findViewById(R.id.file_date);
            TextView fileName = (TextView) fileDetails.findViewById(R.id.file_name);
            TextView filePath = (TextView) fileDetails.findViewById(R.id.file_path);
            TextView openButton = (TextView) fileDetails.findViewById(R.id.file_openButton);
            TextView openInButton = (TextView) fileDetails.findViewById(R.id.file_openinButton);
            LinearLayout downloadField = (LinearLayout) fileDetails.findViewById(R.id.filedownloadfield);
            LinearLayout shareLinkField = (LinearLayout) fileDetails.findViewById(R.id.filesharelinkfield);
            TextView shareDirectButton = (TextView) fileDetails.findViewById(R.id.file_sharedirectbutton);
            // The direct-share button takes the share_link text, while the separate share-link row
            // is hidden below.
            shareDirectButton.setText(context.getResources().getString(R.string.share_link));
            TextView detailButton = (TextView) fileDetails.findViewById(R.id.file_detailButton);
            TextView deleteButton = (TextView) fileDetails.findViewById(R.id.file_deleteButton);
            // Download and share-link rows apply only to remote hits, so both are hidden for local
            // files.
            downloadField.setVisibility(View.GONE);
            shareLinkField.setVisibility(View.GONE);
            QCL_File qclFile = new QCL_File(context, fileSearchModel.getFilePath());
            final QCL_File file = qclFile;
            String fullName = qclFile.toString();
            IconPreview.getFileIcon(qclFile, imageView, false);
            fileSize.setText(SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()));
            // The type shown is the text after the last "."; "/sdcard/Download/report.pdf" gives
            // "pdf". With no dot, lastIndexOf returns -1 and the whole path is shown.
            fileType.setText(fullName.substring(fullName.lastIndexOf(".") + 1));
            fileDate.setText(dateFormat.format(fileSearchModel.getFileModifiedDate()) + " " + timeFormat.format(fileSearchModel.getFileModifiedDate()));
            fileName.setText(fullName.substring(fullName.lastIndexOf("/") + 1));
            // The folder is the text before the last "/", for example "/sdcard/Download". A path
            // with no "/" makes substring(0, -1) throw, and the outer catch absorbs it.
            filePath.setText(fullName.substring(0, fullName.lastIndexOf("/")));
            shareDirectButton.setEnabled(fileSearchModel.getFileSize() <= 20000000);
            // Re-enabled first because the drawer's views are reused across files; the branch
            // below disables the button again for unsupported types.
            openButton.setEnabled(true);
            if (fileSearchModel.getFileApp().equals("com.zendavel.qsirch")) {
                String mimeType = MimeTypes.getMimeTypeByFile(qclFile);
                if (mimeType != null && (MimeTypes.isSupportedMediaByMimeType(mimeType) || mimeType.contains("text"))) {
                    openButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (fileSearchModel.getFileApp().equals("com.zendavel.qsirch")) {
                                if (MimeTypes.isSupportedMediaByMimeType(mimeType)) {
                                    SimpleUtils.openFileListWithMMM(context, file, modelArrayList);
                                    return;
                                }
                                SimpleUtils.openFile(context, file);
                            } else {
                                SimpleUtils.openFile(context, file, fileSearchModel.getFileApp());
                            }
                        }
                    });
                } else {
                    openButton.setEnabled(false);
                }
            } else {
                openButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fileSearchModel.getFileApp().equals("com.zendavel.qsirch")) {
                            if (MimeTypes.isSupportedMediaByFile(file)) {
                                SimpleUtils.openFileListWithMMM(context, file, modelArrayList);
                                return;
                            }
                            SimpleUtils.openFile(context, file);
                        } else {
                            SimpleUtils.openFile(context, file, fileSearchModel.getFileApp());
                        }
                    }
                });
            }

            closedrawerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    drawerLayout.closeDrawer(GravityCompat.END);
                }
            });

            openInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SimpleUtils.openFile(context, file);
                }
            });

            shareDirectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType(MimeTypes.getMimeTypeByFile(file));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_Title));
                        Uri uri = Uri.fromFile(file);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.example.myfileprovider", file));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(Intent.createChooser(shareIntent, fullName.substring(fullName.lastIndexOf("/") + 1)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            detailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, OfflineDetailPageActivity.class);
                    intent.putExtra("fileSearchModel", fileSearchModel);
                    ((Activity) mContext).startActivity(intent);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.delete));
                    builder.setMessage(String.format(context.getString(R.string.really_delete), fullName.substring(fullName.lastIndexOf("/") + 1)));
                    builder.setNegativeButton(context.getString(R.string.cancel), null);
                    builder.setPositiveButton(context.getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A new QCL_File from the stored path is handed to the fragment's
                            // deleteFile; this local shadows the outer file.
                            QCL_File file = new QCL_File(context, fileSearchModel.getFilePath());
                            fragment.deleteFile(file);
                            drawerLayout.closeDrawer(GravityCompat.END);
                        }
                    });
                    builder.show();
                }
            });

            // Opening is the last step, so the drawer appears only after every label and listener
            // is in place. A drawer that is already open is left open and simply shows the new
            // contents, and setFocusable(false) keeps the layout itself from taking focus.
            if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.openDrawer(GravityCompat.END);
                drawerLayout.setFocusable(false);
            }
        } catch (Exception e) {
            DebugLog.log("Corvin : " + e);
        }
    }

    /**
     * Local-file version of the fixed-layout detail builder, reading metadata from the file itself
     * instead of from server data. PDFs are opened with iText's PdfReader for the Author entry,
     * images go through ExifInterface and SimpleUtils.GetExif, and video and audio go through
     * MediaMetadataRetriever. Each family's rows are made visible and filled, and any other type
     * shows only size and path. Unlike the online builders, no status-bar padding is applied.
     */
    private static void ControlOfflineMoreDetails(Context context, FileSearchModel fileSearchModel, OpenDetailCallback openDetailCallback, ScrollView groupView) {
        QCL_File qclFile = new QCL_File(context, fileSearchModel.getFilePath());
        String fullName = qclFile.toString();
        openDetailCallback.openedDetail();
        LayoutInflater inflater = LayoutInflater.from(context);
        View detailView = inflater.inflate(R.layout.file_moredetails_view, null);
        // The layout is added to the scroll view first; all lookups below go through detailView
        // itself.
        groupView.addView(detailView);

        AppCompatImageView imageView = (AppCompatImageView) detailView.findViewById(R.id.more_details_image);
        TextView fileName = (TextView) detailView.findViewById(R.id.more_details_filename);
        fileName.setText(fullName.substring(fullName.lastIndexOf("/") + 1));
        IconPreview.getFileIcon(qclFile, imageView, false);

        TextView authorTitle = (TextView) detailView.findViewById(R.id.more_details_author_title);
        TextView filesizeTitle = (TextView) detailView.findViewById(R.id.more_details_filesize_title);
        TextView pathTitle = (TextView) detailView.findViewById(R.id.more_details_path_title);
        TextView pathTitleSpace = (TextView) detailView.findViewById(R.id.path_title_space);
        TextView resolutionTitle = (TextView) detailView.findViewById(R.id.more_details_resolution_title);
        TextView cameramodelTitle = (TextView) detailView.findViewById(R.id.more_details_cameramodel_title);
        TextView exposuretimeTitle = (TextView) detailView.findViewById(R.id.more_details_exposuretime_title);
        TextView focallengthTitle = (TextView) detailView.findViewById(R.id.more_details_focallength_title);
        TextView isoTitle = (TextView) detailView.findViewById(R.id.more_details_iso_title);
        TextView flashTitle = (TextView) detailView.findViewById(R.id.more_details_flash_title);
        TextView fnumberTitle = (TextView) detailView.findViewById(R.id.more_details_fnumber_title);
        TextView durationTitle = (TextView) detailView.findViewById(R.id.more_details_duration_title);
        TextView samplerateTitle = (TextView) detailView.findViewById(R.id.more_details_samplerate_title);
        TextView albumTitle = (TextView) detailView.findViewById(R.id.more_details_album_title);
        TextView artistTitle = (TextView) detailView.findViewById(R.id.more_details_artist_title);
        TextView yearTitle = (TextView) detailView.findViewById(R.id.more_details_year_title);
        TextView channelTitle = (TextView) detailView.findViewById(R.id.more_details_channel_title);
        TextView trackTitle = (TextView) detailView.findViewById(R.id.more_details_track_title);
        TextView author = (TextView) detailView.findViewById(R.id.more_details_author);
        TextView filesize = (TextView) detailView.findViewById(R.id.more_details_filesize);
        TextView path = (TextView) detailView.findViewById(R.id.more_details_path);
        TextView pathSpace = (TextView) detailView.findViewById(R.id.path_space);
        TextView resolution = (TextView) detailView.findViewById(R.id.more_details_resolution);
        TextView cameramodel = (TextView) detailView.findViewById(R.id.more_details_cameramodel);
        TextView exposuretime = (TextView) detailView.findViewById(R.id.more_details_exposuretime);
        TextView focallength = (TextView) detailView.findViewById(R.id.more_details_focallength);
        TextView iso = (TextView) detailView.findViewById(R.id.more_details_iso);
        TextView flash = (TextView) detailView.findViewById(R.id.more_details_flash);
        TextView fnumber = (TextView) detailView.findViewById(R.id.more_details_fnumber);
        TextView duration = (TextView) detailView.findViewById(R.id.more_details_duration);
        TextView samplerate = (TextView) detailView.findViewById(R.id.more_details_samplerate);
        TextView album = (TextView) detailView.findViewById(R.id.more_details_album);
        TextView artist = (TextView) detailView.findViewById(R.id.more_details_artist);
        TextView year = (TextView) detailView.findViewById(R.id.more_details_year);
        TextView channel = (TextView) detailView.findViewById(R.id.more_details_chennel);
        TextView track = (TextView) detailView.findViewById(R.id.more_details_track);
        String mimeType = MimeTypes.getMimeTypeByFile(qclFile);
        if (mimeType != null) {
            if (mimeType.contains("pdf")) {
                authorTitle.setVisibility(View.VISIBLE);
                author.setVisibility(View.VISIBLE);
                filesizeTitle.setVisibility(View.VISIBLE);
                filesize.setVisibility(View.VISIBLE);
                pathTitle.setVisibility(View.VISIBLE);
                pathTitleSpace.setVisibility(View.VISIBLE);
                path.setVisibility(View.VISIBLE);
                pathSpace.setVisibility(View.VISIBLE);
                try {
                    // PdfReader parses the file at fullName, and getInfo returns the document
                    // information entries; a missing "Author" key shows "--". An IOException
                    // leaves the author, size and path rows unfilled.
                    PdfReader reader = new PdfReader(fullName);
                    HashMap<String, String> info = reader.getInfo();
                    author.setText(info.get("Author") == null ? "--" : info.get("Author"));
                    filesize.setText(!SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()).equals("") ? SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()) : "--");
                    path.setText(!fullName.substring(0, fullName.lastIndexOf("/")).equals("") ? fullName.substring(0, fullName.lastIndexOf("/")) : "--");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mimeType.contains("image")) {
                try {
                    resolutionTitle.setVisibility(View.VISIBLE);
                    resolution.setVisibility(View.VISIBLE);
                    cameramodelTitle.setVisibility(View.VISIBLE);
                    cameramodel.setVisibility(View.VISIBLE);
                    exposuretimeTitle.setVisibility(View.VISIBLE);
                    exposuretime.setVisibility(View.VISIBLE);
                    focallengthTitle.setVisibility(View.VISIBLE);
                    focallength.setVisibility(View.VISIBLE);
                    isoTitle.setVisibility(View.VISIBLE);
                    iso.setVisibility(View.VISIBLE);
                    flashTitle.setVisibility(View.VISIBLE);
                    flash.setVisibility(View.VISIBLE);
                    fnumberTitle.setVisibility(View.VISIBLE);
                    fnumber.setVisibility(View.VISIBLE);
                    pathTitle.setVisibility(View.VISIBLE);
                    pathTitleSpace.setVisibility(View.VISIBLE);
                    path.setVisibility(View.VISIBLE);
                    pathSpace.setVisibility(View.VISIBLE);
                    // ExifInterface reads the tags of the file at fullName; GetExif turns them,
                    // with the model, into a map of display strings keyed by the names used below.
                    ExifInterface exifInterface = new ExifInterface(fullName);
                    ArrayMap getEXIF = SimpleUtils.GetExif(fileSearchModel, exifInterface);
                    path.setText(!fullName.substring(0, fullName.lastIndexOf("/")).equals("") ? fullName.substring(0, fullName.lastIndexOf("/")) : "--");
                    // Resolution from the EXIF map: an empty length or width shows "--", a "0" in
                    // either falls back to decoding the image bounds with getNormalIMGSize, and
                    // otherwise the two values are joined by "*".
                    if (getEXIF.get("filelength").equals("") || getEXIF.get("filewidth").equals("")) {
                        resolution.setText("--");
                    } else if (getEXIF.get("filelength").equals("0") || getEXIF.get("filewidth").equals("0")) {
                        resolution.setText(getNormalIMGSize(Uri.fromFile(qclFile)));
                    } else {
                        resolution.setText(getEXIF.get("filelength") + "*" + getEXIF.get("filewidth"));
                    }
                    cameramodel.setText(getEXIF.get("cameramodel").toString().equals("") ? "--" : getEXIF.get("cameramodel").toString());
                    exposuretime.setText(getEXIF.get("exposuretime").toString().equals("") ? "--" : getEXIF.get("exposuretime").toString());
                    focallength.setText(getEXIF.get("focallength").toString().equals("") ? "--" : getEXIF.get("focallength").toString());
                    iso.setText(getEXIF.get("iso").toString().equals("") ? "--" : getEXIF.get("iso").toString());
                    flash.setText(getEXIF.get("flash").toString().equals("") ? "--" : getEXIF.get("flash").toString());
                    fnumber.setText(getEXIF.get("fnumber").toString().equals("") ? "--" : getEXIF.get("fnumber").toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mimeType.contains("video")) {
                try {
                    durationTitle.setVisibility(View.VISIBLE);
                    duration.setVisibility(View.VISIBLE);
                    resolutionTitle.setVisibility(View.VISIBLE);
                    resolution.setVisibility(View.VISIBLE);
                    filesizeTitle.setVisibility(View.VISIBLE);
                    filesize.setVisibility(View.VISIBLE);
                    samplerateTitle.setVisibility(View.VISIBLE);
                    samplerate.setVisibility(View.VISIBLE);
                    pathTitle.setVisibility(View.VISIBLE);
                    pathTitleSpace.setVisibility(View.VISIBLE);
                    path.setVisibility(View.VISIBLE);
                    pathSpace.setVisibility(View.VISIBLE);
                    // The retriever reads the local file through a file Uri, and each
                    // extractMetadata call returns the tag as a string.
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(context, Uri.fromFile(qclFile));
                    // The retriever's duration is a millisecond count as text; it is parsed to int
                    // and formatted by ProgressmillisecondTime, so "90000" stands for 90 seconds.
                    duration.setText(OfflineSearchActivity.ProgressmillisecondTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))).equals("") ? "--" : OfflineSearchActivity.ProgressmillisecondTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));

                    if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).equals("") || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).equals(""))
                        resolution.setText("--");
                    // Width comes first, then height, giving for example "1920 X 1080".
                    resolution.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " X " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    filesize.setText(!SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()).equals("") ? SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()) : "--");
                    if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE).equals(""))
                        samplerate.setText("--");
                    // METADATA_KEY_BITRATE is the stream's bitrate in bits per second, and it is
                    // shown in the sample-rate row.
                    samplerate.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) + " bits/sec");
                    path.setText(!fullName.substring(0, fullName.lastIndexOf("/")).equals("") ? fullName.substring(0, fullName.lastIndexOf("/")) : "--");
                } catch (Exception e) {
                    // metadata could not be read, the fields keep what was set so far
                }
            } else if (mimeType.contains("audio")) {
                try {
                    authorTitle.setVisibility(View.VISIBLE);
                    author.setVisibility(View.VISIBLE);
                    durationTitle.setVisibility(View.VISIBLE);
                    duration.setVisibility(View.VISIBLE);
                    albumTitle.setVisibility(View.VISIBLE);
                    album.setVisibility(View.VISIBLE);
                    artistTitle.setVisibility(View.VISIBLE);
                    artist.setVisibility(View.VISIBLE);
                    yearTitle.setVisibility(View.VISIBLE);
                    year.setVisibility(View.VISIBLE);
                    channelTitle.setVisibility(View.VISIBLE);
                    channel.setVisibility(View.VISIBLE);
                    trackTitle.setVisibility(View.VISIBLE);
                    track.setVisibility(View.VISIBLE);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(context, Uri.fromFile(qclFile));
                    // A missing author tag comes back as null and shows "--".
                    author.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR) == null ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR));
                    duration.setText(OfflineSearchActivity.ProgressmillisecondTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))).equals("") ? "--" : OfflineSearchActivity.ProgressmillisecondTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
                    artist.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                    album.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                    year.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
                    channel.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS));
                    track.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
                } catch (Exception e) {
                    // metadata could not be read, the fields keep what was set so far
                }
            } else {
                filesizeTitle.setVisibility(View.VISIBLE);
                filesize.setVisibility(View.VISIBLE);
                pathTitle.setVisibility(View.VISIBLE);
                pathTitleSpace.setVisibility(View.VISIBLE);
                path.setVisibility(View.VISIBLE);
                pathSpace.setVisibility(View.VISIBLE);
                filesize.setText(!SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()).equals("") ? SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()) : "--");
                path.setText(!fullName.substring(0, fullName.lastIndexOf("/")).equals("") ? fullName.substring(0, fullName.lastIndexOf("/")) : "--");
            }
        } else {
            filesizeTitle.setVisibility(View.VISIBLE);
            filesize.setVisibility(View.VISIBLE);
            pathTitle.setVisibility(View.VISIBLE);
            path.setVisibility(View.VISIBLE);
            pathTitleSpace.setVisibility(View.VISIBLE);
            pathSpace.setVisibility(View.VISIBLE);
            filesize.setText(!SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()).equals("") ? SimpleUtils.formatCalculatedSize(fileSearchModel.getFileSize()) : "--");
            path.setText(!fullName.substring(0, fullName.lastIndexOf("/")).equals("") ? fullName.substring(0, fullName.lastIndexOf("/")) : "--");
        }
    }

    /**
     * Reads only an image's dimensions: inJustDecodeBounds makes BitmapFactory fill outWidth and
     * outHeight without allocating pixels. The result is height, "*", width, so a photo 4000 wide
     * and 3000 high gives "3000*4000", and a file that cannot be decoded gives "-1*-1". The path
     * comes from the Uri, so it must be a file Uri.
     */
    public static String getNormalIMGSize(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(uri.getPath()).getAbsolutePath(), options);
        return String.valueOf(options.outHeight)
                + "*"
                + String.valueOf(options.outWidth);
    }

    /**
     * Shows an audio file's embedded cover art in imageView, falling back to the generic audio
     * icon when there is no picture or the source cannot be read. Every path also sets
     * adjustViewBounds, so the view keeps the drawable's aspect ratio.
     */
    public static void setCoverBitmapFromPath(String audioPath, ImageView imageView) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(audioPath);
            byte[] bytes = mediaMetadataRetriever.getEmbeddedPicture();
            Bitmap bitmap = null;
            if (bytes != null) {
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imageView.setImageBitmap(bitmap);
                imageView.setAdjustViewBounds(true);
            } else {
                imageView.setImageResource(R.drawable.ic_filetype_audio);
                imageView.setAdjustViewBounds(true);
            }
        } catch (Exception e) {
            imageView.setImageResource(R.drawable.ic_filetype_audio);
            imageView.setAdjustViewBounds(true);
        }
    }

    /**
     * Adds a row only when getDetailItem built one, so null values and missing titles leave no gap
     * in the list.
     */
    private static void addDetailItem(Context context, LinearLayout itemsLayout, LayoutInflater inflater, @StringRes int titleRes, Object value) {
        View detailItem = getDetailItem(context, inflater, titleRes, value);
        if (detailItem != null) {
            itemsLayout.addView(detailItem);
        }
    }

    /**
     * Inflates one title/value row and picks the value text by runtime type. The strings "true"
     * and "false" become the localised on/off strings, and other strings appear as they are.
     * Double durations go through ProgressTime, and other Doubles are shown with at most one
     * decimal. Lists are joined with ", ", and BaseDetailsModel shows its display value; any other
     * type leaves the value view as inflated. Returns null when value is null or titleRes is 0.
     */
    private static View getDetailItem(Context context, LayoutInflater inflater, @StringRes int titleRes, Object value) {
        if (value != null && titleRes != 0) {
            View detailItemView = inflater.inflate(R.layout.file_moredetails_items_v2, null);
            TextView titleTextView = (TextView) detailItemView.findViewById(R.id.more_details_title);
            TextView valueTextView = (TextView) detailItemView.findViewById(R.id.more_details_value);
            titleTextView.setText(context.getString(titleRes));
            if (value instanceof String) {
                if (value.equals("true")) {
                    valueTextView.setText(context.getString(R.string.str_on));
                } else if (value.equals("false")) {
                    valueTextView.setText(context.getString(R.string.str_off));
                } else {
                    valueTextView.setText((String) value);
                }
            } else if (value instanceof Double) {
                if (titleRes == R.string.duration) {
                    valueTextView.setText(OfflineSearchActivity.ProgressTime(Double.parseDouble(String.valueOf(value))).equals("") ? "--" : OfflineSearchActivity.ProgressTime(Double.parseDouble(String.valueOf(value))));
                } else {
                    // DecimalFormat "#.#" keeps at most one decimal and drops a trailing zero:
                    // 3.14159 gives "3.1" and 2.0 gives "2". Its default rounding is half-even, so
                    // 0.25 gives "0.2".
                    valueTextView.setText(String.valueOf(new DecimalFormat("#.#").format(value)));
                }
            } else if (value instanceof ArrayList) {
                // Joins with ", ": the first element gets a separator when more follow, the last
                // gets none, and middle ones get one each. So ["a","b","c"] gives "a, b, c", ["a"]
                // gives "a", and an empty list gives "".
                String valueString = "";
                for (int i = 0; i < ((ArrayList) value).size(); i++) {
                    if (i == 0 && ((ArrayList) value).size() > 1) {
                        valueString += ((ArrayList) value).get(0) + ", ";
                    } else if (i == ((ArrayList) value).size() - 1) {
                        valueString += ((ArrayList) value).get(i);
                    } else {
                        valueString += (((ArrayList) value).get(i) + ", ");
                    }
                }
                valueTextView.setText(valueString);
            } else if (value instanceof BaseDetailsModel) {
                // A display value that is neither a String nor a Double leaves the value text as
                // inflated.
                if (((BaseDetailsModel) value).getValue().getDisplay() instanceof String) {
                    valueTextView.setText(((BaseDetailsModel) value).getValue().getDisplay().toString());
                } else if (((BaseDetailsModel) value).getValue().getDisplay() instanceof Double) {
                    valueTextView.setText(String.valueOf(((BaseDetailsModel) value).getValue().getDisplay()));
                }
            }
            return detailItemView;
        }
        return null;
    }

    /**
     * Shows or hides the no-results overlay. When showing, the no_result_msg string is split on
     * "-" and needs at least four parts: the first is shown as it is, and the next three get the
     * "-" put back in front, so "Tips-A-B-C" becomes "Tips", "-A", "-B", "-C". It also sets the
     * result count label to 0 and hides the filter and more-menu icons. Only a
     * NullPointerException from a missing view is caught and logged.
     */
    public static void setNoResultVisible(Context context, View rootView, boolean v) {
        if (v) {
            try {
                rootView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.VISIBLE);
                String[] string_list = context.getString(R.string.no_result_msg).split("-");
                ((AppCompatImageView) rootView.findViewById(R.id.no_result_image)).setImageResource(R.drawable.img_noresult);
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text1)).setText(context.getString(R.string.no_result_title));
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text2)).setText(string_list[0]);
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text3)).setText("-" + string_list[1]);
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text4)).setText("-" + string_list[2]);
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text5)).setText("-" + string_list[3]);
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text2)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text3)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text4)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.no_result_found_view_text5)).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.search_result_text)).setText(context.getString(R.string.str_search_results) + " (0)");
                ((ImageView) rootView.findViewById(R.id.filter_imageview)).setVisibility(View.GONE);
                ((ImageView) rootView.findViewById(R.id.more_menu)).setVisibility(View.GONE);
            } catch (NullPointerException e) {
                DebugLog.log("no search_result_text");
            }
        } else {
            // Hiding touches only the overlay; the texts and icons changed when it was shown stay
            // as they were.
            rootView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.GONE);
        }
    }

    public static void setNoConnectedNASVisible(Context context, View rootView, boolean v) {
        if (v) {
            rootView.findViewById(R.id.no_nas_found_scrollview).setVisibility(View.VISIBLE);
            // bringToFront moves the overlay to the end of its parent's child order, so it is
            // drawn over the other children.
            rootView.findViewById(R.id.no_nas_found_scrollview).bringToFront();
            ((AppCompatImageView) rootView.findViewById(R.id.no_nas_found_image)).setImageResource(R.drawable.img_nonas);
            ((TextView) rootView.findViewById(R.id.no_nas_found_view_text1)).setText(context.getString(R.string.no_nas_connected_title));
            ((TextView) rootView.findViewById(R.id.no_nas_found_view_text2)).setText(context.getString(R.string.no_nas_connected_msg));
            ((TextView) rootView.findViewById(R.id.no_nas_found_view_text3)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_nas_found_view_text4)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_nas_found_view_text5)).setVisibility(View.GONE);

        } else {
            rootView.findViewById(R.id.no_nas_found_scrollview).setVisibility(View.GONE);
        }
    }

    /**
     * With z true, shows the search-disabled overlay: v is inserted into the pause_time_message
     * format and k into the restart_time_message format, each through String.valueOf, and both are
     * rendered as HTML, so markup in those strings takes effect. With z false it only hides the
     * overlay.
     */
    public static void setSearchDisabledNASVisible(Context context, View rootView, String v, String k, boolean z) {
        if (z) {
            rootView.findViewById(R.id.search_disabled_scrollview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.search_disabled_scrollview).bringToFront();
            ((AppCompatImageView) rootView.findViewById(R.id.search_disabled_image)).setImageResource(R.drawable.img_nasdisable);
            ((TextView) rootView.findViewById(R.id.search_disabled_view_text1)).setText(context.getString(R.string.search_function_disabled));
            ((TextView) rootView.findViewById(R.id.search_disabled_view_text2)).setText(Html.fromHtml(String.format(context.getString(R.string.pause_time_message), String.valueOf(v))));
            ((TextView) rootView.findViewById(R.id.search_disabled_view_text3)).setText(Html.fromHtml(String.format(context.getString(R.string.restart_time_message), String.valueOf(k))));
            ((TextView) rootView.findViewById(R.id.search_disabled_view_text4)).setText(R.string.search_disabled_message_long);
        } else {
            rootView.findViewById(R.id.search_disabled_scrollview).setVisibility(View.GONE);
        }
    }

    public static void setQsirchOfflineNASViewVisible(Context context, View rootView, boolean v) {
        if (v) {
            rootView.findViewById(R.id.qsirch_offline_scrollview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.qsirch_offline_scrollview).bringToFront();
            ((AppCompatImageView) rootView.findViewById(R.id.qsirch_offline_image)).setImageResource(R.drawable.img_nonas);
            ((TextView) rootView.findViewById(R.id.qsirch_offline_view_text1)).setText(R.string.qsirch_offline_title);
            ((TextView) rootView.findViewById(R.id.qsirch_offline_view_text2)).setText(R.string.qsirch_offline_message);
            ((TextView) rootView.findViewById(R.id.qsirch_offline_view_text3)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.qsirch_offline_view_text4)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.qsirch_offline_view_text5)).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.qsirch_offline_scrollview).setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the no-results overlay for an empty folder: only the title line stays visible, with
     * the empty_folder text and the no-file image. Because the overlay is shared, this method and
     * setNoResultVisible overwrite each other's image and title.
     */
    public static void setNoFileVisible(Context context, View rootView, boolean show) {
        if (show) {
            rootView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_result_found_scrollview).bringToFront();
            ((AppCompatImageView) rootView.findViewById(R.id.no_result_image)).setImageResource(R.drawable.img_nofile);
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text1)).setText(context.getString(R.string.empty_folder));
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text2)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text3)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text4)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text5)).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.no_result_found_scrollview).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the other overlay helpers, rootView here is the overlay itself: it is shown, brought
     * to the front and filled with the empty-task image and title, or it is simply hidden.
     */
    public static void setNoTaskVisible(Context context, View rootView, boolean s) {
        if (s) {
            rootView.setVisibility(View.VISIBLE);
            rootView.bringToFront();
            ((AppCompatImageView) rootView.findViewById(R.id.no_result_image)).setImageResource(R.drawable.img_notask);
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text1)).setText(context.getString(R.string.empty_task));
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text2)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text3)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text4)).setVisibility(View.GONE);
            ((TextView) rootView.findViewById(R.id.no_result_found_view_text5)).setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    //return the resId of the themed attr or its value if not found (could be the attr is not a reference - @xxx/xxx - but an single value)
    public static int resolvedAttr(@AttrRes int resId, Context context) {
        // resolveAttribute is called with reference following on, so a chain of attribute
        // references is followed to its end. If the theme lacks the attribute, both fields keep
        // their initial zeros and the method returns 0.
        TypedValue typedValue = new TypedValue();

        context.getTheme().resolveAttribute(resId, typedValue, true);

        //typedValue.resourceId = 0 if the attribute was found but it was not a reference - it was a single value
        if (typedValue.resourceId != 0) {
            //return typedValue if it's referenced (a normal resource)
            return typedValue.resourceId;
        } else {
            //return the value in case it's a single value so instead of passing the returned resId to ContextCompat.getColor() or similar we just set it directly
            return typedValue.data;
        }
    }

    //only for color attribute - it will resolve styleable attributes as well: ?attr/ or ?android:attr/ like colorPrimary etc
    public static int resolvedColorAttr(@AttrRes int colorAttr, Context context) {
        // The attribute is resolved in the theme first, then typedValue.data is passed to
        // obtainStyledAttributes as a style resource to read colorAttr from.
        TypedValue typedValue = new TypedValue();

        //resolve the attribute
        context.getTheme().resolveAttribute(colorAttr, typedValue, true);

        //(try)get the style's attributes
        TypedArray arr = context.obtainStyledAttributes(typedValue.data, new int[]{colorAttr});
        //the real color, white if it can't be resolved
        return arr.getColor(0, Color.WHITE);
    }

    /**
     * Converts an array resource into the resource ids of its entries, one per position, in the
     * same order; an entry that is not a resource reference gives 0. For example, an array of
     * three drawable references yields three drawable ids. The TypedArray is recycled before
     * returning, so it must not be used afterwards.
     */
    public static int[] ResStringToResId(int aid, Context context) {
        TypedArray typedArray = context.getResources().obtainTypedArray(aid);

        int len = typedArray.length();
        int[] resultIds = new int[len];

        for (int i = 0; i < len; i++) {
            resultIds[i] = typedArray.getResourceId(i, 0);
        }

        typedArray.recycle();
        return resultIds;
    }

    /**
     * Returns the icon of the first recognised category in list order, so
     * ["Documents","PDF","Images"] gives the PDF icon. Matching is exact and case-sensitive, and
     * an empty list or no match gives the unknown-file icon.
     */
    public static int getIconByCategory(ArrayList<String> categories) {
        for (String category : categories) {
            switch (category) {
                case "PDF":
                    return R.drawable.ic_filetype_pdf;
                case "Images":
                    return R.drawable.ic_filetype_image;
                case "Videos":
                    return R.drawable.ic_filetype_video;
                case "Music":
                    return R.drawable.ic_filetype_audio;
                case "Word":
                    return R.drawable.ic_filetype_word;
                case "Excel":
                    return R.drawable.ic_filetype_excel;
                case "PowerPoint":
                    return R.drawable.ic_filetype_ppt;
                case "Email":
                    return R.drawable.ic_filetype_email;
            }
        }
        return R.drawable.ic_filetype_unknown;
    }

    public static int getIconByCategory(String category) {
        if (category.contains("image")){
            return R.drawable.ic_filetype_unknown;
        }else if (category.contains("video")){
            return R.drawable.ic_filetype_unknown;
        }else if (category.contains("audio")){
            return R.drawable.ic_filetype_unknown;
        }
        return R.drawable.ic_filetype_unknown;
    }

    /**
     * Decides dark mode from the stored appearance value. A missing value defaults to DEFAULT on
     * API 29 (Q) and later and to LIGHT before that. The value is upper-cased, so "dark" also
     * matches. DEFAULT follows the night bits of the application context's configuration, DARK is
     * always true, and LIGHT or any other value gives false.
     */
    public static boolean checkIsDarkMode(Context context) {
        SharedPreferences qsirchPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String appearance = qsirchPreferences.getString(PREFERENCES_APPEARANCE, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? DEFAULT_MODE_INDEX : LIGHT_MODE_INDEX));
        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, which are NIGHT_YES,
        // NIGHT_NO or NIGHT_UNDEFINED; only YES counts as dark.
        int currentMode = AppInstance.getInstance().getApplicationContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (appearance.toUpperCase()) {
            case DEFAULT_MODE_INDEX:
                return (currentMode == Configuration.UI_MODE_NIGHT_YES);
            case DARK_MODE_INDEX:
                return true;
        }
        return false;
    }

    /**
     * Applies the decision to the whole app through AppCompatDelegate, then updates the
     * device-icon style; both steps read the same preference, so they agree.
     */
    public static void checkDarkMode(Context context) {
        // setDefaultNightMode recreates any started AppCompat activities when the mode actually
        // changes.
        AppCompatDelegate.setDefaultNightMode(checkIsDarkMode(context) ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        initNasIcon(context);
    }

    /**
     * Hands the context to the device-icon helper before setting its colour style, "dark" or
     * "light" according to checkIsDarkMode.
     */
    public static void initNasIcon(Context context) {
        QnapDeviceIcon.initContext(context);
        QnapDeviceIcon.setColorStyle(UIUtils.checkIsDarkMode(context) ? "dark" : "light");
    }

    /**
     * Pads view by the system bars and display cutout on the left, right and bottom while setting
     * top padding to 0, so content can draw under the status bar. Each inset pass replaces the
     * padding rather than adding to it, so padding set in the layout is lost. Returning CONSUMED
     * means child views receive no remaining insets.
     */
    public static void adjustUI(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }

    /**
     * Same as adjustUI, but the top is also padded by the status bar or cutout, so the view's
     * content starts below it.
     */
    public static void adjustMenuUI(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
        });
    }
}
