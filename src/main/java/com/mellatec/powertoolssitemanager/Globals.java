/*
 * Keeps one int, the project id DisplaySubs stores, in a lazily created process-wide singleton;
 * getInstance is synchronized so concurrent first calls share one instance.
 */
package com.mellatec.powertoolssitemanager;

// Utility class to hold data between the activities
public class Globals
{
	private Globals() {
	}
	private static Globals instance;
	private int conpid;

	public void setData(int conpid) {
		this.conpid = conpid;
	}
	public int getData() {
		return this.conpid;
	}
	public static synchronized Globals getInstance() {
		if (instance == null) {
			instance = new Globals();
		}
		return instance;
	}
}
