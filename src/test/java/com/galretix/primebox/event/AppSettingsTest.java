package com.galretix.primebox.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galretix.primebox.data.appwall.info.AppWallPrefs;
import com.galretix.primebox.vip.VipProductStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void defaultsUntilWrittenThenStoredValues() {
        assertTrue(AppSettings.isFeedbackEmail());
        assertEquals(240, AppSettings.getHttpReqCacheTime());
        assertEquals(AppSettings.defaultInsertMethod, AppSettings.getShowInsertMethod());
        assertTrue(AppSettings.isPartner(true));
        assertFalse(AppSettings.isAppVersionLatest());

        AppSettings.setFeedbackEmail(false);
        AppSettings.setHttpReqCacheTime(5);
        AppSettings.setPartner(false);
        AppSettings.markVersionUpdated();
        HashMap<String, String> apps = new HashMap<>();
        apps.put("com.a", "A");
        AppSettings.setDeletedRecommendApps(apps);
        AppSettings.setPermissionFirstApply("pre1", new HashSet<>(Arrays.asList("x", "y")));

        assertFalse(AppSettings.isFeedbackEmail());
        assertEquals(5, AppSettings.getHttpReqCacheTime());
        assertFalse(AppSettings.isPartner(true));
        assertTrue(AppSettings.isAppVersionLatest());
        assertEquals(apps, AppSettings.getDeletedRecommendApps());
        assertEquals(new HashSet<>(Arrays.asList("x", "y")), AppSettings.getPermissionFirstApply("pre1"));
        assertTrue(AppSettings.getPermissionFirstApply("other").isEmpty());
    }

    @Test
    public void enterCountSaturatesWhileShareCountGrows() {
        for (int i = 0; i < 12; i++) {
            AppSettings.incrementEnterAppCount();
        }
        assertEquals(10, AppSettings.getEnterAppCount());
        assertEquals(12, AppSettings.getEnterAppCountShare());
    }

    @Test
    public void googlePlayGuideByModeAndVip() {
        assertTrue(AppSettings.shouldShowGooglePlayGuide());
        AppSettings.setOldUserGooglePlayShow(true);
        assertFalse(AppSettings.shouldShowGooglePlayGuide());
        AppSettings.setGooglePlayShow(2);
        assertTrue(AppSettings.shouldShowGooglePlayGuide());
        VipProductStore.setUserVip(true);
        assertFalse(AppSettings.shouldShowGooglePlayGuide());
        AppSettings.setGooglePlayShow(3);
        assertFalse(AppSettings.shouldShowGooglePlayGuide());
        AppSettings.setGooglePlayShow(0);
        assertTrue(AppSettings.shouldShowGooglePlayGuide());
    }

    @Test
    public void sandhookStateIsNotTheStoredSwitch() {
        AppSettings.setSandhookSwitch(true);
        assertFalse(AppSettings.isSandhookEnabled());
        AppSettings.setSandhookEnabled(true);
        assertTrue(AppSettings.isSandhookEnabled());
        AppSettings.setSandhookEnabled(false);
    }

    @Test
    public void appWallSwitchesDefaultAndStore() {
        assertTrue(AppWallPrefs.isGameCategoryFirstPos());
        assertTrue(AppWallPrefs.isAdShowFirstPos());
        assertTrue(AppWallPrefs.isCategoryShow());
        assertFalse(AppWallPrefs.isConfigEnable());
        assertEquals("", AppWallPrefs.getGoogleAdId());

        AppWallPrefs.setGameCategoryFirstPos(false);
        AppWallPrefs.setConfigEnable(true);
        AppWallPrefs.setGoogleAdId("ad-1");
        assertFalse(AppWallPrefs.isGameCategoryFirstPos());
        assertTrue(AppWallPrefs.isAdShowFirstPos());
        assertTrue(AppWallPrefs.isConfigEnable());
        assertEquals("ad-1", AppWallPrefs.getGoogleAdId());
    }
}
