/*
 * List adapter for a drag-sortable mixed playlist whose rows come from MultiMediaInfo entries.
 * Type 2 rows show a photo title and image. Other types show the MediaInfo title, artist and
 * length, with an audio placeholder cover for type 0 and a video one otherwise. The row at
 * mCurrentPlayingPosition is styled as current, and its progress bar and time label are cached for
 * setProgress and setTime. currentItemIsPlaying picks the pause or play icon and starts or stops
 * the loader on rebind. Edit mode keeps a sorted list of selected positions, shifted by
 * removePosition after an item is removed.
 */
package com.zendavel.medialibrary.audio;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;
import com.zendavel.medialibrary.R;
import com.zendavel.medialibrary.image.view.ProgressLoader;
import com.zendavel.medialibrary.model.MultiMediaInfo;
import com.zendavel.medialibrary.utility.Strings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import org.videolan.libvlc.util.MediaInfo;

public class PlaylistItemAdapterForMultiMedia extends BaseAdapter {
	
	/**
	 * Defaults to 0, so the first row is styled as current until a caller sets another index.
	 */
	private int mCurrentPlayingPosition;
	/**
	 * Both point into the row last bound as current. They are cleared when that view is recycled
	 * for another position.
	 */
	private ProgressBar mCurrentProgressBar;
	private TextView mCurrentTextView;
	
	//edit mode selection mode
	private boolean isInEditMode;
	/**
	 * Set by setAllSelected(true). Cleared on any deselect or on any bind outside edit mode.
	 */
	private boolean isAllSelected;
	/**
	 * Selected positions, kept ascending by the sort after each add.
	 */
	private ArrayList<Integer> selectedPositions;
	
	/**
	 * Defaults to true here, so the current row shows its loader until setShowAnim(false) is
	 * called.
	 */
	private boolean showAnim = true;
	private boolean showNumber = false;
	private boolean showSubtitle = false;
	
	/**
	 * Whether the current item is playing rather than paused. It is read for every non-photo row
	 * when that row is bound.
	 */
	boolean currentItemIsPlaying;
	
	private Context mContext; 
	private ArrayList<MultiMediaInfo> multiMediaList;
	private LayoutInflater mInflater;
	private DragSortListView listView;
	private OnClickListener pauseButtonClicklistener;
	
	public interface OnSelectAllModeDisabled {
		public void onDisable();
	}
	private OnSelectAllModeDisabled onSelectAllModeDisabledListener = null;
	
	/**
	 * The list is kept by reference and read directly by getCount, getItem and getView.
	 */
	public PlaylistItemAdapterForMultiMedia(Context context, ArrayList<MultiMediaInfo> multiMediaList, DragSortListView dragListView) {
		this.mContext = context;
		this.multiMediaList = multiMediaList;
		this.listView = dragListView;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPositions = new ArrayList<Integer>();
	}
	
	@Override
	public int getCount() {
		return multiMediaList.size();
	}
	
