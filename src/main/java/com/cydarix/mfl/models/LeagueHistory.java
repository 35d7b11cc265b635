/*
 * Serializable pair of a season year and a url string, both unparsed and null until set.
 */
package com.cydarix.mfl.models;

import java.io.Serializable;

public class LeagueHistory implements Serializable {
	
	public String year;
	public String url;
	
	public LeagueHistory() {
	}

	public String getUrl() {
		return url;
	}

	public String getYear() {
		return year;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setYear(String year) {
		this.year = year;
	}

}
