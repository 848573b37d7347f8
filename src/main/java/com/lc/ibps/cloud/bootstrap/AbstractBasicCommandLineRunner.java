/*
 * Calls the subclass's ext hook once after Spring Boot has started. The command-line arguments are
 * not passed to it.
 */
package com.lc.ibps.cloud.bootstrap;

import org.springframework.boot.CommandLineRunner;

/**
 * 服务启动后执行扩展
 *
 */
public abstract class AbstractBasicCommandLineRunner implements CommandLineRunner {

	@Override
	public void run(String... args) throws Exception {
		this.ext();
	}

	protected abstract void ext();
}
