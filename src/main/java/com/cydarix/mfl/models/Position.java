/*
 * Serializable pair of a position name and its limit, both stored as strings, so a numeric limit
 * must be parsed by the caller.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class Position implements Serializable {

    public String name;
    public String limit;

    public String getLimit() {
        return limit;
    }

    public String getName() {
        return name;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setName(String name) {
        this.name = name;
    }
}
