/*
 * Feeds an ExpandableListView with one group per SearchTool and one child per SearchToolValue
 * inside it. Group rows show the tool's text, how many of its values are checked, and an arrow
 * that follows the expanded state. Child rows show the value text, an optional hit count, a
 * checkbox, custom text and, for one tool, a colour swatch. Binding a child also writes back to
 * the model: a value with count zero is marked disabled, and any other value is marked enabled.
 * Row text for both levels comes from StringUtils.getTextFromKey with the key and a display
 * fallback. setSearchTools swaps in a new list and refreshes every row.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.SearchTool;
import com.zendavel.qsirch.models.SearchToolValue;
import com.zendavel.qsirch.util.FilterManager;
import com.zendavel.qsirch.util.StringUtils;
import com.zendavel.qsirch.util.UIUtils;

import java.util.ArrayList;

public class FilterExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<SearchTool> searchTools;
    /**
     * Used only to paint the colour swatch of child rows in the color_code_raw group.
     */
    private FilterManager filterManager = new FilterManager();

    public FilterExpandableListAdapter(ArrayList<SearchTool> searchTools, Context context) {
        this.searchTools = searchTools;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // A null list yields zero groups, so the adapter can exist before any search tools are
        // set.
        if (searchTools != null) {
            return searchTools.size();
        }
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each null step (list, tool, values) yields zero children instead of throwing.
        if (searchTools != null && searchTools.get(groupPosition) != null && searchTools.get(groupPosition).getValues() != null) {
            return searchTools.get(groupPosition).getValues().size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroup and getChild do no null checks, so they rely on positions within the counts
        // reported above.
        return searchTools.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return searchTools.get(groupPosition).getValues().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not keep row
        // identity across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new group row is inflated on every call and convertView is not reused, unlike
        // getChildView.
        convertView = inflater.inflate(R.layout.filter_group_list_row_item, null);

        int selectedFilterNumber = getSelectedFilterCount(groupPosition);

        String key = searchTools.get(groupPosition).getKey();
        String display = searchTools.get(groupPosition).getDisplay();
        String text = StringUtils.getTextFromKey(context, key, display);

        // Zero checked values leave the title as is; one or more append the count and the
        // selected_filter string, e.g. two checked values turn "Type" into "Type (2 …)".
        if (selectedFilterNumber == 1) {
            text = text + " (" + selectedFilterNumber + " " + context.getString(R.string.selected_filter) + ")";
        } else if (selectedFilterNumber > 1) {
            text = text + " (" + selectedFilterNumber + " " + context.getString(R.string.selected_filter) + ")";
        }

        TextView groupName = convertView.findViewById(R.id.filter_group_name);
        groupName.setText(text);

        int idRes = isExpanded ? R.drawable.ic_action_arrow_up : R.drawable.ic_action_arrow_down;
        ImageView groupState = convertView.findViewById(R.id.group_state);
        groupState.setBackgroundResource(idRes);

        return convertView;
    }

    /**
     * Counts the checked values in one group. Like getChildrenCount, a null values list counts
     * as zero.
     */
    private int getSelectedFilterCount(int groupPosition) {
        int selectedFilterNumber = 0;
        if (searchTools.get(groupPosition).getValues() == null) {
            return selectedFilterNumber;
        }
        // Each value's getValue() must be non-null, since isChecked is read from it without a
        // check.
        for (SearchToolValue value : searchTools.get(groupPosition).getValues()) {
            if (value.getValue().isChecked()) {
                selectedFilterNumber++;
            }
        }
        return selectedFilterNumber;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {

        // Recycled rows are reused, so every view below must be set on each bind or the previous
        // row's text, colour or state would show through.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.filter_child_list_row_item, null);
        }

        TextView name = convertView.findViewById(R.id.filter_child_name);
        TextView count = convertView.findViewById(R.id.filter_child_count);
        TextView customText = convertView.findViewById(R.id.custom_text);
        CheckBox checkBox = convertView.findViewById(R.id.filter_checkbox);
        ImageView imageView = convertView.findViewById(R.id.filter_child_color);

        String key = ((SearchToolValue) searchTools.get(groupPosition).getValues()
                .get(childPosition)).getValue().getKey();
        String display = ((SearchToolValue) searchTools.get(groupPosition).getValues()
                .get(childPosition)).getValue().getDisplay();
        String text = StringUtils.getTextFromKey(context, key, display);

        // Every tool except "size" with a non-empty unit list gets the first unit appended, e.g.
        // value "10" with units ["MB"] shows "10 MB".
        if (!searchTools.get(groupPosition).getKey().equals("size") && searchTools.get(groupPosition).getUnit() != null &&
                searchTools.get(groupPosition).getUnit().size() > 0) {
            text = text + " " + searchTools.get(groupPosition).getUnit().get(0);
        }

        // A count of -1 hides the count column; every other count, zero included, is shown in
        // parentheses.
        if (((SearchToolValue) searchTools.get(groupPosition).getValues()
                .get(childPosition)).getCount() == -1) {
            name.setText(text);
            count.setText("");
        } else {
            name.setText(text);
            count.setText(" (" + ((SearchToolValue) searchTools.get(groupPosition).getValues()
                    .get(childPosition)).getCount() + ")");
        }
        // Colour is reset first because a recycled row may carry the secondary or custom colour
        // set below.
        name.setTextColor(UIUtils.resolvedColorAttr(android.R.attr.textColorPrimary,context));

        // Zero hits disable the value in the model and show an unchecked, disabled box; the
        // model's checked flag is left unchanged, so getSelectedFilterCount can still count it.
        if (((SearchToolValue) searchTools.get(groupPosition).getValues()
                .get(childPosition)).getCount() == 0) {
            ((SearchToolValue) searchTools.get(groupPosition).getValues()
                    .get(childPosition)).getValue().setEnabled(false);
            checkBox.setChecked(false);
            checkBox.setEnabled(false);
            name.setTextColor(UIUtils.resolvedColorAttr(android.R.attr.textColorSecondary, context));
        } else {
            ((SearchToolValue) searchTools.get(groupPosition).getValues()
                    .get(childPosition)).getValue().setEnabled(true);
            checkBox.setEnabled(true);
            // No listener is attached to the checkbox here, so this only mirrors the model's
            // checked flag.
            checkBox.setChecked(((SearchToolValue) searchTools.get(groupPosition).getValues()
                    .get(childPosition)).getValue().isChecked());
        }

        // Custom rows are recognised by their final displayed text, so this test depends on the
        // exact custom_date and custom_size strings, including any unit suffix added above.
        if (name.getText().equals(context.getString(R.string.custom_date)) ||
                name.getText().equals(context.getString(R.string.custom_size))) {
            name.setTextColor(context.getResources().getColor(R.color.search_result_color));
            if (((SearchToolValue) searchTools.get(groupPosition).getValues()
                    .get(childPosition)).getValue().getCustomValue() != null)
                customText.setText(((SearchToolValue) searchTools.get(groupPosition).getValues()
                        .get(childPosition)).getValue().getCustomValue());
            else customText.setText("");
        } else {
            customText.setText("");
        }

        // Only the color_code_raw tool shows a swatch, chosen by the value key; all other rows
        // hide the image.
        if (searchTools.get(groupPosition).getKey().equals("color_code_raw")) {
            key = ((SearchToolValue) searchTools.get(groupPosition).getValues().get(childPosition)).getValue().getKey();
            filterManager.setFilterColor(context, imageView, key);
        } else {
            imageView.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the whole list and notifies, so group titles and selected counts are rebuilt from
     * the new data.
     */
    public void setSearchTools(ArrayList<SearchTool> searchTools) {
        this.searchTools = searchTools;
        notifyDataSetChanged();
    }
}
