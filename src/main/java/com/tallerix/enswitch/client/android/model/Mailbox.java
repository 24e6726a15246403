/*
 * Mailbox entry filled by LoadMailboxesTask from name and display attributes.
 */
package com.tallerix.enswitch.client.android.model;

public class Mailbox {
    public String name = "";
    public String display = "";
}
