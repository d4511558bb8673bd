/*
 * One app wall offer, whose fields Gson fills from the JSON keys named in the SerializedName
 * annotations, plus a nested ExtInfo for extension fields. Value equality compares every annotated
 * field, and localOnly is left out of both equals and hashCode. Two items that differ only in
 * localOnly therefore compare equal and hash alike.
 */
package com.galretix.primebox.data.appwall.info;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AppWallItem {
    @SerializedName("offer_id")
    public String offerId;
    @SerializedName("icon_url")
    public String iconUrl;
    @SerializedName("recommend_img_url")
    public String recommendImgUrl;
    @SerializedName("pkg_name")
    public String pkgName;
    @SerializedName("pkg_title")
    public String pkgTitle;
    @SerializedName("preview_url")
    public String previewUrl;
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("impression_url")
    public String impressionUrl;
    @SerializedName("category")
    public String category;
    /**
     * File size and rating stay strings exactly as received; nothing here parses them.
     */
    @SerializedName("file_size_bytes")
    public String fileSizeBytes;
    @SerializedName("rating_average")
    public String ratingAverage;
    @SerializedName("ad_source")
    public String adSource;
    @SerializedName("is_recommend")
    public boolean isRecommend;
    /**
     * No SerializedName annotation, and excluded from equals and hashCode.
     */
    public boolean localOnly;
    @SerializedName("ext")
    public ExtInfo ext;


    /**
     * ExtInfo inherits Object's identity equals, so in AppWallItem.equals two items match on ext
     * only when both hold the same instance or both are null.
     */
    public static class ExtInfo {
        @SerializedName("publisher_pkg_name")
        public String publisherPkgName;
        @SerializedName("ex1")
        public String extra1;
        @SerializedName("ex2")
        public String extra2;
        @SerializedName("ex3")
        public String extra3;
        @SerializedName("ex3_encode")
        public boolean extra3Encoded;
        @SerializedName("ex4")
        public String extra4;
    }

    @Override
    public boolean equals(Object appWallItem) {
        if (this == appWallItem) return true;
        // instanceof rather than a class check lets a subclass instance compare equal to a plain
        // item.
        if (!(appWallItem instanceof AppWallItem)) return false;
        AppWallItem that = (AppWallItem) appWallItem;
        // localOnly is not part of equality
        return isRecommend == that.isRecommend && Objects.equals(offerId, that.offerId)
                && Objects.equals(iconUrl, that.iconUrl) && Objects.equals(recommendImgUrl, that.recommendImgUrl)
                && Objects.equals(pkgName, that.pkgName) && Objects.equals(pkgTitle, that.pkgTitle)
                && Objects.equals(previewUrl, that.previewUrl) && Objects.equals(jumpUrl, that.jumpUrl)
                && Objects.equals(impressionUrl, that.impressionUrl) && Objects.equals(category, that.category)
                && Objects.equals(fileSizeBytes, that.fileSizeBytes) && Objects.equals(ratingAverage, that.ratingAverage)
                && Objects.equals(adSource, that.adSource) && Objects.equals(ext, that.ext);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, which keeps equal items in the same hash
        // bucket; ext contributes its identity hash.
        return Objects.hash(offerId, iconUrl, recommendImgUrl, pkgName, pkgTitle, previewUrl, jumpUrl, impressionUrl, category, fileSizeBytes, ratingAverage, adSource, isRecommend, ext);
    }
}
