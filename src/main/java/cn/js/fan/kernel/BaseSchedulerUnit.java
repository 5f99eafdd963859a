/*
 * On each tick, Scheduler takes System.currentTimeMillis once and passes that same value to every
 * unit.
 */
package cn.js.fan.kernel;

/**
 * A job that the Scheduler calls on each tick; the unit itself decides, by lastTime and
 * interval, whether its time has come.
 */
public abstract class BaseSchedulerUnit {
	public long lastTime;
	public long interval;
	public String name;

	public abstract void OnTimer(long curTime);
}
