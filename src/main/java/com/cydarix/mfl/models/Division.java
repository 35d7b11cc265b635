/*
 * Serializable holder for a division's id and name, both strings, created empty and filled through
 * setters.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class Division implements Serializable {

	public String id;
	public String name;
	
	public Division() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