	/**
	 * Returns the wrapped MediaInfo, not the MultiMediaInfo. Photo rows take their title and image
	 * from the wrapper instead.
	 */
	@Override
	public MediaInfo getItem(int position) {
		return multiMediaList.get(position).media;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	

	/**
	 * Resets the playing flag, so after this rebind the new current row shows the play icon and a
	 * stopped loader until currentItemIsPlaying(true) and another rebind.
	 */
	public void setCurrentPlayingPosition(int index) {
		mCurrentPlayingPosition = index;
		currentItemIsPlaying = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not rebind. The icon and loader change the next time getView runs.
	 */
	public void currentItemIsPlaying(boolean playing) {
		currentItemIsPlaying = playing;
	}
	
	public int getmCurrentPlayingPosition(){
		return mCurrentPlayingPosition;
	}
	
	/**
	 * Swaps the list without rebinding or adjusting stored selections. getCount uses the new list
	 * from the next notifyDataSetChanged.
	 */
	public void setMultiMediaList(ArrayList<MultiMediaInfo> mediaList) {
		multiMediaList = mediaList;
	}
	
	/**
	 * Does nothing while no current row is bound. For example, setProgress(30000, 180000) sets the
	 * max to 180000 and the bar to one sixth.
	 */
	public void setProgress(int progress, int duration) {
		if(mCurrentProgressBar != null) {
			mCurrentProgressBar.setMax(duration);
			mCurrentProgressBar.setProgress(progress);
		}
	}
	
	public void setTime(String time) {
		if(mCurrentTextView != null) {
			mCurrentTextView.setText(time);
		}
	}
	
	public void setPauseButtonClicklistener(OnClickListener clicklistener) {
		this.pauseButtonClicklistener = clicklistener;
	}
	
	public boolean isCurrentItemPlaying() {
		return currentItemIsPlaying;
	}
	
	/**
	 * Like the setter, this does not rebind.
	 */
	public void toggleCurrentItemPlaying() {
		currentItemIsPlaying = !currentItemIsPlaying;
	}
	
	/**
	 * Steps run in order: current or normal styling, then edit-mode overrides, then per-type data,
	 * then the display flags. Later steps override visibility set by earlier ones.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View playlistItemView;
		
		getCurrentPlayIndex();
		
		
		if (convertView == null) {
			//convertView is null, create a view
			viewHolder = new ViewHolder();
			playlistItemView = mInflater.inflate(R.layout.playlist_item, null, false);
			
			viewHolder.cover = (ImageView)playlistItemView.findViewById(R.id.cover);
			viewHolder.title = (TextView)playlistItemView.findViewById(R.id.title);
			viewHolder.artist = (TextView)playlistItemView.findViewById(R.id.artist);
			viewHolder.time = (TextView)playlistItemView.findViewById(R.id.header_time);
			viewHolder.number = (TextView)playlistItemView.findViewById(R.id.song_number);
			viewHolder.pauseIcon = (ImageView)playlistItemView.findViewById(R.id.pause_icon);
			viewHolder.progressLoader = (ProgressLoader)playlistItemView.findViewById(R.id.song_play_progress);
			viewHolder.selectItemButton = (ImageButton)playlistItemView.findViewById(R.id.select_song);
			viewHolder.songProgress = (ProgressBar)playlistItemView.findViewById(R.id.song_progress);
			viewHolder.dragHandle = (ImageView)playlistItemView.findViewById(R.id.drag_handle_imageview);
			
			// The tag carries the holder, so a recycled view skips the findViewById lookups.
			playlistItemView.setTag(viewHolder);
		} else {
			//convertView is not null, so we can get its view holder
			viewHolder = (ViewHolder)convertView.getTag();
			playlistItemView = convertView;
		}
		
		if(mCurrentPlayingPosition == position) {
			mCurrentProgressBar = viewHolder.songProgress;
			mCurrentTextView = viewHolder.time;
			viewHolder.dragHandle.setVisibility(View.GONE);
			viewHolder.pauseIcon.setVisibility(View.VISIBLE);
			// Unlike the audio-only adapter, the loader is shown at once with no delay.
			viewHolder.progressLoader.setVisibility(View.VISIBLE);
			viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.color_selection));
			viewHolder.artist.setTextColor(mContext.getResources().getColor(R.color.color_selection));
			viewHolder.time.setTextColor(mContext.getResources().getColor(R.color.color_selection));
			viewHolder.pauseIcon.setOnClickListener(pauseButtonClicklistener);
			viewHolder.number.setVisibility(View.INVISIBLE);
			
		} else {
			viewHolder.dragHandle.setVisibility(View.VISIBLE);
			viewHolder.pauseIcon.setVisibility(View.INVISIBLE);
			viewHolder.progressLoader.setVisibility(View.GONE);
			// This recycled view was the current row but now shows another position, so the cached
			// references are dropped.
			if (mCurrentProgressBar == viewHolder.songProgress) {
				mCurrentProgressBar = null;
				mCurrentTextView = null;
			}
			viewHolder.songProgress.setProgress(0);
			// Clears values left by the old current row. Non-photo rows get their length written
			// again below.
			viewHolder.time.setText("0:00");
			viewHolder.title.setTextColor(mContext.getResources().getColor(android.R.color.white));
			viewHolder.artist.setTextColor(mContext.getResources().getColor(R.color.grey500));
			viewHolder.time.setTextColor(mContext.getResources().getColor(R.color.grey500));
			viewHolder.number.setVisibility(View.VISIBLE);
		}
		
		//check edit mode state
	
		if (isInEditMode) {
			/* if in edit mode, get selected position from arrayList*/
			viewHolder.selectItemButton.setVisibility(View.VISIBLE);
			viewHolder.dragHandle.setVisibility(View.GONE);
			viewHolder.progressLoader.setVisibility(View.GONE);
	
			// isAllSelected wins even if this position is missing from the list.
			if(isAllSelected || selectedPositions.contains(position)) {
				viewHolder.selectItemButton.setSelected(true);
			} else {
				viewHolder.selectItemButton.setSelected(false);
			}
			
			// A new listener replaces the old one on each bind, and it captures this bind's
			// position.
			viewHolder.selectItemButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (v.isSelected()) {
						v.setSelected(false);
						// Integer.valueOf makes this remove by value rather than by index.
						selectedPositions.remove(Integer.valueOf(position));
						// Deselecting any row while all are selected ends select-all, tells the
						// listener, and rebinds, so other rows reflect the list only.
						if (isAllSelected) {
							isAllSelected = false;
							if(onSelectAllModeDisabledListener != null) {
								onSelectAllModeDisabledListener.onDisable();
							}
							notifyDataSetChanged();
						}
					} else {
						v.setSelected(true);
						
						selectedPositions.add(Integer.valueOf(position));
						// Keeps the list ascending. For example, selecting 4 and then 1 gives [1,
						// 4].
						Collections.sort(selectedPositions);
					}
				}
			});
		} else {
			// Binding any row outside edit mode wipes the selection.
			isAllSelected = false;
			selectedPositions.clear();
			viewHolder.selectItemButton.setVisibility(View.GONE);
			viewHolder.dragHandle.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the loader's space in the layout. Only the current row makes it
			// visible again below.
			viewHolder.progressLoader.setVisibility(View.INVISIBLE);
			
			viewHolder.selectItemButton.setSelected(false);
			
		
			if (mCurrentPlayingPosition == position) {
				viewHolder.progressLoader.setVisibility(View.VISIBLE);
			}
		}
		//fill out data
		viewHolder.number.setText(position + 1 + "");
		// Fetched for every row, but only non-photo rows read it.
		MediaInfo mediaInfo = getItem(position);
		// type 2: photo item
		if (multiMediaList.get(position).type == 2) {
			// Photo rows hide the artist, time, pause icon and loader, even when the photo is the
			// current row.
			viewHolder.title.setText(multiMediaList.get(position).photoTitle);
			viewHolder.artist.setVisibility(View.GONE);
			viewHolder.time.setVisibility(View.INVISIBLE);
			viewHolder.pauseIcon.setVisibility(View.INVISIBLE);
			viewHolder.progressLoader.setVisibility(View.INVISIBLE);
			// Loads the photo URL through Picasso, fitted and center-cropped. An empty or null URL
			// gets the photo placeholder.
			if(!TextUtils.isEmpty(multiMediaList.get(position).photoUrl)) {
				Picasso.with(mContext).load(multiMediaList.get(position).photoUrl).fit().centerCrop().into(viewHolder.cover);
			} else {
				viewHolder.cover.setImageResource(R.drawable.ic_nowplaylist_default_photo);
			}
			viewHolder.progressLoader.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.title.setText(mediaInfo.title);
			viewHolder.artist.setText(mediaInfo.artist);
			// Restores views that a photo row may have hidden in this recycled view. The artist
			// can still be hidden again by showSubtitle below.
			viewHolder.artist.setVisibility(View.VISIBLE);
			viewHolder.time.setVisibility(View.VISIBLE);
			viewHolder.time.setText(Strings.millisToString(mediaInfo.length));
			// With no cover, type 0 gets the audio placeholder and any other non-photo type gets
			// the video placeholder.
			if(!TextUtils.isEmpty(mediaInfo.cover)) {
				Picasso.with(mContext).load(mediaInfo.cover).fit().centerCrop().into(viewHolder.cover);
			} else {
				// type 0: audio item
				if (multiMediaList.get(position).type == 0) {
					viewHolder.cover.setImageResource(R.drawable.ic_default_audio);
				} else {
					viewHolder.cover.setImageResource(R.drawable.ic_nowplaylist_default_video);
				}
			}
			// Applied to every non-photo row. Only the current row has its icon and loader
			// visible.
			if (currentItemIsPlaying) {
				viewHolder.progressLoader.start();
				viewHolder.pauseIcon.setImageResource(R.drawable.selector_controlbar_pause_icon);
			} else {
				viewHolder.progressLoader.stop();
				viewHolder.pauseIcon.setImageResource(R.drawable.selector_controlbar_play_icon);
			}
		}
		
		
		
		// This overrides any earlier visibility, including the current row's loader.
		if (!showAnim) {
			viewHolder.progressLoader.setVisibility(View.GONE);
		}
		
		// Number mode hides the cover and clears the pause icon's image and background.
		if (showNumber) {
			viewHolder.cover.setVisibility(View.GONE);
			viewHolder.pauseIcon.setImageBitmap(null);
			viewHolder.pauseIcon.setBackgroundColor(0);
		}
		
		if (!showSubtitle) {
			viewHolder.artist.setVisibility(View.GONE);
		}
		return playlistItemView;
	}
	
	private int getCurrentPlayIndex() {
		return -1;
	}
	
	class ViewHolder{
		ImageView cover;
		TextView title;
		TextView artist;
		TextView time;
		TextView number;
		ImageView pauseIcon;
		ProgressLoader progressLoader;
		ProgressBar songProgress;
		ImageButton selectItemButton;
		ImageView dragHandle;
	}
	
	/**
	 * The rebind shows or hides select buttons. Leaving edit mode clears the selection as rows
	 * bind.
	 */
	public void toggleEditMode() {
		isInEditMode = !isInEditMode;
		notifyDataSetChanged();
		notifyDataSetChanged();
	}
	
	public boolean isInEditMode() {
		return isInEditMode;
	}
	
	/**
	 * With true and a count of 3, the list becomes [0, 1, 2]. With false, it is emptied. Either
	 * way all rows rebind.
	 */
	public void setAllSelected(boolean isAll) {
		isAllSelected = isAll;
		selectedPositions.clear();
		if (isAllSelected) {
			for(int i=0;i<getCount();i++) {
				selectedPositions.add(i);
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a shallow copy, so callers cannot change the stored selection.
	 */
	public ArrayList<Integer> getSelectedIndexes() {
		return (ArrayList<Integer>)selectedPositions.clone();
	}
	
	/**
	 * Drops the removed position and shifts higher indexes down by one. For example, [0, 2, 6]
	 * with removePosition(2) gives [0, 5].
	 */
	public void removePosition(int position) {
		if (selectedPositions.size() > 0) {
			selectedPositions.remove(Integer.valueOf(position));
			for(int i=0;i<selectedPositions.size();i++) {
				int tempIndex = selectedPositions.get(i);
				if (tempIndex > position) {
					tempIndex = tempIndex - 1;
				}
				selectedPositions.set(i, tempIndex);
			}
		}
	}
	
	public void setOnSelectAllModeDisabledListener(OnSelectAllModeDisabled listener) {
		onSelectAllModeDisabledListener = listener;
	}
	
	/**
	 * This setter and the next two do not rebind. The new value applies on the next getView.
	 */
	public void setShowSubtitle(boolean showSubtitle) {
		this.showSubtitle = showSubtitle;
	}
	
	public void setShowNumber(boolean showNumber) {
		this.showNumber = showNumber;
	}
	
	public void setShowAnim(boolean showAnim) {
		this.showAnim = showAnim;
	}
	
	public boolean isAllSelected() {
		return isAllSelected;
	}
	
	/**
	 * Unlike setAllSelected, this neither fills nor clears the list and does not rebind.
	 */
	public void setIsAllSelected(boolean isAllSelected) {
		this.isAllSelected = isAllSelected;
	}
}
