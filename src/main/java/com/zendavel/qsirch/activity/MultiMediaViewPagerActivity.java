/*
 * Shows a mixed list of audio, video and image items as swipeable full-screen pages, with a
 * playback overlay, a thumbnail strip and a reorderable playlist drawer. The lists come through
 * the AppInstance singleton, and only the starting index comes through the intent. The pager
 * adapter builds an audio, video or image fragment for each position from the item's type code and
 * caches it in fragmentMap. Page changes, playlist drag, drop and removal, and thumbnail taps all
 * update mCurrentIndex and the playlist adapter's playing position, which must stay in step with
 * the three parallel lists.
 */
package com.zendavel.qsirch.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mobeta.android.dslv.DragSortListView;
import com.zendavel.login.activity.BaseActivity;
import com.zendavel.login.common.CommonResource;
import com.zendavel.medialibrary.audio.PlaylistItemAdapterForMultiMedia;
import com.zendavel.medialibrary.image.view.ProgressLoader;
import com.zendavel.medialibrary.model.MultiMediaInfo;
import com.zendavel.medialibrary.multimedia.MediaScrollViewAdapter;
import com.zendavel.medialibrary.multimedia.MutiMediaHorizontalScrollView;
import com.zendavel.medialibrary.multimedia.MutiMediaViewPager;
import com.zendavel.medialibrary.utility.AndroidDevices;
import com.zendavel.medialibrary.vlc.VLCInstance;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.application.AppInstance;
import com.zendavel.qsirch.fragment.AudioFragment;
import com.zendavel.qsirch.fragment.ImageFragment;
import com.zendavel.qsirch.fragment.VideoFragment;
import com.zendavel.qsirch.models.FileSearchModel;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.service.OnlineOpenFileTask;
import com.zendavel.qsirch.util.DownloadFolderPermissionCallback;
import com.zendavel.qsirch.util.DownloadUtils;
import com.zendavel.qsirch.util.OpenDetailCallback;
import com.zendavel.qsirch.util.UIUtils;
import com.lanmetro.base.wrapper.utility.QBW_ChooseFolderWithPermission;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.util.AndroidUtil;

