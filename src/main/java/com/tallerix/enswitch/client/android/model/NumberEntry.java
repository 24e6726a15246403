/*
 * One caller number from the server, built by LoadNumbersTask; fields default empty.
 */
package com.tallerix.enswitch.client.android.model;

public class NumberEntry {
    public String sType = "";
    public String sNumber = "";
    public String display = "";
    public String extra = "";
}
