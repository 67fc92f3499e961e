package com.minovel.livechat.platform.job;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;

/**
 * The job PlatFormInfo schedules by cron. The code gives it no duty yet, so it only logs its run.
 */
public class ScanJob implements Job {
	private static Logger log = Logger.getLogger(ScanJob.class);

	public void execute(JobExecutionContext context) {
		log.debug("scan job runs at " + context.getFireTime());
	}
}
