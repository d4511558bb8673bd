/*
 * Checks AppSettings rules that go beyond plain storage: one counter caps while its twin keeps
 * growing, the Google Play guide depends on the show mode, the old-user flag and VIP, and the
 * sandhook state is kept apart from the stored switch.
 */
package com.galretix.primebox.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galretix.primebox.vip.VipProductStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void enterCountSaturatesWhileShareCountGrows() {
        // Twelve increments: the enter count stops at 10 while the share count records all 12.
        for (int i = 0; i < 12; i++) {
            AppSettings.incrementEnterAppCount();
        }
        assertEquals(10, AppSettings.getEnterAppCount());
        assertEquals(12, AppSettings.getEnterAppCountShare());
    }

    @Test
    public void googlePlayGuideByModeAndVip() {
        // Trace: by default the guide shows; an old user hides it; mode 2 shows it again for that
        // old user; VIP hides it; mode 3 still hides it; mode 0 shows it even for the VIP user.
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
        // Setting the switch alone does not enable the feature; only setSandhookEnabled changes
        // what isSandhookEnabled returns.
        assertFalse(AppSettings.isSandhookEnabled());
        AppSettings.setSandhookEnabled(true);
        assertTrue(AppSettings.isSandhookEnabled());
        // Puts the enabled state back to false at the end of the test.
        AppSettings.setSandhookEnabled(false);
    }

}
