/*
 * Checks ExternalProcess.execute end to end. The reader is fed to the command's standard input,
 * its standard output ends up in the writer, and the process's exit code is returned. A timed run
 * that finishes early must leave no timer thread alive. A run past its time limit is killed and
 * reported as an IOException well before the command would have ended.
 */
package com.norvitra.common;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import junit.framework.TestCase;

public class ExternalProcessTest extends TestCase
{
	public void testExecuteCopiesStreams() throws Exception
	{
		StringWriter output = new StringWriter();
		int exitCode = ExternalProcess.execute(new String[] {"sh", "-c", "tr a-z A-Z; exit 3"},
				new StringReader("ring"), output, null);
		assertEquals(3, exitCode);
		assertEquals("RING", output.toString());

		// a process that ends in time leaves no timer thread behind
		ExternalProcess.execute(new String[] {"true"}, null, null, null, 60000);
		// activeCount is only an estimate, so ten spare slots keep enumerate from dropping threads
		// that start meanwhile; enumerate returns how many slots it filled.
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		for (int i = Thread.enumerate(threads) - 1; i >= 0; i--)
		{
			// java.util.Timer names its threads "Timer-" plus a number, so this finds any such
			// timer left in the VM; the join gives a cancelled one two seconds to end.
			if (threads[i].getName().startsWith("Timer-"))
			{
				threads[i].join(2000);
				assertFalse(threads[i].isAlive());
			}
		}
	}

	public void testTimeoutKillsProcess()
	{
		long start = System.currentTimeMillis();
		try
		{
			ExternalProcess.execute(new String[] {"sleep", "10"}, null, null, null, 300);
			fail("the killed process must be reported");
		}
		catch (IOException expected)
		{
		}
		// Five seconds is well under the ten-second sleep, so passing shows the process was
		// stopped rather than waited for.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}
}
