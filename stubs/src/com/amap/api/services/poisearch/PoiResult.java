// Stand-in for AMap search (served, but its server can't be had): one page of a place search.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {
    private final PoiSearch.Query query;
    private final int pageCount;
    private final ArrayList<PoiItem> pois;
    private final List<String> suggestionCities;

    PoiResult(PoiSearch.Query query, int pageCount, ArrayList<PoiItem> pois, List<String> suggestionCities) {
        this.query = query;
        this.pageCount = pageCount;
        this.pois = pois;
        this.suggestionCities = suggestionCities;
    }

    public PoiSearch.Query getQuery() { return query; }
    public int getPageCount() { return pageCount; }
    public ArrayList<PoiItem> getPois() { return pois; }
    /** With no place in the query's city: the cities that have one. */
    public List<String> getSearchSuggestionCitys() { return suggestionCities; }
}
