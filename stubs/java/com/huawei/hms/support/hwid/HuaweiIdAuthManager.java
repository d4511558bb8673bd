// Stand-in for the HMS account sign-in: nobody is signed in, and the sign-in screen's result holds
// an account only when its data carries one (extras displayName, unionId, avatarUri).
package com.huawei.hms.support.hwid;

import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static HuaweiIdAuthService getService(Context context) {
        return new HuaweiIdAuthService();
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("unionId") == null) {
            return Task.forException(new ApiException(new Status(2012, "sign-in cancelled")));
        }
        return Task.forResult(new AuthHuaweiId(data.getStringExtra("displayName"),
                data.getStringExtra("unionId"), data.getStringExtra("avatarUri")));
    }
}
