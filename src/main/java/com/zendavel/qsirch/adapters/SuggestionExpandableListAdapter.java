/*
 * Feeds an ExpandableListView from a list of SuggestionItem groups, where each group's values
 * become its child rows. Group and child rows are inflated only when no recycled row is offered,
 * then rewritten on every bind. Both row kinds look up their label through
 * StringUtils.getTextFromKey, passing the lowercased display string as the key and the raw display
 * string with it. setSuggestionItems swaps the backing list and calls notifyDataSetChanged so the
 * view asks for counts and rows again.
 */
package com.zendavel.qsirch.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.Category;
import com.zendavel.qsirch.models.SuggestionItem;
import com.zendavel.qsirch.util.StringUtils;

import java.util.ArrayList;

public class SuggestionExpandableListAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private ArrayList<SuggestionItem> suggestionItems;
    private ViewGroup mViewGroup;

    public SuggestionExpandableListAdapter(ArrayList<SuggestionItem> suggestionItems, Context context) {
        this.suggestionItems = suggestionItems;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // A null list reports zero groups, so the view shows nothing instead of indexing into
        // null.
        return suggestionItems != null?suggestionItems.size():0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Gives zero children when the list, the group or the group's values are null. getChild
        // and getChildView read values without these checks, so they depend on the view asking
        // only for positions below this count.
        return suggestionItems != null
                && suggestionItems.get(groupPosition)!= null
                && suggestionItems.get(groupPosition).getValues() != null?
        suggestionItems.get(groupPosition).getValues().size(): 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return suggestionItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return suggestionItems.get(groupPosition).getValues().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids shift whenever the list
        // is replaced.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is unique only within its group; for example, the first child of groups 0 and
        // 3 both get id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old text and arrow until the lines below overwrite both.
            convertView = LayoutInflater.from(context).inflate(R.layout.suggestion_group_row_item, null);
        }
        String display = suggestionItems.get(groupPosition).getDisplay();
        TextView textHistory = convertView.findViewById(R.id.name);
        textHistory.setText(StringUtils.getTextFromKey(context, display.toLowerCase(), display));

        mViewGroup = (ViewGroup)parent;
        ExpandableListView elv = (ExpandableListView)parent;
        // An expanded group gets the down arrow and a collapsed group gets the up arrow.
        int posibleImg = isExpanded? R.drawable.ic_action_arrow_down:R.drawable.ic_action_arrow_up;
        // Groups without children show no expand indicator
        int img = getChildrenCount(groupPosition) == 0?  0 : posibleImg;
        ImageView image = convertView.findViewById(R.id.group_state);
        // With no children the resource is 0, which clears any arrow left on a recycled row.
        image.setImageResource(img);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.suggestion_child_row_item, null);
        }
        // Values are cast to Category, so every entry in a group's values must be a Category or
        // binding throws ClassCastException.
        Category category = (Category) suggestionItems.get(groupPosition).getValues().get(childPosition);
        String display = category.getDisplay();

        TextView textHistory = convertView.findViewById(R.id.name);
        textHistory.setText(StringUtils.getTextFromKey(context, display.toLowerCase(), display));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setSuggestionItems(ArrayList<SuggestionItem> suggestionItems) {
        this.suggestionItems = suggestionItems;
        // Without this call the list view would keep the old group and child counts.
        notifyDataSetChanged();
    }

    public ArrayList<SuggestionItem> getSuggestionItems() {
        // Returns the adapter's own list reference, so changes made through it skip
        // notifyDataSetChanged.
        return suggestionItems;
    }
}
