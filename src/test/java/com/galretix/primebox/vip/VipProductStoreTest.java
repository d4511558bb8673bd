/*
 * Tests VipProductStore: saveBuyProductIds keeps a JSON config whose product keys getVipProductIds
 * maps to ProductSku store ids in config order, dropping keys it does not know such as lifetime_x,
 * while getProductEntity gives the parsed config. Nothing saved, or text that is not JSON, gives
 * an empty id list, and bad JSON also gives a null entity.
 */
package com.galretix.primebox.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VipProductStoreTest {

    @Test
    public void configuredKeysMapToStoreIdsAndUnknownOnesDrop() {
        VipProductStore.saveBuyProductIds("{\"products\":[\"one_year\",\"lifetime_x\",\"one_month\"],\"defaultProduct\":\"one_year\"}");
        assertEquals(Arrays.asList(PurchaseManager.ProductSku.ONE_YEAR.getProductId(),
                PurchaseManager.ProductSku.ONE_MONTH.getProductId()), VipProductStore.getVipProductIds());
        assertEquals("one_year", VipProductStore.getProductEntity().defaultProduct);
    }

    @Test
    public void nothingOrBadJsonGivesEmptyList() {
        // Each Robolectric test starts with fresh storage, so nothing has been saved here yet.
        assertTrue(VipProductStore.getVipProductIds().isEmpty());
        VipProductStore.saveBuyProductIds("{not json");
        assertNull(VipProductStore.getProductEntity());
        assertTrue(VipProductStore.getVipProductIds().isEmpty());
    }
}
