/*
 * Shows a list of audio, video and photo items, passed in through an Intent, one item per page of
 * a swipeable pager. Around the pager it draws playback and image overlay controls, a thumbnail
 * strip and a drag-and-drop playlist inside a right-hand drawer. The static start method packs the
 * list and the starting index into extras. onCreate wraps the window content in the drawer, reads
 * those extras and then builds every view and adapter, so loadMedia has to run before initView.
 * The pager adapter, the thumbnail adapter and the playlist adapter all share multiMediaList and
 * are rebuilt when the playlist reorders or removes entries. Fragments are recorded in fragmentMap
 * by position so that slideshow and rotate actions can reach the page that is showing.
 */
package com.zendavel.medialibrary.multimedia;

import android.content.Context;
import android.content.Intent;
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
import android.view.ViewGroup;
import android.view.WindowManager;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mobeta.android.dslv.DragSortListView;
import com.zendavel.medialibrary.R;
import com.zendavel.medialibrary.audio.PlaylistItemAdapterForMultiMedia;
import com.zendavel.medialibrary.image.view.ProgressLoader;
import com.zendavel.medialibrary.model.MultiMediaInfo;
import com.zendavel.medialibrary.utility.AndroidDevices;
import com.zendavel.medialibrary.vlc.VLCInstance;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.libvlc.util.MediaInfo;

public class MultiMediaViewPagerActivity extends AppCompatActivity implements DragSortListView.DragSortListener {

    /**
     * Extras keys. start writes them and loadMedia reads them back.
     */
    private static final String MULTI_MEDIA_LIST = "media_list";
    private static final String INDEX_TO_SHOW = "index_to_show";
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT_INFO = 3;
    /**
     * Set during field initialisation, so it is the activity itself; dimStatusBar passes it to the
     * device checks.
     */
    private Context mContext = MultiMediaViewPagerActivity.this;
    private LayoutInflater mInflater;
    //UI
    private Toolbar toolbar;
    private View mOverlayProgress;
    private RelativeLayout timelineLayout;
    private View mOverlayButtons;
    private SeekBar mSeekBar;
    private TextView mTime, mTitle;
    private TextView mLength;
    /**
     * Message code that VideoHandler turns into hideOverlay(false); hideOverlay removes any queued
     * copy before it hides the overlay.
     */
    private static final int FADE_OUT = 1;
    private ImageView mPlayPause;
    private ImageView mMore, mSound;
    private ImageView mLock;
    private RelativeLayout adjustVoiceLayout;
    private SeekBar adjustVoiceSeekbar;
    private LinearLayout thumbLayout;
    private LinearLayout videoControllerLayout;
    private MutiMediaHorizontalScrollView mHorizontalScrollView;
    private LinearLayout imageControllerLayout;
    private ImageView mImageTurnLeft, mImageTurnRight;
    /**
     * Starts empty and is replaced by the list read in loadMedia. The same instance goes to the
     * playlist adapter, drop reorders it in place and remove shrinks it.
     */
    private ArrayList<MultiMediaInfo> multiMediaList = new ArrayList<>();
    /**
     * Index of the page being shown. It comes from the extras first, then from onPageSelected,
     * moveNext and movePrevious.
     */
    private int mCurrentIndex = 0;
    private MutiMediaViewPager mViewPager;
    private long mFadeOutDelayTime = 3000;
    /**
     * slideshowing is flipped by the slideshow menu item; slideSeconds is the delay in
     * milliseconds before a photo page moves on.
     */
    private boolean slideshowing = false;
    private long slideSeconds = 5000;
    private MultiMediaViewPagerAdapter adapter;
    private MediaScrollViewAdapter scrollViewAdapter;
    /**
     * Maps a pager position to the fragment getItem last created for it. Entries are overwritten
     * when a page is recreated and cleared in remove, so a lookup can return null or a fragment of
     * another type.
     */
    private SparseArray<Fragment> fragmentMap = new SparseArray<>();
    /**
     * While true, setViewsVisible hides the controls through lockScreen, and the home and
     * show_playlist menu actions do nothing.
     */
    private boolean mIsLocked = false;
    //Drawer
    private DrawerLayout mDrawer;
    private ImageButton mDrawerBackButton;
    private TextView mDrawerTitle;
    private RelativeLayout mDrawerEditBoard;
    private TextView mDrawerEditTitle;
    private TextView mDrawerEditCancel;
    private ImageButton mDrawerSelectAll;
    private ImageButton mDrawerEdit;
    private ImageButton mDrawerMore;
    private RelativeLayout mDrawerFooter;
    private TextView mDrawerFooterDownload;
    private TextView mDrawerFooterRemove;
    private DragSortListView mPlaylist;
    private PlaylistItemAdapterForMultiMedia mPlaylistItemAdapter;
    private ImageView listPauseButton;
    private ProgressBar currentListProgress;
    private TextView currentListProgressText;

