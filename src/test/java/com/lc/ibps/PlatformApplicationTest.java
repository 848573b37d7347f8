/*
 * Boots the whole application against an in-memory H2 database, with local HTTP servers registered
 * as discovered service instances. The tests check the startup schedules, API import across
 * tenants, licence renewal refusal, expiry logging, news expiry, orphan file cleaning, the gateway
 * prefix and the tenant providers.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.*;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.*;

import com.lc.ibps.auth.domain.AuthClient;
import com.lc.ibps.auth.repository.AuthClientRepository;
import com.lc.ibps.base.db.tenant.spi.SpiTenantProviderService;
import com.lc.ibps.cloud.file.util.FileCleanUtil;
import com.lc.ibps.common.system.helper.NewsHelper;
import com.lc.ibps.platform.service.AutoService;
import com.sun.net.httpserver.HttpServer;

/**
 * Turns tenancy on, excludes the gateway provider and svc-off from discovery, and sets the inner
 * secret to s3 so the test can check the secret each server receives.
 */
@SpringBootTest(properties = {"db.url=jdbc:h2:mem:ibps;DB_CLOSE_DELAY=-1", "tenant.enabled=true",
		"discovery.client.excludes=ibps-gateway-provider,svc-off", "secret.inner.value=s3"})
@ExtendWith(OutputCaptureExtension.class)
class PlatformApplicationTest {

	// Importing this document gives three rows per tenant: GET /a with summary "list", POST /a,
	// and GET /b. The "parameters" key is skipped.
	static final String DOC = "{\"swagger\":\"2.0\",\"paths\":{\"/a\":{\"parameters\":[],\"get\":{\"summary\":\"list\"},\"post\":{}},\"/b\":{\"get\":{}}}}";
	// Keyed by server port, this holds the inner-authorization header each server last received,
	// so a test can tell which servers were called.
	static final Map<Integer, String> SECRETS = new ConcurrentHashMap<>();
	static int api, gateway;
	@TempDir
	static Path files;

	@Autowired
	JdbcTemplate jdbc;

