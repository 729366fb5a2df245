/*
 * Posts files as a multipart form with the Apache HttpClient and returns the response body as
 * text. Both overloads put every file under the repeated part name "files"; the first adds a
 * "userId" text part, the second sets connect and read timeouts instead. Any exception is printed
 * and swallowed, so an empty string means an empty reply or a failure. Each call makes a fresh
 * client and shuts its connection manager down in finally.
 */
package com.hk1949.gdp.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class UploadFile {

	/**
	 * 文件上传
	 *
	 * @param actionUrl
	 * @param userId
	 * @param files
	 * @return 后台返回的内容
	 */
	public static String uploadFile(String actionUrl, String userId,
			List<File> files) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(actionUrl);
		String body = "";
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			builder.addTextBody("userId", userId);
			for (File file : files) {
				FileBody fileBody = new FileBody(file);
				builder.addPart("files", fileBody);
			}
			HttpEntity entity = builder.build();
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse != null) {
				// The HTTP status is not checked, so an error response body is returned like a
				// success.
				InputStream in = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line = null;
				// readLine drops line terminators, so a reply of "a", newline, "b" comes back as
				// "ab".
				while ((line = reader.readLine()) != null) {
					body += line;
				}
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		Logger.e("UploadFile", body);
		return body;
	}

	public static String uploadFile(String actionUrl, List<File> files) {
		HttpClient httpClient = new DefaultHttpClient();
		// Both values are milliseconds: 10000 allows ten seconds to open the connection and ten
		// seconds of silence between reads.
		httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
		
		HttpPost httpPost = new HttpPost(actionUrl);
		String body = "";
		try {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			for (File file : files) {
				FileBody fileBody = new FileBody(file);
				builder.addPart("files", fileBody);
				Logger.e("路径 " + file.getAbsolutePath());
			}
			HttpEntity entity = builder.build();
			httpPost.setEntity(entity);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse != null) {
				InputStream in = httpResponse.getEntity().getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				String line = null;
				while ((line = reader.readLine()) != null) {
					body += line;
				}
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		Logger.e("UploadFile", body);
		return body;
	}

}
