/*
 * Starts the platform service through IbpsApplication and, in the ext() hook, sets up background
 * work. That work is two repeating jobs, one renewing the system expiry time and one importing API
 * definitions, plus expired-news handling, attachment cleanup and login-client handling. Both
 * repeating jobs follow one pattern: a Function guarded by a unique-handler check on a fixed key,
 * where a run is skipped when the check reports an error. In both, a finally block hands the
 * validator back to HandlerValidationUtil on every path. Each job gets its own named executor from
 * ScheduledUtil, with a period read from the Environment.
 */
package com.lc.ibps;

import com.lc.ibps.auth.constants.ApiImportType;
import com.lc.ibps.auth.domain.AuthClient;
import com.lc.ibps.auth.repository.AuthClientRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.bootstrap.AbstractBasicCommandLineRunner;
import com.lc.ibps.cloud.bootstrap.IbpsApplication;
import com.lc.ibps.cloud.file.util.FileCleanUtil;
import com.lc.ibps.cloud.utils.ScheduledUtil;
import com.lc.ibps.common.system.helper.NewsHelper;
import com.lc.ibps.platform.service.AutoService;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.data.mongo.MongoDataAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.mongo.MongoAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.hystrix.EnableHystrix;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.ImportResource;
import org.springframework.core.env.Environment;

/**
 * 平台服务启动类
 *
 */
@EnableDiscoveryClient
@EnableFeignClients
@EnableHystrix
@SpringBootApplication
@ServletComponentScan
@EnableAutoConfiguration(exclude={
		DataSourceAutoConfiguration.class,
		DataSourceTransactionManagerAutoConfiguration.class,
		MongoAutoConfiguration.class,
	    MongoDataAutoConfiguration.class
})
@ImportResource(locations={"classpath:conf/ibps-context.xml"})
public class PlatformApplication extends AbstractBasicCommandLineRunner {

	private static final Logger LOGGER = LoggerFactory.getLogger(PlatformApplication.class);

	// Spring environment that ext() uses for both job intervals and the API import switch, and
	// passes to NewsHelper.
	@Autowired
	private Environment env;

	// A startup failure is logged and printed to stderr instead of being rethrown.
	public static void main(String[] args) throws IOException {
		try {
			IbpsApplication.run(PlatformApplication.class, args);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			e.printStackTrace();
		}
	}

	// The two jobs are scheduled before the news, file cleanup and login-client steps run; the
	// client repository is looked up from the application context here rather than injected.
	@Override
	protected void ext() {
		// 定时重新生成系统到期时间
		this.renewalSystemExpriedTime();
		// 同步api
		this.syncApi();
		// 新闻公告过期后更新状态
		NewsHelper.handleExpiredNews(this.env);
		// 自动清理附件文件
		FileCleanUtil.autoClean();
		// 处理登录终端
		AuthClientRepository authClientRepository = AppUtil.getBean(AuthClientRepository.class);
		authClientRepository.logging();
	}

	/**
	 * 重新生成系统到期时间
	 */
	private void renewalSystemExpriedTime() {
		// 每隔多长时间执行1次，默认为8小时执行1次
		long period = EnvUtil.getProperty(this.env, "auto.renewal.system.expried.time.interval", Long.class, 480L);
		Function<Void, Void> execution = new Function<Void, Void>() {
			@Override
			public Void apply(Void t) {
				// Declared outside the try so the finally block can reach it; if creating the
				// validator throws, it stays null and processAfterInvoke receives null.
				IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
				try {
					// 唯一性校验，校验不通过时不执行
					String key = "platform.auto.renewal.system.expried.time";
					uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(key, "renewal", null, null);
					HandlerValidationErrors errors = uniqueHandlerValidator.validate(new String[]{key});
					// A non-null error set that has errors means the unique check failed for this
					// key, so this round returns without renewing anything.
					if(null != errors && errors.hasError()){
						return null;
					}

					// The URI and this host's cloud client IP are put into ContextUtil before the
					// AuthClient bean is fetched, so the renewal runs with that context.
					ContextUtil.setCurrentUri("/auth/client/save");
					ContextUtil.setCurrentUserIp(AppUtil.getProperty("spring.cloud.client.ip-address"));

					AuthClient authClient = AppUtil.getBean(AuthClient.class);
					authClient.renewalSystemExpriedTime();
				} catch (Exception e) {
					// Any failure is only logged at warn level, so no exception leaves apply().
					if(LOGGER.isWarnEnabled()) {
						LOGGER.warn(e.getMessage(), e);
					}
				} finally {
					HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
				}
				return null;
			}
		};
		// The period is in minutes because TimeUnit.MINUTES is passed; the default of 480 gives
		// one run every 8 hours.
		ScheduledUtil.createAndRunningScheduledThreadPoolExecutor(1, "auto-renewal-system-expried-time", 1, period, TimeUnit.MINUTES, execution);
	}

	/**
	 * 同步API
	 */
	private void syncApi() {
		// 平台服务是否开启自动同步API功能
		boolean isOpen = EnvUtil.getProperty(this.env, "auto.import.api.open", Boolean.class, true);
		// With auto.import.api.open set to false no executor is created at all; the property
		// defaults to true.
		if(!isOpen) {
			return;
		}
		// 每隔多长时间执行1次，默认为8小时执行1次
		long period = EnvUtil.getProperty(this.env, "auto.import.api.interval", Long.class, 480L);
		Function<Void, Void> execution = new Function<Void, Void>() {
			@Override
			public Void apply(Void t) {
				IHandlerValidator<UniqueHandlerValidation> uniqueHandlerValidator = null;
				try {
					// 唯一性校验，校验不通过时不执行
					String key = "platform.auto.import.api";
					// Same guard as the renewal job but with its own key and the type "import", so
					// the two jobs are checked separately.
					uniqueHandlerValidator = HandlerValidationUtil.createUniqueHandlerValidator(key, "import", null, null);
					HandlerValidationErrors errors = uniqueHandlerValidator.validate(new String[]{key});
					if(null != errors && errors.hasError()){
						return null;
					}

					AutoService autoService = AppUtil.getBean(AutoService.class);
					// Imports with the NORMAL import type through AutoService, which reads each
					// registered service's /v2/api-docs.
					autoService.autoImportApi(ApiImportType.NORMAL.getValue());
				} catch (Exception e) {
					if(LOGGER.isWarnEnabled()) {
						LOGGER.warn(e.getMessage(), e);
					}
				} finally {
					HandlerValidationUtil.processAfterInvoke(uniqueHandlerValidator);
				}
				return null;
			}
		};
		ScheduledUtil.createAndRunningScheduledThreadPoolExecutor(1, "auto-import-api", 1, period, TimeUnit.MINUTES, execution);
	}

}
