package com.ellaria.timer;

import com.ellaria.webaccess.exception.InitException;

/** Common methods of the timer thread.  */
public interface TimerJob {

	/**
	 * Starts the timer (public).
	 * @param Interval
	 * @throws InitException 
	 */
	void start(int Interval) throws InitException;

	/**
	 * Finishes the timer (public).
	 */
	void end();

}
