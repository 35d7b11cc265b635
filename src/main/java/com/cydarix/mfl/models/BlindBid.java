/*
 * Serializable holder for a single string value, set after construction through setValue.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class BlindBid implements Serializable {

	public String value;
	
	public BlindBid() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
