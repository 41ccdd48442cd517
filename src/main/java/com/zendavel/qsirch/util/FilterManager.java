/*
 * Builds and merges the filter option lists shown for search results, regroups raw durations into
 * four ranges, and maps filter keys to colours and locale tags. Each result's tools are first
 * narrowed by getAvailableSearchTools to those with values. They are then either copied into the
 * caller's filterTools list or merged into it, summing counts for matching value keys. Callers
 * pass single-element int arrays whose first slot is read as a flag, and a zero there clears the
 * list or its counts first. setFilterColor must run before setRoundedImage, because it stores the
 * Context that the border colour lookup reads.
 */
package com.zendavel.qsirch.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendavel.login.common.CommonResource;
import com.zendavel.qsirch.R;
import com.zendavel.qsirch.models.SearchResult;
import com.zendavel.qsirch.models.SearchTool;
import com.zendavel.qsirch.models.SearchToolValue;
import com.zendavel.qsirch.models.ToolValue;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FilterManager {
    public static final String FILTER_DURATION_KEY = "duration";
    public static final String FILTER_THINGS_KEY = "quai_label_raw";
    public static final String FILTER_DURATION_GROUP_KEY = "duration_group_raw";
    private static final String FILTER_DURATION_GROUP = "duration_group";
    /**
     * Set only by setFilterColor and read by setRoundedImage to resolve the border colour; it
     * stays null until setFilterColor has been called.
     */
    private Context mContext;
    /**
     * Fixed minimum version handed to compareAPPversion in checkThingsFilterAvailable.
     */
    private static final String THINGS_FILTER_QPKG_VERSION = "v4.3.2";
    private static final String FILTER_LESS_ONE_MIN_KEY = "< 1 minute";
    /**
     * Each group value is an inclusive seconds range written as low..high. The ranges meet without
     * gaps at 60, 300 and 3600, the same edges used by convertDurationToGroup.
     */
    private static final String FILTER_LESS_ONE_MIN_VALUE = "0..59";
    private static final String FILTER_ONE_MIN_TO_FIVE_MIN_KEY = "1 minute - 5 minutes";
    private static final String FILTER_ONE_MIN_TO_FIVE_MIN_VALUE = "60..299";
    private static final String FILTER_FIVE_MIN_TO_ONE_HOUR_KEY = "5 minutes - 1 hour";
    private static final String FILTER_FIVE_MIN_TO_ONE_HOUR_VALUE = "300..3599";
    private static final String FILTER_MORE_ONE_HOUR_KEY = "> 1 hour";
    /**
     * The upper bound 2147483647 equals Integer.MAX_VALUE, so the last group has no practical
     * ceiling.
     */
    private static final String FILTER_MORE_ONE_HOUR_VALUE = "3600..2147483647";

    /**
     * This order fixes the order of the four entries built by initDurationGroup, and indexOf on
     * this list is how convertDurationToGroup finds the entry to add into.
     */
    private static List<String> durationList = Arrays.asList(FILTER_LESS_ONE_MIN_KEY, FILTER_ONE_MIN_TO_FIVE_MIN_KEY,
            FILTER_FIVE_MIN_TO_ONE_HOUR_KEY, FILTER_MORE_ONE_HOUR_KEY);
    /**
     * Colour label keys matched by setFilterColor, each selecting one colour resource.
     */
    private static final String FILTER_WHITE_KEY = "c1";
    private static final String FILTER_BLACK_KEY = "c0";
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
     * Used both as a tool key and as a value key; the clearing and zeroing steps skip entries
     * carrying it.
     */
    private static final String NAS_KEY = "NAS_KEY";

    /**
     * Acts only when filterStatus[0] is zero. Every value count becomes 0 except in the NAS tool,
     * in the tool whose key equals optionSelectedTool, and for values whose key is null or the NAS
     * key. Example: with status 0 and optionSelectedTool "type", a "size" value counted 7 becomes
     * 0 while every "type" value keeps its count.
     */
    public void resetFilterTools(int[] filterStatus, ArrayList<SearchTool> filterTools, String optionSelectedTool) {
        if (filterStatus[0]==0) {
            for (SearchTool searchTool : filterTools) {
                if(!searchTool.getKey().equals(NAS_KEY)) {//filter out nas
                    for (SearchToolValue searchToolValue : searchTool.getValues()) {
                        if (searchToolValue.getValue().getKey() != null && !searchToolValue.getValue().getKey().equals(NAS_KEY)) {
                            //clear data
                            if (!searchTool.getKey().equals(optionSelectedTool)) {
                                searchToolValue.setCount(0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The function to set the filter options for searching. ex. file type, file size, etc.
     */
    public void setDefaultFilterTools(boolean thingSupport, int[] filterPosition, ArrayList<SearchTool> filterTools, SearchResult searchResult) {
        // A zero in filterPosition[0] empties the list, so the overload below fills it from
        // scratch; any other value keeps the current entries and merges the new result into them.
        if(filterTools!=null && filterPosition[0]==0) {
            filterTools.clear();
        }
        setDefaultFilterTools(thingSupport, filterTools, searchResult);

    }

    /**
     * Either copies a result's tools into an empty list or merges them into the listed ones,
     * matching tool keys and value keys without regard to case.
     */
    public void setDefaultFilterTools(boolean thingSupport, ArrayList<SearchTool> filterTools, SearchResult searchResult) {

        ArrayList<SearchTool> searchTools = getAvailableSearchTools(searchResult);

        if (filterTools!=null && filterTools.isEmpty()) {

            // On a first fill, durations are regrouped when things are supported; otherwise the
            // things tool is dropped before the copy.
            if(thingSupport){
                convertDurationFilter(searchTools);
            }else {
                removeThingFilterTemp(searchTools);
            }

            filterTools.addAll(searchTools);
        } else {
            // Merging does not remove the things tool here; the add step below refuses only a new
            // things tool when unsupported, while a listed one still receives merged counts.
            if(thingSupport){
                convertDurationFilter(searchTools);
            }
            //filter out different items and add
            for (SearchTool openedToolsItem : searchTools) {
                // Records whether the incoming tool matched a listed one; only unmatched tools are
                // appended afterwards.
                boolean handleSs = false;
                for (SearchTool mainToolsItem : filterTools) {
                    if (mainToolsItem.getKey().equalsIgnoreCase(openedToolsItem.getKey())) {
                        handleSs = true;
                        for (SearchToolValue openValuesItem : openedToolsItem.getValues()) {
                            boolean merged = false;
                            for (SearchToolValue mainValuesItem : mainToolsItem.getValues()) {
                                if (mainValuesItem.getValue().getKey().equalsIgnoreCase(openValuesItem.getValue().getKey())) {
                                    merged = true;
                                    // Counts for the same value key are summed, e.g. a listed
                                    // "PDF" at 4 and an incoming "pdf" at 3 end as 7.
                                    mainValuesItem.setCount(mainValuesItem.getCount() + openValuesItem.getCount());
                                    break;
                                }
                            }
                            if (!merged) {
                                // Values the listed tool lacks are appended, so the list grows to
                                // cover every value seen across merged results.
                                mainToolsItem.getValues().add(openValuesItem);
                            }
                        }
                        break;
                    }
                }
                // Here a new tool is compared by its key, and is not added when
                // things are unsupported.
                if (!handleSs && (openedToolsItem.getKey().equals(FILTER_THINGS_KEY)&&!thingSupport) ) {
                    //do nothing to avoid things filter show up
                } else if (!handleSs) {
                    filterTools.add(openedToolsItem);
                }
            }

        }
    }

    /**
     * Refreshes an existing filter list against a new result. Counts are first cleared through
     * resetFilterTools and durations are regrouped when supported. Each listed tool is then
     * matched to a result tool by exact key, with case mattering here, unlike the default merge.
     * Matched values take new counts, and unmatched ones are marked or zeroed. Finally the current
     * server's NAS entry takes the result total.
     */
    public void setFilterTools(Context context, boolean thingSupport, int[] filterStatus, ArrayList<SearchTool> filterTools, SearchResult searchResult, String optionSelectedTool, QCL_Session session) {
        ArrayList<SearchTool> searchTools = getAvailableSearchTools(searchResult);
        resetFilterTools(filterStatus, filterTools, optionSelectedTool);
        if(thingSupport){
            convertDurationFilter(searchTools);
        }

        // An empty list takes the result tools as they are; unlike setDefaultFilterTools, no
        // things tool is removed on this path.
        if (filterTools!=null && filterTools.isEmpty()) {
            filterTools.addAll(searchTools);
        } else if(filterTools !=null){
            // Turns false as soon as any result tool has a key different from the tool being
            // checked, and stays false for the rest of the outer loop. Together with isExist it
            // decides whether the zeroing block after the inner loop runs.
            boolean needRefresh = true;
            for (int i = 0; i < filterTools.size(); i++) {
                boolean isExist = false;
                for (SearchTool searchTool : searchTools) {
                    if (searchTool.getKey().equals(filterTools.get(i).getKey())) {
                        isExist = true;
                        for (SearchToolValue mainValuesItem : filterTools.get(i).getValues()) {
                            boolean merged = false;
                            // There is no break, so if the result holds the same value key twice,
                            // both passes update the listed value.
                            for (SearchToolValue openValuesItem : searchTool.getValues()) {
                                if (openValuesItem.getValue().getKey().equals(mainValuesItem.getValue().getKey())) {
                                    merged = true;
                                    // For the tool named by optionSelectedTool, a positive listed
                                    // count is kept. A count of zero or below becomes result count
                                    // plus listed count, e.g. 0 and 5 give 5.
                                    if (searchTool.getKey().equals(optionSelectedTool)) {

                                        if (mainValuesItem.getCount() != openValuesItem.getCount()) {
                                            if (filterStatus[0]==0 && mainValuesItem.getCount() > 0) {
                                                mainValuesItem.setCount(mainValuesItem.getCount());
                                            } else {
                                                if (mainValuesItem.getCount() > 0) {
                                                    mainValuesItem.setCount(mainValuesItem.getCount());
                                                } else {
                                                    mainValuesItem.setCount(openValuesItem.getCount() + mainValuesItem.getCount());
                                                }
                                            }

                                        } else {
                                            mainValuesItem.setCount(mainValuesItem.getCount());
                                        }
                                    } else {
                                        // Other tools add the new count onto the listed one. Once
                                        // resetFilterTools has zeroed it under status 0, a listed
                                        // 4 and a result 6 give 6, while a non-zero status turns
                                        // the same pair into 10.
                                        mainValuesItem.setCount(openValuesItem.getCount() + mainValuesItem.getCount());

                                    }
                                    // The i18n flag is copied from the result value each time a
                                    // key matches.
                                    mainValuesItem.getValue().setIs_i18n(openValuesItem.getValue().is_i18n());
                                }
                            }

                            if (!merged) {
                                // A value the result lacks is handled three ways. Custom date and
                                // size rows, found by comparing display text to the localized
                                // strings, get -1. NAS rows and rows of the selected tool keep
                                // their count. All others drop to 0.
                                if(mainValuesItem.getValue().getDisplay().equals(context.getString(R.string.custom_date))||
                                        mainValuesItem.getValue().getDisplay().equals(context.getString(R.string.custom_size))){
                                    mainValuesItem.setCount(-1);
                                }else if(mainValuesItem.getValue().getKey().equals(NAS_KEY) || searchTool.getKey().equals(optionSelectedTool)){

                                    //do nothing
                                }else {
                                    //did not match result , set 0
                                    mainValuesItem.setCount(0);
                                }
                            }
                        }
                    }else{
                        needRefresh = false;
                    }
                }
                // A listed tool absent from the result gets the same per-value treatment as
                // unmatched values above.
                if(!needRefresh && !isExist){
                    for (SearchToolValue mainValuesItem : filterTools.get(i).getValues()){
                        if(mainValuesItem.getValue().getDisplay().equals(context.getString(R.string.custom_date))||
                                mainValuesItem.getValue().getDisplay().equals(context.getString(R.string.custom_size))){
                            mainValuesItem.setCount(-1);
                        }else if(mainValuesItem.getValue().getKey().equals(NAS_KEY) || filterTools.get(i).getKey().equals(optionSelectedTool)){

                            //do nothing
                        }else {
                            //did not match result , set 0
                            mainValuesItem.setCount(0);
                        }
                    }
                }
            }
        }

        //set the result total as the count of the current nas
        if(CommonResource.LOGGEDIN_QCL_SERVERS.size()>1) {
            // Runs only with more than one logged-in server: the NAS tool's entry whose display
            // equals this session's server name gets the result total, cast to int.
            for (SearchTool searchTool : filterTools) {
                if (searchTool.getKey().equals(NAS_KEY)) {

                    for (SearchToolValue valueTool : searchTool.getValues()) {
                        if (valueTool.getValue().getDisplay().equals(session.getServerName())) {
                            valueTool.setCount((int) searchResult.getTotal());
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes the view visible and gives it a rounded background for keys c0 through c11; any other
     * key leaves it visible with its existing background.
     */
    public void setFilterColor(Context context, ImageView filterQuaiLabelImageView, String filterItemKey) {
        filterQuaiLabelImageView.setVisibility(View.VISIBLE);
        // Stored before any setRoundedImage call, since that method reads mContext to resolve the
        // theme's primary text colour.
        mContext = context;
        switch (filterItemKey) {
            case FILTER_BLACK_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_black), filterQuaiLabelImageView);
                break;
            case FILTER_WHITE_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_white), filterQuaiLabelImageView);
                break;
            case FILTER_GRAY_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_gray), filterQuaiLabelImageView);
                break;
            case FILTER_BROWN_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_brown), filterQuaiLabelImageView);
                break;
            case FILTER_ORANGE_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_orange), filterQuaiLabelImageView);
                break;
            case FILTER_YELLOW_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_yellow), filterQuaiLabelImageView);
                break;
            case FILTER_GREEN_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_green), filterQuaiLabelImageView);
                break;
            case FILTER_CYAN_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_cyan), filterQuaiLabelImageView);
                break;
            case FILTER_BLUE_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_blue), filterQuaiLabelImageView);
                break;
            case FILTER_PURPLE_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_purple), filterQuaiLabelImageView);
                break;
            case FILTER_PINK_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_pink), filterQuaiLabelImageView);
                break;
            case FILTER_RED_KEY:
                setRoundedImage(mContext.getResources().getColor(R.color.filter_color_red), filterQuaiLabelImageView);
                break;
        }
    }

    /**
     * Builds a new GradientDrawable per call, with the given fill, an 8-pixel corner radius and a
     * 1-pixel border in the theme's primary text colour.
     */
    private void setRoundedImage(int color, ImageView quallm) {

        GradientDrawable drawable = new GradientDrawable();

        drawable.setColor(color);
        drawable.setCornerRadius(8);
        drawable.setStroke(1,UIUtils.resolvedColorAttr(android.R.attr.textColorPrimary,mContext));
        quallm.setBackground(drawable);
    }

    /**
     * Returns false for a null or empty version. Otherwise it returns true unless
     * compareAPPversion, given the fixed minimum first and the package version second, returns -1.
     */
    public boolean checkThingsFilterAvailable(String qpkgVersion){
        if(TextUtils.isEmpty(qpkgVersion)){
            return false;
        }
        int check = QCL_FirmwareParserUtil.compareAPPversion(THINGS_FILTER_QPKG_VERSION,qpkgVersion);
        return check != -1;
    }

    /**
     * Maps the default locale to a language tag. Chinese with no country or with TW or HK becomes
     * zh-TW, other Chinese becomes zh-CN, and Swedish becomes sv-SE. Any other language comes back
     * as its bare code, e.g. fr.
     */
    public String filterLanguageMapping(){
        String lang = "en";
        String country = "";
        // If reading the locale throws, lang stays "en" and country stays empty, so the result is
        // en.
        try {
            lang = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();
        }catch (Exception e){
            e.printStackTrace();
        }
        if(lang.equalsIgnoreCase("zh")){
            if(country.isEmpty() || country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk")){
                lang = "zh-TW";
            }else{
                lang = "zh-CN";
            }
        }else if(lang.equalsIgnoreCase("sv")){
            lang = "sv-SE";
        }

        return lang;
    }

    /**
     * Removes the first tool keyed as the things filter. The break right after remove stops the
     * loop before its iterator advances on the changed list, which would throw
     * ConcurrentModificationException.
     */
    private void removeThingFilterTemp(ArrayList<SearchTool> searchTools){
        for (SearchTool searchTool:searchTools){
            if(searchTool.getKey().equals(FILTER_THINGS_KEY)){
                searchTools.remove(searchTool);
                break;
            }
        }
    }

    /**
     * Converts only the first tool keyed duration. Because conversion renames that key to
     * duration_group_raw, a repeat call on the same list finds nothing to convert.
     */
    private void convertDurationFilter(ArrayList<SearchTool> searchTools){
        for (SearchTool searchTool:searchTools){

            if(searchTool.getKey().equals(FILTER_DURATION_KEY)){
                convertDurationToGroup(searchTool);
                break;
            }
        }
    }

    /**
     * Replaces the tool's per-duration values with four group totals. Each value key is parsed as
     * whole seconds and its count added to one bucket: under 60, under 300, under 3600, or the
     * rest. Example: keys 45 (count 2), 59 (1) and 120 (3) give "< 1 minute" = 3 and "1 minute - 5
     * minutes" = 3. A non-numeric key throws NumberFormatException, uncaught here. The unit list
     * is then cleared, and the key and display are switched to the group names.
     */
    private void convertDurationToGroup( SearchTool searchTool){
        ArrayList<SearchToolValue> groupList = new ArrayList<>();
        initDurationGroup(groupList);
        for (SearchToolValue searchToolValue : searchTool.getValues()) {
            int duration = Integer.parseInt(searchToolValue.getValue().getKey());
            if(duration<60){
                int index = durationList.indexOf(FILTER_LESS_ONE_MIN_KEY);
                groupList.get(index).setCount(groupList.get(index).getCount()+searchToolValue.getCount());
            }else if(duration<300){
                int index = durationList.indexOf(FILTER_ONE_MIN_TO_FIVE_MIN_KEY);
                groupList.get(index).setCount(groupList.get(index).getCount()+searchToolValue.getCount());
            }else if(duration<3600){
                int index = durationList.indexOf(FILTER_FIVE_MIN_TO_ONE_HOUR_KEY);
                groupList.get(index).setCount(groupList.get(index).getCount()+searchToolValue.getCount());
            }else{
                int index = durationList.indexOf(FILTER_MORE_ONE_HOUR_KEY);
                groupList.get(index).setCount(groupList.get(index).getCount()+searchToolValue.getCount());
            }
        }
        searchTool.getUnit().clear();
        searchTool.setValues(groupList);
        searchTool.setKey(FILTER_DURATION_GROUP_KEY);
        searchTool.setDisplay(FILTER_DURATION_GROUP);

    }

    /**
     * Appends one zero-count entry per durationList label, in list order, with key and display
     * both set to the label and every flag false. convertDurationToGroup indexes these entries by
     * durationList position.
     */
    private void initDurationGroup(ArrayList<SearchToolValue> gList){

        for (String durationKey:durationList){
            SearchToolValue searchToolValue = new SearchToolValue();
            searchToolValue.setCount(0);
            ToolValue tValue = new ToolValue();
            tValue.setKey(durationKey);
            tValue.setDisplay(durationKey);
            tValue.setIs_i18n(false);
            tValue.setChecked(false);
            tValue.setEnabled(false);
            searchToolValue.setValue(tValue);
            gList.add(searchToolValue);
        }
    }

    /**
     * Turns a group label back into its seconds range string, e.g. "1 minute - 5 minutes" gives
     * "60..299".
     */
    public String convertDuration(String durationGroup){
        String duration;
        switch (durationGroup){
            case FILTER_LESS_ONE_MIN_KEY:
                duration = FILTER_LESS_ONE_MIN_VALUE;
                break;
            case FILTER_ONE_MIN_TO_FIVE_MIN_KEY:
                duration = FILTER_ONE_MIN_TO_FIVE_MIN_VALUE;
                break;
            case FILTER_FIVE_MIN_TO_ONE_HOUR_KEY:
                duration = FILTER_FIVE_MIN_TO_ONE_HOUR_VALUE;
                break;
            case FILTER_MORE_ONE_HOUR_KEY:
                duration = FILTER_MORE_ONE_HOUR_VALUE;
                break;
            default:
                duration = FILTER_LESS_ONE_MIN_KEY;
        }
        return duration ;
    }

    /**
     * Keeps only tools with at least one value, in the result's order, so empty tools never reach
     * the filter list.
     */
    private ArrayList<SearchTool> getAvailableSearchTools(SearchResult searchResult) {
        ArrayList<SearchTool> searchTools = new ArrayList<>();
        for (SearchTool searchTool : searchResult.getTools()) {
            if (!searchTool.getValues().isEmpty()) {
                searchTools.add(searchTool);
            }
        }
        return searchTools;
    }
}
