/*
 * Lazily created, process-wide singleton around one worker thread; tasks queue and run one at a
 * time in the order execute receives them.
 */
package com.lorririx.smart.common.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for work that must not hold up the caller.
 */
public class BfExecutor {

	private static BfExecutor instance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Synchronized so two first callers can't build two executors.
	 */
	public static synchronized BfExecutor getInstance() {
		if (instance == null) {
			instance = new BfExecutor();
		}
		return instance;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
