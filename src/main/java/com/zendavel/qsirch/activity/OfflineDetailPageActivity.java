/*
 * Shows a details screen for one file, described by a serialized FileSearchModel passed in the
 * launching intent. onCreate inflates the layout, reads the model into mFileSearchModel, sets up
 * the toolbar and then runs initUI, which depends on the model already being read. initUI finds
 * the label and value views, picks one branch from the file's MIME type, makes that branch's rows
 * visible and fills them. Values come from PDF info, EXIF tags, MediaMetadataRetriever metadata,
 * or the model's size and the file's parent folder, and an empty value is shown as "--". Each
 * retriever is released in a finally block through releaseRetriever.
 */
package com.zendavel.qsirch.activity;

import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import com.itextpdf.text.pdf.PdfReader;
import com.zendavel.login.activity.BaseActivity;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.preview.IconPreview;
import com.zendavel.qsirch.preview.MimeTypes;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.common.library.sdcard.QCL_File;

import java.io.IOException;
import java.util.HashMap;

public class OfflineDetailPageActivity extends BaseActivity {
    /**
     * Set once in getExtraValue from the intent extra "fileSearchModel" and read by initUI for the
     * file path and size; it is null if the extra is absent.
     */
    private FileSearchModel mFileSearchModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initUI and setToolBar look up views. getExtraValue must
        // run before initUI because initUI dereferences mFileSearchModel.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_moredetails_view);
        getExtraValue();
        setToolBar();
        initUI();
        UIUtils.adjustUI(findViewById(R.id.main_container));
    }

    /**
     * setSupportActionBar has to come first so that getSupportActionBar returns this toolbar's
     * action bar before the up button and title are set on it.
     */
    private void setToolBar() {
        Toolbar mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setToolbarPadding(mToolBar);
        getSupportActionBar().setTitle(getResources().getString(R.string.details));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity is finished on the back key, but the event is still passed to super, so the
        // default back handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in setToolBar, arrives as android.R.id.home and is
        // routed to the normal back behaviour. It returns true so no other handler sees it.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void getExtraValue() {
        // The cast assumes the extra was stored as a FileSearchModel; any other Serializable type
        // would throw ClassCastException here.
        mFileSearchModel = (FileSearchModel) getIntent().getSerializableExtra("fileSearchModel");
    }

    private void initUI() {
        // file_path is the string form of this QCL_File. It is used for the name, for the parent
        // folder and as the source path for the PDF and EXIF readers.
        QCL_File mQCowFile = new QCL_File(this, mFileSearchModel.getFilePath());
        String file_path = mQCowFile.toString();
        AppCompatImageView file_icon = findViewById(R.id.more_details_image);
        TextView file_name = findViewById(R.id.more_details_filename);
        // Takes the text after the last "/". For "/sdcard/Music/a.mp3", lastIndexOf gives 13, so
        // the name is "a.mp3". With no slash, lastIndexOf is -1 and the whole string is kept.
        file_name.setText(file_path.substring(file_path.lastIndexOf("/") + 1));
        IconPreview.getFileIcon(mQCowFile, file_icon, false);

        // Title views label each row; the matching value views are found further down. A branch
        // makes a pair visible before it fills the value.
        TextView more_details_author_title = findViewById(R.id.more_details_author_title);
        TextView more_details_filesize_title = findViewById(R.id.more_details_filesize_title);
        TextView more_details_path_title = findViewById(R.id.more_details_path_title);
        TextView more_details_path_title_defaultSpace = findViewById(R.id.path_title_space);
        TextView more_details_resolution_title = findViewById(R.id.more_details_resolution_title);
        TextView more_details_cameramodel_title = findViewById(R.id.more_details_cameramodel_title);
        TextView more_details_exposuretime_title = findViewById(R.id.more_details_exposuretime_title);
        TextView more_details_focallength_title = findViewById(R.id.more_details_focallength_title);
        TextView more_details_iso_title = findViewById(R.id.more_details_iso_title);
        TextView more_details_flash_title = findViewById(R.id.more_details_flash_title);
        TextView more_details_fnumber_title = findViewById(R.id.more_details_fnumber_title);

        TextView more_details_duration_title = findViewById(R.id.more_details_duration_title);
        TextView more_details_samplerate_title = findViewById(R.id.more_details_samplerate_title);

        // Variable names and view ids differ here: the album row is held in audiomodel, artist in
        // audioauthor, and year in audioalbumartist.
        TextView more_details_audiomodel_title = findViewById(R.id.more_details_album_title);
        TextView more_details_audioauthor_title = findViewById(R.id.more_details_artist_title);
        TextView more_details_audioalbumartist_title = findViewById(R.id.more_details_year_title);
        TextView more_details_audiochannel_title = findViewById(R.id.more_details_channel_title);
        TextView more_details_audiotrack_title = findViewById(R.id.more_details_track_title);

        TextView more_details_author_value = findViewById(R.id.more_details_author);
        TextView more_details_filesize_value = findViewById(R.id.more_details_filesize);
        TextView more_details_path_value = findViewById(R.id.more_details_path);
        TextView more_details_path_value_space = findViewById(R.id.path_space);
        TextView more_details_resolution_value = findViewById(R.id.more_details_resolution);
        TextView more_details_cameramodel_value = findViewById(R.id.more_details_cameramodel);
        TextView more_details_exposuretime_value = findViewById(R.id.more_details_exposuretime);
        TextView more_details_focallength_value = findViewById(R.id.more_details_focallength);
        TextView more_details_iso_value = findViewById(R.id.more_details_iso);
        TextView more_details_flash_value = findViewById(R.id.more_details_flash);
        TextView more_details_fnumber_value = findViewById(R.id.more_details_fnumber);
        TextView more_details_duration_value = findViewById(R.id.more_details_duration);
        TextView more_details_samplerate_value = findViewById(R.id.more_details_samplerate);

        TextView more_details_audiomodel_value = findViewById(R.id.more_details_album);
        TextView more_details_audioauthor_value = findViewById(R.id.more_details_artist);
        TextView more_details_audioalbumartist_value = findViewById(R.id.more_details_year);
        TextView more_details_audiochennel_value = findViewById(R.id.more_details_chennel);
        TextView more_details_audiotrack_value = findViewById(R.id.more_details_track);

        // A null MIME type goes to the final else branch, which shows only size and path.
        // Otherwise the substring tests run in order pdf, image, video, audio, and the first one
        // that matches decides which branch runs.
        String mMimeType = MimeTypes.getMimeTypeByFile(mQCowFile);
        if (mMimeType != null) {
            if (mMimeType.contains("pdf")) {
                // The rows are made visible before the PDF is opened, so they stay on screen even
                // if reading fails.
                more_details_author_title.setVisibility(View.VISIBLE);
                more_details_author_value.setVisibility(View.VISIBLE);
                more_details_filesize_title.setVisibility(View.VISIBLE);
                more_details_filesize_value.setVisibility(View.VISIBLE);
                more_details_path_title.setVisibility(View.VISIBLE);
                more_details_path_title_defaultSpace.setVisibility(View.VISIBLE);
                more_details_path_value.setVisibility(View.VISIBLE);
                more_details_path_value_space.setVisibility(View.VISIBLE);
                try {
                    // The PdfReader constructor parses the file from disk and throws IOException
                    // if the file cannot be read. In that case the catch block still fills size
                    // and path, and the author value keeps its layout text.
                    PdfReader mPdfReader = new PdfReader(file_path);
                    HashMap<String, String> pdfInfor = mPdfReader.getInfo();
                    // getInfo holds the document's info dictionary. An absent "Author" entry gives
                    // null, which is shown as "--".
                    more_details_author_value.setText(pdfInfor.get("Author") == null ? "--" : pdfInfor.get("Author"));
                    // formatCalculatedSize is called twice: once to test for an empty result and
                    // once to display it.
                    more_details_filesize_value.setText(SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()).equals("") ? "--" : SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()));
                    // The parent folder is everything before the last "/".
                    // "/sdcard/Download/a.pdf" gives "/sdcard/Download", and "/a.pdf" gives "",
                    // shown as "--". The path needs at least one "/", because lastIndexOf returns
                    // -1 otherwise and substring(0, -1) throws.
                    more_details_path_value.setText(file_path.substring(0, file_path.lastIndexOf("/")).equals("") ? "--" : file_path.substring(0, file_path.lastIndexOf("/")));
                } catch (IOException ex) {
                    // Only size and path are written here, since neither needs the PDF contents.
                    ex.printStackTrace();
                    more_details_filesize_value.setText(SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()).equals("") ? "--" : SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()));
                    more_details_path_value.setText(file_path.substring(0, file_path.lastIndexOf("/")).equals("") ? "--" : file_path.substring(0, file_path.lastIndexOf("/")));
                }
            } else if (mMimeType.contains("image")) {
                try {
                    // Images show the camera rows and the path but no file size row. The
                    // visibility calls are inside the try, and the catch accepts any Exception.
                    more_details_resolution_title.setVisibility(View.VISIBLE);
                    more_details_resolution_value.setVisibility(View.VISIBLE);
                    more_details_cameramodel_title.setVisibility(View.VISIBLE);
                    more_details_cameramodel_value.setVisibility(View.VISIBLE);
                    more_details_exposuretime_title.setVisibility(View.VISIBLE);
                    more_details_exposuretime_value.setVisibility(View.VISIBLE);
                    more_details_focallength_title.setVisibility(View.VISIBLE);
                    more_details_focallength_value.setVisibility(View.VISIBLE);
                    more_details_iso_title.setVisibility(View.VISIBLE);
                    more_details_iso_value.setVisibility(View.VISIBLE);
                    more_details_flash_title.setVisibility(View.VISIBLE);
                    more_details_flash_value.setVisibility(View.VISIBLE);
                    more_details_fnumber_title.setVisibility(View.VISIBLE);
                    more_details_fnumber_value.setVisibility(View.VISIBLE);
                    more_details_path_title.setVisibility(View.VISIBLE);
                    more_details_path_title_defaultSpace.setVisibility(View.VISIBLE);
                    more_details_path_value.setVisibility(View.VISIBLE);
                    more_details_path_value_space.setVisibility(View.VISIBLE);
                    // ExifInterface reads the tags from file_path and throws IOException for an
                    // unreadable file. The catch below then leaves every image value as the layout
                    // sets it.
                    ExifInterface exifInterface = new ExifInterface(file_path);
                    // GetExif returns a raw ArrayMap keyed by strings such as "filelength" and
                    // "cameramodel". The code below calls equals and toString on each entry, so a
                    // missing key throws and the remaining rows are skipped.
                    ArrayMap mExif = SimpleUtils.GetExif(mFileSearchModel, exifInterface);
                    // The path is set before the resolution, so an exception from a later EXIF
                    // lookup still leaves the folder shown.
                    more_details_path_value.setText(file_path.substring(0, file_path.lastIndexOf("/")).equals("") ? "--" : file_path.substring(0, file_path.lastIndexOf("/")));
                    // Both dimensions must be non-empty to show a resolution; if either is empty,
                    // the row shows "--".
                    if (!(mExif.get("filelength").equals("")) && !(mExif.get("filewidth").equals(""))) {
                        if (!mExif.get("filelength").equals("0") && !mExif.get("filewidth").equals("0")) {
                            // Shown as length then width joined by "*": "4000" and "3000" give
                            // "4000*3000".
                            more_details_resolution_value.setText(mExif.get("filelength") + "*" + mExif.get("filewidth"));
                        } else {
                            // A "0" for either dimension counts as a tag that is present but
                            // unusable. The size is then measured from the image itself through
                            // UIUtils.getNormalIMGSize on the file URI.
                            more_details_resolution_value.setText(UIUtils.getNormalIMGSize(Uri.fromFile(mQCowFile)));
                        }
                    } else {
                        more_details_resolution_value.setText("--");
                    }
                    // Each remaining EXIF row shows "--" when GetExif returned an empty string for
                    // it.
                    more_details_cameramodel_value.setText(mExif.get("cameramodel").toString().equals("") ? "--" : mExif.get("cameramodel").toString());
                    more_details_exposuretime_value.setText(mExif.get("exposuretime").toString().equals("") ? "--" : mExif.get("exposuretime").toString());
                    more_details_focallength_value.setText(mExif.get("focallength").toString().equals("") ? "--" : mExif.get("focallength").toString());
                    more_details_iso_value.setText(mExif.get("iso").toString().equals("") ? "--" : mExif.get("iso").toString());
                    more_details_flash_value.setText(mExif.get("flash").toString().equals("") ? "--" : mExif.get("flash").toString());
                    more_details_fnumber_value.setText(mExif.get("fnumber").toString().equals("") ? "--" : mExif.get("fnumber").toString());
                } catch (Exception ex) {
                    // Any failure in the image branch is only logged; the rows already made
                    // visible keep whatever text they had.
                    ex.printStackTrace();
                }
            } else if (mMimeType.contains("video")) {
                // One retriever is made per branch and must be released whatever happens, which
                // the finally block below ensures.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    more_details_duration_title.setVisibility(View.VISIBLE);
                    more_details_duration_value.setVisibility(View.VISIBLE);
                    more_details_resolution_title.setVisibility(View.VISIBLE);
                    more_details_resolution_value.setVisibility(View.VISIBLE);
                    more_details_filesize_title.setVisibility(View.VISIBLE);
                    more_details_filesize_value.setVisibility(View.VISIBLE);
                    more_details_samplerate_title.setVisibility(View.VISIBLE);
                    more_details_samplerate_value.setVisibility(View.VISIBLE);
                    more_details_path_title.setVisibility(View.VISIBLE);
                    more_details_path_title_defaultSpace.setVisibility(View.VISIBLE);
                    more_details_path_value.setVisibility(View.VISIBLE);
                    more_details_path_value_space.setVisibility(View.VISIBLE);
                    // setDataSource opens the file URI. If it fails, control jumps to the catch,
                    // which still shows size and path.
                    retriever.setDataSource(OfflineDetailPageActivity.this, Uri.fromFile(mQCowFile));
                    // Duration metadata is a millisecond string. If it is absent, the row shows
                    // "--".
                    more_details_duration_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) == null ? "--" : OfflineSearchActivity.ProgressmillisecondTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))).equals("") ? "--" : OfflineSearchActivity.ProgressmillisecondTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
                    // Width and height are compared with "" directly. If either key is missing,
                    // extractMetadata returns null, equals throws, and the catch takes over.
                    if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).equals("") || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).equals("")) {
                        more_details_resolution_value.setText("--");
                    } else {
                        // Shown as width, " X ", height: 1920 and 1080 give "1920 X 1080".
                        more_details_resolution_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) + " X " + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    }
                    more_details_filesize_value.setText(SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()).equals("") ? "--" : SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()));
                    // The bitrate is shown in the samplerate row. A null bitrate makes equals
                    // throw, and the catch fills only size and path.
                    if (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE).equals("")) {
                        more_details_samplerate_value.setText("--");
                    } else {
                        more_details_samplerate_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE) + " bits/sec");
                    }
                    more_details_path_value.setText(file_path.substring(0, file_path.lastIndexOf("/")).equals("") ? "--" : file_path.substring(0, file_path.lastIndexOf("/")));
                } catch (Exception ignored) {
                    // metadata that cannot be read is left as it is
                    more_details_filesize_value.setText(SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()).equals("") ? "--" : SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()));
                    // These two rows depend only on the model and file_path, so they are filled
                    // even when metadata reading failed partway through.
                    more_details_path_value.setText(file_path.substring(0, file_path.lastIndexOf("/")).equals("") ? "--" : file_path.substring(0, file_path.lastIndexOf("/")));
                } finally {
                    // Runs after either the try or the catch, so the retriever's native resources
                    // are freed on every path.
                    releaseRetriever(retriever);
                }
            } else if (mMimeType.contains("audio")) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The audio branch shows author, album, artist, year, track count, track
                    // number and duration, but not size or path.
                    more_details_author_title.setVisibility(View.VISIBLE);
                    more_details_author_value.setVisibility(View.VISIBLE);
                    more_details_audiomodel_title.setVisibility(View.VISIBLE);
                    more_details_audioauthor_title.setVisibility(View.VISIBLE);
                    more_details_audioauthor_value.setVisibility(View.VISIBLE);
                    more_details_audioalbumartist_title.setVisibility(View.VISIBLE);
                    more_details_audioalbumartist_value.setVisibility(View.VISIBLE);
                    more_details_audiochannel_title.setVisibility(View.VISIBLE);
                    more_details_audiochennel_value.setVisibility(View.VISIBLE);
                    more_details_audiotrack_title.setVisibility(View.VISIBLE);
                    more_details_audiomodel_value.setVisibility(View.VISIBLE);
                    more_details_audiotrack_value.setVisibility(View.VISIBLE);
                    more_details_duration_title.setVisibility(View.VISIBLE);
                    more_details_duration_value.setVisibility(View.VISIBLE);
                    // The file is opened as a URI built from the QCL_File, the same way as in the
                    // video branch.
                    retriever.setDataSource(OfflineDetailPageActivity.this, Uri.fromFile(mQCowFile));
                    // Author is checked for null before it is shown.
                    more_details_author_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR) == null ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR));
                    // There is no null check on duration. If it is missing, parseInt(null) throws
                    // NumberFormatException, the catch swallows it, and the artist, album, year
                    // and track rows keep their layout text. A present value, for example
                    // "185000", is handed to ProgressmillisecondTime as milliseconds.
                    more_details_duration_value.setText(OfflineSearchActivity.ProgressmillisecondTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))).equals("") ? "--" : OfflineSearchActivity.ProgressmillisecondTime(Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))));
                    // extractMetadata returns null for a missing key, so each row below checks
                    // for null before calling equals.
                    more_details_audioauthor_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) == null || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                    // The album goes into the view held by audiomodel (id more_details_album).
                    more_details_audiomodel_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM) == null || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                    // The year goes into the view held by audioalbumartist (id more_details_year).
                    more_details_audioalbumartist_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR) == null || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
                    // METADATA_KEY_NUM_TRACKS is shown in the row with id more_details_chennel.
                    more_details_audiochennel_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS) == null || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_NUM_TRACKS));
                    // The CD track number is shown as the retriever returns it, without parsing,
                    // so a value like "3/12" is displayed unchanged.
                    more_details_audiotrack_value.setText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER) == null || retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER).equals("") ? "--" : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
                } catch (Exception ignored) {
                    // metadata that cannot be read is left as it is
                } finally {
                    // As in the video branch, the retriever is released even when duration parsing
                    // threw.
                    releaseRetriever(retriever);
                }
            } else {
                // This branch covers MIME types that match none of pdf, image, video or audio, and
                // shows only file size and parent folder.
                more_details_filesize_title.setVisibility(View.VISIBLE);
                more_details_filesize_value.setVisibility(View.VISIBLE);
                more_details_path_title.setVisibility(View.VISIBLE);
                more_details_path_title_defaultSpace.setVisibility(View.VISIBLE);
                more_details_path_value.setVisibility(View.VISIBLE);
                more_details_path_value_space.setVisibility(View.VISIBLE);
                more_details_filesize_value.setText(SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()).equals("") ? "--" : SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()));
                more_details_path_value.setText(file_path.substring(0, file_path.lastIndexOf("/")).equals("") ? "--" : file_path.substring(0, file_path.lastIndexOf("/")));
            }
        } else {
            // With no MIME type at all, the same size and path rows are shown as in the fallback
            // branch above.
            more_details_filesize_title.setVisibility(View.VISIBLE);
            more_details_filesize_value.setVisibility(View.VISIBLE);
            more_details_path_title.setVisibility(View.VISIBLE);
            more_details_path_title_defaultSpace.setVisibility(View.VISIBLE);
            more_details_path_value.setVisibility(View.VISIBLE);
            more_details_path_value_space.setVisibility(View.VISIBLE);
            more_details_filesize_value.setText(SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()).equals("") ? "--" : SimpleUtils.formatCalculatedSize(mFileSearchModel.getFileSize()));
            more_details_path_value.setText(file_path.substring(0, file_path.lastIndexOf("/")).equals("") ? "--" : file_path.substring(0, file_path.lastIndexOf("/")));
        }
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            // Any exception from release is swallowed, so a failed release cannot escape the
            // finally blocks in initUI and replace the branch's normal outcome.
            retriever.release();
        } catch (Exception ignored) {
            // nothing more can be done with the retriever here
        }
    }
}
