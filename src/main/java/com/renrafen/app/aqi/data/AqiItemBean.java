/*
 * One row of the air-quality grid: a title, a content value and a unit, all kept as strings and
 * set through the constructor or the setters. It is Serializable so it can be held inside the
 * Serializable AqiBean list.
 */
package com.renrafen.app.aqi.data;

import java.io.Serializable;

/**
 * 显示到RecyclerView的数据实体类
 */

public class AqiItemBean implements Serializable {
    //标题
    private String aqiTitle;
    //内容
    private String aqiContent;
    //单位
    private String aqiUnit;

    public AqiItemBean(String aqiTitle, String aqiContent, String aqiUnit) {
        this.aqiTitle = aqiTitle;
        this.aqiContent = aqiContent;
        this.aqiUnit = aqiUnit;
    }

    public String getAqiTitle() {
        return aqiTitle;
    }

    public void setAqiTitle(String aqiTitle) {
        this.aqiTitle = aqiTitle;
    }

    public String getAqiContent() {
        return aqiContent;
    }

    public void setAqiContent(String aqiContent) {
        this.aqiContent = aqiContent;
    }

    public String getAqiUnit() {
        return aqiUnit;
    }

    public void setAqiUnit(String aqiUnit) {
        this.aqiUnit = aqiUnit;
    }

    @Override
    public String toString() {
        // The label reads AqiData, not the class name, so output from this class and AqiShowData
        // looks alike.
        return "AqiData{" +
                "aqiTitle='" + aqiTitle + '\'' +
                ", aqiContent='" + aqiContent + '\'' +
                ", aqiUnit='" + aqiUnit + '\'' +
                '}';
    }
}
