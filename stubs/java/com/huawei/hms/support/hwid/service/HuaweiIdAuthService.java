// Stand-in for the HMS account sign-in service: a silent sign-in finds nobody signed in; the
// sign-in screen is the system's add-account screen.
package com.huawei.hms.support.hwid.service;

import android.content.Intent;
import android.provider.Settings;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
    public Task<AuthHuaweiId> silentSignIn() {
        return Task.forException(new ApiException(new Status(2002, "sign-in required")));
    }

    public Intent getSignInIntent() {
        return new Intent(Settings.ACTION_ADD_ACCOUNT);
    }
}
