/*
 * Adapts search history, grouped by day, for an expandable list in which each day key is a group
 * and each history entry is a child row showing its keyword, a row of refine tags and a checkbox.
 * setGroupItem must be called before the list has anything to show; until then the group and child
 * counts are zero. Selection state lives in two places kept in step by selectItem: the checked
 * flag on each HistoryResultItem, which restores the checkbox when a recycled row is rebound, and
 * selectedSet, which holds the checked items' ids. A long press turns on select mode, and a normal
 * tap is passed to the click listener as a group and child position pair.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.adapters.interfaces.OnExpandableHistoryItemClickListener;
import com.zendavel.qsirch.adapters.interfaces.OnHistoryItemCheckedListener;
import com.zendavel.qsirch.models.ClickItem;
import com.zendavel.qsirch.models.HistoryResultItem;
import com.zendavel.qsirch.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class HistoryResultGroupByDayAdapter extends BaseExpandableListAdapter {
    private Context context;
    private HashMap<String, ArrayList<HistoryResultItem>> historyResults;
    /**
     * Parallel to historyValueSet: index i of each list is the day key and its entries, both taken
     * from the same map by setGroupItem.
     */
    private ArrayList<String> historyKeySet;
    private ArrayList<ArrayList<HistoryResultItem>> historyValueSet;

    private boolean selectMode = false;
    /**
     * Ids of the currently checked entries, kept in step with each item's checked flag by
     * selectItem.
     */
    private HashSet<String> selectedSet = new HashSet<>();
    private HashMap<Integer,Boolean> selectList = new HashMap<>();

    private OnExpandableHistoryItemClickListener mOnItemClickListener = null;
    private OnHistoryItemCheckedListener mOnHistoryItemCheckedListener = null;

    public HistoryResultGroupByDayAdapter(Context context, HashMap<String, ArrayList<HistoryResultItem>> historyResults){
        this.context = context;
        this.historyResults = historyResults;
    }

    /**
     * Only stores the flag; checkbox visibility changes when rows are next bound, for example
     * after notifyDataSetChanged.
     */
    public void setSelectMode(boolean b){
        this.selectMode = b;
    }

    public boolean isSelectMode(){
        return this.selectMode;
    }

    public void setOnChileItemClickListener(OnExpandableHistoryItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    public void setOnItemCheckedListener(OnHistoryItemCheckedListener listener){
        this.mOnHistoryItemCheckedListener = listener;
    }

    /**
     * Clears the ids and the checked flags on the items themselves.
     */
    public void clearSelectedSet(){
        selectedSet.clear();
        // historyValueSet stays null until setGroupItem has run, so there is nothing to uncheck
        // before then.
        if(historyValueSet != null){
            for(ArrayList<HistoryResultItem> group : historyValueSet){
                for(HistoryResultItem h : group){
                    h.setChecked(false);
                }
            }
        }
    }

    /**
     * Returns the adapter's own set rather than a copy, so later selections change what the caller
     * holds.
     */
    public HashSet<String> getSelectedSet(){
        return this.selectedSet;
    }

    private void setHistoryTag(HistoryResultItem h, LinearLayout layout){
        // Tags are built only when the entry has at least one category, kind or filename, or a
        // non-empty path or modified date.
        if((h.getCategoryList().size()>0)||(h.getKindList().size()>0)||(h.getFilenameList().size()>0)||(!TextUtils.isEmpty(h.getPath()))||(!TextUtils.isEmpty(h.getModifiedDate()))){
            // The layout may come from a recycled row, so old tags are cleared before the new ones
            // are added.
            layout.removeAllViews();
            ArrayList<String> tempList = new ArrayList<>();
            tempList.addAll(h.getCategoryList());
            tempList.addAll(h.getKindList());
            tempList.addAll(h.getFilenameList());
            tempList.add(h.getPath());
            tempList.add(h.getModifiedDate());
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for(String item : tempList){
                // Path and modified date are added even when null, so nulls are skipped here
                // instead of being inflated as tags.
                if(item!=null) {
                    View tagView = vi.inflate(R.layout.item_history_tag, null);
                    ((TextView) tagView.findViewById(R.id.tag_name)).setText(StringUtils.getTextFromKey(context, item.toLowerCase(), item));
                    layout.addView(tagView);
                }
            }
        }else{
            // Clearing here too keeps a recycled row from showing the previous entry's tags.
            layout.removeAllViews();
        }
    }

    /**
     * The key list and value list are both built from the same unmodified map, so their iteration
     * orders match and group i pairs key i with values i.
     */
    public void setGroupItem(HashMap<String, ArrayList<HistoryResultItem>> historyResults){
        this.historyResults = historyResults;
        this.historyKeySet = new ArrayList<String>(historyResults.keySet());
        this.historyValueSet = new ArrayList<ArrayList<HistoryResultItem>>(historyResults.values());
    }

    @Override
    public int getGroupCount() {
        return (historyKeySet != null ? historyKeySet.size() : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return (historyValueSet != null ? historyValueSet.get(groupPosition).size() : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (historyKeySet != null ? historyKeySet.get(groupPosition) : null);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (historyValueSet != null ? historyValueSet.get(groupPosition).get(childPosition) : null);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only unique within a group, which hasStableIds returning false allows.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new group row is inflated on every call, and expandGroup keeps every group expanded
        // whenever its header is drawn.
        convertView = LayoutInflater.from(context).inflate(R.layout.history_group_row_item, null);
        TextView historyDateTextView = ((TextView) convertView.findViewById(R.id.group_title));
        historyDateTextView.setText(historyKeySet.get(groupPosition));
        ((ExpandableListView) parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows are reused when possible, so every view field below is reset on each bind.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.history_child_row_item, null);
        }
        HistoryResultItem currentItem = historyValueSet.get(groupPosition).get(childPosition);
        ((TextView)convertView.findViewById(R.id.keyword)).setText(currentItem.getKeyword());
        LinearLayout refineList = (LinearLayout) convertView.findViewById(R.id.refine_list);
        setHistoryTag(historyValueSet.get(groupPosition).get(childPosition),refineList);
        final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        checkBox.setVisibility((selectMode?View.VISIBLE:View.GONE));
        // The checkbox is restored from the item's own flag, not from the reused view's previous
        // state.
        checkBox.setChecked(currentItem.isChecked());
        final HistoryResultItem item = currentItem;
        // Listeners are set again on each bind so they capture this position's item and checkbox
        // instead of a recycled row's.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(item, checkBox);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a row tap toggles the checkbox, just as tapping the checkbox
                // itself does.
                if(selectMode){
                    selectItem(item, checkBox);
                }
                else {
                    // Outside select mode the tap is reported as positions, for example the second
                    // entry of the first day gives group 0 and child 1.
                    ClickItem clickItem = new ClickItem();
                    clickItem.setGroupPosition(groupPosition);
                    clickItem.setChildPosition(childPosition);
                    mOnItemClickListener.onChildClickListener(v, clickItem);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Select mode is only entered when a child click listener is set; the long press
                // is consumed either way by returning true.
                if(mOnItemClickListener!=null) {
                    selectMode = true;
                    // Refreshing the list makes every row's checkbox visible before the pressed
                    // item is checked.
                    notifyDataSetChanged();
                    mOnItemClickListener.onChildLongClickListener(v, null);
                    selectItem(item, checkBox);
                }
                return true;
            }
        });

        return convertView;
    }

    private void selectItem(HistoryResultItem item, CheckBox checkBox){
        // Toggles the item, then mirrors it in selectedSet; for example, checking an item with id
        // "a" when two are already selected adds "a" and reports a count of 3.
        item.setChecked(!item.isChecked());
        if(item.isChecked()){
            selectedSet.add(item.getId());
        }else {
            selectedSet.remove(item.getId());
        }
        checkBox.setChecked(item.isChecked());
        if(mOnHistoryItemCheckedListener!=null) {
            mOnHistoryItemCheckedListener.onCheckChange(null,item.isChecked(),selectedSet.size());
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