	// Binds to port 0 to get a free port and answers every path with DOC under the given status.
	// The content length equals the byte count because DOC is ASCII.
	static int serve(int status) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			SECRETS.put(x.getLocalAddress().getPort(), x.getRequestHeaders().getFirst("X-Authorization-inner"));
			x.sendResponseHeaders(status, DOC.length());
			x.getResponseBody().write(DOC.getBytes());
			x.close();
		});
		server.start();
		return server.getAddress().getPort();
	}

	@DynamicPropertySource
	static void properties(DynamicPropertyRegistry registry) throws IOException {
		api = serve(200);
		gateway = serve(200);
		// svc-api points to the api server, and svc-broken to a server that answers 404. svc-off
		// and ibps-gateway-provider both point to the gateway server.
		Map.of("svc-api", api, "svc-broken", serve(404), "svc-off", gateway, "ibps-gateway-provider", gateway).forEach((id, port) -> registry
				.add("spring.cloud.discovery.client.simple.instances." + id + "[0].uri", () -> "http://localhost:" + port));
		// Upload files go to the JUnit temporary directory, so the file cleaning test works on its
		// own files.
		registry.add("file.upload.path", files::toString);
	}

	// Polls up to 50 times, 100 ms apart, which is about five seconds. It then asserts the
	// condition once more, so a timeout fails the test.
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(done.getAsBoolean());
	}

	int count(String sql) {
		return jdbc.queryForObject("select count(*) from " + sql, Integer.class);
	}

	@Test
	void startsWithItsSchedules() {
		// Startup must have created the named threads of all four schedules.
		assertTrue(Thread.getAllStackTraces().keySet().stream().map(Thread::getName).collect(Collectors.toSet()).containsAll(List.of("auto-renewal-system-expried-time", "auto-import-api", "auto-handle-expired-news", "auto-clean-file")));
	}

	@Test
	void importsApisOfDiscoveredServices(CapturedOutput output, @Autowired AutoService autoService) {
		// Tenant t1 is passed and t2 is new, so only t1 should get its own API rows.
		jdbc.update("insert into ibps_saas_tenant values('t1', 'one', 'passed'), ('t2', 'two', 'new')");
		autoService.autoImportApi("normal");
		// The platform tenant -999 gets the three rows from DOC.
		assertEquals(3, count("ibps_auth_app_api where tenant_id = '-999'"));
		assertEquals(1, count("ibps_auth_app_api where path = '/a' and method = 'GET' and summary = 'list' and tenant_id = 't1'"));
		// Six rows in total: three for the platform and three for t1, none for t2.
		assertEquals(6, count("ibps_auth_app_api"));
		assertEquals("s3", SECRETS.get(api));
		// The excluded gateway server must never be asked for a document.
		assertFalse(SECRETS.containsKey(gateway));
		// The 404 server is expected to make the import log "Import api error".
		assertTrue(output.getOut().contains("Import api error"));
		autoService.autoImportApi("normal");
		// A second import adds nothing, because existing tenant, path and method rows are skipped.
		assertEquals(6, count("ibps_auth_app_api"));
	}

	@Test
	void renewalRefusesAndLoggingMarksExpired(CapturedOutput output, @Autowired AuthClient client, @Autowired AuthClientRepository repository) {
		// One terminal expired a day ago and the other expires a day from now.
		jdbc.update("insert into ibps_auth_client values('1', 'old', now() - 1), ('2', 'new', now() + 1)");
		List<Map<String, Object>> rows = jdbc.queryForList("select * from ibps_auth_client");
		assertThrows(IllegalStateException.class, client::renewalSystemExpriedTime);
		// The refused renewal must leave every row unchanged.
		assertEquals(rows, jdbc.queryForList("select * from ibps_auth_client"));
		repository.logging();
		assertTrue(output.getOut().matches("(?s).*terminal old .*\\(expired\\).*"));
		// [^\n]* keeps the match on the "new" terminal's own log line, so the "old" line's mark
		// cannot satisfy it.
		assertFalse(output.getOut().matches("(?s).*terminal new [^\\n]*\\(expired\\).*"));
	}

	@Test
	void expiredNewsTurnExpired(@Autowired Environment env) throws InterruptedException {
		// One news item expired a day ago and the other expires a day from now. The job should
		// change only the first.
		jdbc.update("insert into ibps_news values('1', 'a', 'published', now() - 1), ('2', 'b', 'published', now() + 1)");
		NewsHelper.handleExpiredNews(env);
		await(() -> count("ibps_news where id = '1' and status = 'expired'") == 1);
		assertEquals(1, count("ibps_news where status = 'published'"));
	}

	@Test
	void cleansFilesNoAttachmentNames() throws Exception {
		// sub/kept has an attachment row, and orphan has none.
		Path kept = Files.createFile(Files.createDirectories(files.resolve("sub")).resolve("kept")), orphan = Files.createFile(files.resolve("orphan"));
		jdbc.update("insert into ibps_file_attachment values('1', 'sub/kept')");
		FileCleanUtil.autoClean();
		// Waits for the first scheduled run to delete the orphan, then checks that the listed file
		// survived.
		await(() -> !Files.exists(orphan));
		assertTrue(Files.exists(kept));
	}

	@Test
	void findsGatewayPrefixAndProviders(@Autowired QuartzHttpUrlService service) {
		// The prefix must point to the gateway provider's instance even though discovery excludes
		// it.
		assertEquals("http://localhost:" + gateway, service.createPrefix());
		List<Map<String, String>> providers = ServiceLoader.load(SpiTenantProviderService.class).iterator().next().loadProviders();
		// Only the services not excluded from discovery appear as providers.
		assertEquals(Set.of("svc-api", "svc-broken"), providers.stream().map(p -> p.get("providerId")).collect(Collectors.toSet()));
	}
}
