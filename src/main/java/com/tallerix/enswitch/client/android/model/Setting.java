/*
 * Plain holder for a named setting's value, enabled flag and description.
 */
package com.tallerix.enswitch.client.android.model;

public class Setting {
    public String name = "";
    public String value = "";
    public Boolean enabled = false;
    public String description = "";
}
