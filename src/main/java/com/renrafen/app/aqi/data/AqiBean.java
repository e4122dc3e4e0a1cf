/*
 * Holds one city's air-quality detail: the overall AQI value, the city name and id, a usability
 * flag and the list of items for the detail grid. Instances are made only through the nested
 * Builder. Its setters collect values, and build() passes the builder to the private constructor,
 * which copies them into a new bean. After that, every field except the usability flag can still
 * be changed through setters. The bean is Serializable, as is AqiItemBean.
 */
package com.renrafen.app.aqi.data;

import java.io.Serializable;
import java.util.List;

/**
 * desc: 空气质量详情页对应的数据
 */
public class AqiBean implements Serializable {
    //数据列表
    private List<AqiItemBean> dataList;
    //AQI
    private float aqi;
    //城市名字
    private String cityName;
    //城市id
    private int cityId;
    //是否可以使用
    private boolean canUse;

    /**
     * Copies each builder field. The list reference is stored as passed, so the bean and the
     * caller share one list.
     */
    private AqiBean(Builder builder) {
        setCityName(builder.cityName);
        setCityId(builder.cityId);
        setAqi(builder.aqi);
        canUse = builder.canUse;
        setDataList(builder.dataList);
    }

    public float getAqi() {
        return aqi;
    }

    public void setAqi(float aqi) {
        this.aqi = aqi;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public List<AqiItemBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<AqiItemBean> dataList) {
        this.dataList = dataList;
    }

    public boolean isCanUse() {
        return canUse;
    }


    /**
     * Fields left unset stay null, 0 or false. Each setter returns the same builder so calls can
     * be chained.
     */
    public static final class Builder {
        private List<AqiItemBean> dataList;
        private float aqi;
        private String cityName;
        private int cityId;
        private boolean canUse;

        public Builder() {
        }

        public Builder cityName(String val) {
            cityName = val;
            return this;
        }

        public Builder cityId(int val) {
            cityId = val;
            return this;
        }

        public Builder aqi(float val) {
            aqi = val;
            return this;
        }

        public Builder canUse(boolean val) {
            canUse = val;
            return this;
        }

        public Builder dataList(List<AqiItemBean> val) {
            dataList = val;
            return this;
        }

        public AqiBean build() {
            return new AqiBean(this);
        }
    }
}
