// Stand-in for AMap search (served, but its server can't be had): searches a local list of sports places by keyword within a city.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PoiSearch {
    /** Result code of a search that went through. */
    static final int OK = 1000;
    private static final List<PoiItem> PLACES = new ArrayList<>();

    static {
        place("深圳湾体育中心", "广东省", "深圳市", "南山区", "滨海大道3001号", 22.5205, 113.9436);
        place("深圳大学体育馆", "广东省", "深圳市", "南山区", "南海大道3688号", 22.5333, 113.9356);
        place("福田体育公园", "广东省", "深圳市", "福田区", "香蜜湖路1号", 22.5489, 114.0350);
        place("宝安体育中心", "广东省", "深圳市", "宝安区", "创业二路", 22.5667, 113.8867);
        place("天河体育中心", "广东省", "广州市", "天河区", "天河路299号", 23.1378, 113.3246);
        place("越秀山体育场", "广东省", "广州市", "越秀区", "应元路", 23.1389, 113.2660);
        place("工人体育场", "北京市", "北京市", "朝阳区", "工人体育场北路", 39.9301, 116.4477);
        place("奥林匹克体育中心", "北京市", "北京市", "朝阳区", "安定路1号", 39.9869, 116.3939);
        place("上海体育场", "上海市", "上海市", "徐汇区", "天钥桥路666号", 31.1833, 121.4370);
        place("虹口足球场", "上海市", "上海市", "虹口区", "东江湾路444号", 31.2716, 121.4822);
    }

    private static void place(String title, String province, String city, String district, String street, double lat, double lon) {
        PLACES.add(new PoiItem(title, province, city, district, street, new LatLonPoint(lat, lon)));
    }

    private final Query query;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPoiSearchListener listener;

    /**
     * The context is ignored in this stub, unlike AMap's PoiSearch, which needs it to reach AMap's
     * service.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    /** Places whose name, district or street holds the keyword, in the query's city (any city when empty); one page. */
    public void searchPOIAsyn() {
        String city = query.city.replaceAll("市$", "");
        // Matching is a plain substring test over the ten places listed above, unlike AMap, whose
        // search runs on its server.
        List<PoiItem> found = PLACES.stream().filter(p -> (p.getTitle() + p.getAdName() + p.getSnippet()).contains(query.keyword))
                .collect(Collectors.toList());
        List<PoiItem> inCity = found.stream().filter(p -> p.getCityName().startsWith(city)).collect(Collectors.toList());
        List<String> suggestions = inCity.isEmpty() ? found.stream().map(PoiItem::getCityName).distinct().collect(Collectors.toList()) : new ArrayList<>();
        int size = Math.max(1, query.pageSize), from = Math.min(inCity.size(), (Math.max(1, query.pageNum) - 1) * size);
        PoiResult result = new PoiResult(query, (inCity.size() + size - 1) / size,
                new ArrayList<>(inCity.subList(from, Math.min(inCity.size(), from + size))), suggestions);
        handler.post(() -> {
            if (listener != null) listener.onPoiSearched(result, OK);
        });
    }

    public static class Query {
        private final String keyword, city;
        private int pageSize = 20, pageNum = 1;

        /** A keyword search; the type of place is not told apart here. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword.trim();
            this.city = city == null ? "" : city.trim();
        }

        public int getPageSize() { return pageSize; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);
        void onPoiItemSearched(PoiItem item, int code);
    }
}
