/*
 * Has the same three string fields as AqiItemBean (title, content and unit), with the same
 * constructor, setters and toString output. Unlike AqiItemBean it does not implement Serializable,
 * so it cannot be written with Java serialization.
 */
package com.renrafen.app.aqi.data;

/**
 * 显示到RecyclerView的数据实体类
 */

public class AqiShowData {
    //标题
    private String aqiTitle;
    //内容
    private String aqiContent;
    //单位
    private String aqiUnit;

    public AqiShowData(String aqiTitle, String aqiContent, String aqiUnit) {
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
        // Prints the same AqiData label that AqiItemBean uses.
        return "AqiData{" +
                "aqiTitle='" + aqiTitle + '\'' +
                ", aqiContent='" + aqiContent + '\'' +
                ", aqiUnit='" + aqiUnit + '\'' +
                '}';
    }
}
