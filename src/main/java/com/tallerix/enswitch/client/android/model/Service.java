/*
 * Name and URL of one service, read by Gson from stored JSON.
 */
package com.tallerix.enswitch.client.android.model;

public class Service {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
