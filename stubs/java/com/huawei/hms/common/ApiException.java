// Stand-in for the HMS Core API exception: a failure carrying a Status.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final Status status;

    public ApiException(Status status) {
        super(status == null ? null : status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status == null ? new Status(-1) : status;
    }

    public Status getStatus() {
        return status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
