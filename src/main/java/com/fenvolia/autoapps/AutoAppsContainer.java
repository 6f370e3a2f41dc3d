/*
 * Wraps one AutoApps list and searches it by effective package; setApps must be called before
 * getByPackage.
 */
package com.fenvolia.autoapps;

public class AutoAppsContainer {
	private AutoApps apps;

	public AutoApp getByPackage(String packageName) {
		for(AutoApp app:apps){
			if(app.getPackage().equals(packageName)) return app;
		}
		return null;
	}

	public AutoApps getApps() {
		return apps;
	}

	public void setApps(AutoApps apps) {
		this.apps = apps;
	}

}
