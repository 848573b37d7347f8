/*
 * Copies the system expiry time granted by the licence onto every row of ibps_auth_client.
 */
package com.lc.ibps.auth.domain;

import java.util.Date;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.license.License;

/**
 * 登录终端
 *
 */
@Service
public class AuthClient {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * 写入平台授权的系统到期时间
	 */
	public void renewalSystemExpriedTime() {
		Date expriedTime = License.getSystemExpriedTime();
		// When the licence grants no expiry time, the method throws before the update runs, so
		// every terminal row keeps its stored value.
		if(null == expriedTime) {
			throw new IllegalStateException("No licence grants a system expiry time: no login terminal renewed");
		}
		jdbcTemplate.update("update ibps_auth_client set system_expried_time = ?", expriedTime);
	}
}
