/*
 * Schedules a repeating job that marks published news as expired once their lose date has passed.
 */
package com.lc.ibps.common.system.helper;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.cloud.utils.ScheduledUtil;

/**
 * 新闻公告
 *
 */
public class NewsHelper {

	private static final Logger logger = LoggerFactory.getLogger(NewsHelper.class);

	/**
	 * 已发布的新闻公告过期后更新状态
	 */
	public static void handleExpiredNews(Environment env) {
		// The interval is in minutes and defaults to 480. The first run starts at once.
		long period = EnvUtil.getProperty(env, "auto.handle.expired.news.interval", Long.class, 480L);
		ScheduledUtil.createAndRunningScheduledThreadPoolExecutor(1, "auto-handle-expired-news", 0, period, TimeUnit.MINUTES, t -> {
			try {
				// One UPDATE changes every matching row. A lose_date equal to the current
				// timestamp is not before it, so that row stays published until a later run.
				int count = AppUtil.getBean(JdbcTemplate.class).update(
						"update ibps_news set status = 'expired' where status = 'published' and lose_date < current_timestamp");
				LogUtil.debug(logger, "{} expired news handled", count);
			} catch (Exception e) {
				LogUtil.error(logger, e, "Handle expired news error");
			}
			return null;
		});
	}
}
