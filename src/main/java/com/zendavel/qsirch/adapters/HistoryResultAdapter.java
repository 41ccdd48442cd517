/*
 * Binds search history entries to a RecyclerView, each row showing a date, a keyword, a compact
 * strip of refine tags and an expandable detail section split into filename, category, kind, path
 * and modified date. A long press turns on select mode, which shows a checkbox on every row.
 * Checking a row adds its id to selectedSet and reports the set's size to the checked listener.
 * The checked and expanded flags are stored on each HistoryResultItem, so they survive view
 * recycling, and an expand tap rebinds the whole list. During binding, each row gets a ClickItem
 * tag holding its position and stored query, which the click listener passes on. A row is fixed at
 * 112 dp when collapsed or when it has nothing to detail, and wraps its content otherwise.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.interfaces.OnHistoryItemCheckedListener;
import com.zendavel.qsirch.adapters.interfaces.OnRecyclerViewItemClickListener;
import com.zendavel.qsirch.adapters.viewholders.HistoryResultViewHolder;
import com.zendavel.qsirch.models.ClickItem;
import com.zendavel.qsirch.models.HistoryResultItem;
import com.zendavel.qsirch.util.SimpleUtils;
import com.zendavel.qsirch.util.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class HistoryResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is used directly; binding and clicks change the checked and expanded flags
     * on its items.
     */
    private ArrayList<HistoryResultItem> historyResults;
    private boolean selectMode = false;
    /**
     * Ids of checked items; they persist across rebinds and are emptied only by clearSelectedSet.
     */
    private HashSet<String> selectedSet = new HashSet<>();
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private OnHistoryItemCheckedListener mOnHistoryItemCheckedListener = null;

    private View.OnClickListener itemViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, (ClickItem) v.getTag());
            }
        }
    };

    /**
     * Select mode starts only when an item click listener is registered; the listener gets a null
     * ClickItem, and returning false reports the event as not consumed.
     */
    private View.OnLongClickListener itemViewLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mOnItemClickListener != null) {
                selectMode = true;
                notifyDataSetChanged();
                mOnItemClickListener.onItemLongClick(v, null);
            }
            return false;
        }
    };

    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageView imageView = (ImageView) v;
        }
    };

    public HistoryResultAdapter(Context context, ArrayList<HistoryResultItem> objects) {
        this.context = context;
        this.historyResults = objects;
    }

    /**
     * Does not notify, so callers must refresh the list for checkbox visibility to change.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    @Override
    public HistoryResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);
        itemView.setOnClickListener(itemViewClickListener);
        itemView.setOnLongClickListener(itemViewLongClickListener);
        return new HistoryResultViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryResultViewHolder viewHolder = (HistoryResultViewHolder) holder;
        // The adapter position is used instead of the position argument; at bind time they match.
        final HistoryResultItem item = historyResults.get(holder.getAdapterPosition());

        // The tag is read back by itemViewClickListener when the row is tapped.
        ClickItem clickItem = new ClickItem();
        clickItem.setPosition(holder.getAdapterPosition());
        clickItem.setData(item.getQuery());
        viewHolder.getItemView().setTag(clickItem);

        viewHolder.getDateText().setText(SimpleUtils.convertTimestampToDate(item.getUpdated_at()));
        viewHolder.getKeywordText().setText(item.getKeyword());

        // setHistoryTag fills the compact tag strip, and setDetailLayout then decides whether that
        // strip or the detail sections are visible.
        setHistoryTag(item, viewHolder);
        setDetailLayout(item, viewHolder);

        // Visibility is set on every bind so recycled rows follow the current select mode.
        if (selectMode)
            viewHolder.getCheckBox().setVisibility(View.VISIBLE);
        else
            viewHolder.getCheckBox().setVisibility(View.GONE);

        // The listener is replaced before setChecked below, so the state restore fires this item's
        // listener rather than the one left by the view's previous item; that restore also re-adds
        // or removes this id and calls onCheckChange.
        viewHolder.getCheckBox().setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedSet.add(item.getId());
            } else {
                selectedSet.remove(item.getId());
            }
            // The position is read at toggle time, so the flag lands on whatever item the holder
            // shows now.
            historyResults.get(holder.getAdapterPosition()).setChecked(isChecked);
            if (mOnHistoryItemCheckedListener != null) {
                mOnHistoryItemCheckedListener.onCheckChange(buttonView, isChecked, selectedSet.size());
            }
        });

        viewHolder.getCheckBox().setChecked(item.isChecked());

        // Toggles the item's expanded flag and rebinds every row, which reruns setDetailLayout
        // with the new state.
        viewHolder.getExpandBtnLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!item.isExpanded()) {
                    historyResults.get(holder.getAdapterPosition()).setExpanded(true);
                } else {
                    historyResults.get(holder.getAdapterPosition()).setExpanded(false);
                }
                HistoryResultAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyResults.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener onRecyclerItemClick) {
        this.mOnItemClickListener = onRecyclerItemClick;
    }

    public void setOnItemCheckedListener(OnHistoryItemCheckedListener onHistoryItemCheckedListener) {
        this.mOnHistoryItemCheckedListener = onHistoryItemCheckedListener;
    }

    /**
     * Only the id set is emptied; the items' checked flags and the visible checkboxes stay as they
     * are until they are rebound.
     */
    public void clearSelectedSet() {
        selectedSet.clear();
    }

    /**
     * Returns the live set, not a copy, so callers see later check changes.
     */
    public HashSet<String> getSelectedSet() {
        return this.selectedSet;
    }

    /**
     * With no filenames, categories, kinds, path or date the strip is just cleared; otherwise it
     * is refilled with tags in the order category, kind, filename, path, date. Each tag's text is
     * looked up with the lowercased string as key and the raw string as fallback, e.g. "PDF" is
     * looked up as "pdf".
     */
    private void setHistoryTag(HistoryResultItem item, HistoryResultViewHolder viewHolder) {
        if (item.getCategoryList().size() <= 0 && item.getKindList().size() <= 0 && item.getFilenameList().size() <= 0 &&
                TextUtils.isEmpty(item.getPath()) && TextUtils.isEmpty(item.getModifiedDate())) {
            viewHolder.getRefineList().removeAllViews();
        } else {
            viewHolder.getRefineList().removeAllViews();
            ArrayList<String> list = new ArrayList<>();
            list.addAll(item.getCategoryList());
            list.addAll(item.getKindList());
            list.addAll(item.getFilenameList());
            // Path and date are added even when null. The loop skips null and empty strings.
            list.add(item.getPath());
            list.add(item.getModifiedDate());

            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (String str : list) {
                if (!TextUtils.isEmpty(str)) {
                    View view = inflater.inflate(R.layout.item_history_tag, null);
                    ((TextView) view.findViewById(R.id.tag_name)).setText(StringUtils.getTextFromKey(context, str.toLowerCase(), str));
                    viewHolder.getRefineList().addView(view);
                }
            }
        }
    }

    /**
     * Replaces the layout's contents with one tag per string; unlike setHistoryTag it does not
     * skip empty strings.
     */
    private void setRefineTag(ArrayList<String> list, LinearLayout layout) {
        layout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (String str : list) {
            View view = inflater.inflate(R.layout.item_history_tag, null);
            ((TextView) view.findViewById(R.id.tag_name)).setText(StringUtils.getTextFromKey(context, str.toLowerCase(), str));
            layout.addView(view);
        }
    }

    /**
     * Single-string form for path and modified date, which are shown as one tag each.
     */
    private void setRefineTag(String str, LinearLayout layout) {
        layout.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_history_tag, null);
        ((TextView) view.findViewById(R.id.tag_name)).setText(StringUtils.getTextFromKey(context, str.toLowerCase(), str));
        layout.addView(view);
    }

    /**
     * Chooses one of three layouts: expanded with details, expanded with nothing to detail, or
     * collapsed.
     */
    private void setDetailLayout(HistoryResultItem item, HistoryResultViewHolder viewHolder) {
        if (item.isExpanded()) {
            viewHolder.getExpandBtn().setBackgroundResource(R.drawable.ic_action_arrow_up);
            // Expanded with nothing to detail keeps the collapsed layout and fixed height, and
            // only the arrow changes.
            if (item.getFilenameList().size() <= 0 && item.getCategoryList().size() <= 0 && item.getKindList().size() <= 0 &&
                    TextUtils.isEmpty(item.getPath()) && TextUtils.isEmpty(item.getModifiedDate())) {
                viewHolder.getRefineTitle().setVisibility(View.VISIBLE);
                viewHolder.getRefineList().setVisibility(View.VISIBLE);
                viewHolder.getFileNameTitle().setVisibility(View.GONE);
                viewHolder.getRefineDetailFileNameList().setVisibility(View.GONE);
                viewHolder.getCategoryTitle().setVisibility(View.GONE);
                viewHolder.getRefineDetailCategoryList().setVisibility(View.GONE);
                viewHolder.getKindTitle().setVisibility(View.GONE);
                viewHolder.getRefineDetailKindList().setVisibility(View.GONE);
                viewHolder.getPathTitle().setVisibility(View.GONE);
                viewHolder.getRefineDetailPathList().setVisibility(View.GONE);
                viewHolder.getModifiedDateTitle().setVisibility(View.GONE);
                viewHolder.getRefineDetailModifiedDateList().setVisibility(View.GONE);

                ViewGroup.LayoutParams params = viewHolder.getItemView().getLayoutParams();
                // 112 dp is converted to pixels for this device's density and written into the
                // row's existing layout params.
                int height = (int) SimpleUtils.convertDpToPixel(112, context);
                params.height = height;
            } else {
                ViewGroup.LayoutParams params = viewHolder.getItemView().getLayoutParams();
                // Wrapping content lets the row grow to fit whichever detail sections are shown
                // below.
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                viewHolder.getRefineTitle().setVisibility(View.GONE);
                viewHolder.getRefineList().setVisibility(View.GONE);

                // Each section's title and list are shown and filled only when the item has data
                // for it, and hidden otherwise.
                if (item.getFilenameList().size() > 0) {
                    viewHolder.getFileNameTitle().setVisibility(View.VISIBLE);
                    viewHolder.getRefineDetailFileNameList().setVisibility(View.VISIBLE);
                    setRefineTag(item.getFilenameList(), viewHolder.getRefineDetailFileNameList());
                } else {
                    viewHolder.getFileNameTitle().setVisibility(View.GONE);
                    viewHolder.getRefineDetailFileNameList().setVisibility(View.GONE);
                }
                if (item.getCategoryList().size() > 0) {
                    viewHolder.getCategoryTitle().setVisibility(View.VISIBLE);
                    viewHolder.getRefineDetailCategoryList().setVisibility(View.VISIBLE);
                    setRefineTag(item.getCategoryList(), viewHolder.getRefineDetailCategoryList());
                } else {
                    viewHolder.getCategoryTitle().setVisibility(View.GONE);
                    viewHolder.getRefineDetailCategoryList().setVisibility(View.GONE);
                }
                if (item.getKindList().size() > 0) {
                    viewHolder.getKindTitle().setVisibility(View.VISIBLE);
                    viewHolder.getRefineDetailKindList().setVisibility(View.VISIBLE);
                    setRefineTag(item.getKindList(), viewHolder.getRefineDetailKindList());
                } else {
                    viewHolder.getKindTitle().setVisibility(View.GONE);
                    viewHolder.getRefineDetailKindList().setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getPath())) {
                    viewHolder.getPathTitle().setVisibility(View.VISIBLE);
                    viewHolder.getRefineDetailPathList().setVisibility(View.VISIBLE);
                    setRefineTag(item.getPath(), viewHolder.getRefineDetailPathList());
                } else {
                    viewHolder.getPathTitle().setVisibility(View.GONE);
                    viewHolder.getRefineDetailPathList().setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(item.getModifiedDate())) {
                    viewHolder.getModifiedDateTitle().setVisibility(View.VISIBLE);
                    viewHolder.getRefineDetailModifiedDateList().setVisibility(View.VISIBLE);
                    setRefineTag(item.getModifiedDate(), viewHolder.getRefineDetailModifiedDateList());
                } else {
                    viewHolder.getModifiedDateTitle().setVisibility(View.GONE);
                    viewHolder.getRefineDetailModifiedDateList().setVisibility(View.GONE);
                }
            }
        } else {
            // Collapsed rows show the compact strip with the reverse-down arrow, hide all detail
            // sections, and return to the fixed 112 dp height.
            viewHolder.getExpandBtn().setBackgroundResource(R.drawable.ic_action_arrow_down_rev);
            viewHolder.getRefineTitle().setVisibility(View.VISIBLE);
            viewHolder.getRefineList().setVisibility(View.VISIBLE);
            viewHolder.getFileNameTitle().setVisibility(View.GONE);
            viewHolder.getRefineDetailFileNameList().setVisibility(View.GONE);
            viewHolder.getCategoryTitle().setVisibility(View.GONE);
            viewHolder.getRefineDetailCategoryList().setVisibility(View.GONE);
            viewHolder.getKindTitle().setVisibility(View.GONE);
            viewHolder.getRefineDetailKindList().setVisibility(View.GONE);
            viewHolder.getPathTitle().setVisibility(View.GONE);
            viewHolder.getRefineDetailPathList().setVisibility(View.GONE);
            viewHolder.getModifiedDateTitle().setVisibility(View.GONE);
            viewHolder.getRefineDetailModifiedDateList().setVisibility(View.GONE);

            ViewGroup.LayoutParams params = viewHolder.getItemView().getLayoutParams();
            int height = (int) SimpleUtils.convertDpToPixel(112, context);
            params.height = height;
        }
    }
}
