/*
 * Callback that answers whether a banner may be shown.
 */
package com.zenvodor.nctb_book.ads;

public interface BannerGate {
    boolean isBannerAllowed();
}
