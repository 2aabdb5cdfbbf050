/*
 * Measures the milliseconds between successive step calls, counting the first interval from
 * construction.
 */
package com.teltezo.comm.util;

/*
 * 获取两次函数间的时间间隔
 */
public class TimeElapsed
{
	
	private long	last;

	public TimeElapsed()
	{
		this.last = System.currentTimeMillis();
	}

	/**
	 * Returns the time since the previous step, or since construction, and resets the mark to now.
	 */
	public long step()
	{
		long now = System.currentTimeMillis();
		long elapsed = now - last;
		last = now;
		return elapsed;
	}
	
}
