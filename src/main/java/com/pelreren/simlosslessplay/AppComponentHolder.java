/*
 * Eagerly created singleton that stores the Application passed to init. The field is written only
 * there and is null until init runs.
 */
package com.pelreren.simlosslessplay;

import android.app.Application;

/**
 * App-wide holder of the Application, set once by SimPlayApp.onCreate.
 */
class AppComponentHolder {
	private static final AppComponentHolder instance = new AppComponentHolder();
	private Application application;

	static AppComponentHolder getInstance() {
		return instance;
	}

	void init(Application app) {
		application = app;
	}
}
