/*
 * Wraps a single role name with a getter and no setter.
 */
package com.pridarix.common.models;

public class Role {

    private String name;

    public String getName() {
        return name;
    }
}
