/*
 * Row view for one transfer in a list: it shows a transfer's target path, file name, NAS name,
 * sizes, speed, start time, coloured status text and progress, and turns button taps into numbered
 * action callbacks. Child views are found lazily: each setter calls init the first time its field
 * is null, and init then resolves every row view at once and wires the retry, pause, play and
 * remove taps. The pause, play, retry and remove buttons that the show methods toggle come from a
 * separate options view passed in through setTaskOption, so that call must come before any of
 * those toggles. Most status methods come in pairs: showXStatus sets the row's own views and
 * showTaskXStatus sets the option buttons. setContext must come before setTextStatus and before a
 * tap on the more icon, since both use the stored context.
 */
package com.zendavel.qsirch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.transferstatus.BackgroundTaskActivity;
import com.zendavel.qsirch.transferstatus.SelectedListener;
import com.zendavel.qsirch.transferstatus.TransferItemActionNotifyListener;
import com.lanmetro.debugtools.DebugLog;

import openintent.util.FileSizeConvert;

public class TransferListItem extends RelativeLayout{
	
	/**
	 * Action codes passed as the first argument of actionExecuted on a
	 * TransferItemActionNotifyListener; the pause tap reports ACTION_CANCEL, so no separate pause
	 * code exists.
	 */
	public static final int ACTION_CANCEL = 1;
	public static final int ACTION_REMOVE = 2;
	public static final int ACTION_RETRY  = 3;	
	public static final int ACTION_OPEN = 4;
	public static final int ACTION_PLAY = 5;

	
	/**
	 * Public so callers can reach the icon and the more button directly; both stay null until init
	 * has run.
	 */
	public AppCompatImageView itemImage;
	public ImageView itemMore;
	/**
	 * Option buttons assigned only by setTaskOption and never by init, so they stay null until
	 * that method is called.
	 */
	private TextView btnPause;
	private TextView btnPlay;
	private TextView btnRemove;
	private TextView btnRetry;

	
	private TextView textViewNASName;
	private TextView textViewAverageSpeed;
	private TextView textViewFolderPathInfo;
	private TextView textViewFileNameInfo;
	private TextView textViewTransferSize;

	private TextView textViewSlash;
	private TextView textViewTotalSize;
	private TextView textViewStartTime;
	private TextView textViewItemStatus;
	
	private ProgressBar progressBar;

	
	/**
	 * Created once by their getters and reused, so running init again attaches the same listener
	 * instances.
	 */
	private BtnRemoveOnClickListener btnRemoveOnClickListener;
	private ButtonRetryOnClickListener buttonRetryOnClickListener;
	private ButtonPauseOnClickListener buttonPauseOnClickListener;
	private ButtonPlayOnClickListener buttonPlayOnClickListener;

	private int status;
	/**
	 * Set by setData; position is the value every button callback reports to identify this row.
	 */
	private TransferItem data;
	private SelectedListener selectedListener;
	/**
	 * Set by setContext; used to reach the hosting BackgroundTaskActivity and the resources for
	 * the status colour.
	 */
	private Context mContext;
	private TransferItemActionNotifyListener actionNotifyListener;
	private TransferItemActionNotifyListener removeItemActionNotifyListener;
	private TransferItemActionNotifyListener retryItemActionNotifyListener;
	private TransferItemActionNotifyListener openItemActionNotifyListener;
	private TransferItemActionNotifyListener pauseItemActionNotifyListener;
	private TransferItemActionNotifyListener playItemActionNotifyListener;

	private int position;
	private View previousTouchItemView;

	public TransferListItem(Context context) {
		super(context);
	}

	public TransferListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TransferListItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setContext(Context context){
		mContext = context;
	}

