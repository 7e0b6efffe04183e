/*
 * Serves as a one-shot TimerTask that, once its delay elapses, interrupts each registered thread
 * and destroys each registered process in the order they were added, then cancels its own timer.
 * Callers add targets and then call startIn once. isAnyoneKilled is true only after run has
 * processed at least one target.
 */
package com.norvitra.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class SequentialKiller extends TimerTask {

	private ArrayList targets = new ArrayList();
    private boolean anyoneKilledFlag = false;
    /**
     * Public so that ExternalProcess can cancel it after the process exits; it is null until
     * startIn is called.
     */
    public Timer timer;

	public SequentialKiller() {
		// do nothing
	}

	public void addTarget(Thread target) {
		targets.add(target);
	}

	public void addTarget(Process target) {
		targets.add(target);
	}
    
    public void startIn(long milliseconds) {
        timer = new Timer();
        // A TimerTask can be scheduled only once, so a second startIn throws
        // IllegalStateException.
        timer.schedule(this, milliseconds);
    }
	
	public void run() {
        Iterator iter = targets.iterator();
        this.anyoneKilledFlag = false;
		while (iter.hasNext()) {
			Object target = iter.next();
			anyoneKilledFlag |= kill(target);
		}
        stopTimerThread();
	}

    private void stopTimerThread() {
        timer.cancel();
    }

	private static boolean kill(Object target) {
        boolean killedFlag = false;
		if (target instanceof Thread) {
            killedFlag = killThread((Thread) target);
		} else if (target instanceof Process) {
            killedFlag = killProcess((Process)target);
		}
        return killedFlag;
	}

    public static boolean killThread(Thread target) {
        // Re-interrupts until the thread dies or shows a set interrupt flag, covering a thread
        // that clears the flag before the first check. It returns true either way.
        while (target.isAlive() && !target.isInterrupted()) {
            target.interrupt();
        }
        return true;
    }

    public static boolean killProcess(Process target) {
        boolean running = true;
        // exitValue throws until the process has ended, so destroy is repeated in a busy loop
        // until the process is gone.
        while (running) {
            try {
                target.exitValue();
                running = false;
            } catch (IllegalThreadStateException e) {
                target.destroy();
            }
        }
        return true;
    }

    public boolean isAnyoneKilled() {
        return anyoneKilledFlag;
    }
}
