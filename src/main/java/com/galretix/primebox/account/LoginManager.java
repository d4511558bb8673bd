/*
 * Wraps the Huawei ID sign-in tasks. signIn tries a silent sign-in and handleSignInResult reads
 * the sign-in screen's result. Both end in signedIn, which stores the account as ActivityTracker's
 * user and then calls onSuccess. Failures reach the callback with the sign-in screen's intent only
 * while that screen still has to be shown.
 */
package com.galretix.primebox.account;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

/**
 * Signs in with the Huawei account and keeps the account as the user in ActivityTracker.
 */
public final class LoginManager {

    /** The end of a sign-in; a failure that needs the user carries the sign-in screen's intent. */
    public interface LoginCallback {
        void onFailure(Exception exception, Intent signInIntent);

        void onSuccess();
    }

    private LoginManager() {
    }

    /** A sign-in without a screen; when it fails, the callback gets the sign-in screen's intent. */
    static void signIn(Context context, final LoginCallback callback) {
        final HuaweiIdAuthService service = HuaweiIdAuthManager.getService(context);
        service.silentSignIn().addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId account) {
                signedIn(account, callback);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The intent lets the caller start the sign-in screen so the user can sign in by
                // hand; ActivityTracker.start ignores it.
                callback.onFailure(e, service.getSignInIntent());
            }
        });
    }

    /** The result of the sign-in screen. */
    static void handleSignInResult(Intent data, final LoginCallback callback) {
        HuaweiIdAuthManager.parseAuthResultFromIntent(data).addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId account) {
                signedIn(account, callback);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // No intent here: the screen already ran, so there is nothing further to show.
                callback.onFailure(e, null);
            }
        });
    }

    private static void signedIn(AuthHuaweiId account, LoginCallback callback) {
        ActivityTracker tracker = ActivityTracker.getInstance();
        UserInfo current = tracker.getUser();
        // uid is the account's union id, so the same account matches across sign-ins and the
        // record below carries over.
        UserInfo user = new UserInfo(account.getDisplayName(), account.getUnionId(), account.getAvatarUriString());
        // The same account keeps its redeem and VIP record.
        if (current != null && user.uid.equals(current.uid)) {
            user.redeemedCode = current.redeemedCode;
            user.vip = current.vip;
            user.vipEndTime = current.vipEndTime;
            user.timeOffset = current.timeOffset;
        }
        // Stored before onSuccess so the callback already sees the new user, and setUserInfo also
        // recomputes the VIP state. A different account starts with no redeem or VIP record.
        tracker.setUserInfo(user);
        callback.onSuccess();
    }
}
