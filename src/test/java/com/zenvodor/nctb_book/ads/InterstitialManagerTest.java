/*
 * Calls incrementBannerCount seven times with a BannerGate that always allows and counts how often
 * it is asked. The count stored under banner_count reaches 7 while the gate is asked twice, at
 * counts 3 and 6, so the gate is consulted every third count.
 */
package com.zenvodor.nctb_book.ads;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    int asked;

    @Test
    public void theGateIsAskedAtEveryThirdCountAndAnAllowedShowMovesOn() {
        Application application = RuntimeEnvironment.getApplication();
        BannerGate allowed = new BannerGate() {
            @Override
            public boolean isBannerAllowed() {
                asked++;
                return true;
            }
        };
        for (int i = 0; i < 7; i++) {
            InterstitialManager.incrementBannerCount(application, allowed);
        }
        assertEquals(7, application.getSharedPreferences("myprefs", 0).getInt("banner_count", 0));
        assertEquals(2, asked);
    }
}
