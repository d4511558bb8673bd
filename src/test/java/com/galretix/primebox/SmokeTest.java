package com.galretix.primebox;

import static org.junit.Assert.assertEquals;

import com.galretix.primebox.event.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void settings() {
        AppSettings.setFeedbackContact("a@b");
        assertEquals("a@b", AppSettings.getFeedbackContact());
    }
}
