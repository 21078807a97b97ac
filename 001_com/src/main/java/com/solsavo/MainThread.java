/*
 * Thread that runs Main.run with the arguments it was given; main starts it.
 */
package com.solsavo;

final class MainThread extends Thread {

	private Main main;
	private String[] args;

	MainThread(String name, Main main, String[] args) {
		super(name);
		this.main = main;
		this.args = args;
	}

	public final void run() {
		main.run(args);
	}

}
