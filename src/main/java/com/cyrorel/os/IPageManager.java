package com.cyrorel.os;

import android.os.Bundle;

public interface IPageManager {

	void forward(Class<?> pageClass);

	void forward(Class<?> pageClass, Bundle args);

	void forward(Class<?> pageClass, boolean isSave);

	void forward(Class<?> pageClass, Bundle args, boolean isSave);

	void backward();

	void clearPageStack(int count);

	void clearAllPageStack();
}
