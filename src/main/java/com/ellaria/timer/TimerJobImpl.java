package com.ellaria.timer;

import com.ellaria.webaccess.exception.InitException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/** Common implementation of timer threads.  
 * Keeps a list of timers running concurrently. */
public abstract class TimerJobImpl implements TimerJob {

	private class PerfLogger {	}

	//////////////////////////////////////////////////////////////
	// Constants and inner classes
	private static Logger sLogger = Logger.getLogger(TimerJobImpl.class);
	protected Logger perfLogger = Logger.getLogger(PerfLogger.class); 


	//////////////////////////////////////////////////////////////
	// Members
	protected List<Timer> mTimers = new ArrayList<Timer>();


	//////////////////////////////////////////////////////////////
	// Methods

	/**
	 * Starts the timer
	 * @param Interval
	 * @throws InitException 
	 */
	public void start(int Interval) throws InitException {
		sLogger.info("ENTERING start(), this=" + getClass());

		// Restarting cancels every existing timer first, so only the new schedule runs.
		if (!mTimers.isEmpty()) {
			// Cancel and remove all timers
			for (int i = mTimers.size() -1; i >= 0; i--) {
				mTimers.get(i).cancel();
				mTimers.remove(i);
				sLogger.debug(getClass() + " timer canceled");
			}
		}
		createTimer(Interval);

		sLogger.info("EXITING start(), this=" + getClass());
	}

	protected abstract void createTimer(int interval);

	/**
	 * Finish method. This method cleans the timers list. 
	 */
	public void end() {
		sLogger.info("ENTERING end(), this=" + getClass());
		// Cancel all timers
		if (!mTimers.isEmpty()) {
			// Cancel and remove all timers
			for (int i = mTimers.size() -1; i >= 0; i--) {
				mTimers.get(i).cancel();
				mTimers.remove(i);
				sLogger.debug(getClass() + " timer canceled");
			}
		}
		sLogger.info("EXITING end(), this=" + getClass());
	}

	/**
	 * Returns true when the run failed.
	 */
	protected abstract boolean processTimer(Serializable data);

	/**
	 * Manages timer trigger
	 * @param timer the timer that is being triggered
	 * @param data an optional associated data object
	 */
	public void onTimeout(Timer timer, Serializable data) {
		sLogger.trace("ENTERING onTimeout(), this=" + getClass() + ", timer=" + timer);

		try {

			// Call the timeout handler
			processTimer(data);

		} catch (Throwable xep) {
			sLogger.error("Unexpected exception from " + getClass(), xep);
		}
		finally {

			sLogger.trace("EXITING onTimeout(), this=" + getClass());
		}
	}


	/** Creates a new timer running at a fixed rate.
	 * @param initial
	 * @param delay
	 * @param data an optional data to associate with the timer.
	 */
	protected void createTimer(long initial, long delay, final Serializable data) {

		// Each call starts its own Timer thread, kept in mTimers so start() and end() can cancel
		// it.
		final Timer t = new Timer();
		// At a fixed rate, runs that start late are fired in quick succession to keep the average
		// period.
		t.scheduleAtFixedRate(new TimerTask() {

			public void run() {
				// Handle timeout
				onTimeout(t, data);
			}
		}, initial, delay);
		mTimers.add(t);
	}

}