	/**
	 * Resolves every child view inside this row and wires its taps; it runs on demand from
	 * whichever setter first finds its field null, so the row layout must already be inflated into
	 * this view when any setter is first called.
	 */
	private void init(){
		itemImage = (AppCompatImageView) findViewById(R.id.imageView_ListItem_Icon);
		textViewNASName = (TextView)findViewById(R.id.textView_NASName);
		textViewAverageSpeed = (TextView)findViewById(R.id.textView_AverageSpeed);
		textViewFolderPathInfo = (TextView)findViewById(R.id.textView_MainInfo);
		textViewFileNameInfo = (TextView)findViewById(R.id.textView_SlaveInfo);
		textViewTransferSize = (TextView)findViewById(R.id.textView_TransferSize);
		// Both size texts start as the formatted form of zero, so a row shows a value before its
		// first size update.
		textViewTransferSize.setText(FileSizeConvert.convertToStringRepresentation(0L));
		textViewTotalSize = (TextView)findViewById(R.id.textView_TotalSize);
		textViewTotalSize.setText(FileSizeConvert.convertToStringRepresentation(0L));
		textViewStartTime = (TextView)findViewById(R.id.textView_ItemStartTime);
		textViewItemStatus = (TextView)findViewById(R.id.textView_ItemStatus);
		textViewSlash = (TextView)findViewById(R.id.textView_Slash);
		itemMore = (ImageView) findViewById(R.id.action_more);
		// Tapping the more icon asks the hosting activity to show the options for this row; the
		// cast requires the context from setContext to be a BackgroundTaskActivity.
		itemMore.setOnClickListener(v -> {
			// BadTokenException is what the window manager throws when a window is added with a
			// token that is no longer valid; it is logged and the tap then does nothing.
			try{
				((BackgroundTaskActivity)mContext).showSingleTaskOption(TransferListItem.this);
			}catch (WindowManager.BadTokenException e){
				DebugLog.log(e.toString());
			}
		});

		progressBar = (ProgressBar)findViewById(R.id.progressBar_Transfer);
		// Button ids are looked up inside this row; if the layout lacks one of them, the null
		// check simply skips that listener.
		int[] items = new int[]{R.id.imageview_Retry, R.id.imageview_Pause, R.id.imageview_Play, R.id.imageview_Remove};
		for(int i=0; i<items.length; i++){
			View view = findViewById(items[i]);
			if(view != null){
				switch (items[i]){
					case R.id.imageview_Retry:
						view.setOnClickListener(getButtonRetryOnClickListener());
						break;
					case R.id.imageview_Pause:
						view.setOnClickListener(getButtonPauseOnClickListener());
						break;
					case R.id.imageview_Play:
						view.setOnClickListener(getButtonPlayOnClickListener());
						break;
					case R.id.imageview_Remove:
						view.setOnClickListener(getBtnRemoveOnClickListener());
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Creates the retry listener on the first call and returns the same instance on every later
	 * call.
	 */
	public ButtonRetryOnClickListener getButtonRetryOnClickListener(){
		if(buttonRetryOnClickListener==null){
			buttonRetryOnClickListener = new ButtonRetryOnClickListener();
		}
		return buttonRetryOnClickListener;
	}

	public ButtonPauseOnClickListener getButtonPauseOnClickListener(){
		if(buttonPauseOnClickListener==null){
			buttonPauseOnClickListener = new ButtonPauseOnClickListener();
		}
		return buttonPauseOnClickListener;
	}

	public ButtonPlayOnClickListener getButtonPlayOnClickListener(){
		if(buttonPlayOnClickListener==null){
			buttonPlayOnClickListener = new ButtonPlayOnClickListener();
		}
		return buttonPlayOnClickListener;
	}

	public BtnRemoveOnClickListener getBtnRemoveOnClickListener(){
		if(btnRemoveOnClickListener==null){
			btnRemoveOnClickListener = new BtnRemoveOnClickListener();
		}
		return btnRemoveOnClickListener;
	}
	
	public void setNasName(String title){
		if(textViewNASName == null){
			init();
		}
		textViewNASName.setText(title);
	}
	
	/**
	 * The float speed is truncated to whole bytes before formatting, so 1536.9 becomes 1536, and
	 * the formatted size is wrapped in parentheses with /s appended.
	 */
	public void setAverageSpeed(float speed){
		if(textViewAverageSpeed == null){
			init();
		}
		textViewAverageSpeed.setText("("+FileSizeConvert.convertToStringRepresentation((long)speed)+"/s)");
	}
	
	public void setImage(int resId){
		if(itemImage == null){
			init();
		}
		itemImage.setImageResource(resId);
	}
	
	public ImageView getItemImageView(){
		if(itemImage == null){
			init();
		}
		return itemImage;
	}
	
	public void setFileName(String info){
		if(textViewFileNameInfo == null){
			init();
		}
		textViewFileNameInfo.setText(info);
	}

	/**
	 * Hidden progress uses INVISIBLE, which keeps its layout space, whereas the other row toggles
	 * use GONE.
	 */
	public void showProgress(boolean isShow){
		if(progressBar == null){
			init();
		}
		if(isShow) {
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setProgress(int progress){
		if(progressBar == null){
			init();
		}
		progressBar.setProgress(progress);
	}
	
	public void setTextTransferedSize(long size){
		if(textViewTransferSize == null){
			init();
		}
		textViewTransferSize.setText(FileSizeConvert.convertToStringRepresentation(size));
	}
	
	public void setTextTotalSize(long size){
		if(textViewTotalSize == null){
			init();
		}
		textViewTotalSize.setText(FileSizeConvert.convertToStringRepresentation(size));
	}

	public void setTextStartTime(String startTime){
		if(textViewStartTime == null){
			init();
		}
		textViewStartTime.setText(startTime);
	}
	
	public void setTextTargetPath(String path){
		if(textViewFolderPathInfo == null){
			init();
		}
		textViewFolderPathInfo.setText(path);
	}
	
	/**
	 * Sets the status text from a string resource and colours it through getColorByStatus; the
	 * colour id is resolved through mContext's resources, so setContext must come first.
	 */
	public void setTextStatus(int statusResId){
		if(textViewItemStatus == null){
			init();
		}

		textViewItemStatus.setText(statusResId);
		int colorId = mContext.getResources().getColor(getColorByStatus(statusResId));
		textViewItemStatus.setTextColor(colorId);
	}

	/**
	 * Resets both halves at once: every option button and the progress bar are hidden, while the
	 * slash, speed and transferred size are shown.
	 */
	public void showDefaultButtonStatus(){
		showPlayButton(false);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(false);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
	}

	/**
	 * Row-view half of the waiting state; pair it with showTaskWaitingStatus for the option
	 * buttons.
	 */
	public void showWaitingStatus(){
		showOpenButton(false);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
	}

	/**
	 * Waiting tasks offer pause and remove only, the same set as transferring tasks.
	 */
	public void showTaskWaitingStatus(){
		showPlayButton(false);
		showPauseButton(true);
		showRetryButton(false);
		showRemoveButton(true);
	}

	/**
	 * Only this row state shows the progress bar.
	 */
	public void showTransferringStatus(){
		showOpenButton(false);
		showProgress(true);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
	}

	public void showTaskTransferringStatus(){
		showPlayButton(false);
		showPauseButton(true);
		showRetryButton(false);
		showRemoveButton(true);
	}

	/**
	 * Finished uploads hide progress, slash, speed and transferred size; the total size text is
	 * not touched.
	 */
	public void showUploadSuccessStatus(){
		showOpenButton(false);
		showProgress(false);
		showSlashText(false);
		showAverageSpeed(false);
		showTransferSize(false);
	}

	/**
	 * Completed tasks offer only the remove button.
	 */
	public void showTaskUploadSuccessStatus(){
		showPlayButton(false);
		showPauseButton(false);
		showRetryButton(false);
		showRemoveButton(true);
	}

	public void showDownloadSuccessStatus(){
		showOpenButton(false);
		showProgress(false);
		showSlashText(false);
		showAverageSpeed(false);
		showTransferSize(false);
	}

	public void showTaskDownloadSuccessStatus(){
		showPlayButton(false);
		showPauseButton(false);
		showRetryButton(false);
		showRemoveButton(true);
	}

	public void showOpenButton(boolean visible){

	}

	/**
	 * The only state that sets row views and option buttons in one call; play and remove are
	 * offered.
	 */
	public void showTransferPausedStatus(){
		showPlayButton(true);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
	}

	/**
	 * Stopped keeps the size and speed texts visible but hides progress.
	 */
	public void showTransferStoppedStatus(){
		showOpenButton(false);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
	}

	public void showTaskTransferStoppedStatus(){
		showPlayButton(true);
		showPauseButton(false);
		showRetryButton(false);
		showRemoveButton(true);
	}

	public void showTransferSkippedStatus(){
		showOpenButton(false);
		showProgress(false);
		showSlashText(false);
		showAverageSpeed(false);
		showTransferSize(false);
	}

	/**
	 * Skipped tasks offer play and remove, the same buttons as stopped ones.
	 */
	public void showTaskTransferSkippedStatus(){
		showPlayButton(true);
		showPauseButton(false);
		showRetryButton(false);
		showRemoveButton(true);
	}

	public void showTransferFailedStatus(){
		showOpenButton(false);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
	}

	/**
	 * Failed tasks are the only state that shows retry, together with pause and remove.
	 */
	public void showTaskTransferFailedStatus(){
		showPlayButton(false);
		showPauseButton(true);
		showRetryButton(true);
		showRemoveButton(true);
	}

	public void showTransferFailedWifiOnlyStatus(){
		showOpenButton(false);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
	}

	/**
	 * A Wi-Fi-only failure offers play and remove, matching the stopped state rather than the
	 * failed one.
	 */
	public void showTaskTransferFailedWifiOnlyStatus(){
		showPlayButton(true);
		showPauseButton(false);
		showRetryButton(false);
		showRemoveButton(true);
	}

	/**
	 * These four toggles do not call init and rely on the buttons from setTaskOption; called
	 * before it, they throw a NullPointerException.
	 */
	public void showPauseButton(boolean visible){
		btnPause.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	public void showPlayButton(boolean visible){
		btnPlay.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	public void showRetryButton(boolean visible){
		btnRetry.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	public void showRemoveButton(boolean visible){
		btnRemove.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	/**
	 * Unlike the button toggles, the row toggles from here on run init first when their view is
	 * not resolved yet.
	 */
	public void showSlashText(boolean visible){
		if(textViewSlash == null){
			init();
		}
		if(visible) {
			textViewSlash.setVisibility(View.VISIBLE);
		}else{
			textViewSlash.setVisibility(View.GONE);
       }
	}
	
	public void showAverageSpeed(boolean isVisible){
		if(textViewAverageSpeed == null){
			init();
		}
		if(isVisible) {
			textViewAverageSpeed.setVisibility(View.VISIBLE);
		}else{
			textViewAverageSpeed.setVisibility(View.GONE);
		}
	}
	
	public void showTransferSize(boolean isVisible){
		if(textViewTransferSize == null){
			init();
		}
		if(isVisible) {
			textViewTransferSize.setVisibility(View.VISIBLE);
		}else{
			textViewTransferSize.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Runs init if the row views are not resolved yet, then stores the item and its list position;
	 * that position is what every button callback later reports.
	 */
	public void setData(TransferItem data, int position, int status){
		if(textViewFolderPathInfo == null){
			init();
		}
		this.data = data;
		this.position = position;
	}
	
	public TransferItem getData(){
		return data;
	}
	
	public int getPosition(){
		return position;
	}
	public void setTransferItemActionNotifyListener(TransferItemActionNotifyListener listener){
		actionNotifyListener = listener;
	}

	public void setTransferItemRemoveActionNotifyListener(TransferItemActionNotifyListener listener){
		removeItemActionNotifyListener = listener;
	}

	public void setTransferItemRetryActionNotifyListener(TransferItemActionNotifyListener listener){
		retryItemActionNotifyListener = listener;
	}

	public void setTransferItemOpenActionNotifyListener(TransferItemActionNotifyListener listener){
		openItemActionNotifyListener = listener;
	}

	public void setTransferItemPauseActionNotifyListener(TransferItemActionNotifyListener listener){
		pauseItemActionNotifyListener = listener;
	}

	public void setTransferItemPlayActionNotifyListener(TransferItemActionNotifyListener listener){
		playItemActionNotifyListener = listener;
	}

	/**
	 * A non-null callback installs a row click listener, and null removes the row's click listener
	 * altogether.
	 */
	public void setSelectedListener(SelectedListener callback){
		selectedListener = callback;
		setOnClickListener(callback==null?null:new ItemOnClickListener());
	}

	class ItemOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
		}
	}
	
	class ButtonOpenOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(openItemActionNotifyListener!=null){
				openItemActionNotifyListener.actionExecuted(ACTION_OPEN, position, TransferListItem.this);
			}
		}
	}

	public class ButtonRetryOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Each button listener forwards its action code, the stored position and this row to
			// its own notify listener, and does nothing if that listener was never set.
			if(retryItemActionNotifyListener!=null){
				retryItemActionNotifyListener.actionExecuted(ACTION_RETRY, position, TransferListItem.this);
			}
		}
	}

	public class ButtonPauseOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(pauseItemActionNotifyListener!=null){
				// The pause button reports ACTION_CANCEL through the pause listener, so receivers
				// must treat code 1 from this listener as a pause request.
				pauseItemActionNotifyListener.actionExecuted(ACTION_CANCEL, position, TransferListItem.this);
			}
		}
	}

	public class ButtonPlayOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(playItemActionNotifyListener!=null){
				playItemActionNotifyListener.actionExecuted(ACTION_PLAY, position, TransferListItem.this);
			}
		}
	}

	public class BtnRemoveOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(removeItemActionNotifyListener!=null){
				removeItemActionNotifyListener.actionExecuted(ACTION_REMOVE, position, TransferListItem.this);
			}
		}
	}

