/*
 * Process-wide runner of BaseSchedulerUnit jobs. Units are registered, then start schedules a
 * timer that calls every unit once per period milliseconds, the first time after one period.
 */
package cn.js.fan.kernel;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Calls OnTimer(now) of each registered unit every few seconds, on a daemon timer.
 */
public class Scheduler {
	static Logger logger = Logger.getLogger(Scheduler.class.getName());
	static final Scheduler instance = new Scheduler();

	final Vector units = new Vector();
	Timer timer;
	long period = 5000;

	public static Scheduler getInstance() {
		return instance;
	}

	public void registerUnit(BaseSchedulerUnit unit) {
		units.addElement(unit);
	}

	public synchronized void start() {
		if (timer != null)
			return;
		// A daemon thread does not keep the JVM alive on its own.
		timer = new Timer("Scheduler", true);
		timer.schedule(new TimerTask() {
			public void run() {
				long now = System.currentTimeMillis();
				// Iterating a copy lets a unit be registered during a tick without a
				// ConcurrentModificationException.
				Iterator ir = new Vector(units).iterator();
				while (ir.hasNext()) {
					BaseSchedulerUnit unit = (BaseSchedulerUnit) ir.next();
					// An exception escaping a TimerTask would cancel the Timer, so each unit's
					// failure is caught and logged here.
					try {
						unit.OnTimer(now);
					} catch (Throwable e) {
						logger.error(unit.name + ":" + e.getMessage());
					}
				}
			}
		}, period, period);
	}

	public synchronized void stop() {
		if (timer != null)
			timer.cancel();
		timer = null;
		// Units are cleared, so a later start runs nothing until units are registered again.
		units.clear();
	}
}
