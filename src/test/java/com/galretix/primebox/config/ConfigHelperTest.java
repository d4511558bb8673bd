/*
 * Checks that the config handlers store what the backend serves, and that failed or errno replies
 * change nothing. The first test queues one JSON reply per request name on the test backend and
 * fires every request through requestServiceConfig. It then polls the settings stores until every
 * effect is visible, and asserts each stored value. The second test calls single handlers directly
 * with bad or thin replies and checks that the stored values stay at their defaults.
 */
package com.galretix.primebox.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galretix.primebox.StubBackend;
import com.galretix.primebox.core.SimulatorManager;
import com.galretix.primebox.data.ads.AdConfig2;
import com.galretix.primebox.data.ads.AdPrefs;
import com.galretix.primebox.data.appwall.info.AppWallPrefs;
import com.galretix.primebox.event.AppSettings;
import com.galretix.primebox.recommend.ui.RecommendManager;
import com.galretix.primebox.vip.VipProductStore;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ConfigHelperTest {
    @Rule
    public StubBackend backend = new StubBackend();

    /**
     * Wraps data in the envelope every handler expects, with errno 0 and the payload under "data",
     * so each reply below gives only its payload.
     */
    private void reply(String name, String data) throws Exception {
        backend.reply(name, "{\"errno\":0,\"data\":" + data + "}");
    }

    @Test
    public void everyHandlerStoresWhatTheBackendServes() throws Exception {
        reply("getGlobalConfig", "{\"interface_cache_time\":7,\"chaping_interval_time\":9,\"pad_support_horizontal_screen\":false}");
        reply("getCommonAdConfig", "{\"home_page_banner\":{\"status\":1,\"native_id\":\"u1\"},\"other\":{}}");
        reply("getSubscriptionLife", "{\"products\":[\"one_year\"],\"defaultProduct\":\"one_year\"}");
        reply("getSimulatorConfig", "{\"int_id\":4,\"a\":1,\"b\":2,\"c\":3,\"d\":4,\"e\":5}");
        reply("vaSolution", "{\"switch\":true,\"pkgname_and_solution\":[{\"pkgname\":\"com.a\",\"solution\":2}]}");
        reply("getPermissionDialogControl", "[{\"app_package_name\":\"com.a\",\"permission\":\"camera\"}]");
        reply("getGooglePlayControl", "{\"google_play_show\":3}");
        // The package is listed twice on purpose; the assertion further down expects a one-element
        // set, so duplicates collapse when stored.
        reply("getCloneAppSelfUpdateList", "{\"clone_app_self_update\":true,\"app_package_name\":[\"com.a\",\"com.a\"]}");
        reply("getSpecial", "{\"is_special\":true}");
        // The icon URL points back at the test backend, so handling this reply triggers a second
        // fetch, which the wait loop looks for as "GET /t.png".
        reply("getRecommendJump", "[{\"placement\":\"pos_title_bar\",\"icon_url\":\"" + backend.url("t.png") + "\",\"type\":1004}]");
        reply("getAppConfig", "{\"versionCode\":60}");
        reply("getAppWallConfig", "{\"switch\":true,\"category_show\":false}");
        reply("getGuojiShareConfig", "{\"pop_threshold\":5,\"open_interval_days\":1}");
        backend.file("t.png", new byte[]{1, 2});

        // Results arrive asynchronously, so the assertions must come after the wait loop, not
        // straight after this call.
        ConfigHelper.requestServiceConfig();
        // Polls up to 200 times at 50 ms, about 10 s, until every handler's effect can be seen,
        // including the icon fetch. The loop does not fail on timeout; the assertions that follow
        // report whichever store is still missing its value.
        for (int i = 0; i < 200 && !(AppSettings.getLastHttpReqTime() > 0 && SimulatorManager.getDeviceId() == 4
                && AdPrefs.getAdConfig(AdConfig2.AdSlot.HOME_PAGE_BANNER) != null && VipProductStore.getProductEntity() != null
                && AppSettings.isVappSolutionSwitch() && !AppSettings.getPermissionCloudValue().isEmpty()
                && AppSettings.getGooglePlayShow() == 3 && !AppSettings.getAutoUpdateValue("auto_update_vapp_file").isEmpty()
                && AppSettings.getShareOpenAppNum() == 5 && backend.requests().contains("GET /t.png")); i++) {
            Thread.sleep(50);
        }
        assertEquals(7, AppSettings.getHttpReqCacheTime());
        assertEquals(9, AppSettings.getInsertAdInterval());
        assertFalse(AppSettings.isSupportHorizontalScreen());
        assertEquals("u1", AdPrefs.getAdConfig(AdConfig2.AdSlot.HOME_PAGE_BANNER).optString("native_id"));
        assertEquals(Collections.singletonList("one_year"), VipProductStore.getProductEntity().products);
        assertEquals(4, SimulatorManager.getDeviceId());
        assertTrue(AppSettings.isVappSolutionSwitch());
        assertEquals("camera", AppSettings.getPermissionCloudValue().get("com.a"));
        assertEquals(3, AppSettings.getGooglePlayShow());
        assertTrue(AppSettings.isAutoUpdateSelf());
        assertEquals(new HashSet<>(Arrays.asList("com.a")), AppSettings.getAutoUpdateValue("auto_update_vapp_file"));
        // Asked with false, it still answers true, so the true comes from the served is_special
        // and not from the argument.
        assertTrue(AppSettings.isPartner(false));
        assertEquals(1004, RecommendManager.loadItem(RecommendManager.POS_TITLE_BAR).type);
        assertEquals(60, new JSONObject(AppSettings.getUpdateData()).optInt("versionCode"));
        assertTrue(AppWallPrefs.isConfigEnable());
        assertFalse(AppWallPrefs.isCategoryShow());
        assertEquals(1, AppSettings.getShareOpenIntervalTime());
        // No reply is queued for these two names; the test checks only that each was POSTed. The
        // trailing space in the match keeps one name from matching a longer name that starts with
        // it.
        for (String name : new String[]{"getChapingConfig", "getGoogleFrameConfig"}) {
            assertTrue(name, backend.requests().contains("POST /" + name + " "));
        }
    }

    @Test
    public void failedOrErrnoRepliesLeaveSettings() throws Exception {
        // errno 1 means the handler must ignore data, so the cache time stays at its default of
        // 240, as checked below.
        new ConfigHelper.GlobalConfig().handleResponse(true, new JSONObject("{\"errno\":1,\"data\":{\"interface_cache_time\":7,\"x\":1}}"));
        new ConfigHelper.SpecialConfig().handleResponse(false, null);
        // The reply has int_id but none of the a to e fields served in the first test, and the
        // device id stays 0, so int_id alone is not stored.
        new ConfigHelper.SimulatorConfig().handleResponse(true, new JSONObject("{\"errno\":0,\"data\":{\"int_id\":4}}"));
        // An empty list leaves the title-bar item with type 0 instead of clearing it to something
        // else.
        new ConfigHelper.RecommendJumpConfig().handleResponse(true, new JSONObject("{\"errno\":0,\"data\":[]}"));
        // Gives any asynchronous write 300 ms to land, so the asserts that nothing changed are not
        // passing only because the work is still running.
        Thread.sleep(300);
        assertEquals(240, AppSettings.getHttpReqCacheTime());
        assertTrue(AppSettings.isPartner(true));
        assertEquals(0, SimulatorManager.getDeviceId());
        assertEquals(0, RecommendManager.loadItem(RecommendManager.POS_TITLE_BAR).type);
    }
}
