/*
 * Plain holder for one message's details, with every field starting as an empty string.
 */
package com.tallerix.enswitch.client.android.model;

public class Message {
    public String file = "";
    public String type = "";
    public String dateTime = "";
    public String direction = "";
    public String callerId = "";
    public String called = "";
    public String durationHms = "";
}
