/*
 * Gson model for one recommendation entry; "switch" is mapped to switchOn because it is a Java
 * keyword. gaid and android_id hold query parameter names that RecommendManager appends to appwall
 * URLs.
 */
package com.galretix.primebox.recommend.ui;

import com.google.gson.annotations.SerializedName;

public class RecommendItem {

    @SerializedName("switch")
    public boolean switchOn = false;

    @SerializedName("type")
    public int type;

    @SerializedName("jump_url")
    public String jumpUrl;

    @SerializedName("icon_url")
    public String iconUrl;

    @SerializedName("package_name")
    public String packageName;

    @SerializedName("placement")
    public String placement;

    @SerializedName("vip_show")
    public boolean vipShow = false;

    @SerializedName("gaid")
    public String gaid;

    @SerializedName("android_id")
    public String androidId;
}
