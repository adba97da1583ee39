package com.cyrorel.os;

import android.os.Bundle;

public class DialogPageData {

	private Class<?> pageClass;
	private Bundle args;

	/**
	 * Pairs a page class with the arguments it is opened with.
	 */
	public DialogPageData(Class<?> pageClass, Bundle args) {
		this.pageClass = pageClass;
		this.args = args;
	}

	public Class<?> getPageClass() {
		return pageClass;
	}

	public Bundle getArgs() {
		return args;
	}
}
