package com.minovel.livechat.platform.job;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The job PlatFormInfo schedules every hour. The code gives it no duty yet, so it only logs its
 * run.
 */
public class HourJob implements Job {
	private static Logger log = Logger.getLogger(HourJob.class);

	public void execute(JobExecutionContext context) {
		log.debug("hour job runs at " + context.getFireTime());
	}
}
