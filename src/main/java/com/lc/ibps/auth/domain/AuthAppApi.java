/*
 * Imports API endpoints from a Swagger 2 document fetched over HTTP into the ibps_auth_app_api
 * table. importApi downloads the document with the given header and reads its paths object. For
 * each path and operation pair whose key is an HTTP method, it inserts a row unless the same
 * tenant, path and method is already stored. The tenant is the forced tenant id from
 * TenantContext, or the platform id -999 when none is forced.
 */
package com.lc.ibps.auth.domain;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 应用API
 *
 */
@Service
public class AuthAppApi {

	private static final Logger logger = LoggerFactory.getLogger(AuthAppApi.class);

	/** 平台自身的租户id */
	private static final String PLATFORM_TENANT_ID = "-999";

	@Resource
	private JdbcTemplate jdbcTemplate;

	private final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * 从Swagger 2文档导入API，normal只添加新的
	 */
	public void importApi(String url, String mode, Header header) throws IOException {
		HttpGet get = new HttpGet(url);
		get.setHeader(header);
		JsonNode paths;
		// Try-with-resources closes both the client and the response, so the body is read into a
		// tree before they close. A non-2xx status throws before anything is written to the
		// database.
		try (CloseableHttpClient client = HttpClients.createDefault(); CloseableHttpResponse response = client.execute(get)) {
			int status = response.getStatusLine().getStatusCode();
			if(status < 200 || status >= 300) {
				throw new IOException("Get " + url + " failed: " + response.getStatusLine());
			}
			// When the document has no paths member, path() returns a missing node rather than
			// null, so the loop below sees no fields and imports nothing.
			paths = objectMapper.readTree(EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8)).path("paths");
		}

		String tenantId = Optional.ofNullable(TenantContext.getForceTenantId()).orElse(PLATFORM_TENANT_ID);
		// Keys that are not HTTP methods are skipped. For example, with /a holding parameters, get
		// and post, and /b holding get, the import gives three rows: GET /a, POST /a and GET /b.
		paths.fields().forEachRemaining(path -> path.getValue().fields().forEachRemaining(operation -> {
			String method = operation.getKey().toUpperCase();
			if(HttpMethod.resolve(method) == null) {
				return;
			}
			// A row is inserted only after this check finds none, so importing the same document
			// again adds no duplicates. The mode argument is used only in the log line below.
			Integer count = jdbcTemplate.queryForObject("select count(*) from ibps_auth_app_api where tenant_id = ? and path = ? and method = ?",
					Integer.class, tenantId, path.getKey(), method);
			if(count == 0) {
				// asText(null) stores a null summary when the operation has no summary.
				jdbcTemplate.update("insert into ibps_auth_app_api(tenant_id, path, method, summary) values(?, ?, ?, ?)",
						tenantId, path.getKey(), method, operation.getValue().path("summary").asText(null));
			}
		}));
		LogUtil.debug(logger, "Import api from {} by mode {} for tenant {}", url, mode, tenantId);
	}
}
