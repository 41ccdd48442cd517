/*
 * Binds search results to either a grid card or a list row, chosen by the fragment's mViewType (2
 * means grid, any other value means list). It also switches between opening files and
 * multi-selecting them. A long press turns selection mode on through setCheckBoxView, which flags
 * every Search as checkbox-clickable and rebinds every row. Taps then go through
 * setSelectedAction, which flips the item's checked state, updates its highlight and keeps the
 * fragment's action-mode text and select-all check in step; outside selection mode the same tap
 * opens the file. The result list, the fragment's mDatas and the CheckBoxStatus flag are shared
 * with the fragment.
 */
package com.zendavel.qsirch.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.activity.BasePageActivity;
import com.zendavel.qsirch.fragment.OnlineSearchFragment;
import com.zendavel.qsirch.models.Search;
import com.zendavel.qsirch.preview.MimeTypes;
import com.zendavel.qsirch.rest.services.QsirchStation;
import com.zendavel.qsirch.service.OnlineOpenFileTask;
import com.zendavel.qsirch.util.DisplayImageHelper;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.UIUtils;
import com.zendavel.qsirch.widget.TransferItem;
import com.lanmetro.base.ui.widget.view.QBU_SquareRelativeLayout;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * RecyclerView Adapter
 */

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Backing list for the rows; each Search also carries its own checked and checkbox-clickable
     * flags, which binding reads back.
     */
    public ArrayList<Search> searchResults;
    private OnlineOpenFileTask OpenFileTask;
    private ProgressDialog mDialog;
    private QCL_Session qclSession = null;
    private Picasso picasso;
    /**
     * True while multi-select mode is on; set only through setCheckBoxView, and read by the click
     * handlers and setSelectedAction to choose between opening a file and toggling its selection.
     */
    public boolean CheckBoxStatus;
    private QBU_SquareRelativeLayout gridView;
    private boolean isSingleNAS;
    private BasePageActivity basePageActivity;
    private OnlineSearchFragment onlineSearchFragment;
    private String authToken;
    private String thumbnailUrl;

    public SearchResultAdapter(BasePageActivity basePageActivity, OnlineSearchFragment onlineSearchFragment, Context context, ArrayList<Search> searchResults) {
        this.basePageActivity = basePageActivity;
        this.onlineSearchFragment = onlineSearchFragment;
        this.searchResults = searchResults;
        this.context = context;
        picasso = Picasso.with(context);
        // True unless more than one server is logged in.
        isSingleNAS = CommonResource.LOGGEDIN_QCL_SERVERS.size() > 1 ? false : true;
        if(isSingleNAS){
            // In the single-server case the thumbnail base address and the auth_token query
            // fragment come from the first logged-in server. In the multi-server case both fields
            // stay null and are passed to the helpers as null.
            thumbnailUrl = QsirchStation.getFormattedNASIp(CommonResource.LOGGEDIN_QCL_SERVERS.get(0));
            authToken = "&auth_token="+CommonResource.LOGGEDIN_QCL_SERVERS.get(0).getSid();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // The layout depends on the fragment-wide mode rather than the viewType argument. The two
        // match because getItemViewType returns mViewType, which also keeps RecyclerView from
        // recycling a grid holder into list mode.
        if(onlineSearchFragment.mViewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offlinefile_grid, parent, false);
            gridView = view.findViewById(R.id.gridview_offlinesearch);
            viewHolder =  new GridItemViewHolder(view);

            //In Grid view, the touched item takes the focus
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the event unconsumed, so the click and long-click
                    // listeners still fire after focus moves to the touched item.
                    v.requestFocus();
                    return false;
                }
            });
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offlinefile_list,parent,false);
            viewHolder = new ListItemViewHolder(view);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.requestFocus();
                    return false;
                }
            });
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every handler below captures this position and the Search fetched here. A row rebound
        // for another item gets fresh listeners, so the captured values follow the binding that
        // created them.
        final int adapterPosition = holder.getAdapterPosition();

        if(onlineSearchFragment.mViewType == 2) {
            final Search search = searchResults.get(adapterPosition);
            final GridItemViewHolder mGridItemViewHolder = (GridItemViewHolder) holder;
            // The checkbox shows only in selection mode, and the info button takes its place
            // otherwise.
            mGridItemViewHolder.ItemCheckBox.setVisibility(search.getFileCheckboxClickable() ? View.VISIBLE : View.GONE);
            mGridItemViewHolder.ItemInfoButton.setVisibility(search.getFileCheckboxClickable() ? View.GONE : View.VISIBLE);

            ((CheckBox) mGridItemViewHolder.ItemCheckBox).setChecked(search.getFileCheckboxStatus());

            // Adds the extension only when it is non-empty; for example "report" with "pdf" shows
            // "report.pdf", while "report" with null or "" shows "report".
            if(!"".equals(search.getExtension())&&search.getExtension() != null){
                mGridItemViewHolder.ItemText.setText(search.getTitle() + "." + search.getExtension());
            }
            else{
                mGridItemViewHolder.ItemText.setText(search.getTitle());
            }
            int category = UIUtils.getIconByCategory(search.getCategory());
            mGridItemViewHolder.ItemCategory.setImageResource(category);

            String imageUrl = SimpleUtils.getThumbnail(search, isSingleNAS, thumbnailUrl, authToken);
            DisplayImageHelper.getInstance().displaySearchResultsImage(imageUrl, category, mGridItemViewHolder.ItemPreview);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sets the checkbox to the opposite of the model's current state before
                    // setSelectedAction flips the model itself. Outside selection mode the
                    // checkbox is hidden, and setSelectedAction opens the file instead.
                    if (search.getFileCheckboxStatus()) {
                        ((GridItemViewHolder) holder).ItemCheckBox.setChecked(false);
                    } else {
                        ((GridItemViewHolder) holder).ItemCheckBox.setChecked(true);
                    }
                    setSelectedAction(search, mGridItemViewHolder, adapterPosition);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Only the first long press enters selection mode; later ones are consumed and
                    // do nothing. setCheckBoxView rebinds every row, so the fragment's save and
                    // restore calls wrap that rebind, and the pressed item is marked checked.
                    if (!CheckBoxStatus) {
                        onlineSearchFragment.saveRecyclerViewState();
                        setCheckBoxView(true);
                        searchResults.get(position).setFileCheckboxStatus(true);
                        onlineSearchFragment.setActionModeText();
                        ((GridItemViewHolder)holder).ItemPreview.setBackgroundResource(R.drawable.rounded_bg_select_on);
                        onlineSearchFragment.restoreRecyclerViewState();
                    }
                    return true;
                }
            });

            mGridItemViewHolder.ItemInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an action mode whose tag is "false" or with no action mode, the info
                    // button opens the bottom-sheet details page. Any other tag makes it act like
                    // a tap on the card and toggles the selection.
                    if(onlineSearchFragment.mActionMode != null) {
                        //if ActionMode Checkbox is false, then ItemInfoButton is clickable
                        if(onlineSearchFragment.mActionMode.getTag() == "false") {
                            basePageActivity.openBottomSheetInfoPage(context, search, thumbnailUrl, authToken, isSingleNAS);
                        }
                        else{
                            if (search.getFileCheckboxStatus()) {
                                ((GridItemViewHolder) holder).ItemCheckBox.setChecked(false);
                            } else {
                                ((GridItemViewHolder) holder).ItemCheckBox.setChecked(true);
                            }
                            setSelectedAction(search, mGridItemViewHolder, adapterPosition);
                        }
                    }
                    else {
                        basePageActivity.openBottomSheetInfoPage(context, search, thumbnailUrl, authToken, isSingleNAS);
                    }

                }
            });

            // The highlight is derived from the checkbox, which was set from the model above, so
            // recycled cards never keep a previous item's colors.
            mGridItemViewHolder.cardView.setBackgroundColor(
                    mGridItemViewHolder.ItemCheckBox.isChecked() ? ContextCompat.getColor(context, R.color.left_menu_selected) : UIUtils.resolvedColorAttr(android.R.attr.colorBackground, context));
                mGridItemViewHolder.ItemPreview.setBackgroundResource(mGridItemViewHolder.ItemCheckBox.isChecked()? R.drawable.rounded_bg_select_on : R.drawable.rounded_bg);

            // In selection mode the card uses the theme's selectable background instead of the
            // press selector.
            mGridItemViewHolder.itemView.findViewById(R.id.gridview_offlinesearch).setBackgroundResource(CheckBoxStatus ? UIUtils.resolvedAttr(android.R.attr.selectableItemBackground, context) : R.drawable.item_press_selector);

        }
        else{
            SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
            SimpleDateFormat sdf_time = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);

            final Search search = searchResults.get(adapterPosition);

            final ListItemViewHolder mListItemViewHolder = (ListItemViewHolder) holder;

            if(!"".equals(search.getExtension())&&search.getExtension() != null){
                mListItemViewHolder.ItemTitle.setText(search.getTitle() + "." + search.getExtension());
            }
            else{
                mListItemViewHolder.ItemTitle.setText(search.getTitle());
            }
            mListItemViewHolder.ItemSize.setText(SimpleUtils.formatCalculatedSize(search.getSize()));
            mListItemViewHolder.ItemText.setText(search.getModified());
            // List rows show the modified value from the model as text and keep the separate time
            // view hidden.
            mListItemViewHolder.ItemTime.setVisibility(View.GONE);

            mListItemViewHolder.ItemCheckBox.setVisibility(search.getFileCheckboxClickable() ? View.VISIBLE : View.GONE);
            ((CheckBox) mListItemViewHolder.ItemCheckBox).setChecked(searchResults.get(position).getFileCheckboxStatus());
            // ItemImage is the opposite of the checkbox: visible outside selection mode and hidden
            // inside it.
            mListItemViewHolder.ItemImage.setVisibility(search.getFileCheckboxClickable() ? View.GONE : View.VISIBLE);

            int category_picture = UIUtils.getIconByCategory(search.getCategory());
            mListItemViewHolder.ItemPreview.setImageResource(category_picture);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(search.getFileCheckboxStatus()){
                        ((ListItemViewHolder) holder).ItemCheckBox.setChecked(false);
                    }else {
                        ((ListItemViewHolder) holder).ItemCheckBox.setChecked(true);
                    }
                    setSelectedAction(search, mListItemViewHolder, adapterPosition);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                        // Same entry into selection mode as the grid long press, without the
                        // preview background change, since list rows show selection through
                        // selectedCover.
                        if (!CheckBoxStatus) {
                            onlineSearchFragment.saveRecyclerViewState();
                            setCheckBoxView(true);
                            searchResults.get(position).setFileCheckboxStatus(true);
                            onlineSearchFragment.setActionModeText();
                            onlineSearchFragment.restoreRecyclerViewState();
                        }
                    return true;
                }
            });

            // The image area on the right of the row plays the role of the grid's info button,
            // with the same action-mode checks.
            mListItemViewHolder.ItemImageArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(onlineSearchFragment.mActionMode != null) {
                        //if ActionMode Checkbox is false, then ItemInfoButton is clickable
                        if(onlineSearchFragment.mActionMode.getTag() == "false"){
                            basePageActivity.openBottomSheetInfoPage(context, search, thumbnailUrl, authToken, isSingleNAS);
                        }
                        else{
                            if(search.getFileCheckboxStatus()){
                                ((ListItemViewHolder) holder).ItemCheckBox.setChecked(false);
                            }else {
                                ((ListItemViewHolder) holder).ItemCheckBox.setChecked(true);
                            }
                            setSelectedAction(search, mListItemViewHolder, adapterPosition);
                        }
                    }
                    else {
                        basePageActivity.openBottomSheetInfoPage(context, search, thumbnailUrl, authToken, isSingleNAS);
                    }
                }
            });

            ((ItemViewHolder)holder).selectedCover.setVisibility(mListItemViewHolder.ItemCheckBox.isChecked()?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return searchResults != null ? searchResults.size() : 0;
    }

    /**
     * Appends rather than replaces, so paged results add to earlier ones, and mirrors the same
     * items into the fragment's mDatas.
     */
    public void setSearchResults(ArrayList<Search> newSearchResults) {
        searchResults.addAll(newSearchResults);
        notifyDataSetChanged();
        onlineSearchFragment.mDatas.addAll(newSearchResults);
    }

    public void clearSearchResults() {
        searchResults.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the fragment-wide mode gives every row the same type and forces new holders of
        // the matching layout after the mode changes.
        return onlineSearchFragment.mViewType;
    }

    public boolean getCheckBoxView(){
        return CheckBoxStatus;
    }

    /**
     * Turning selection mode on or off flips the clickable flag of every result, which drives
     * checkbox and info-button visibility at the next bind. It then informs the fragment and
     * rebinds all rows.
     */
    public void setCheckBoxView(boolean checked) {
        CheckBoxStatus = checked;
        for (int i = 0; i < searchResults.size(); i++) {
            searchResults.get(i).setFileCheckboxClickable(checked);
        }
        onlineSearchFragment.setActionMode(checked);
        notifyDataSetChanged();
    }

    /**
     * Outside selection mode, builds a TransferItem for the tapped file and opens it; inside
     * selection mode, toggles the item at position and repaints its highlight in place without a
     * rebind.
     */
    private void setSelectedAction(Search search, final RecyclerView.ViewHolder holder, int position){
        if(!CheckBoxStatus) {
            TransferItem transferItem = new TransferItem();
            transferItem.setQclSession(search.getQclSession());
            // The original path joins path, name and an optional extension; for example path
            // "/Public", name "a" and extension "txt" give "/Public/a.txt", and an empty extension
            // gives "/Public/a".
            transferItem.setOriginalPath(search.getPath() + "/" + search.getName() + ((search.getExtension() != null && !"".equals(search.getExtension())) ? "." + search.getExtension() : ""));//path+name+.extention
            transferItem.setPath(search.getPath());
            transferItem.setImageUrl(SimpleUtils.getThumbnail(search, isSingleNAS, thumbnailUrl, authToken));
            transferItem.setFilename(search.getName());
            transferItem.setExtention(search.getExtension());

            // A null extension is treated as "" before the media check. Supported media opens
            // through the media-list helper together with all results, and everything else goes
            // through the generic file opener.
            String extension = search.getExtension() == null ? "":search.getExtension();
            if (MimeTypes.isSupportedMediaByExtension(extension)){
                SimpleUtils.openMediaListWithMMM(context, search, searchResults, isSingleNAS, thumbnailUrl, authToken);
            } else {
                SimpleUtils.openFile(context, transferItem, search, searchResults, isSingleNAS, thumbnailUrl, authToken, 0, OpenFileTask, mDialog);
            }
        }else{
            //CheckBoxStatus is open
            if (searchResults.get(position).getFileCheckboxStatus()) {
                searchResults.get(position).setFileCheckboxStatus(false);
                // Grid cards show selection by card color and preview background, while list rows
                // only toggle the selectedCover overlay.
                if (holder instanceof GridItemViewHolder) {
                    GridItemViewHolder grid = (GridItemViewHolder) holder;
                    grid.cardView.setBackgroundColor(UIUtils.resolvedColorAttr(android.R.attr.colorBackground, context));
                    grid.ItemPreview.setBackgroundResource(R.drawable.rounded_bg);
                } else {
                    ItemViewHolder list = (ItemViewHolder) holder;
                    list.selectedCover.setVisibility(View.GONE);
                }
            }else{
                searchResults.get(position).setFileCheckboxStatus(true);
                if (holder instanceof GridItemViewHolder) {
                    GridItemViewHolder grid = (GridItemViewHolder) holder;
                    grid.cardView.setBackgroundColor(ContextCompat.getColor(context, R.color.left_menu_selected));
                    grid.ItemPreview.setBackgroundResource(R.drawable.rounded_bg_select_on);
                } else {
                    ((ItemViewHolder) holder).selectedCover.setVisibility(View.VISIBLE);
                }
            }
            // After every toggle the fragment refreshes its action-mode text.
            onlineSearchFragment.setActionModeText();

            //The selectAll checkbox must be checked if all files are selected
            for (Search file : searchResults) {
                // The first unchecked item sets the select-all check to false and stops. If every
                // item is checked, the loop ends with it set to true, and with no results neither
                // call is made.
                if (!file.getFileCheckboxStatus()) {
                    onlineSearchFragment.setActionModeCheck(false);
                    return;
                }
                onlineSearchFragment.setActionModeCheck(true);
            }
        }
    }

    public ArrayList<Search> getSearchResults() {
        return searchResults;
    }

    public void controlClickable(boolean isClickable) {
    }

    /**
     * Holds the grid card's views; setSelectedAction recolors cardView and ItemPreview directly
     * when the selection changes.
     */
    public class GridItemViewHolder extends ItemViewHolder {
        public AppCompatImageView ItemCategory;
        public View mView;
        public ImageView ItemPreview;
        public TextView ItemText;
        public ImageView ItemInfoButton;
        public CheckBox ItemCheckBox;
        public CardView cardView;

        public GridItemViewHolder(View view) {
            super(view);
            mView =view;
            ItemPreview = view.findViewById(R.id.qbu_base_item_graph);
            // Clips the preview image to the view's outline, so it follows the shape of its
            // rounded background drawable.
            ItemPreview.setClipToOutline(true);
            ItemText = view.findViewById(R.id.qbu_base_item_tittle);
            ItemInfoButton = view.findViewById(R.id.qbu_base_item_info);
            ItemCategory = view.findViewById(R.id.fileType);
            ItemCheckBox = view.findViewById(R.id.multiSelect_cb);
            cardView = view.findViewById(R.id.cardview_offlinesearch);
        }
    }

    /**
     * Declares its own mView and selectedCover, which hide the base class fields of the same name.
     * Both are looked up from the same id, so either one refers to the same overlay view.
     */
    public class ListItemViewHolder extends ItemViewHolder {
        public View mView;
        public TextView ItemTitle;
        public TextView ItemSize;
        public TextView ItemText;
        public TextView ItemTime;
        public ImageView ItemFromApp;
        public ImageView ItemPreview;
        public ImageView ItemImage;
        public RelativeLayout ItemImageArea;
        public CheckBox ItemCheckBox;
        public View selectedCover;

        public ListItemViewHolder(View view) {
            super(view);
            mView =view;
            ItemTitle = view.findViewById(R.id.ItemTitle);
            ItemSize = view.findViewById(R.id.ItemSize);
            ItemText = view.findViewById(R.id.ItemText);
            ItemTime = view.findViewById(R.id.ItemTime);
            ItemPreview = view.findViewById(R.id.ItemPreview);
            ItemFromApp = view.findViewById(R.id.ItemFromApp);
            ItemImage = view.findViewById(R.id.ItemImage);
            ItemImageArea = view.findViewById(R.id.ButtonLayout);
            ItemCheckBox = view.findViewById(R.id.multiSelect_cb);
            // A TextView must be in the selected state for marquee scrolling, in case the layout
            // turns it on.
            ItemTitle.setSelected(true);
            selectedCover = view.findViewById(R.id.v_selected_background);
        }
    }

    /**
     * Common base for both row types, so setSelectedAction and onBindViewHolder can reach
     * selectedCover without knowing the layout.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public View selectedCover;
        public ItemViewHolder(View view){
            super(view);
            mView =view;
            selectedCover = view.findViewById(R.id.v_selected_background);
        }
    }
}
