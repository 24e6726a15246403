/*
 * Missed call row filled by LoadMissedCallsTask from the server's attributes.
 */
package com.tallerix.enswitch.client.android.model;

public class MissedCall {

    public String dateTime = "";
    public String callerId = "";
    public String callerName = "";
    public String dNumber = "";

}
