/*
 * Account record that ActivityTracker saves as JSON in preferences; the fields are package-private
 * so ActivityTracker and LoginManager set the redeem and VIP fields directly.
 */
package com.galretix.primebox.account;

/**
 * The signed-in user: name, id, avatar, and the VIP time that redeem codes gave the account.
 */
public class UserInfo {
    String name;
    String uid;
    String avatarUrl;
    boolean redeemedCode;
    boolean vip;
    /** End of the account's VIP time (ms). */
    long vipEndTime;
    /** The backend's clock minus this device's clock (ms) when the VIP time was given. */
    long timeOffset;

    /**
     * Redeem and VIP fields start false and 0 until the backend sets them or a previous sign-in of
     * the same uid copies them over.
     */
    public UserInfo(String name, String uid, String avatarUrl) {
        this.name = name;
        this.uid = uid;
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public String getUid() {
        return uid;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean hasRedeemedCode() {
        return redeemedCode;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }
}
