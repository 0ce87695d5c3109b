/*
 * Plain mutable holder with no logic; VideoLoader sends codeId as the request's ad_id.
 */
package com.renlemex.ad;

/**
 * 一次广告展示的参数：来自广告位的平台与广告 id，以及加载后写回的广告信息
 */
public class QqjAdItem {

    public String platform; // 平台标识
    public String codeId; // 广告 id
    public int adIndex; // 广告实例
    public boolean backup; // 是否备用平台

    public String flag; // 请求 id 或广告标题
    public String advertiserId;
    public String planId;
    public String contentId;
}
