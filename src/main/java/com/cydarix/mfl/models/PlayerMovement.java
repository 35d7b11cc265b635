/*
 * Two constants, ADD and DROP, naming the direction of a player movement.
 */
package com.cydarix.mfl.models;

public enum PlayerMovement {
    ADD,
    DROP
}
