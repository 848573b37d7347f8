/*
 * Writes each login terminal's stored system expiry time to the info log and marks the ones that
 * have already passed.
 */
package com.lc.ibps.auth.repository;

import java.sql.Timestamp;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.stereotype.Repository;

/**
 * 登录终端仓库
 *
 */
@Repository
public class AuthClientRepository {

	private static final Logger logger = LoggerFactory.getLogger(AuthClientRepository.class);

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * 记录各登录终端的系统到期时间，标记已过期的
	 */
	public void logging() {
		// The current time is taken once before the query, so every row is compared against the
		// same instant.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		jdbcTemplate.query("select client_key, system_expried_time from ibps_auth_client", (RowCallbackHandler) rs -> {
			Timestamp expriedTime = rs.getTimestamp("system_expried_time");
			// A null expiry time is logged without the mark. A time one day before now gets "
			// (expired)", and a time after now gets nothing.
			logger.info("Login terminal {} system expried time {}{}", rs.getString("client_key"), expriedTime,
					null != expriedTime && expriedTime.before(now) ? " (expired)" : "");
		});
	}
}
