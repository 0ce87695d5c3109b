/*
 * Describes where and how an ad is shown: the position id and app data map sent with ad requests,
 * plus size in dp and colors for drawn ads. It is filled through Builder, and VideoLoader reads
 * position and appDataMap for its request. Unset fields keep their defaults: null position and
 * map, zero width and height, and black title, gray description and white background.
 */
package com.renlemex.ad;

import android.graphics.Color;

import java.util.HashMap;

/**
 * 广告配置：位置标识、媒体数据、尺寸(dp)与颜色
 */
public class QqjAdConf {

    public String position; // 位置标识
    public HashMap<String, String> appDataMap; // 媒体数据 r, dev, uid
    public int width; // 宽 dp
    public int height; // 高 dp，0 为自适应
    /**
     * Colors are ARGB ints, as in the Color constants used for the defaults.
     */
    public int titleColor = Color.BLACK;
    public int descColor = Color.GRAY;
    public int bgColor = Color.WHITE;

    public String getPosition() {
        return position;
    }

    public HashMap<String, String> getAppDataMap() {
        return appDataMap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getDescColor() {
        return descColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * Writes straight into one QqjAdConf, and build returns that same object. Setters called after
     * build still change it, and a second build returns the same instance.
     */
    public static class Builder {

        public QqjAdConf conf = new QqjAdConf();

        public Builder setPosition(String position) {
            conf.position = position;
            return this;
        }

        public Builder setAppDataMap(HashMap<String, String> appDataMap) {
            conf.appDataMap = appDataMap;
            return this;
        }

        public Builder setWidth(int width) {
            conf.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            conf.height = height;
            return this;
        }

        public Builder setTitleColor(int titleColor) {
            conf.titleColor = titleColor;
            return this;
        }

        public Builder setDescColor(int descColor) {
            conf.descColor = descColor;
            return this;
        }

        public Builder setBgColor(int bgColor) {
            conf.bgColor = bgColor;
            return this;
        }

        public QqjAdConf build() {
            return conf;
        }
    }
}
