/*
 * Fetches the first-level category list from the "categroys" endpoint and caches it in the
 * "FirstCategory" SharedPreferences file as name-to-integer-id pairs, then serves the cache back
 * ordered by id. JudgeSharedPreferences is the entry point. When the cache has entries, it sorts
 * them with sortMap and rebuilds Category.first objects with ConversionData. When the cache is
 * empty, it constructs a RequestFirstCategory, whose constructor fires the request. On success the
 * old entries are wiped, the new ones are written through the shared editor field and the server's
 * list goes to the callback; on failure the error is forwarded unchanged.
 */
package net.valritor.video.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.quaravex.android.util.json.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.valritor.video.bean.Category;
import net.valritor.video.utils.HttpHelper;

import org.xutils.http.HttpMethod;

public class RequestFirstCategory {

    /**
     * Holds the rebuilt cached list only long enough to remove its keys, then is pointed at the
     * server's list, which is what the callback receives.
     */
    private List<Category.first> firstList =  new ArrayList<>();

    /**
     * Assigned in the constructor before the request starts, so both async branches have a target.
     */
    public HttpRequestCallBack mcallBack;

    public interface HttpRequestCallBack {
        public void success(List<Category.first> data);

        public void onFailure(Throwable ex, int errorCode, String errorMessage);

    }

    /**
     * A single editor opened in the constructor; the removes and puts in onSuccess stay pending on
     * it until the commit.
     */
    SharedPreferences.Editor categoryEditor;

    public RequestFirstCategory(final Context context, HttpRequestCallBack callBack) {
        categoryEditor  =context.getSharedPreferences("FirstCategory", Context.MODE_PRIVATE).edit();
        mcallBack=callBack;
        HttpHelper httpHelper = new HttpHelper(context);
        Map<String, String> map = new HashMap<>();
        httpHelper.request(HttpMethod.GET, "categroys", map, new HttpHelper.HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                // 保存之前，先清空SharedPreferences 的存储
                clear(context);

                Category category = JsonUtil.convertJsonToObject(result, Category.class);
                SharedPreferences sp = context.getSharedPreferences("FirstCategory", Context.MODE_PRIVATE);
                // getAll returns every key in the file; the only writer shown is putInt, so the
                // values are Integers.
                Map<String, Object> storedMap = (Map<String, Object>) sp.getAll();
                Map<String, Integer> sortedMap = sortMap(storedMap);
                firstList.addAll(ConversionData(sortedMap));
                for(int i=0;i<firstList.size();i++){
                    categoryEditor.remove(firstList.get(i).getName());
                }
                firstList.clear();
                // The server's list replaces the local one; if two entries share a name, the later
                // putInt overwrites the earlier id.
                firstList = category.getFirst();
                for(int i=0;i<firstList.size();i++){
                    // getId is a String parsed with Integer.valueOf, so a non-numeric id throws
                    // before commit; clear has already committed, so the cache is left empty and
                    // the callback is not reached.
                    categoryEditor.putInt(firstList.get(i).getName(), Integer.valueOf(firstList.get(i).getId()));
                }
                // commit is synchronous, so the new entries are readable before success runs, and
                // a JudgeSharedPreferences call made from it takes the cache path.
                categoryEditor.commit();
                // The callback gets the server's order, whereas the cache path returns entries
                // sorted by id.
                mcallBack.success(firstList);
            }

            @Override
            public void onLoading(long total, long current) {

            }

            @Override
            public void onFailure(Throwable ex, int errorCode, String errorMessage) {
                mcallBack.onFailure(ex, errorCode, errorMessage);
            }
        });
    }

    /**
     * Orders entries by ascending value and copies them into a LinkedHashMap, which keeps that
     * order; for example {B=7, A=3} becomes {A=3, B=7}. Collections.sort is stable, so equal ids
     * keep getAll's order. A non-Integer value throws ClassCastException in compare.
     */
    private static Map sortMap(Map oldMap) {
        ArrayList<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(
                oldMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {

            @Override
            public int compare(Map.Entry<String, Integer> o1,

                               Map.Entry<String, Integer> o2) {

                return o1.getValue() - o2.getValue();

            }

        });
        Map newMap = new LinkedHashMap();
        for (int i = 0; i < list.size(); i++) {
            newMap.put(list.get(i).getKey(), list.get(i).getValue());

        }


        return newMap;

    }

    /**
     * When the cache has entries, the sorted list is returned at once and callBack is never
     * called. Otherwise an empty list is returned, filled later, and handed to this call's own
     * callBack.success, so callers that ask before the first answer each get their own.
     */
    public static List<Category.first> JudgeSharedPreferences(Context context, final HttpRequestCallBack callBack) {
        // Returned at once; on the network path this same list is filled later and passed to
        // callBack.
        final List<Category.first> first = new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("FirstCategory", Context.MODE_PRIVATE);
        if (sp.getAll().size() > 0) {
            Map<String, Object> storedMap = (Map<String, Object>) sp.getAll();
            Map<String, Integer> sortedMap;
            // An exception here (such as a ClassCastException from sortMap) is only logged, so the
            // caller gets an empty list and callBack is never called.
            try {
                sortedMap = sortMap(storedMap);
                Log.i("test", sortedMap.toString());
                first.addAll(ConversionData(sortedMap));
            } catch (Exception e) {
                Log.i("error", e.getMessage());
            }
        } else {
            // The instance is not kept; its constructor alone starts the request.
            new RequestFirstCategory(context, new HttpRequestCallBack() {

                @Override
                public void success(List<Category.first> data) {
                    first.addAll(data);
                    callBack.success(first);
                }

                @Override
                public void onFailure(Throwable ex, int errorCode, String errorMessage) {
                    callBack.onFailure(ex, errorCode, errorMessage);
                }
            });

        }
        return first;
    }

    /**
     * Turns each entry into a Category.first with the key as name and the value as a String id, in
     * the map's iteration order, so passing sortMap output yields id order. An empty map gives an
     * empty list.
     */
    public static List<Category.first> ConversionData(Map<String, Integer> map) {

        List<Category.first> firstList =new ArrayList<>();
        for (Iterator<Map.Entry<String,Integer>> i =map.entrySet().iterator();i.hasNext();){
            Category.first mfirst=new Category().f;
            Map.Entry<String, Integer> entry = i.next();
            mfirst.setId(String.valueOf(entry.getValue()));
            mfirst.setName(String.valueOf(entry.getKey()));
            firstList.add(mfirst);
        }

        return firstList;
    }

    /**
     * 清空一级目录SharedPreferences里面的数据。
     *
     * @param context
     *
     */
    public void clear(Context context) {
        // The list is rebuilt only to collect the stored names, which are the keys to remove.
        List<Category.first> first =new ArrayList<>();
        SharedPreferences sp = context.getSharedPreferences("FirstCategory", Context.MODE_PRIVATE);
        Map<String, Integer> storedMap = (Map<String, Integer>) sp.getAll();
        first.addAll(ConversionData(storedMap));
        SharedPreferences.Editor categoryEditor = context.getSharedPreferences("FirstCategory", Context.MODE_PRIVATE).edit();
        for(int i = 0; i < first.size(); i++){
            categoryEditor.remove(first.get(i).getName());
        }
        // With an empty file, nothing is removed and the commit writes no change.
        categoryEditor.commit();
    }

}
