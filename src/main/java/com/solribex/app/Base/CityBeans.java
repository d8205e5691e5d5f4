/*
 * Gson-mapped node of the region tree. A node's children sit in city for a province or in area for
 * a city, and are null where the JSON has no such key.
 */
package com.solribex.app.Base;

import java.util.List;

/**
 * 省市区，Gson从assets/citycode.json读取：省有city，市有area
 */
public class CityBeans {
    private String name;
    private String code;
    private List<CityBeans> city;
    private List<CityBeans> area;
    /**
     * 选择框中是否选中（不在json中）
     */
    public boolean idselect;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public List<CityBeans> getCity() {
        return city;
    }

    public List<CityBeans> getArea() {
        return area;
    }
}
