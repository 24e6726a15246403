package com.tallerix.enswitch.client.android.model;

import java.util.List;

public class ServiceList {

    private List<Service2> services;

    public List<Service2> getServices() {
        return services;
    }
}
