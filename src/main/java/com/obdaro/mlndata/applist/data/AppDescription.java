package com.obdaro.mlndata.applist.data;

/**
 * One app of the user's list, as the MLN service answers it.
 */
public class AppDescription {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
