/*
 * Gson target for the stored services JSON, wrapping its services list.
 */
package com.tallerix.enswitch.client.android.model;

import java.util.List;

public class ServiceList {

    private List<Service> services;

    public List<Service> getServices() {
        return services;
    }
}