    /**
     * Puts the whole list into the extras with putSerializable, so every MultiMediaInfo must be
     * serializable. The index must be a valid position, because initView calls multiMediaList.get
     * with it without a range check.
     */
    public static void start(Context context, ArrayList<MultiMediaInfo> mediaInfos,int mCurrentIndex){
        Intent intent = new Intent(context, MultiMediaViewPagerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(MULTI_MEDIA_LIST,mediaInfos);
        bundle.putInt(INDEX_TO_SHOW,mCurrentIndex);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
    /**
     * setContentView must come before initDrawer, because placeDrawerOnTopOfActionBar moves the
     * decor view's existing content child into the drawer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        initDrawer();
        dimStatusBar(false);
        loadMedia();
        initView();
        mVLCInstance =  new VLCInstance(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.simple_menu, menu);

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Home closes the screen with its shared-element transition only while the controls are
        // unlocked.
        if (itemId == android.R.id.home) {
            if(!mIsLocked)
                ActivityCompat.finishAfterTransition(this);
        } else if (itemId == R.id.action_settings) {
            // nothing to do
        } else if (itemId == R.id.slideshow) {
            // Turning the slideshow on acts on the current item once. Turning it off removes only
            // the pending advance runnable, so audio or video that has already started keeps
            // playing.
            if(!slideshowing){
                slideshowing =  true;
                handleSlideshow();
            } else {
                slideshowing =  false;
                slideshowHandler.removeCallbacks(runnable);
            }
        } else if (itemId == R.id.show_playlist) {
            if(!mIsLocked) {
                mDrawer.openDrawer(Gravity.RIGHT);
            }
        } else if (itemId == R.id.option2) {
            Toast.makeText(this, "Sub Menu 2", Toast.LENGTH_SHORT).show();
        } else if (itemId == R.id.show_drawer) {
            // Unlike show_playlist, this opens the drawer even when the screen is locked.
            mDrawer.openDrawer(Gravity.RIGHT);
            mDrawer.setFocusable(true);
        }
        return true;
    }
    private void initView(){
        mInflater = LayoutInflater.from(this);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mOverlayProgress = findViewById(R.id.player);
        // Lifts the progress overlay by the height of the on-screen navigation bar so the bar does
        // not cover it.
        if (AndroidDevices.hasVirtualBar(this)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOverlayProgress.getLayoutParams();
            params.setMargins(0,0,0,AndroidDevices.getVirtualBarHeight(this));
            mOverlayProgress.setLayoutParams(params);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mOverlayProgress.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mOverlayProgress.setLayoutParams(params);

        mOverlayButtons = findViewById(R.id.player_overlay_buttons);
        timelineLayout = (RelativeLayout)findViewById(R.id.timeline_layout);
        mSeekBar = (SeekBar)findViewById(R.id.player_overlay_seekbar);
        mTime = (TextView)findViewById(R.id.player_overlay_time);
        mLength = (TextView)findViewById(R.id.player_overlay_length);

        mViewPager = (MutiMediaViewPager)findViewById(R.id.viewpager);
        // ViewPager raises any limit below 1 to 1, so pages next to the current one are still
        // created and show up in fragmentMap.
        mViewPager.setOffscreenPageLimit(0);

        adapter = new MultiMediaViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);

        // The initial page is set before the listener is attached, so this first selection
        // triggers no callback; the title and controls for it are set at the end of initView.
        mViewPager.setCurrentItem(mCurrentIndex);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }
            @Override
            public void onPageSelected(int position) {
                // drop and remove set this flag when they defer the pager refresh. The next
                // selection shifts the item ids so every fragment is rebuilt, re-selects the same
                // position and clears the flag. On this path the title, the controls and the
                // timeline are not updated.
                if(viewPagerChangeRequired == true){
                    adapter.notifyChangeInPosition(1);
                     adapter.notifyDataSetChanged();
                     mViewPager.setCurrentItem(position);
                    viewPagerChangeRequired = false;
                }else {
                    mCurrentIndex = position;
                    setTitleText(mCurrentIndex);
                    setViewsVisible(mCurrentIndex);
                    // Resets the timeline so the new page does not show the previous item's time
                    // and length.
                    mTime.setText("0:00");
                    mLength.setText("0:00");
                    mSeekBar.setProgress(0);
                    mSeekBar.setMax(0);
                    // The toolbar shows a one-based counter; position 2 of 10 items reads "3/10".
                    String indicator = String.valueOf(position + 1) + "/" + adapter.getCount();
                    getSupportActionBar().setTitle(indicator);
                }
            }
            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        mTitle = (TextView)findViewById(R.id.media_title);

        mPlayPause = (ImageView) findViewById(R.id.player_overlay_play);
        mPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the playlist adapter's playing flag and redraws the list.
                mPlaylistItemAdapter.toggleCurrentItemPlaying();
                mPlaylistItemAdapter.notifyDataSetChanged();
            }
        });
        mMore = (ImageView) findViewById(R.id.player_overlay_setting);
        mSound = (ImageView)findViewById(R.id.sound_button);
        mSound.setOnClickListener(mSoundListener);
        adjustVoiceLayout = (RelativeLayout)findViewById(R.id.adjust_voice_layout);
        adjustVoiceSeekbar = (SeekBar)findViewById(R.id.adjust_voice_seekbar);
        // The volume slider runs from 0 to 100.
        adjustVoiceSeekbar.setMax(100);

        mLock = (ImageView)findViewById(R.id.lock_overlay_button);
        mLock.setOnClickListener(mLockOnClickListener);

        thumbLayout = (LinearLayout) findViewById(R.id.thumb_layout);
        imageControllerLayout = (LinearLayout)findViewById(R.id.player_image_controller);
        videoControllerLayout = (LinearLayout)findViewById(R.id.player_video_controller);
        mHorizontalScrollView = (MutiMediaHorizontalScrollView)findViewById(R.id.thumb_scrollview);
        mHorizontalScrollView.setVisibility(View.GONE);

        mImageTurnLeft = (ImageView)findViewById(R.id.image_trun_left);
        mImageTurnLeft.setOnClickListener(mRotateOnClickListener);
        mImageTurnRight = (ImageView)findViewById(R.id.image_trun_right);
        mImageTurnRight.setOnClickListener(mRotateOnClickListener);
        mPlaylist = (DragSortListView) findViewById(R.id.playlist);
        // The playlist adapter gets the same list instance and starts with the current index
        // highlighted.
        mPlaylistItemAdapter = new PlaylistItemAdapterForMultiMedia(this, multiMediaList, mPlaylist);
        mPlaylistItemAdapter.setCurrentPlayingPosition(mCurrentIndex);
        mPlaylist.setAdapter(mPlaylistItemAdapter);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String indicator = String.valueOf(mCurrentIndex + 1) + "/" + adapter.getCount();
        getSupportActionBar().setTitle(indicator);

        // Builds the thumbnail strip before title and visibility are applied for the starting
        // index.
        setThumbLayout();
        setTitleText(mCurrentIndex);
        setViewsVisible(mCurrentIndex);

    }
    /**
     * placeDrawerOnTopOfActionBar has to run first because it is what assigns mDrawer, which the
     * following lines use.
     */
    private void initDrawer(){
        placeDrawerOnTopOfActionBar();
        ScrollView view = (ScrollView) findViewById(R.id.mmm_file_details_drawer_container);
        TypedValue tv = new TypedValue();
        int tmpActionbarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            tmpActionbarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        }
            // Stops the user from swiping open the end-side drawer; the menu items still open it
            // in code with openDrawer.
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);



        mDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

    }
    /**
     * Moves the window's existing content view into frame_container of the inflated drawer layout
     * and then puts the drawer into the decor view. That way the drawer slides over the toolbar as
     * well as the content.
     */
    private  void placeDrawerOnTopOfActionBar() {
        mDrawer = (DrawerLayout) ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.multimedia_decor, null);
        ViewGroup oldDecor = (ViewGroup) this.getWindow().getDecorView();
        View androidContentView = oldDecor.getChildAt(0);
        oldDecor.removeView(androidContentView);

