/*
 * Parses one string resource of provinces and cities into a province list and a province-to-cities
 * map. The text splits on !!! into provinces. Each province splits on !! into its name and its
 * cities, and the cities split on ! into names. So "A!!x!y!!!B!!z" gives provinces A and B, with A
 * holding x and y. Parsing happens once in the constructor, and the getters return new lists.
 */
package cn.obrinex.kznk.utils;

import android.content.Context;

import cn.obrinex.kznk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RegionData {
    private String rawData;
    private String[] provinceArray;
    private HashMap<String, List<String>> cityMap = new HashMap<>();

    public RegionData(Context context) {
        rawData = context.getResources().getString(R.string.province_and_city);
        splitData();
        buildCityMap();
    }

    private void splitData() {
        //用!!!来切割字符串，把省和市区别开来
        provinceArray = rawData.split("!!!");
    }

    public ArrayList<String> getProvinces() {
        ArrayList<String> provinces = new ArrayList<>();
        //把所有的省装入数组并返回
        for (String province : provinceArray) {
            //用!!来切割单个省份，得到省(辽宁)市(大连!辽阳!本溪)字符串和省份名称（辽宁）
            String provinceName = province.split("!!")[0];
            provinces.add(provinceName);
        }

        return provinces;
    }

    private void buildCityMap() {
        for (String eachProvince : provinceArray) {
            String province = eachProvince.split("!!")[0];
            // Every province entry must have text after !!, or index 1 is out of range and the
            // constructor throws.
            String eachCities = eachProvince.split("!!")[1];
            List<String> cityList = Arrays.asList(eachCities.split("!"));
            cityMap.put(province, cityList);
        }
    }

    /**
     * Returns a copy the caller may change; the stored list from Arrays.asList has a fixed size.
     */
    public ArrayList<String> getCities(String province) {
        List<String> list = cityMap.get(province);
        ArrayList<String> returnList = new ArrayList<>();
        for (String s : list) {
            returnList.add(s);
        }
        return returnList;
    }
}
