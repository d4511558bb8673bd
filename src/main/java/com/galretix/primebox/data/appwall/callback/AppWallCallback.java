/*
 * Callback contract for app wall loads keyed by an int type, with two data-delivery forms, one
 * carrying a has-more flag, and two failure forms carrying a code and a message.
 */
package com.galretix.primebox.data.appwall.callback;

import java.util.List;

import com.galretix.primebox.data.appwall.info.AppWallItem;

public interface AppWallCallback {

    void onDataLoaded(int type, List<AppWallItem> appWallItems);

    void onDataLoaded(int type, boolean hasMore, List<AppWallItem> appWallItems);

    void onLoadFailed(int type, int errorCode, final String errorMsg);

    void onRequestFailed(int type, int errorCode, String errMsg);
}
