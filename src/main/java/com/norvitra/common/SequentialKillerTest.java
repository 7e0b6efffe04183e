/*
 * Checks that a SequentialKiller ends its target close to the scheduled delay, once with an
 * external script process and once with a sleeping thread. Each test requires the wait to finish
 * in under 400 ms.
 */
package com.norvitra.common;

import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;

public class SequentialKillerTest extends TestCase {

	/**
	 * Sleeps 10 s but returns early on interrupt, so join finishes quickly only if the killer
	 * fires.
	 */
	private class Pause extends Thread {

		public void run() {
			try {
				sleep(10000);
			} catch (InterruptedException ie) {
				// do nothing
			}
		}
	}

	public void testStartIn() throws IOException, InterruptedException {
		String cmd = "testfiles/applications/pause_sec.bat 20";
		Process process = Runtime.getRuntime().exec(cmd);
		SequentialKiller sk = new SequentialKiller();
		sk.addTarget(process);
		final long killAfter = 300;
		sk.startIn(killAfter);
		final long before = System.currentTimeMillis();
		process.waitFor();
		final long after = System.currentTimeMillis();
		// The budget is 300 + 100 = 400 ms. That is far below the thread's 10 s sleep, so passing
		// shows the kill fired on time.
		final long expectedKillAfter = killAfter + 100;
		Assert.assertTrue(after - before < expectedKillAfter);
	}

	public void testKillThread() throws InterruptedException {
		Pause pause = new Pause();
		pause.start();
		SequentialKiller sk = new SequentialKiller();
		sk.addTarget(pause);
		final long killAfter = 300;
		sk.startIn(killAfter);
		final long before = System.currentTimeMillis();
		pause.join();
		final long after = System.currentTimeMillis();
		final long expectedKillAfter = killAfter + 100;
		Assert.assertTrue(after - before < expectedKillAfter);
	}
}
