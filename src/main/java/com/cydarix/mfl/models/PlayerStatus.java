/*
 * Serializable pair of a player id and a status string, each a public field with a plain getter
 * and setter.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class PlayerStatus implements Serializable {
    public String id;
    public String status;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