public class MultiMediaViewPagerActivity extends BaseActivity
        implements DragSortListView.DragSortListener {
    private static final String MULTI_MEDIA_LIST = "media_list";
    private static final String SEARCH_LIST = "search_list";
    private static final String FILE_LIST = "file_list";
    /**
     * Bundle key for the page to open first; the media, search and file lists are passed through
     * AppInstance instead of the intent.
     */
    private static final String INDEX_TO_SHOW = "index_to_show";

    private Context mContext = this;
    /**
     * The three lists are parallel and share index order, so drop and remove must move or delete
     * the same index in each of them.
     */
    private ArrayList<MultiMediaInfo> multiMediaList = new ArrayList<>();
    /**
     * A null searchList selects the offline details sheet built from fileList in
     * onOptionsItemSelected.
     */
    private ArrayList<Search> searchList = new ArrayList<>();
    private ArrayList<? extends FileSearchModel> fileList = new ArrayList<>();
    /**
     * Index of the page on screen; it is read from the extras in loadMedia and updated on page
     * selection, drop and remove.
     */
    private int mCurrentIndex = 0;
    private String authToken;
    private OnlineOpenFileTask OpenFileTask;
    private ProgressDialog mDialog;
    private String thumbnailUrl;
    private Toolbar toolbar;
    private DrawerLayout mDrawer;
    private ScrollView mainContent;
    private RelativeLayout mDrawerEditBoard;
    private ImageButton mDrawerBackButton;
    private TextView mDrawerTitle;
    private ImageButton mDrawerMore;
    private ImageButton mDrawerEdit;
    private TextView mDrawerEditTitle;
    private TextView mDrawerEditCancel;
    private ImageButton mDrawerSelectAll;
    private DragSortListView mPlaylist;
    private RelativeLayout mDrawerFooter;
    private TextView mDrawerFooterDownload;
    private TextView mDrawerFooterRemove;
    private PlaylistItemAdapterForMultiMedia mPlaylistItemAdapter;
    private MutiMediaViewPager mViewPager;
    private MultiMediaViewPagerAdapter adapter;

    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT_INFO = 3;
    private long mFadeOutDelayTime = 3000;

    private MutiMediaHorizontalScrollView mHorizontalScrollView;
    private MediaScrollViewAdapter scrollViewAdapter;
    private View mOverlayProgress;
    private ImageView mPlayPause;
    private ImageView mMore;
    private ImageView mSound;
    private RelativeLayout adjustVoiceLayout;
    private SeekBar adjustVoiceSeekbar;
    private ImageView mLock;
    private ImageView mImageTurnLeft;
    private ImageView mImageTurnRight;
    private TextView mTime;
    private TextView mLength;
    private SeekBar mSeekBar;
    private View mOverlayButtons;
    private LinearLayout thumbLayout;
    private LinearLayout imageControllerLayout;
    private LinearLayout videoControllerLayout;
    private RelativeLayout timelineLayout;

    /**
     * True when at most one server is logged in; thumbnailUrl and authToken are only filled in
     * onCreate when there is exactly one.
     */
    private boolean isSingleNAS = false;
    private boolean isFirstOpen = true;
    private boolean nowPlaying = false;
    private boolean slideshowing = false;
    /**
     * Delay in milliseconds before a slideshow advances past an image page.
     */
    private long slideSeconds = 5000;

    /**
     * Maps a pager position to the fragment getItem last created for it; a rebuilt position
     * overwrites its entry, and remove clears the map before it swaps in a new adapter.
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();
    private LayoutInflater mInflater;
    private boolean mIsLocked = false;
    private VLCInstance mVLCInstance;

    /**
     * Empty callback that is handed to the info bottom sheets, which require one.
     */
    private OpenDetailCallback openDetailCallback = new OpenDetailCallback() {
        @Override
        public void openedDetail() {

        }
    };

    /**
     * Created with no looper argument, so it posts to the thread that builds the activity; it is
     * used only to schedule the slideshow runnable.
     */
    private Handler slideshowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Performs a single slideshow step; handleSlideshow posts it once for each image page.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            moveNext();
        }
    };

    private final OnClickListener mPreviousListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            movePrevious();
        }
    };
    /**
     * Flips mIsLocked, passes the opposite value to the pager's setLock, and then redraws the
     * controls so that lockScreen hides them while locked.
     */
    private final OnClickListener mLockOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            ImageView imgBtn = (ImageView) v;
            if (mIsLocked) {
                mIsLocked = false;
                mViewPager.setLock(true);
            } else {
                mIsLocked = true;
                mViewPager.setLock(false);
            }
            setViewsVisible(mCurrentIndex);
        }
    };

    /**
     * Turns only image pages: the left button asks for 270 degrees and the right one for 90. The
     * fragment comes from fragmentMap, so a page that getItem has not built yet is skipped.
     */
    private final OnClickListener mRotateOnClickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.image_trun_left) {
                Fragment fragment = adapter.getFragment(mViewPager.getCurrentItem());
                if (fragment instanceof ImageFragment) {
                    ((ImageFragment) fragment).rotateImage(270);
                }
            } else if (v.getId() == R.id.image_trun_right) {
                Fragment fragment = adapter.getFragment(mViewPager.getCurrentItem());
                if (fragment instanceof ImageFragment) {
                    ((ImageFragment) fragment).rotateImage(90);
                }
            }
        }
    };
    private final OnClickListener mNextListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            moveNext();
        }
    };
    /**
     * ADJUST_SAME leaves the music volume unchanged and FLAG_SHOW_UI shows the system volume
     * panel.
     */
    private final OnClickListener mSoundListener = new OnClickListener() {
        public void onClick(View v) {
            AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    };

    /**
     * Stores the lists on the AppInstance singleton rather than in the intent and passes only the
     * start index; loadMedia reads all of them back.
     */
    public static void start(Context contextParam, ArrayList<MultiMediaInfo> mediaList,
                             ArrayList<Search> pSearchList, ArrayList<FileSearchModel> pFileList, int index) {
        Intent intent = new Intent(contextParam, MultiMediaViewPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(INDEX_TO_SHOW, index);
        AppInstance.getInstance().setMediaList(mediaList);
        AppInstance.getInstance().setSearchList(pSearchList);
        AppInstance.getInstance().setFileList(pFileList);
        intent.putExtras(bundle);
        contextParam.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must exist before initDrawer moves the decor's child into the drawer
        // layout. loadMedia must run before initView, which reads mCurrentIndex and
        // multiMediaList.
        setContentView(R.layout.activity_audio);
        initDrawer();
        dimStatusBar(false);
        loadMedia();
        initView();
        setToolbarPadding(toolbar);
        // For example, 0 or 1 logged-in servers gives true and 2 gives false. With 0 servers the
        // guard below leaves thumbnailUrl and authToken null.
        isSingleNAS = CommonResource.LOGGEDIN_QCL_SERVERS.size() > 1 ? false : true;
        if (isSingleNAS && CommonResource.LOGGEDIN_QCL_SERVERS.size() > 0) {
            thumbnailUrl = QsirchStation.getFormattedNASIp(CommonResource.LOGGEDIN_QCL_SERVERS.get(0));
            // In single-server mode the token carries its own query prefix; the multi-server path
            // in onOptionsItemSelected stores the bare session id.
            authToken = "&auth_token=" + CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getSid();
        }

    }

    @Override
    public void onBackPressed() {
        // Back closes the right-hand drawer first and leaves the activity only when that drawer is
        // already closed.
        if (mDrawer.isDrawerOpen(GravityCompat.END)) {
            mDrawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isNowPlaying()) {
            // instantiateItem returns the fragment the state adapter already holds for this
            // position, so this reaches the live page without creating a new one.
            Fragment fragment = (Fragment) adapter.instantiateItem(mViewPager, mCurrentIndex);
            if (fragment != null) {
                // Clicks the fragment's own play/pause view, so pausing goes through the same
                // handler as a user tap.
                if (fragment instanceof VideoFragment) {
                    ((VideoFragment) fragment).getmPlayPause().performClick();
                } else if (fragment instanceof AudioFragment) {
                    ((AudioFragment) fragment).getmPlayPause().performClick();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // 填充选项菜单
        getMenuInflater().inflate(R.menu.simple_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 处理菜单项点击事件的逻辑
        switch (item.getItemId()) {
            case R.id.action_settings:
                break;
            case R.id.show_playlist:
                // While the screen is locked the playlist drawer and the home action are ignored.
                if (mIsLocked) {
                    break;
                }
                mDrawer.openDrawer(Gravity.RIGHT);
                break;
            case R.id.show_drawer:
                if (searchList != null) {
                    if (!isSingleNAS) {
                        // With several servers, each result carries its own session, so the token
                        // is taken from the current item each time the sheet opens.
                        authToken = searchList.get(mCurrentIndex).getQclSession().getSid();
                    }
                    UIUtils.openInfoPageBottomSheet(mDrawer, mContext,
                            searchList.get(mCurrentIndex), searchList, thumbnailUrl, authToken,
                            isSingleNAS, OpenFileTask, mDialog, openDetailCallback, UIUtils.From_Viewer);
                } else {
                    UIUtils.openOfflineInfoPageBottomSheet(mDrawer, mainContent, mContext,
                            fileList.get(mCurrentIndex), fileList,
                            null, openDetailCallback, UIUtils.From_Offline_Viewer);
                }
                break;
            case R.id.option2:
                Toast.makeText(this, "Sub Menu 2", Toast.LENGTH_SHORT).show();
                break;
            case R.id.slideshow:
                // Turning the slideshow off clears the flag and drops any pending advance.
                if (!slideshowing) {
                    // Starting the slideshow acts on the current page at once, either by
                    // scheduling an image advance or by starting audio or video playback.
                    slideshowing = true;
                    handleSlideshow();
                } else {
                    slideshowing = false;
                    slideshowHandler.removeCallbacks(runnable);
                }
                break;
            case android.R.id.home:
                if (mIsLocked) {
                    break;
                }
                ActivityCompat.finishAfterTransition(this);
                break;
        }

        // Returns true for every item, so the menu event counts as handled even for ids that no
        // case matches.
        return true;
    }

    @Override
    protected void setToolbarPadding(Toolbar toolbar) {
        // In portrait only the top gets status-bar padding; in landscape the same height is also
        // added on the right. onConfigurationChanged repeats this on rotation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (toolbar != null) {
                toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
            }
        } else {
            if (toolbar != null) {
                toolbar.setPadding(0, getStatusBarHeight(), getStatusBarHeight(), 0);
            }
        }
    }


    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system dimension by name; an id of 0 means it was not found, and the method
        // then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void initView() {
        mInflater = LayoutInflater.from(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mOverlayProgress = findViewById(R.id.player);
        // On devices with an on-screen navigation bar, the bottom margin lifts the overlay clear
        // of it.
        if (AndroidDevices.hasVirtualBar(this)) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mOverlayProgress.getLayoutParams();
            rl.setMargins(0, 0, 0, AndroidDevices.getVirtualBarHeight(this));
            mOverlayProgress.setLayoutParams(rl);
        }
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mOverlayProgress.getLayoutParams();
        rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        mOverlayProgress.setLayoutParams(rl);
        mOverlayButtons = findViewById(R.id.player_overlay_buttons);
        timelineLayout = (RelativeLayout) findViewById(R.id.timeline_layout);
        mSeekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        mTime = (TextView) findViewById(R.id.player_overlay_time);
        mLength = (TextView) findViewById(R.id.player_overlay_length);

        mViewPager = (MutiMediaViewPager) findViewById(R.id.viewpager);
        // Keeps two pages alive on each side of the current one, so up to five page fragments
        // exist at a time.
        mViewPager.setOffscreenPageLimit(2);
        adapter = new MultiMediaViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // A drop or remove leaves this flag set. The next selection then rebuilds every
                // page, because getItemPosition returns POSITION_NONE, and the flag is cleared
                // without updating the overlay.
                if (viewPagerChangeRequired) {
                    adapter.notifyChangeInPosition(1);
                    adapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(arg0);
                    viewPagerChangeRequired = false;
                } else {
                    mCurrentIndex = arg0;
                    setTitleText(mCurrentIndex);
                    setViewsVisible(mCurrentIndex);
                    mTime.setText("0:00");
                    mLength.setText("0:00");
                    mSeekBar.setProgress(0);
                    mSeekBar.setMax(0);
                    // For example, selecting position 2 of 10 items sets the title to 3/10.
                    String pageInfoText = String.valueOf(arg0 + 1) + "/" + adapter.getCount();
                    getSupportActionBar().setTitle(pageInfoText);
                }
            }
        });
        mPlayPause = (ImageView) findViewById(R.id.player_overlay_play);
        mPlayPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mMore = (ImageView) findViewById(R.id.player_overlay_setting);
        mSound = (ImageView) findViewById(R.id.sound_button);
        mSound.setOnClickListener(mSoundListener);

        adjustVoiceLayout = (RelativeLayout) findViewById(R.id.adjust_voice_layout);
        adjustVoiceSeekbar = (SeekBar) findViewById(R.id.adjust_voice_seekbar);
        adjustVoiceSeekbar.setMax(100);


        mLock = (ImageView) findViewById(R.id.lock_overlay_button);
        mLock.setOnClickListener(mLockOnClickListener);
        thumbLayout = (LinearLayout) findViewById(R.id.thumb_layout);

        imageControllerLayout = (LinearLayout) findViewById(R.id.player_image_controller);
        videoControllerLayout = (LinearLayout) findViewById(R.id.player_video_controller);
        mHorizontalScrollView = (MutiMediaHorizontalScrollView) findViewById(R.id.thumb_scrollview);
        mHorizontalScrollView.setVisibility(View.GONE);
        mImageTurnLeft = (ImageView) findViewById(R.id.image_trun_left);
        mImageTurnLeft.setOnClickListener(mRotateOnClickListener);
        mImageTurnRight = (ImageView) findViewById(R.id.image_trun_right);
        mImageTurnRight.setOnClickListener(mRotateOnClickListener);

        mPlaylist = (DragSortListView) findViewById(R.id.playlist);
        // The playlist adapter works on the same list object as the pager, so it starts on the
        // same index.
        mPlaylistItemAdapter = new PlaylistItemAdapterForMultiMedia(this, multiMediaList, mPlaylist);
        mPlaylistItemAdapter.setCurrentPlayingPosition(mCurrentIndex);
        mPlaylistItemAdapter.setPauseButtonClicklistener(new PlaylistPauseButtonClickListener());
        mPlaylist.setAdapter(mPlaylistItemAdapter);
        // The activity receives the list's drag, drop and remove callbacks, which keep the
        // parallel lists and the pager in step.
        mPlaylist.setDragSortListener(this);
        mDrawerEditBoard = (RelativeLayout) findViewById(R.id.playlist_drawer_edit_board);
        mDrawerBackButton = (ImageButton) findViewById(R.id.playlist_drawer_back);
        mDrawerBackButton.setOnClickListener(new DrawerBackButtonClickListener());
        mDrawerTitle = (TextView) findViewById(R.id.playlist_drawer_title);
        mDrawerMore = (ImageButton) findViewById(R.id.playlist_drawer_more);
        mDrawerMore.setOnClickListener(new DrawerMoreButtonClickListener());
        mDrawerEdit = (ImageButton) findViewById(R.id.playlist_drawer_edit);
        mDrawerEdit.setOnClickListener(new DrawerEditButtonClickListener());
        mDrawerEditTitle = (TextView) findViewById(R.id.playlist_drawer_edit_title);
        mDrawerEditCancel = (TextView) findViewById(R.id.playlist_drawer_edit_cancel);
        mDrawerEditCancel.setOnClickListener(new DrawerEditCancelButtonClickListener());
        mDrawerSelectAll = (ImageButton) findViewById(R.id.playlist_drawer_select_all);
        mDrawerSelectAll.setOnClickListener(new DrawerEditSelcetAllButtonClickListener());
        mDrawerFooter = (RelativeLayout) findViewById(R.id.playlist_drawer_footer);
        mDrawerFooterDownload = (TextView) findViewById(R.id.playlist_drawer_footer_download);
        mDrawerFooterDownload.setOnClickListener(new DrawerFooterDownloadButtonClickListener());
        mDrawerFooterRemove = (TextView) findViewById(R.id.playlist_drawer_footer_remove);
        mDrawerFooterRemove.setOnClickListener(new DrawerFooterRemoveButtonClickListener());

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String pageInfoText = String.valueOf(mCurrentIndex + 1) + "/" + adapter.getCount();
        getSupportActionBar().setTitle(pageInfoText);
        // The thumbnail adapter is built after the playlist adapter because its click handler
        // updates the playlist's playing position.
        setThumbLayout();
        setTitleText(mCurrentIndex);
        setViewsVisible(mCurrentIndex);

    }

    private void initDrawer() {
        placeDrawerOnTopOfActionBar();
        mainContent = (ScrollView) findViewById(R.id.mmm_file_details_drawer_container);
        int drawerHeight = 0;

        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            drawerHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        // Locked closed, the right drawer cannot be opened by swiping; it only opens through
        // openDrawer calls such as the playlist menu action.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        setUpActionbarToggle();
        mDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // drawer sliding function
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // closed callback
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    private void setUpActionbarToggle() {
        // to let nav btn clickable
        final ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void onDrawerOpened(View view) {
                // When only the right drawer is open it is unlocked so the user can swipe it shut,
                // and the left drawer is locked closed meanwhile.
                if (!mDrawer.isDrawerOpen(GravityCompat.START) && mDrawer.isDrawerOpen(GravityCompat.END)) {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, GravityCompat.END);
                    if (mDrawer.isDrawerOpen(GravityCompat.START)) {
                        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                    } else if (mDrawer.isDrawerOpen(GravityCompat.END)) {
                        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.START);
                    }
                }
            }

            @Override
            public void onDrawerClosed(View view) {
                // Closing the details drawer locks it shut again, so it cannot be swiped back
                // open.
                if (view.getId() == R.id.mmm_file_details_drawer_container) {
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
                }
            }
        };

        mDrawer.addDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();
    }

    private void placeDrawerOnTopOfActionBar() {
        // let drawerlayout on top of the decorview
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The drawer layout is inflated without a parent, because it is attached to the decor view
        // below.
        mDrawer = (DrawerLayout) layoutInflater.inflate(R.layout.multimedia_decor, null);

        ViewGroup decor = (ViewGroup) getWindow().getDecorView();
        // Moves the decor's first child, which holds the whole screen including the toolbar, into
        // the drawer's frame, so the drawers slide over the action bar as well.
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        FrameLayout container = (FrameLayout) mDrawer.findViewById(R.id.frame_container);
        container.addView(decorChild);
        decor.addView(mDrawer);
    }

    /**
     * Set by drop and remove when the pager still has to be rebuilt; the next onPageSelected call
     * consumes and clears it.
     */
    boolean viewPagerChangeRequired = false;

    private void changeListViewItemTextColor(int oldPosition, int newPosition){


        if(mPlaylist.getChildCount() > 0) {
            View oldPositionView = mPlaylist.getChildAt(oldPosition);
            View currentSelectedView = mPlaylist.getChildAt(newPosition);
            // The adapter's playing position is updated before the rows are restyled, so later
            // adapter redraws mark the same row.
            mPlaylistItemAdapter.setCurrentPlayingPosition(newPosition);
                if (currentSelectedView != null) {
                    TextView txtHeaderText = (TextView) currentSelectedView.findViewById(R.id.title);
                    TextView txtHeaderTime = (TextView) currentSelectedView.findViewById(R.id.artist);
                    TextView txtHeaderTotalTime = (TextView) currentSelectedView.findViewById(R.id.header_time);
                    ProgressBar prog = (ProgressBar) currentSelectedView.findViewById(R.id.song_progress);
                    ProgressLoader progdummy = (ProgressLoader) currentSelectedView.findViewById(R.id.song_play_progress);
                    listPauseButton = currentSelectedView.findViewById(R.id.pause_icon);

                    txtHeaderText.setTextColor(getResources().getColor(R.color.color_selection));
                    txtHeaderTime.setTextColor(getResources().getColor(R.color.color_selection));
                    txtHeaderTotalTime.setTextColor(getResources().getColor(R.color.color_selection));
                    // Image items (type 2) hide the playback progress indicator; audio and video
                    // rows show it.
                    if(multiMediaList.get(newPosition).type == 2){
                        progdummy.setVisibility(View.INVISIBLE);
                    }else{
                        progdummy.setVisibility(View.VISIBLE);
                    }
                    // The row's progress bar, time text and pause icon are kept so later playback
                    // updates reach the highlighted row.
                    currentListProgress = prog;
                    currentListProgressText = txtHeaderTotalTime;
                    listPauseButton.setVisibility(View.VISIBLE);
                    listPauseButton.setOnClickListener(new PlaylistPauseButtonClickListener());
                    // The pause icon's listener clicks mPlayPause and toggles the adapter's
                    // playing flag; mPlayPause is then clicked once more.
                    listPauseButton.performClick();
                    mPlayPause.performClick();
            }

            if (oldPositionView != null) {
                TextView txtHeaderText = (TextView) oldPositionView.findViewById(R.id.title);
                TextView txtHeaderTime = (TextView) oldPositionView.findViewById(R.id.artist);
                TextView txtHeaderTotalTime = (TextView) oldPositionView.findViewById(R.id.header_time);
                ProgressBar prog = (ProgressBar) oldPositionView.findViewById(R.id.song_progress);

                ProgressLoader progdummy = (ProgressLoader) oldPositionView.findViewById(R.id.song_play_progress);
                ImageView listPauseButton = oldPositionView.findViewById(R.id.pause_icon);
                // The previous row goes back to white and grey text with its progress reset and
                // its indicators hidden.
                txtHeaderText.setTextColor(Color.WHITE);
                txtHeaderTime.setTextColor(getResources().getColor(R.color.grey500));
                txtHeaderTotalTime.setTextColor(getResources().getColor(R.color.grey500));
                progdummy.setVisibility(View.INVISIBLE);
                prog.setProgress(0);
                listPauseButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    public void handleSlideshow(){
        // Slideshow mode hides the overlay before it starts the current page.
        hideOverlay(true);

        if(multiMediaList.get(mCurrentIndex).type == 2){
            // Image pages advance after slideSeconds through runnable and moveNext; audio and
            // video pages instead start playback on the fragment cached for this position.
            slideshowHandler.postDelayed(runnable, slideSeconds);
        }else if(multiMediaList.get(mCurrentIndex).type == 0){
            AudioFragment fragment = (AudioFragment)fragmentMap.get(mCurrentIndex);
            fragment.playAudio();
        }else if(multiMediaList.get(mCurrentIndex).type == 1){
            VideoFragment fragment = (VideoFragment)fragmentMap.get(mCurrentIndex);
            fragment.playVideo();
        }
    }

    private void setThumbLayout() {
        scrollViewAdapter = new MediaScrollViewAdapter(multiMediaList, MultiMediaViewPagerActivity.this);
        mHorizontalScrollView.setAdapter(scrollViewAdapter);
        mHorizontalScrollView.setOnItemClickListener(new MutiMediaHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped thumbnail's position is its child index in thumbLayout, which the
                // pager and playlist use as an item index.
                int position = thumbLayout.indexOfChild(view);
                mHorizontalScrollView.setCenter(position);
                mViewPager.setCurrentItem(position, true);
                mPlaylistItemAdapter.setCurrentPlayingPosition(position);
            }
        });

    }

    private void setTitleText(int index) {
        MultiMediaInfo mediaInfo = multiMediaList.get(index);
        // Audio (0) and video (1) show the media title, images (2) show the photo title, and any
        // other code leaves the previous subtitle in place.
        switch (mediaInfo.type) {
            case 0:
                toolbar.setSubtitle(mediaInfo.media.title);
                break;
            case 1:
                toolbar.setSubtitle(mediaInfo.media.title);
                break;
            case 2:
                toolbar.setSubtitle(mediaInfo.photoTitle);
                break;
            default:
                break;
        }

        setPreNextBtnEnable();
    }

    public boolean isFirstOpen() {
        return isFirstOpen;
    }

    public void setFirstOpen(boolean firstOpen) {
        isFirstOpen = firstOpen;
    }

    public void resetHudLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mHorizontalScrollView.getLayoutParams();
        // Portrait lays thumbnails out in a full-width row; landscape stacks them in a full-height
        // column.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            thumbLayout.setOrientation(LinearLayout.HORIZONTAL);
            mHorizontalScrollView.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mHorizontalScrollView.setLayoutParams(layoutParams);
            thumbLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    private void setViewsVisible(int position) {
        // Each type code gets its own set of controls. While locked, every type falls through to
        // lockScreen and keeps only the lock button, which shows as selected.
        switch (multiMediaList.get(position).type) {
            case 0:
                if (mIsLocked) {
                    mLock.setSelected(true);
                    lockScreen();
                } else {
                    mLock.setSelected(false);
                    mPlayPause.setEnabled(true);
                    mPlayPause.setVisibility(View.VISIBLE);
                    timelineLayout.setVisibility(View.VISIBLE);
                    imageControllerLayout.setVisibility(View.INVISIBLE);
                    videoControllerLayout.setVisibility(View.INVISIBLE);
                    mMore.setVisibility(View.INVISIBLE);
                    mSound.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (mIsLocked) {
                    mLock.setSelected(true);
                    lockScreen();
                } else {
                    mLock.setSelected(false);
                    mPlayPause.setEnabled(true);
                    mPlayPause.setVisibility(View.VISIBLE);
                    timelineLayout.setVisibility(View.VISIBLE);
                    imageControllerLayout.setVisibility(View.INVISIBLE);
                    videoControllerLayout.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.INVISIBLE);
                    mSound.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                if (mIsLocked) {
                    mLock.setSelected(true);
                    lockScreen();
                } else {
                    mLock.setSelected(false);
                    // Image pages disable play/pause, hide the timeline and sound button, and show
                    // the image controller with its rotate buttons hidden.
                    mPlayPause.setEnabled(false);
                    mPlayPause.setVisibility(View.INVISIBLE);
                    timelineLayout.setVisibility(View.INVISIBLE);
                    mImageTurnLeft.setVisibility(View.INVISIBLE);
                    mImageTurnRight.setVisibility(View.INVISIBLE);
                    imageControllerLayout.setVisibility(View.VISIBLE);
                    videoControllerLayout.setVisibility(View.INVISIBLE);
                    mMore.setVisibility(View.INVISIBLE);
                    mSound.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    private void lockScreen() {
        mPlayPause.setVisibility(View.INVISIBLE);
        // The timeline is set to GONE rather than INVISIBLE, so it also gives up its layout space
        // while locked.
        timelineLayout.setVisibility(View.GONE);
        imageControllerLayout.setVisibility(View.INVISIBLE);
        videoControllerLayout.setVisibility(View.INVISIBLE);
        mMore.setVisibility(View.INVISIBLE);
        mSound.setVisibility(View.INVISIBLE);
    }

    public void setPauseFragment(int currentIndex) {
        // Stops each video fragment other than the one at currentIndex. Audio positions are passed
        // over, and positions getItem has not built yet are null and skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (i == currentIndex) {
                continue;
            }
            if (multiMediaList.get(i).type == 0) {
            } else if (multiMediaList.get(i).type == 1) {
                VideoFragment fragment = (VideoFragment) adapter.getFragment(i);
                if (fragment != null) {
                    fragment.stop();
                }
            }
        }
    }

    private void loadMedia() {
        Bundle bundle = getIntent().getExtras();
        multiMediaList = AppInstance.getInstance().getMediaList();
        searchList = AppInstance.getInstance().getSearchList();
        fileList = AppInstance.getInstance().getFileList();
        // getExtras is read without a null check, so the activity expects to be launched through
        // start, which always sets this key.
        mCurrentIndex = bundle.getInt(INDEX_TO_SHOW);
    }

    /**
     * Builds one fragment per item from its type code and rebuilds every page on each data change.
     */
    private class MultiMediaViewPagerAdapter extends FragmentStatePagerAdapter {
        private long baseId = 0;
        private ImageFragment imageFragment;

        public MultiMediaViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void notifyChangeInPosition(int n) {
            // For example, with 10 items and n equal to 1, baseId grows by 11 on each call.
            baseId += (getCount() + n);
        }

        @Override
        public Fragment getItem(int position) {
            if (multiMediaList.get(position).type == 2) {
                ImageFragment imageFragment = ImageFragment.newInstance(multiMediaList.get(position).photoUrl, multiMediaList.get(position).largeThumbUrl);
                // Each new fragment replaces the cached entry for its position, so getFragment and
                // handleSlideshow see the latest instance.
                fragmentMap.put(position, imageFragment);
                return imageFragment;
            } else if (multiMediaList.get(position).type == 0) {
                AudioFragment audioFragment = AudioFragment.newInstance(multiMediaList.get(position).media.location, multiMediaList.get(position).media.cover);
                fragmentMap.put(position, audioFragment);
                return audioFragment;
            } else if (multiMediaList.get(position).type == 1) {
                VideoFragment videoFragment = VideoFragment.newInstance(multiMediaList.get(position).media.location, multiMediaList.get(position).media.cover);
                fragmentMap.put(position, videoFragment);
                return videoFragment;

            }
            // A type code other than 0, 1 or 2 yields no fragment.
            return null;
        }

        @Override
        public int getCount() {
            return multiMediaList.size();
        }

        public Fragment getFragment(int index){
            return fragmentMap.get(index);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is
            // how reordered or removed items reach the pager.
            return POSITION_NONE;
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (toolbar != null)
                toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        } else {
            if (toolbar != null)
                toolbar.setPadding(0, getStatusBarHeight(), getStatusBarHeight(), 0);
        }
    }

    /**
     * Static and holding a weak reference, so queued messages do not keep the activity alive; only
     * FADE_OUT is handled, and it hides the overlay.
     */
    private static class VideoHandler extends Handler {
        private WeakReference<MultiMediaViewPagerActivity> mOwner;

        public VideoHandler(MultiMediaViewPagerActivity owner) {
            mOwner = new WeakReference<MultiMediaViewPagerActivity>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MultiMediaViewPagerActivity activity = mOwner.get();
            switch (msg.what) {
                case FADE_OUT:
                    activity.hideOverlay(false);
                    break;
            }
        }
    }

    public void movePrevious() {
        // Stops at the first item: from index 0 it stays at 0. setCurrentItem then fires
        // onPageSelected, which stores the index again and refreshes the overlay.
        if (mCurrentIndex - 1 >= 0) {
            mCurrentIndex = mCurrentIndex - 1;
        } else {
            mCurrentIndex = 0;
        }
        mViewPager.setCurrentItem(mCurrentIndex, true);
    }

    public void moveNext() {
        // Stops at the last item: with 5 items, index 4 stays at 4. For a slideshow on the last
        // image, that means no further page change.
        if (mCurrentIndex + 1 == multiMediaList.size()) {
            mCurrentIndex = multiMediaList.size() - 1;
        } else {
            mCurrentIndex = mCurrentIndex + 1;
        }
        mViewPager.setCurrentItem(mCurrentIndex, true);
    }

    public SeekBar getmSeekBar() {
        return mSeekBar;
    }

    public TextView getmTime() {
        return mTime;
    }

    public PlaylistItemAdapterForMultiMedia getAdapter(){
        return mPlaylistItemAdapter;
    }

    public TextView getmLength() {
        return mLength;
    }

    public ImageView getmPlayPause() {
        return mPlayPause;
    }

    public ImageView getmMore() {
        return mMore;
    }

    private void setPreNextBtnEnable() {
        if (mCurrentIndex == 0) {

        } else {

        }

        if (mCurrentIndex == multiMediaList.size()) {

        } else {

        }
    }


    public void showProgressOverlay() {
        // Toggles the overlay: a visible overlay fades out, and a hidden one is shown.
        if (mOverlayProgress.getVisibility() == View.VISIBLE) {
            hideOverlay(true);
        } else {
            showOverlay(true);
        }
    }

    private void hideOverlay(boolean fromUser) {
        // Pending FADE_OUT messages are removed first, so a queued fade cannot fire again after
        // this explicit hide.
        mHandler.removeMessages(FADE_OUT);
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        mOverlayProgress.startAnimation(anim);
        // The fade animation plays on the view while it is marked invisible, so the view is hidden
        // once the animation ends.
        mOverlayProgress.setVisibility(View.INVISIBLE);
        mHorizontalScrollView.setVisibility(View.GONE);
        dimStatusBar(true);
    }

    private void showOverlay(boolean fromUser) {
        mOverlayProgress.setVisibility(View.VISIBLE);
        mHorizontalScrollView.setVisibility(View.GONE);
        dimStatusBar(false);
    }

    private void dimStatusBar(boolean dim) {
        // System UI flags need Honeycomb or later; on older versions the bars are left as they
        // are.
        if (!AndroidUtil.isHoneycombOrLater()) {
            return;
        }
        int visibility = 0;
        int navbar = 0;
        // Layout flags keep content from shifting when bars appear and disappear. They are only
        // used on Jelly Bean or later and when the device has no combined bar.
        if (!AndroidDevices.hasCombBar(mContext) && AndroidUtil.isJellyBeanOrLater()) {
            visibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            navbar = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Example, dimming on KitKat with a navigation bar and no combined bar: LAYOUT_STABLE,
        // LAYOUT_FULLSCREEN, IMMERSIVE and FULLSCREEN, plus LAYOUT_HIDE_NAVIGATION, LOW_PROFILE
        // and HIDE_NAVIGATION.
        if (dim) {
            navbar |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (!AndroidDevices.hasCombBar(mContext)) {
                navbar |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (AndroidUtil.isKitKatOrLater()) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        } else {
            // Undimming clears the window's fullscreen flag and shows the toolbar again; the
            // layout flags gathered above still apply.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }
        // Navigation-bar bits are added only when the device has a navigation bar.
        if (AndroidDevices.hasNavBar())
            visibility |= navbar;
        View v = getWindow().getDecorView();
        v.setSystemUiVisibility(visibility);
    }

    private static <T> void moveEntry(ArrayList<T> list, int from, int to) {
        if (list != null) {
            // The removal shifts later items left, so to indexes the shortened list: [A,B,C,D]
            // with from 0 and to 2 gives [B,C,A,D]. A null list is ignored.
            list.add(to, list.remove(from));
        }
    }

    @Override
    public void drag(int from, int to) {

    }

    @Override
    public void drop(int from, int to) {
        // The same move is applied to all three lists so a position still refers to one item in
        // each.
        MultiMediaInfo movedImage = multiMediaList.get(from);
        multiMediaList.remove(from);
        multiMediaList.add(to, movedImage);
        moveEntry(searchList, from, to);
        moveEntry(fileList, from, to);

        // When the dragged row was the playing one, the playing position follows it to its new
        // index.
        if(from == mPlaylistItemAdapter.getmCurrentPlayingPosition()){

            mPlaylistItemAdapter.setCurrentPlayingPosition(to);
            currentPlayingPosition = to;
            changeListViewItemTextColor(from, to);
        }else{

            int currentPlayingPosition1 = mPlaylistItemAdapter.getmCurrentPlayingPosition();
            // Otherwise the playing item shifts by one when the move passes over it. With playing
            // 3, a move from 1 to 4 gives 2, and a move from 5 to 2 gives 4.
            if((from < currentPlayingPosition1) && (currentPlayingPosition1 <= to)){
                currentPlayingPosition1 = currentPlayingPosition1 - 1;
            }else if((from > currentPlayingPosition1) && (currentPlayingPosition1 >= to)){
                currentPlayingPosition1 = currentPlayingPosition1 + 1;
            }
            mPlaylistItemAdapter.setCurrentPlayingPosition(currentPlayingPosition1);
            changeListViewItemTextColor(mPlaylistItemAdapter.getmCurrentPlayingPosition(), currentPlayingPosition1);
        }

        mPlaylistItemAdapter.setMultiMediaList(multiMediaList);

        scrollViewAdapter.setmMediaInfos(multiMediaList);
        scrollViewAdapter.notifyDataSetChanged();
        // The adapter is set again and the click listener is re-registered so the strip redraws in
        // the new order.
        mHorizontalScrollView.setAdapter(scrollViewAdapter);
        mHorizontalScrollView.setOnItemClickListener(new MutiMediaHorizontalScrollView.OnItemClickListener() {
            @Override
            public void onClick(View view) {
                int position = thumbLayout.indexOfChild(view);
                mHorizontalScrollView.setCenter(position);
                mViewPager.setCurrentItem(position, true);
                mPlaylistItemAdapter.setCurrentPlayingPosition(position);
            }
        });

        mPlaylistItemAdapter.currentItemIsPlaying(true);
        mPlaylistItemAdapter.notifyDataSetChanged();

        mHorizontalScrollView.setCenter(to);
        // If the drop leaves a playing item away from the drop target, the pager rebuild waits for
        // the next page selection; otherwise every page is rebuilt now and the pager returns to
        // the playing position.
        if((to != mPlaylistItemAdapter.getmCurrentPlayingPosition()) && mPlaylistItemAdapter.isCurrentItemPlaying()){
            viewPagerChangeRequired = true;
        }else {

            adapter.notifyChangeInPosition(1);
            adapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mPlaylistItemAdapter.getmCurrentPlayingPosition());
        }


    }

    @Override
    public void remove(int which) {
        Log.d("12","remove --> " + which);


        // multiMediaList is always trimmed, while searchList and fileList are null-checked, so all
        // three lose the same index.
        multiMediaList.remove(which);
        if (searchList != null) {
            searchList.remove(which);
        }
        if (fileList != null) {
            fileList.remove(which);
        }
        mPlaylistItemAdapter.setMultiMediaList(multiMediaList);
        int currentPlayingPosition = mPlaylistItemAdapter.getmCurrentPlayingPosition();
        // Removing the last item closes the viewer.
        if(multiMediaList.size() == 0){
            finish();
        }else {
            // The playing position is clamped to the shortened list. For example, with 5 items,
            // removing one while playing 4 moves playback to 3.
            if (currentPlayingPosition >= multiMediaList.size()) {
                currentPlayingPosition = multiMediaList.size() - 1;
            }
            mPlaylistItemAdapter.setCurrentPlayingPosition(currentPlayingPosition);
            mCurrentIndex = currentPlayingPosition;
            mPlaylistItemAdapter.setProgress(0, 0);
            mPlaylistItemAdapter.setTime("0:00");

            scrollViewAdapter.setmMediaInfos(multiMediaList);
            scrollViewAdapter.notifyDataSetChanged();
            mHorizontalScrollView.setAdapter(scrollViewAdapter);
            mHorizontalScrollView.setCenter(currentPlayingPosition);
            mHorizontalScrollView.setOnItemClickListener(new MutiMediaHorizontalScrollView.OnItemClickListener() {
                @Override
                public void onClick(View view) {
                    int position = thumbLayout.indexOfChild(view);
                    mHorizontalScrollView.setCenter(position);
                    mViewPager.setCurrentItem(position, true);
                    mPlaylistItemAdapter.setCurrentPlayingPosition(position);
                }
            });

            mPlaylistItemAdapter.notifyDataSetChanged();

            mHorizontalScrollView.setCenter(mPlaylistItemAdapter.getmCurrentPlayingPosition());
            viewPagerChangeRequired = true;
            setViewsVisible(mPlaylistItemAdapter.getmCurrentPlayingPosition());
            // Posting with no delay clicks the remove footer again after this callback returns, so
            // the next selected row is removed in turn. The chain ends when nothing is selected or
            // when every remaining item is selected.
            mDrawerFooterRemove.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDrawerFooterRemove.performClick();
                }
            }, 0);

            // Positions have shifted, so the cached fragments are dropped and a new adapter
            // rebuilds every page from the shortened list.
            fragmentMap.clear();
            adapter = new MultiMediaViewPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(currentPlayingPosition);
        }
    }

    /**
     * Updated by drop when the playing row itself is moved; it starts at -1.
     */
    int currentPlayingPosition = -1;
    private Handler mHandler = new VideoHandler(this);


    /**
     * Forwards a playlist pause tap to the main play/pause view, then flips the adapter's playing
     * flag and redraws the rows.
     */
    public class PlaylistPauseButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mPlayPause.performClick();
            mPlaylistItemAdapter.toggleCurrentItemPlaying();
            mPlaylistItemAdapter.notifyDataSetChanged();
        }
    }
    private class DrawerBackButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            mDrawer.closeDrawer(GravityCompat.END);
        }
    }

    private class DrawerEditButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mDrawerEditBoard.setVisibility(View.VISIBLE);
            mDrawerFooter.setVisibility(View.VISIBLE);
            // Edit mode is toggled, so this call must be paired with the cancel listener, which
            // toggles it back.
            mPlaylistItemAdapter.toggleEditMode();
        }
    }

    private class DrawerMoreButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        }
    }

    private class DrawerEditSelcetAllButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Flips the button's selected state and applies it to every row.
            v.setSelected(!v.isSelected());
            mPlaylistItemAdapter.setAllSelected(v.isSelected());
        }
    }

    private class DrawerEditCancelButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            mDrawerEditBoard.setVisibility(View.GONE);
            mDrawerFooter.setVisibility(View.GONE);
            // Clears the select-all button so the next edit session starts with nothing selected.
            mDrawerSelectAll.setSelected(false);
            mPlaylistItemAdapter.toggleEditMode();
        }
    }
    private class DrawerFooterDownloadButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        }
    }
    private class DrawerFooterRemoveButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Removing every item closes the viewer directly instead of removing rows one at a
            // time.
            if (mPlaylistItemAdapter.isAllSelected() || mPlaylistItemAdapter.getSelectedIndexes().size() == multiMediaList.size()) {
                finish();
                return;
            }
            if (mPlaylistItemAdapter.getSelectedIndexes().size() > 0) {
                // Removes only the first selected row. DragSortListView reports it through
                // remove(int), which posts the next click on this footer.
                int position = mPlaylistItemAdapter.getSelectedIndexes().get(0);
                mPlaylistItemAdapter.removePosition(position);
                mPlaylist.removeItem(position, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the VideoHandler, whose only handled message is FADE_OUT.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    public boolean isNowPlaying() {
        // Within this class the flag is read only by onPause, to decide whether the current page
        // must be paused.
        return nowPlaying;
    }

    public void setNowPlaying(boolean nowPlaying) {
        this.nowPlaying = nowPlaying;
    }

    private ProgressBar currentListProgress;
    private TextView currentListProgressText;
    private ImageView listPauseButton;

    public boolean isSlideshowing() {
        return slideshowing;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 comes from the download permission prompt. Granting it replays the click
        // on the download button UIUtils keeps, and denying it shows a toast.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (UIUtils.getDownloadButton() != null)
                    UIUtils.getDownloadButton().callOnClick();
            } else {
                Toast.makeText(this, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 102 returns from the download folder picker. Once the folder permission is
        // set, the current search result is downloaded; otherwise a long toast names the folder to
        // choose.
        if (requestCode == 102) {
            DownloadUtils.setDownloadFolderPermission(this, requestCode, resultCode, data, new DownloadFolderPermissionCallback() {
                @Override
                public void onDownloadFolderPermissionSet(String folderName) {
                    Toast.makeText(MultiMediaViewPagerActivity.this,getString(R.string.permission_need_access_permission,folderName), Toast.LENGTH_SHORT).show();
                    UIUtils.startDownload(searchList.get(mCurrentIndex), MultiMediaViewPagerActivity.this);
                }

                @Override
                public void onDownloadFolderPermissionNotSet() {
                    Toast.makeText(MultiMediaViewPagerActivity.this, getString(R.string.permission_folder_not_get,
                            QBW_ChooseFolderWithPermission.getPermissionChooseFolder()), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
