/*
 * Merges the per-value counts of search filter tools from a SearchResult into a caller-owned list,
 * and gives filter color swatches their backgrounds. The list is changed in place, so counts build
 * up when the same list is passed to successive calls. Only the first element of totalCount is
 * read; when it is zero, counts are reset or the list is cleared before merging. setFilterTools
 * zeroes counts through resetFilterTools first and can overwrite the NAS tool's count.
 * setDefaultFilterTools adds values and tools it has not seen before.
 */
package com.zendavel.qsirch.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.SearchResult;
import com.zendavel.qsirch.models.SearchTool;
import com.zendavel.qsirch.models.SearchToolValue;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class FilterUtils {

    /**
     * Clears stale counts before a merge, but only when totalCount[0] is zero. Values of the NAS
     * tool, values keyed NAS_KEY and every value of the tool named by toolKey keep their counts.
     */
    public static void resetFilterTools(Context context, int[] totalCount, ArrayList<SearchTool> searchToolList, String toolKey){
        if(totalCount[0]==0){
            for(SearchTool tool : searchToolList){
                if(!tool.getKey().equals(FilterUtils.NAS_KEY)){
                    for(SearchToolValue toolValue: tool.getValues()){
                        if(toolValue.getValue().getKey()!=null && !toolValue.getValue().getKey().equals(FilterUtils.NAS_KEY)){
                            // Skipping the toolKey tool keeps the counts of the filter the user is
                            // working in, so setFilterTools can apply its keep-or-add rule to
                            // them.
                            if(!tool.getKey().equals(toolKey)){
                                toolValue.setCount(0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the existing tools and matches each against the result's tools by key, then matches
     * values by key inside each tool. Matched counts are summed, except in the toolKey tool.
     * Values with no match get -1 for the custom date and size entries, or 0 otherwise.
     */
    public static void setFilterTools (Context context, int[] totalCount, ArrayList<SearchTool> searchToolList , SearchResult searchResult, String toolKey, QCL_Session session){

        resetFilterTools(context, totalCount, searchToolList, toolKey);

        // On an empty list the result's tools are added as they are, with no count arithmetic.
        if(searchToolList!=null && searchToolList.isEmpty()) {
            searchToolList.addAll(searchResult.getTools());
        }else if(searchToolList!=null){
            // stays true only while the search result has no tools
            boolean isValNull = true;
            for(int index=0; index<searchToolList.size(); index++) {
                boolean isExist = false;
                for (SearchTool filterTool : searchResult.getTools()) {
                    // Tool keys are compared case-sensitively here, unlike setDefaultFilterTools.
                    if (filterTool.getKey().equals(searchToolList.get(index).getKey())) {
                        for (SearchToolValue filterToolVal : searchToolList.get(index).getValues()) {
                            boolean isSubExist = false;
                            for (SearchToolValue filterToolValue : filterTool.getValues()) {

                                // TextUtils.equals treats two null keys as equal and does not
                                // throw on null.
                                if (TextUtils.equals(filterToolValue.getValue().getKey(), filterToolVal.getValue().getKey())) {
                                    if(filterTool.getKey().equals(toolKey)){
                                        if(filterToolVal.getCount() != filterToolValue.getCount()){
                                            // A positive existing count is kept whether or not
                                            // totalCount[0] is zero. A zero or negative one has
                                            // the result's count added. For example, 0 and 5 give
                                            // 5, 3 and 5 keep 3, and -1 and 5 give 4.
                                            if(totalCount[0] == 0 && filterToolVal.getCount()>0 ){
                                                filterToolVal.setCount(filterToolVal.getCount());
                                            }else{
                                                if(filterToolVal.getCount()>0){
                                                    filterToolVal.setCount(filterToolVal.getCount());
                                                }else{
                                                    filterToolVal.setCount(filterToolValue.getCount()+filterToolVal.getCount());
                                                }
                                            }
                                        }else{
                                            filterToolVal.setCount(filterToolVal.getCount());
                                        }
                                    }else{
                                        // In other tools counts add up, e.g. an existing 2 and a
                                        // result count of 4 give 6. After a reset they give 0 + 4
                                        // = 4.
                                        filterToolVal.setCount(filterToolValue.getCount()+filterToolVal.getCount());
                                    }
                                    // The is_i18n flag is always taken from the latest matching
                                    // result value.
                                    filterToolVal.getValue().setIs_i18n(filterToolValue.getValue().is_i18n());
                                    isSubExist = true;

                                }
                            }
                            if (!isSubExist) {
                               // The custom date and custom size entries are identified by their
                               // display text against localized strings. They get -1 rather than
                               // 0, which sets them apart from real zero counts.
                               if(filterToolVal.getValue().getDisplay().equals(context.getString(R.string.custom_date))
                               || filterToolVal.getValue().getDisplay().equals(context.getString(R.string.custom_size))){
                                    filterToolVal.setCount(-1);
                                }else{
                                    // NAS_KEY values and the toolKey tool keep their counts when
                                    // the result lacks them.
                                    if(!filterToolVal.getValue().getKey().equals(FilterUtils.NAS_KEY) && !searchToolList.get(index).getKey().equals(toolKey)){
                                        filterToolVal.setCount(0);
                                    }
                                }
                            }
                        }
                        isExist = true;
                    }
                    isValNull = false;
                }
                // Runs only if the result had at least one tool and none of them matched this
                // tool's key. An empty result leaves the whole list untouched.
                if(!isValNull && !isExist) {
                    for (SearchToolValue filterToolValue : searchToolList.get(index).getValues()) {
                        if(filterToolValue.getValue().getDisplay().equals(context.getString(R.string.custom_date))
                                || filterToolValue.getValue().getDisplay().equals(context.getString(R.string.custom_size))){
                            filterToolValue.setCount(-1);
                        }else{
                            if(!filterToolValue.getValue().getKey().equals(FilterUtils.NAS_KEY) && !searchToolList.get(index).getKey().equals(toolKey)){
                                filterToolValue.setCount(0);
                            }
                        }

                    }
                }
            }
        }
        // The NAS tool is only updated when more than one server is logged in.
        if(CommonResource.LOGGEDIN_QCL_SERVERS.size()>1) {
            for (SearchTool searchTool : searchToolList) {
                if (searchTool.getKey().equals(FilterUtils.NAS_KEY)) {
                    for (SearchToolValue searchToolValue : searchTool.getValues()) {
                        // The server is found by comparing display text with the session's server
                        // name. Its count is set to the result's total, not summed, so repeating
                        // the call for a server overwrites the count.
                        if (searchToolValue.getValue().getDisplay().equals(session.getServerName())) {
                            searchToolValue.setCount((int)searchResult.getTotal());
                        }
                    }
                }
            }
        }

    }

    /**
     * Color filter keys, checked in order by setFilterColor.
     */
    private static final String FILTER_BLACK_KEY = "c0";
    private static final String FILTER_WHITE_KEY = "c1";
    private static final String FILTER_GRAY_KEY = "c2";
    private static final String FILTER_BROWN_KEY = "c3";
    private static final String FILTER_ORANGE_KEY = "c4";
    private static final String FILTER_YELLOW_KEY = "c5";
    private static final String FILTER_GREEN_KEY = "c6";
    private static final String FILTER_CYAN_KEY = "c7";
    private static final String FILTER_BLUE_KEY = "c8";
    private static final String FILTER_PURPLE_KEY = "c9";
    private static final String FILTER_PINK_KEY = "c10";
    private static final String FILTER_RED_KEY = "c11";
    /**
     * Marks both the per-server tool and its values, which are exempt from count resets.
     */
    private static final String NAS_KEY = "NAS_KEY";

    /**
     * Makes the view visible before matching. An unknown key leaves it visible with its previous
     * background.
     */
    public static void setFilterColor(ImageView imageView, String color){
        imageView.setVisibility(View.VISIBLE);
        if(color.equals(FILTER_BLACK_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_black);
        }else if(color.equals(FILTER_WHITE_KEY)){
            // White is the only key that uses a drawable instead of a plain color resource.
            imageView.setBackgroundResource(R.drawable.ic_colorfilter_white);
        }else if(color.equals(FILTER_GRAY_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_gray);
        }else if(color.equals(FILTER_BROWN_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_brown);
        }else if(color.equals(FILTER_ORANGE_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_orange);
        }else if(color.equals(FILTER_YELLOW_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_yellow);
        }else if(color.equals(FILTER_GREEN_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_green);
        }else if(color.equals(FILTER_CYAN_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_cyan);
        }else if(color.equals(FILTER_BLUE_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_blue);
        }else if(color.equals(FILTER_PURPLE_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_purple);
        }else if(color.equals(FILTER_PINK_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_pink);
        }else if(color.equals(FILTER_RED_KEY)){
            imageView.setBackgroundResource(R.color.filter_color_red);
        }
    }

    /**
     * Callback that setDefaultFilterTools calls only when it fills an empty list.
     */
    public interface OnFinishSetting{
        void onFinished();
    }

    /**
     * Builds the default tool list. When totalCount[0] is zero, it replaces the list with the
     * result's tools. Otherwise it merges the result into the list, matching keys without regard
     * to case. The listener is not called on the merge path.
     */
    public static void setDefaultFilterTools (Context context, int[] totalCount, ArrayList<SearchTool> searchToolList, SearchResult searchResult, OnFinishSetting listener){
        if(searchToolList!=null && totalCount[0]==0) {
            searchToolList.clear();
        }
        if(searchToolList!=null && searchToolList.isEmpty()) {
            searchToolList.addAll(searchResult.getTools());
            listener.onFinished();
        }else{
            for (SearchTool filterTool : searchResult.getTools()) {
                boolean isExist = false;
                for (SearchTool searchTool : searchToolList) {
                    if (searchTool.getKey().equalsIgnoreCase(filterTool.getKey())) {
                        isExist = true;
                        for (SearchToolValue filterToolValue : filterTool.getValues()) {
                            boolean isValueExist = false;
                            for (SearchToolValue searchToolValue : searchTool.getValues()) {
                                if (searchToolValue.getValue().getKey().equalsIgnoreCase(filterToolValue.getValue().getKey())) {
                                    isValueExist = true;
                                    // A matched value adds the result's count, e.g. 3 and 2 give
                                    // 5. The break stops after the first match, so a duplicate key
                                    // in the list is not counted twice.
                                    searchToolValue.setCount(searchToolValue.getCount() + filterToolValue.getCount());
                                    break;
                                }
                            }
                            if (!isValueExist) {
                                // The result's value object itself is added to the list's tool, so
                                // later count changes through the list also show on that object.
                                searchTool.getValues().add(filterToolValue);
                            }
                        }
                        break;
                    }
                }
                if (!isExist) {
                    // A tool not yet in the list is appended as it is, with its values and counts
                    // from this result.
                    searchToolList.add(filterTool);
                }
            }
        }

    }

}