        FrameLayout frameContainer = ((FrameLayout) mDrawer.findViewById(R.id.frame_container));
        frameContainer.addView(androidContentView);

        oldDecor.addView(mDrawer);
    }
    /**
     * Positions are adapter positions. Each one becomes a child index by subtracting the first
     * visible position, so with the first visible row at 3, position 5 maps to child 2. getChildAt
     * returns null for rows that are off screen, which is why both rows are null-checked.
     */
    private void changeListViewItemTextColor(int previousPosition, int afterPosition){
        if(mPlaylist.getChildCount()>0) {
            View tmpChiledView = mPlaylist.getChildAt(previousPosition - mPlaylist.getFirstVisiblePosition());
            View newChiledView = mPlaylist.getChildAt(afterPosition - mPlaylist.getFirstVisiblePosition());
            mPlaylistItemAdapter.setCurrentPlayingPosition(afterPosition);
            if(newChiledView!=null){
                TextView title = (TextView) newChiledView.findViewById(R.id.title);
                TextView artist = (TextView) newChiledView.findViewById(R.id.artist);
                TextView time = (TextView) newChiledView.findViewById(R.id.header_time);
                ProgressBar progressBar = (ProgressBar)newChiledView.findViewById(R.id.song_progress);
                ProgressLoader progressLoader = (ProgressLoader)newChiledView.findViewById(R.id.song_play_progress);
                // On the new row the pause icon click goes through
                // PlaylistPauseButtonClickListener, which toggles twice, and the mPlayPause click
                // below toggles once more. Three toggles in all, so the playing flag ends flipped.
                listPauseButton = (ImageView) newChiledView.findViewById(R.id.pause_icon);
                title.setTextColor(getResources().getColor(R.color.color_selection));
                artist.setTextColor(getResources().getColor(R.color.color_selection));
                time.setTextColor(getResources().getColor(R.color.color_selection));
                // Photo rows (type 2) hide the play-progress loader; audio and video rows show it.
                if(multiMediaList.get(afterPosition).type==2){
                    progressLoader.setVisibility(View.INVISIBLE);
                }else{
                    progressLoader.setVisibility(View.VISIBLE);
                }
                // The new row's progress bar and time text are kept as the current row's progress
                // widgets.
                currentListProgress = progressBar;
                currentListProgressText = time;
                listPauseButton.setVisibility(View.VISIBLE);
                listPauseButton.setOnClickListener(new PlaylistPauseButtonClickListener());
                listPauseButton.performClick();
                mPlayPause.performClick();
            }

            // The old row goes back to its normal colours with its progress cleared and its pause
            // icon hidden.
            if(tmpChiledView!=null){
                TextView title = (TextView) tmpChiledView.findViewById(R.id.title);
                TextView artist = (TextView) tmpChiledView.findViewById(R.id.artist);
                TextView time = (TextView) tmpChiledView.findViewById(R.id.header_time);
                ProgressBar progressBar = (ProgressBar)tmpChiledView.findViewById(R.id.song_progress);
                ProgressLoader progressLoader = (ProgressLoader)tmpChiledView.findViewById(R.id.song_play_progress);
                ImageView imageView = (ImageView) tmpChiledView.findViewById(R.id.pause_icon);
                title.setTextColor(Color.WHITE);
                artist.setTextColor(getResources().getColor(R.color.grey500));
                time.setTextColor(getResources().getColor(R.color.grey500));
                progressLoader.setVisibility(View.INVISIBLE);
                progressBar.setProgress(0);
                imageView.setVisibility(View.INVISIBLE);

            }
        }
    }

    /**
     * Hides the overlay, then acts on the current item once. A photo schedules runnable, which
     * calls moveNext after slideSeconds; audio or video starts playback on its fragment. The cast
     * requires fragmentMap to hold a fragment of the matching type at that position.
     */
    public void handleSlideshow(){
        hideOverlay(true);
        final int position = mCurrentIndex;
        if(multiMediaList.get(position).type == 2){
            slideshowHandler.postDelayed(runnable, slideSeconds);
        }else if(multiMediaList.get(position).type == 0){
            AudioFragment tmpAudiofragment = ((AudioFragment)fragmentMap.get(position));
            tmpAudiofragment.playAudio();
        }else if(multiMediaList.get(position).type == 1){
            VideoFragment videoFragment = ((VideoFragment)fragmentMap.get(position));
            videoFragment.playVideo();
        }
    }
    /**
     * Used only to post runnable and remove it again; created during field initialisation, so it
     * runs on the main thread.
     */
    private Handler slideshowHandler = new Handler() {
        @Override
        public void handleMessage(Message message)
        {
            super.handleMessage(message);
        }
    };
    private Runnable runnable = new Runnable() {
        public void run() {
            moveNext();
        }
    };
    /**
     * A tapped thumbnail is turned into a list index by its place among thumbLayout's children.
     * The strip is then centred on it, the pager scrolls to it and the playlist marks it current.
     */
    private void setThumbLayout(){
        scrollViewAdapter = new MediaScrollViewAdapter(multiMediaList,this);
        mHorizontalScrollView.setAdapter(scrollViewAdapter);
        mHorizontalScrollView.setOnItemClickListener(new MutiMediaHorizontalScrollView.OnItemClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int pos = thumbLayout.indexOfChild(view);
                mHorizontalScrollView.setCenter(pos);
                mViewPager.setCurrentItem(pos, true);
                mPlaylistItemAdapter.setCurrentPlayingPosition(pos);
            }
        });
    }
    /**
     * Chooses the title source by type: audio and video use the MediaInfo title, photos use
     * photoTitle. Any other type leaves the previous title in place.
     */
    private void setTitleText(int position){
        MultiMediaInfo multiMediaInfo = multiMediaList.get(position);
        switch (multiMediaInfo.type){
            case 0: //audio
                MediaInfo audioMediaInfo = multiMediaInfo.media;
                mTitle.setText(audioMediaInfo.title);
                break;
            case 1: //video
                MediaInfo videoMediaInfo = multiMediaInfo.media;
                mTitle.setText(videoMediaInfo.title);
                break;
            case 2: //Photo
                mTitle.setText(multiMediaInfo.photoTitle);
                break;
        }
        setPreNextBtnEnable();
    }

    /**
     * Each click toggles the playing flag twice, once through mPlayPause's listener and once here,
     * so the flag ends as it was while the list is redrawn twice.
     */
    public class PlaylistPauseButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mPlayPause.performClick();
            mPlaylistItemAdapter.toggleCurrentItemPlaying();
            mPlaylistItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In portrait the thumbnail strip spans the width and lays out horizontally; in landscape it
     * spans the height and lays out vertically.
     */
    public void resetHudLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHorizontalScrollView
                .getLayoutParams();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            thumbLayout.setOrientation(LinearLayout.HORIZONTAL);
            mHorizontalScrollView.setLayoutParams(params);
        } else {
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            mHorizontalScrollView.setLayoutParams(params);
            thumbLayout.setOrientation(LinearLayout.VERTICAL);
        }
    }

    /**
     * When locked, every type goes through lockScreen and the lock button is shown selected.
     * Otherwise audio shows play, timeline and sound; video adds the video controller; photos hide
     * play, timeline and sound and show the image controller, but with both rotate buttons gone.
     */
    private void setViewsVisible(int position){
        MultiMediaInfo multiMediaInfo = multiMediaList.get(position);
        switch (multiMediaInfo.type){
            case 0: //audio
                if(mIsLocked){
                    mLock.setSelected(true);
                    lockScreen();
                } else {
                    mLock.setSelected(false);
                    mPlayPause.setVisibility(View.VISIBLE);
                    timelineLayout.setVisibility(View.VISIBLE);
                    imageControllerLayout.setVisibility(View.INVISIBLE);
                    videoControllerLayout.setVisibility(View.INVISIBLE);
                    mMore.setVisibility(View.INVISIBLE);
                    mSound.setVisibility(View.VISIBLE);
                }
                break;
            case 1: //video
                if(mIsLocked){
                    mLock.setSelected(true);
                    lockScreen();
                } else {
                    mLock.setSelected(false);
                    mPlayPause.setVisibility(View.VISIBLE);
                    timelineLayout.setVisibility(View.VISIBLE);
                    imageControllerLayout.setVisibility(View.INVISIBLE);
                    videoControllerLayout.setVisibility(View.VISIBLE);
                    mMore.setVisibility(View.GONE);
                    mSound.setVisibility(View.VISIBLE);
                }
                break;
            case 2: //Photo
                if(mIsLocked){
                    mLock.setSelected(true);
                    lockScreen();
                } else {
                    mLock.setSelected(false);
                    mPlayPause.setVisibility(View.GONE);
                    timelineLayout.setVisibility(View.GONE);
                    mImageTurnLeft.setVisibility(View.GONE);
                    mImageTurnRight.setVisibility(View.GONE);
                    imageControllerLayout.setVisibility(View.VISIBLE);
                    videoControllerLayout.setVisibility(View.INVISIBLE);
                    mMore.setVisibility(View.GONE);
                    mSound.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Hides every control except the lock button itself, so the screen can be unlocked again. The
     * timeline is GONE while the rest are INVISIBLE and keep their space.
     */
    private void lockScreen() {
        mPlayPause.setVisibility(View.INVISIBLE);
        timelineLayout.setVisibility(View.GONE);
        imageControllerLayout.setVisibility(View.INVISIBLE);
        videoControllerLayout.setVisibility(View.INVISIBLE);
        mMore.setVisibility(View.INVISIBLE);
        mSound.setVisibility(View.INVISIBLE);
    }

    /**
     * FragmentPagerAdapter keeps a fragment under a tag built from getItemId. Once ids change, the
     * old fragments are not found and getItem is called again.
     */
    private class MultiMediaViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Offset added to every position's id. With 5 items and baseId 0,
         * notifyChangeInPosition(1) moves it to 6, so the new ids 6 to 10 cannot collide with the
         * old ids 0 to 4.
         */
        private long baseId = 0;
        public MultiMediaViewPagerAdapter(FragmentManager fm){
            super(fm);
        }
        @Override
        public long getItemId(int position) {
            // give an ID different from position when position has been changed
            return baseId + position;
        }
        /**
         * Notify that the position of a fragment has been changed.
         * Create a new ID for each position to force recreation of the fragment
         *
         * @param n number of items which have been changed
         */
        public void notifyChangeInPosition(int n) {
            // shift the ID returned by getItemId outside the range of all previous fragments
            baseId += getCount() + n;
        }
        @Override
        public Fragment getItem(int position) {
            // Creates the fragment that matches the item type, passes its URLs through the
            // argument Bundle and records it in fragmentMap under this position. An unknown type
            // returns null.
            if(multiMediaList.get(position).type == 2){
                ImageFragment imageFragment = new ImageFragment();
                Bundle bundle = new Bundle();
                bundle.putString("image_url", multiMediaList.get(position).photoUrl);
                bundle.putString("large_thumb_url", multiMediaList.get(position).largeThumbUrl);
                imageFragment.setArguments(bundle);
                fragmentMap.put(position,imageFragment);
                return imageFragment;
            }else if(multiMediaList.get(position).type == 0){
                AudioFragment audioFragment = new AudioFragment();
                Bundle bundle = new Bundle();
                bundle.putString("audio_url", multiMediaList.get(position).media.location);
                bundle.putString("image_url", multiMediaList.get(position).media.cover);
                audioFragment.setArguments(bundle);
                fragmentMap.put(position,audioFragment);
                return audioFragment;
            }else if(multiMediaList.get(position).type == 1){
                VideoFragment videoFragment = new VideoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("video_url", multiMediaList.get(position).media.location);
                bundle.putString("image_url", multiMediaList.get(position).media.cover);
                videoFragment.setArguments(bundle);
                fragmentMap.put(position,videoFragment);
                return videoFragment;
            }
            return null;
        }
        @Override
        public int getCount() {
            return multiMediaList.size();
        }
        /**
         * Reads the shared map, so the result is null for a position that has not been created or
         * was cleared in remove.
         */
        public Fragment getFragment(int position){
            return fragmentMap.get(position);
        }
        /**
         * Returning POSITION_NONE makes notifyDataSetChanged treat every existing page as removed
         * and rebuild it.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private void setPreNextBtnEnable(){
        if(mCurrentIndex == 0){
            return;
        }

        if(mCurrentIndex == multiMediaList.size()){
            return;
        }
    }

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Steps back one page through movePrevious.
     */
    private final View.OnClickListener mPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            movePrevious();
        }
    };

    /**
     * Flips mIsLocked and hands the pager the opposite of the new lock state. setViewsVisible then
     * hides or restores the controls for the current item.
     */
    private final View.OnClickListener mLockOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView lockButton = (ImageView)v;
            if(mIsLocked){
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
     * Rotates the fragment at the pager's current item: left by 270 degrees, which equals a
     * quarter-turn back, and right by 90. Pages that are not ImageFragment ignore the click.
     */
    private final View.OnClickListener mRotateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v.getId() == R.id.image_trun_left){
                Fragment currentFragment = adapter.getFragment(mViewPager.getCurrentItem());
                if(currentFragment instanceof ImageFragment) {
                    ImageFragment imageFragment = (ImageFragment)currentFragment;
                    imageFragment.rotateImage(270f);
                }
            } else if(v.getId() == R.id.image_trun_right){
                Fragment currentFragment = adapter.getFragment(mViewPager.getCurrentItem());
                if(currentFragment instanceof ImageFragment) {
                    ImageFragment imageFragment = (ImageFragment)currentFragment;
                    imageFragment.rotateImage(90f);
                }
            }

        }
    };
    /**
     * Moves forward one page through moveNext.
     */
    private final View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moveNext();
        }
    };

    /**
     * ADJUST_SAME with FLAG_SHOW_UI opens the system volume panel for the music stream without
     * changing the level.
     */
    private final View.OnClickListener mSoundListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            AudioManager audiomanager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
            audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);

        }
    };


    /**
     * Toggles the progress overlay based on whether it is visible now.
     */
    public void showProgressOverlay() {
        if(mOverlayProgress.getVisibility() == View.VISIBLE) {
            hideOverlay(true);
        } else {
            showOverlay(true);
        }
    }

    /**
     * Removing queued FADE_OUT messages first stops a late timer from running the hide again. The
     * thumbnail strip is hidden with the overlay and the system bars are dimmed.
     */
    private void hideOverlay(boolean fromUser) { 
        mHandler.removeMessages(FADE_OUT);
        mOverlayProgress.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
        mOverlayProgress.setVisibility(View.INVISIBLE);
        mHorizontalScrollView.setVisibility(View.GONE);
        dimStatusBar(true);
    }

    /**
     * Shows only the progress overlay, keeps the thumbnail strip hidden and brings the system bars
     * back.
     */
    private void showOverlay(boolean timeout) {
        mOverlayProgress.setVisibility(View.VISIBLE);
        mHorizontalScrollView.setVisibility(View.GONE);

        dimStatusBar(false);
    }

    /**
     * Builds the system UI flags. Layout-fullscreen is always set. Without a combined bar, on
     * Jelly Bean or later, stable layout is added and hide-navigation layout is queued in navbar.
     * Dimming adds low profile and, without a combined bar, hide navigation, fullscreen and on
     * KitKat immersive. Navbar bits are applied only when the device has a navigation bar.
     * Undimming clears the window's fullscreen flag.
     */
    private void dimStatusBar(boolean dim) {
        if (!AndroidUtil.isHoneycombOrLater()) {
            return;
        }
        int visibility = 0;
        int navbar = 0;

        if (!AndroidDevices.hasCombBar(mContext)
                && AndroidUtil.isJellyBeanOrLater()) {
            visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            navbar |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (dim) {
            navbar |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
            if (!AndroidDevices.hasCombBar(mContext)) {
                navbar |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                if (AndroidUtil.isKitKatOrLater()) {
                    visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE;
                }
                visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (AndroidDevices.hasNavBar())
            visibility |= navbar;

        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * getExtras is null when the activity was started without extras, so this needs a launch
     * through start. The list read here replaces the empty field value.
     */
    private void loadMedia(){
        Bundle bundle = getIntent().getExtras();
        multiMediaList = (ArrayList<MultiMediaInfo>)bundle.getSerializable(MULTI_MEDIA_LIST);
        mCurrentIndex = bundle.getInt(INDEX_TO_SHOW);
    }

    /**
     * Holds the activity through a weak reference so that queued messages do not keep a finished
     * activity in memory.
     */
    private static class VideoHandler extends Handler {
        private WeakReference<MultiMediaViewPagerActivity> mOwner;

        public VideoHandler(MultiMediaViewPagerActivity owner) {
            mOwner = new WeakReference<>(owner);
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Clamps at the first item, so index 0 stays 0. The smooth scroll then triggers
     * onPageSelected, which stores the index again and refreshes the controls.
     */
    public void movePrevious() {
        if(mCurrentIndex - 1 < 0){
            mCurrentIndex = 0;
        }else {
            mCurrentIndex = mCurrentIndex - 1;
        }
        mViewPager.setCurrentItem(mCurrentIndex, true);
    }

    /**
     * Clamps at the last item. With 4 items at index 3, 3 + 1 equals 4, so the index stays 3 and
     * the pager does not move.
     */
    public void moveNext() {
        if(mCurrentIndex + 1 == multiMediaList.size()){
            mCurrentIndex = multiMediaList.size() - 1;
        }else {
            mCurrentIndex = mCurrentIndex + 1;
        }
        mViewPager.setCurrentItem(mCurrentIndex, true);
    }

    /**
     * Public accessors hand the overlay views, the playlist adapter and the slideshow state to
     * other classes.
     */
    public SeekBar getmSeekBar() {
        return mSeekBar;
    }

    public TextView getmTime() {
        return mTime;
    }
    public PlaylistItemAdapterForMultiMedia getAdapter() {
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

    public boolean isSlideshowing() {
        return slideshowing;
    }

    /**
     * Moving rows has no effect until the drop.
     */
    @Override
    public void drag(int from, int to) {

    }

    /**
     * Set by drop and remove when the pager rebuild is deferred; onPageSelected consumes it and
     * clears it.
     */
    boolean viewPagerChangeRequired = false;
    int currentPlayingPosition = -1;

    /**
     * Moves the item from one place to the other in the shared list. If the moved item was
     * current, current follows it to its new place. Otherwise current shifts toward the gap: from
     * 1 to 4 with current 3 gives 2, and from 5 to 2 with current 3 gives 4.
     */
    @Override
    public void drop(int from, int to) {
        MultiMediaInfo tmpItem = multiMediaList.get(from);
        multiMediaList.remove(from);
        multiMediaList.add(to,tmpItem);
        int afterPosition = 0;
        if(from == mPlaylistItemAdapter.getmCurrentPlayingPosition()){
            mPlaylistItemAdapter.setCurrentPlayingPosition(to);
            currentPlayingPosition = to;
            changeListViewItemTextColor(from,to);

        }else {
            afterPosition = mPlaylistItemAdapter.getmCurrentPlayingPosition();
            if(from < afterPosition && afterPosition <= to ){
                afterPosition--;
            }else if(from > afterPosition && afterPosition >= to ){
                afterPosition++;
            }

            changeListViewItemTextColor(mPlaylistItemAdapter.getmCurrentPlayingPosition(),afterPosition);
            mPlaylistItemAdapter.setCurrentPlayingPosition(afterPosition);
        }

        // Both adapters get the reordered list. The strip's adapter and click listener are set
        // again, as in setThumbLayout.
        mPlaylistItemAdapter.setMultiMediaList(multiMediaList);
        scrollViewAdapter.setmMediaInfos(multiMediaList);
        scrollViewAdapter.notifyDataSetChanged();
        mHorizontalScrollView.setAdapter(scrollViewAdapter);


        mHorizontalScrollView.setOnItemClickListener(new MutiMediaHorizontalScrollView.OnItemClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int pos = thumbLayout.indexOfChild(view);
                mHorizontalScrollView.setCenter(pos);
                mViewPager.setCurrentItem(pos, true);
                mPlaylistItemAdapter.setCurrentPlayingPosition(pos);
            }
        });

        mPlaylistItemAdapter.currentItemIsPlaying(true);
        mPlaylistItemAdapter.notifyDataSetChanged();
        mHorizontalScrollView.setCenter(to);

            // When current is not at the drop target and is playing, the pager rebuild waits for
            // the next page selection. Otherwise every page is recreated now and the pager jumps
            // to the current item.
            if(to!=mPlaylistItemAdapter.getmCurrentPlayingPosition()&&mPlaylistItemAdapter.isCurrentItemPlaying()) {
                viewPagerChangeRequired = true;
            }else {
                adapter.notifyChangeInPosition(1);
                adapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mPlaylistItemAdapter.getmCurrentPlayingPosition());
            }

    }

    /**
     * Drops the item from the shared list and closes the screen when none are left. Current is
     * clamped to the new end: with 3 items, current 2 and index 2 removed, it becomes 1. Progress
     * and time are reset and the thumbnail strip is rebuilt.
     */
    @Override
    public void remove(int which) {
        Log.d("12","remove --> " +which);
        multiMediaList.remove(which);
        mPlaylistItemAdapter.setMultiMediaList(multiMediaList);
        int afterPosition = 0;
        afterPosition = mPlaylistItemAdapter.getmCurrentPlayingPosition();
        if(multiMediaList.size() == 0){
            finish();
            return;
        }else if(afterPosition >= multiMediaList.size()){
            afterPosition = (multiMediaList.size() -1);
        }

            mPlaylistItemAdapter.setCurrentPlayingPosition(afterPosition);
            mPlaylistItemAdapter.setProgress(0,0);
            mPlaylistItemAdapter.setTime("0:00");


        scrollViewAdapter.setmMediaInfos(multiMediaList);
        scrollViewAdapter.notifyDataSetChanged();
        mHorizontalScrollView.setAdapter(scrollViewAdapter);


        mHorizontalScrollView.setCenter(afterPosition);

        mHorizontalScrollView.setOnItemClickListener(new MutiMediaHorizontalScrollView.OnItemClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int pos = thumbLayout.indexOfChild(view);
                mHorizontalScrollView.setCenter(pos);
                mViewPager.setCurrentItem(pos, true);
                mPlaylistItemAdapter.setCurrentPlayingPosition(pos);
            }
        });

        mPlaylistItemAdapter.notifyDataSetChanged();
        mHorizontalScrollView.setCenter(mPlaylistItemAdapter.getmCurrentPlayingPosition());

        // Setting the flag means the next page selection also shifts the item ids.
        viewPagerChangeRequired = true;
        setViewsVisible(mPlaylistItemAdapter.getmCurrentPlayingPosition());
        // A zero delay runs the footer click after this call returns; that click removes the next
        // selected row, if any.
        mDrawerFooterRemove.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerFooterRemove.performClick();
            }
        },0);

        // Clears the map and installs a new adapter with baseId 0, so every page is rebuilt from
        // the shortened list.
        fragmentMap.clear();
        adapter = new MultiMediaViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(afterPosition);
    }

    private class DrawerBackButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mDrawer.closeDrawer(Gravity.END);
        }
    }
    /**
     * Shows the edit header and footer and switches the playlist into edit mode.
     */
    private class DrawerEditButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            mDrawerEditBoard.setVisibility(View.VISIBLE);
            mDrawerFooter.setVisibility(View.VISIBLE);
            mPlaylistItemAdapter.toggleEditMode();
        }
    }
    private class DrawerMoreButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

        }
    }
    //DrawerEditboard
    private class DrawerEditSelcetAllButtonClickListener implements View.OnClickListener{
        /**
         * Toggles the select-all button and applies its new state to every row.
         */
        @Override
        public void onClick(View v) {
            v.setSelected(!v.isSelected());
            mPlaylistItemAdapter.setAllSelected(v.isSelected());
        }
    }
    /**
     * Leaves edit mode and clears select-all so the next edit starts with nothing selected.
     */
    private class DrawerEditCancelButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            mDrawerEditBoard.setVisibility(View.GONE);
            mDrawerFooter.setVisibility(View.GONE);
            mDrawerSelectAll.setSelected(false);
            mPlaylistItemAdapter.toggleEditMode();
        }
    }
    //DrawerFooter
    private class DrawerFooterDownloadButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

        }
    }
    private class DrawerFooterRemoveButtonClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // If every row is selected, nothing would be left, so the screen closes instead.
            if(mPlaylistItemAdapter.isAllSelected() || mPlaylistItemAdapter.getSelectedIndexes().size() == multiMediaList.size()){
                finish();
                return;
            }
            // Only the first selected index is removed per click.
            if(mPlaylistItemAdapter.getSelectedIndexes().size()>0){
                int selectedIndex = mPlaylistItemAdapter.getSelectedIndexes().get(0);
                mPlaylistItemAdapter.removePosition(selectedIndex);
                mPlaylist.removeItem(selectedIndex,0);
            }
        }
    }

    /**
     * Removes the pending slideshow advance so moveNext does not run after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        slideshowHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private VLCInstance mVLCInstance;

    /**
     * Created during field initialisation around this activity. getmHandler exposes it so other
     * classes can queue FADE_OUT.
     */
    private Handler mHandler = new VideoHandler(this);

    public Handler getmHandler() {
        return mHandler;
    }
}
