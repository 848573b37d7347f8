/*
 * Schedules a repeating job that deletes regular files under the upload directory whose relative
 * path has no row in ibps_file_attachment. Each run reloads the stored paths, walks the directory
 * tree and deletes files that are not listed.
 */
package com.lc.ibps.cloud.file.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.cloud.utils.ScheduledUtil;

/**
 * 附件文件清理
 *
 */
public class FileCleanUtil {

	private static final Logger logger = LoggerFactory.getLogger(FileCleanUtil.class);

	/**
	 * 清理没有附件记录的文件
	 */
	public static void autoClean() {
		// The interval is in minutes and defaults to 480. The initial delay of 0 makes the first
		// run start at once.
		long period = Long.parseLong(AppUtil.getProperty("auto.clean.file.interval", "480"));
		ScheduledUtil.createAndRunningScheduledThreadPoolExecutor(1, "auto-clean-file", 0, period, TimeUnit.MINUTES, t -> {
			// Exceptions are caught inside the task because an exception escaping a fixed-rate
			// task stops all its later runs.
			try {
				clean();
			} catch (Exception e) {
				LogUtil.error(logger, e, "Clean attachment file error");
			}
			return null;
		});
	}

	private static void clean() throws IOException {
		Path root = Paths.get(AppUtil.getProperty("file.upload.path", "./attachment"));
		// When the upload directory is missing, the run ends without touching anything.
		if(!Files.isDirectory(root)) {
			return;
		}
		// The stored paths are read once per run into a set, so each file is checked with one
		// lookup.
		Set<String> named = new HashSet<>(AppUtil.getBean(JdbcTemplate.class).queryForList("select file_path from ibps_file_attachment", String.class));
		try (Stream<Path> walk = Files.walk(root)) {
			// Each file's path relative to the root has its separators turned into '/' before the
			// lookup, so root/sub/kept becomes "sub/kept" and matches the stored value.
			// Directories are never deleted.
			walk.filter(file -> Files.isRegularFile(file) && !named.contains(root.relativize(file).toString().replace(File.separatorChar, '/')))
					.forEach(file -> LogUtil.debug(logger, "Attachment file {} deleted: {}", file, file.toFile().delete()));
		}
	}
}
