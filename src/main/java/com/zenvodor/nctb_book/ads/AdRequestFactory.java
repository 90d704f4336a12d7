/*
 * Builds a new AdMob AdRequest on each call and registers a fixed set of device ids as test
 * devices, so those devices are served test ads.
 */
package com.zenvodor.nctb_book.ads;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    /**
     * Eight ids are added, and every caller receives a separate request object.
     */
    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice("57AE10B086DBE30BE868DE4782C9F5E9")
                .addTestDevice("62C5F85913EB41C5A21EA3923D49A756")
                .addTestDevice("7953473BFF327C6BD9DFCC51165F4137")
                .addTestDevice("685A36BC09A70B0E72A2706E6A557FBC")
                .addTestDevice("0B0232ED6A2186F8BF1C75622D865273")
                .addTestDevice("5726654B91B2D11C4B0E59D91922314D")
                .addTestDevice("CE7676E0CBE9B5758E2EDFE06400AED7")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
    }
}
