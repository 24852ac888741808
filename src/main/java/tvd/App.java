/*
 * Application class that only passes onCreate through to MyApp.
 */
package tvd;

import my.app.MyApp;

public class App extends MyApp {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
