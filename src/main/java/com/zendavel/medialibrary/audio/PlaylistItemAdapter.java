/*
 * List adapter for a drag-sortable playlist of VLCMedia items that builds each row from a recycled
 * ViewHolder and styles the row at mCurrentPlayingPosition as the playing one. While that row is
 * bound, its progress bar, time label and progress loader are kept in fields, so setProgress,
 * setTime and pauseProgressLoader can update it without a rebind. Edit mode shows a select button
 * per row, and clicks on it add or remove positions in a sorted list. Leaving edit mode clears
 * that list as rows are rebound. removePosition shifts stored selections after an item is taken
 * out of the list, because selections are plain indexes.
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
import com.zendavel.medialibrary.utility.Strings;
import com.zendavel.medialibrary.vlc.VLCMedia;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;

import org.videolan.libvlc.util.MediaInfo;

public class PlaylistItemAdapter extends BaseAdapter {
	
	/**
	 * Defaults to 0, so the first row is styled as playing until a caller sets another index.
	 */
	private int mCurrentPlayingPosition;
	/**
	 * These three point into the views of the row last bound as playing. They are reset to null
	 * when that recycled view is rebound for another position, so live updates never land on a row
	 * showing a different item.
	 */
	private ProgressLoader mCurrentProgressLoader;
	private ProgressBar mCurrentProgressBar;
	private TextView mCurrentTextView;
	
	//edit mode selection mode
	private boolean isInEditMode;
	/**
	 * Set by setAllSelected(true). Cleared when any row is deselected or when any row is bound
	 * outside edit mode.
	 */
	private boolean isAllSelected;
	/**
	 * Edit-mode selections as list positions, kept ascending by the sort after each add.
	 */
	private ArrayList<Integer> selectedPositions;
	
	//pause anim needed flag
	private boolean pauseProgressLoader = false;
	
	/**
	 * Defaults to false, so no row shows the loader until setShowAnim(true) is called.
	 */
	private boolean showAnim;
	private boolean showNumber = false;
	private boolean showSubtitle = false;
	
	private Context mContext; 
	private ArrayList<VLCMedia> mediaList;
	private LayoutInflater mInflater;
	private DragSortListView listView;
	private OnClickListener pauseButtonClicklistener;
	
	/**
	 * Fired when deselecting one row ends select-all mode, so the owner can reset its own
	 * select-all control.
	 */
	public interface OnSelectAllModeDisabled {
		public void onDisable();
	}
	private OnSelectAllModeDisabled onSelectAllModeDisabledListener = null;
	
	/**
	 * The list is kept by reference. getCount and getItem read it directly, so outside changes
	 * show after notifyDataSetChanged.
	 */
	public PlaylistItemAdapter(Context context, ArrayList<VLCMedia> mediaList, DragSortListView dragListView) {
		this.mContext = context;
		this.mediaList = mediaList;
		this.listView = dragListView;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectedPositions = new ArrayList<Integer>();
	}
	
	@Override
	public int getCount() {
		return mediaList.size();
	}
	
	@Override
	public VLCMedia getItem(int position) {
		return mediaList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The full rebind moves the playing style and the cached view references from the old row to
	 * the new one.
	 */
	public void setCurrentPlayingPosition(int index) {
		mCurrentPlayingPosition = index;
		notifyDataSetChanged();
	}
	/**
	 * Does nothing while no playing row is bound. For example, setProgress(30000, 180000) sets the
	 * max to 180000 and fills one sixth of the bar.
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
	/**
	 * The flag is also read in getView, so rows bound later start or stop their loader to match.
	 * The playing row's loader, if bound, changes at once.
	 */
	public void pauseProgressLoader(boolean isPause) {
		pauseProgressLoader = isPause;
		if (mCurrentProgressLoader != null) {
			if (isPause) {
				mCurrentProgressLoader.stop();
			} else {
				mCurrentProgressLoader.start();
			}
		}
	}
	
	/**
	 * Steps run in a fixed order: playing or normal styling, then edit-mode overrides, then data,
	 * then the display flags. Later steps override visibility set by earlier ones, so reordering
	 * them changes what shows.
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
			// Caches this row's widgets as the target for setProgress, setTime and
			// pauseProgressLoader.
			mCurrentProgressBar = viewHolder.songProgress;
			mCurrentTextView = viewHolder.time;
			mCurrentProgressLoader = viewHolder.progressLoader;
			viewHolder.dragHandle.setVisibility(View.GONE);
			viewHolder.pauseIcon.setVisibility(View.VISIBLE);
			viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.color_selection));
			viewHolder.artist.setTextColor(mContext.getResources().getColor(R.color.color_selection));
			viewHolder.time.setTextColor(mContext.getResources().getColor(R.color.color_selection));
			viewHolder.pauseIcon.setOnClickListener(pauseButtonClicklistener);
			viewHolder.number.setVisibility(View.INVISIBLE);
			
		} else {
			// This recycled view was the playing row but now shows another position, so the cached
			// references are dropped.
			if (mCurrentProgressLoader == viewHolder.progressLoader) {
				mCurrentProgressBar = null;
				mCurrentTextView = null;
				mCurrentProgressLoader = null;
			}
			viewHolder.dragHandle.setVisibility(View.VISIBLE);
			viewHolder.pauseIcon.setVisibility(View.INVISIBLE);
			viewHolder.progressLoader.setVisibility(View.GONE);
			// A recycled view may still carry the old playing row's bar value.
			viewHolder.songProgress.setProgress(0);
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
			// isAllSelected wins even if the list lacks this position. After setAllSelected(true)
			// the list also holds every index.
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
						// Integer.valueOf makes this remove by value. A plain int would call
						// remove(index) and drop the wrong entry or throw.
						selectedPositions.remove(Integer.valueOf(position));
						// Deselecting any row while all are selected ends select-all, tells the
						// listener, and rebinds, so other rows show selected only if their index
						// is in the list.
						if (isAllSelected) {
							isAllSelected = false;
							if(onSelectAllModeDisabledListener != null) {
								onSelectAllModeDisabledListener.onDisable();
							}
							notifyDataSetChanged();
						}
					} else {
						v.setSelected(true);
						
						// The sort keeps the list ascending. For example, selecting 5 and then 2
						// gives [2, 5].
						selectedPositions.add(Integer.valueOf(position));
						Collections.sort(selectedPositions);
					}
				}
			});
		} else {
			// Binding any row outside edit mode wipes the selection, so selections do not survive
			// leaving edit mode.
			isAllSelected = false;
			selectedPositions.clear();
			viewHolder.selectItemButton.setVisibility(View.GONE);
			viewHolder.dragHandle.setVisibility(View.VISIBLE);
			viewHolder.selectItemButton.setSelected(false);
			
		
			if (mCurrentPlayingPosition == position) {
				viewHolder.dragHandle.setVisibility(View.INVISIBLE);
				final ViewHolder holder = viewHolder;
				
				// The loader appears after 500 ms, but only if animation is still on, edit mode is
				// still off, and this holder still belongs to the playing row. This guards against
				// the view having been recycled for another position during the delay.
				playlistItemView.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (showAnim && !isInEditMode && mCurrentProgressLoader == holder.progressLoader) {
							holder.progressLoader.setVisibility(View.VISIBLE);
						}
					}
				}, 500);
			}
		}
		
		//fill out data
		viewHolder.number.setText(position + 1 + "");
		MediaInfo mediaInfo = getItem(position).getMediaInfo();
		viewHolder.title.setText(mediaInfo.title);
		viewHolder.artist.setText(mediaInfo.artist);
		// On the playing row this length text stays until the next setTime call replaces it.
		viewHolder.time.setText(Strings.millisToString(mediaInfo.length));
		
		// Covers are loaded by Picasso, fitted and center-cropped. A row with an empty or null
		// cover gets the default audio drawable.
		if(!TextUtils.isEmpty(mediaInfo.cover)) {
			Picasso.with(mContext).load(mediaInfo.cover).fit().centerCrop().into(viewHolder.cover);
		} else {
			viewHolder.cover.setImageResource(R.drawable.ic_default_audio);
		}
		
		// Every row's loader is started or stopped here, not just the playing row's. Visibility
		// decides which one is seen.
		if (pauseProgressLoader) {
			viewHolder.progressLoader.stop();
		} else {
			viewHolder.progressLoader.start();
		}
		
		// This also hides the playing row's loader, and the delayed show checks showAnim again
		// before showing it.
		if (!showAnim) {
			viewHolder.progressLoader.setVisibility(View.GONE);
		}
		
		// In number mode the cover is hidden and the pause icon's image and background are
		// cleared.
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
	
	/**
	 * Holds the child views found once per inflated row.
	 */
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
	 * The rebind shows or hides select buttons. Leaving edit mode clears the selection as each row
	 * binds.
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
	 * Replaces the selection. With true and a count of 3, the list becomes [0, 1, 2]. With false,
	 * it is emptied.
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
	 * Returns a shallow copy, so callers cannot change the adapter's list.
	 */
	public ArrayList<Integer> getSelectedIndexes() {
		return (ArrayList<Integer>)selectedPositions.clone();
	}
	
	/**
	 * Drops the removed position and shifts higher indexes down by one. For example, [1, 3, 5]
	 * with removePosition(3) gives [1, 4]. The media list itself is not touched.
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
	
	/**
	 * May be null, because the call site checks for null first.
	 */
	public void setOnSelectAllModeDisabledListener(OnSelectAllModeDisabled listener) {
		onSelectAllModeDisabledListener = listener;
	}
	
	/**
	 * This setter and the next two do not rebind. The new value takes effect the next time getView
	 * runs.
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
	 * Unlike setAllSelected, this neither fills nor clears the selection list and does not rebind.
	 */
	public void setIsAllSelected(boolean isAllSelected) {
		this.isAllSelected = isAllSelected;
	}
	
}
