// Stand-in for the HMS signed-in account: name, id and avatar address.
package com.huawei.hms.support.hwid.result;

/**
 * Holds only name, union id and avatar; the HMS account also carries an open id and tokens.
 */
public class AuthHuaweiId {
    private final String displayName;
    private final String unionId;
    private final String avatarUriString;

    public AuthHuaweiId(String displayName, String unionId, String avatarUriString) {
        this.displayName = displayName;
        this.unionId = unionId;
        this.avatarUriString = avatarUriString;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getAvatarUriString() {
        return avatarUriString;
    }
}
