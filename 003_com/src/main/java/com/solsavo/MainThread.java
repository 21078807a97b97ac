package com.solsavo;

final class MainThread extends Thread {
	private Main main;
	private String[] args;

	MainThread(String name, Main main, String[] args) {
		super(name);
		this.main = main;
		this.args = args;
	}

	@Override
	public final void run() {
		// Runs boot on this named thread rather than the thread that created it.
		this.main.boot(this.args);
	}
}
