/*
 * Runs at web application start and stop. At start it records the web folder in Global, registers
 * the auction unit and starts the scheduler; at shutdown it stops the scheduler.
 */
package com.alvavel.forum;

import cn.js.fan.kernel.Scheduler;
import cn.js.fan.web.Global;

import com.alvavel.forum.plugin.auction.AuctionSchedulerUnit;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * The web application's start: the web folder for Global, and the scheduler with the auction
 * plug-in's unit, stopped again with the application.
 */
public class StartupListener implements ServletContextListener {
	public void contextInitialized(ServletContextEvent sce) {
		Global.setRealPath(sce.getServletContext().getRealPath("/"));
		Scheduler scheduler = Scheduler.getInstance();
		scheduler.registerUnit(new AuctionSchedulerUnit());
		scheduler.start();
	}

	public void contextDestroyed(ServletContextEvent sce) {
		// stop also clears the units, so a later start registers the auction unit once rather than
		// twice.
		Scheduler.getInstance().stop();
	}
}
