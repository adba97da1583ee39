package com.cyrorel.net;

/**
 * One name/value pair; neither value can change after construction.
 */
public class HttpPair {

	private String name;
	private String value;

	public HttpPair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