	/**
	 * Binds the four option buttons from a separate view, such as the options shown for this row;
	 * only these fields are set here, and no click listeners are attached to them.
	 */
	public void setTaskOption(View view) {
		btnRetry = (TextView)view.findViewById(R.id.retry);
		btnPause = (TextView)view.findViewById(R.id.pause);
		btnPlay = (TextView)view.findViewById(R.id.resume);
		btnRemove = (TextView)view.findViewById(R.id.delete);
	}

	/**
	 * get text color by status.
	 * @param statusResId status string resource id
	 * @return color id
	 */
	public int getColorByStatus(int statusResId) {
		// Any status id not listed below keeps the waiting colour.
		int resId = R.color.transfer_status_waiting;
		switch (statusResId) {
			// Completed and skipped transfers share the success colour; for example
			// R.string.str_upload_skipped resolves to transfer_status_done_success.
			case R.string.downloaded:
			case R.string.str_download_skipped:
			case R.string.str_upload_skipped:
			case R.string.uploaded:
				resId = R.color.transfer_status_done_success;
				break;
			case R.string.downloading:
				resId = R.color.transfer_status_downloading;
				break;
			// Missing storage, authentication and certificate failures, failures awaiting retry
			// and Wi-Fi-only pauses all use the failure colour.
			case R.string.no_available_storage:
			case R.string.str_download_failed_waiting_for_retry:
			case R.string.str_failed_authentication_failure:
			case R.string.str_failed_sslcertificate_failure:
			case R.string.str_paused_wifi_only:
			case R.string.str_upload_failed_waiting_for_retry:
				resId = R.color.transfer_status_done_fail;
				break;
			// Stopped, downloading and uploading each have a colour of their own.
			case R.string.str_stopped:
				resId = R.color.transfer_status_stop;
				break;
			case R.string.uploading:
				resId = R.color.transfer_status_uploading;
				break;
			default:break;
		}
		return resId;
	}
}
