/*
 * Keeps online-search state in a ViewModel, so it survives the fragment being recreated, for
 * example across configuration changes. Two holders are created lazily on first access and the
 * same instance is returned after that. SearchData adds the query, per-key total counts and
 * per-key filter strings to the filter fields it inherits; a separate SearchFilterData holds only
 * filter fields. Setters store the references as given, with no copying or checks.
 */
package com.zendavel.qsirch.fragment;

import androidx.lifecycle.ViewModel;

import com.zendavel.qsirch.models.CheckedPosition;
import com.zendavel.qsirch.models.FilterRequest;
import com.zendavel.qsirch.models.SearchTool;

import java.util.ArrayList;
import java.util.HashMap;

public class OnlineSearchFragmentVM extends ViewModel {

    private SearchData mSearchData;
    private SearchFilterData mSearchFilterData;

    /**
     * Never returns null; the first call creates an empty holder whose fields all start as null.
     */
    public SearchData getSearchData() {
        if (mSearchData == null) {
            mSearchData = new SearchData();
        }
        return mSearchData;
    }

    public SearchFilterData getSearchFilterData() {
        if (mSearchFilterData == null) {
            mSearchFilterData = new SearchFilterData();
        }
        return mSearchFilterData;
    }

    /**
     * Because it extends SearchFilterData, a SearchData has its own filter fields, separate from
     * the instance getSearchFilterData returns.
     */
    public static class SearchData extends SearchFilterData {

        private String query;
        private HashMap<String, Long> totalCountMap;
        private HashMap<String, String> filtersString;

        public void setQuery(String query) {
            this.query = query;
        }
        public String getQuery() {
            return query;
        }

        public void setTotalCountMap(HashMap<String, Long> totalCountMap) {
            this.totalCountMap = totalCountMap;
        }
        public HashMap<String, Long> getTotalCountMap() {
            return totalCountMap;
        }

        public void setFiltersString(HashMap<String, String> filtersString) {
            this.filtersString = filtersString;
        }
        public HashMap<String, String> getFiltersString() {
            return filtersString;
        }
    }

    public static class SearchFilterData {

        /**
         * Fields are protected so that the SearchData subclass can reach them directly.
         */
        protected ArrayList<SearchTool> searchTool;
        protected HashMap<String, ArrayList<String>> filters;
        protected FilterRequest filtersRequest;
        protected HashMap<String, CheckedPosition> checkedPosition;

        public void setSearchTool(ArrayList<SearchTool> searchTool) {
            this.searchTool = searchTool;
        }
        public ArrayList<SearchTool> getSearchTool() {
            return searchTool;
        }

        public void setFilters(HashMap<String, ArrayList<String>> filters) {
            this.filters = filters;
        }
        public HashMap<String, ArrayList<String>> getFilters() {
            return filters;
        }

        public void setFiltersRequest(FilterRequest filtersRequest) {
            this.filtersRequest = filtersRequest;
        }
        public FilterRequest getFiltersRequest() {
            return filtersRequest;
        }

        public void setCheckedPosition(HashMap<String, CheckedPosition> checkedPosition) {
            this.checkedPosition = checkedPosition;
        }
        public HashMap<String, CheckedPosition> getCheckedPosition() {
            return checkedPosition;
        }
    }
}
