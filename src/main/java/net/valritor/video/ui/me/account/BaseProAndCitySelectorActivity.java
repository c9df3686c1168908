/*
 * Reads the bundled province file once into three name-keyed maps and one province array, then
 * picks the first province, city and district as the current selection. Subclasses must call
 * initProvinceData before reading any of these fields, because they stay empty or null until it
 * runs. The maps are filled as parsing proceeds, so a failure part way leaves whatever was read up
 * to that point.
 */
package net.valritor.video.ui.me.account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.valritor.video.base.BaseActivity;

/**
 * 省市区数据：从 assets/province_data.json 读出省、市、区（及邮编）。
 * The file is an array of provinces {"name", "city": [{"name", "district": [{"name", "zipcode"}]}]}.
 */
public abstract class BaseProAndCitySelectorActivity extends BaseActivity {

    /**
     * 所有省
     */
    protected String[] mProvinceData;
    /**
     * key - 省 value - 市
     */
    protected Map<String, String[]> mCitiesDataMap = new HashMap<String, String[]>();
    /**
     * key - 市 values - 区
     */
    protected Map<String, String[]> mDistrictDataMap = new HashMap<String, String[]>();
    /**
     * key - 区 values - 邮编
     */
    protected Map<String, String> mZipCodeDatasMap = new HashMap<String, String>();

    /**
     * Province and city start null, while district and zip code start non-null, so before
     * initProvinceData succeeds only the last two are safe to dereference.
     */
    protected String mCurrentProvinceName;
    protected String mCurrentCityName;
    protected String mCurrentDistrictName = "";
    protected String mCurrentZipCode = "";

    /**
     * 解析省市区数据；当前省、市、区取各自的第一项
     */
    protected void initProvinceData() {
        try {
            // A missing asset throws IOException here, which the catch at the end absorbs, leaving
            // every map empty.
            InputStream in = getAssets().open("province_data.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at end of file, so the loop copies the asset in chunks of up to
            // 4096 bytes whatever its size.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole file is decoded as UTF-8 before parsing, so the asset must be stored in
            // that encoding.
            JSONArray provinces = new JSONArray(out.toString("UTF-8"));

            mProvinceData = new String[provinces.length()];
            for (int i = 0; i < provinces.length(); i++) {
                JSONObject province = provinces.getJSONObject(i);
                // getString and getJSONArray throw JSONException when a key is missing, which
                // stops parsing at that entry.
                mProvinceData[i] = province.getString("name");
                JSONArray cities = province.getJSONArray("city");
                String[] cityNames = new String[cities.length()];
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    cityNames[j] = city.getString("name");
                    JSONArray districts = city.getJSONArray("district");
                    String[] districtNames = new String[districts.length()];
                    for (int k = 0; k < districts.length(); k++) {
                        JSONObject district = districts.getJSONObject(k);
                        districtNames[k] = district.getString("name");
                        // Keyed by district name alone, so two districts with the same name in
                        // different cities share one entry, and the one later in the file wins.
                        mZipCodeDatasMap.put(districtNames[k], district.getString("zipcode"));
                    }
                    // City names are keys too, so a city name repeated under two provinces keeps
                    // only the district list read last.
                    mDistrictDataMap.put(cityNames[j], districtNames);
                }
                mCitiesDataMap.put(mProvinceData[i], cityNames);
            }

            // Index 0 is taken at each level, so a province with no cities or a city with no
            // districts throws ArrayIndexOutOfBoundsException, which this catch does not handle.
            mCurrentProvinceName = mProvinceData[0];
            mCurrentCityName = mCitiesDataMap.get(mCurrentProvinceName)[0];
            mCurrentDistrictName = mDistrictDataMap.get(mCurrentCityName)[0];
            mCurrentZipCode = mZipCodeDatasMap.get(mCurrentDistrictName);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
