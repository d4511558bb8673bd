/*
 * Checks how the app wall builds its request token and how AppWallItem decides equality. The token
 * hashes the stored ad id, the hashed device id, the instruction, the SDK level and the current
 * time in milliseconds, in that order. Equality leaves out the localOnly flag, compares text
 * fields as raw strings, and never matches two items that carry an ext object.
 */
package com.galretix.primebox.data.appwall.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.galretix.primebox.util.JsonUtil;
import com.gspace.framework.util.HashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppWallInfoTest {

    @Test
    public void tokenHashesAdIdDeviceInstructionSdkAndTime() {
        AppWallPrefs.setGoogleAdId("gaid");
        // The token includes the current millisecond, so the call is bracketed by two clock reads
        // and every millisecond in between is tried.
        long before = System.currentTimeMillis();
        String token = DeviceInfo.buildToken("list");
        long after = System.currentTimeMillis();
        boolean matched = false;
        for (long t = before; t <= after; t++) {
            matched |= token.equals(HashUtil.hash("gaid" + DeviceInfo.getHashedId() + "list" + Build.VERSION.SDK_INT + t));
        }
        assertTrue(matched);
        // With no limit set, the wall asks for 50 items.
        assertEquals(50, DeviceInfo.getDefaultLimit());
    }

    @Test
    public void itemEqualityIgnoresLocalOnlyAndComparesRawText() {
        String json = "{\"offer_id\":\"1\",\"pkg_name\":\"com.a\",\"rating_average\":\"4.5\"}";
        AppWallItem a = JsonUtil.fromJson(json, AppWallItem.class);
        AppWallItem b = JsonUtil.fromJson(json, AppWallItem.class);
        // localOnly is left out of both equals and hashCode.
        b.localOnly = true;
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());

        // Ratings compare as text: "4.50" differs from "4.5" even though the numbers are equal.
        b.ratingAverage = "4.50";
        assertNotEquals(a, b);

        String withExt = "{\"offer_id\":\"1\",\"ext\":{\"ex1\":\"e\"}}";
        // Two items parsed from the same JSON with an ext object are still unequal.
        assertNotEquals(JsonUtil.fromJson(withExt, AppWallItem.class), JsonUtil.fromJson(withExt, AppWallItem.class));
    }
}
