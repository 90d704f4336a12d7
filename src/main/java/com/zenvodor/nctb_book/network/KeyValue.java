/*
 * Holds a key and a value string, exposed only through getters.
 */
package com.zenvodor.nctb_book.network;

public class KeyValue {
    String key;

    String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
