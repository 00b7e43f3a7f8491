/*
 * Checks two parts of HttpUtils: getUrlWithParas appending map entries to a URL, and httpPost
 * handing the backend's reply to a listener as a Message whose what is the request code passed in.
 */
package com.fenrarix.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.fenrarix.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** How requests are built and how replies reach the screens. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

	@Test
	public void parametersAreEncodedAndAppendedToTheUrl() {
		Map<String, String> paras = new LinkedHashMap<String, String>();
		// The value holds a space, Chinese text and an ampersand, so the expected URL shows form
		// encoding: UTF-8 percent bytes, + for the space and %26 for the ampersand, added with &
		// after the existing query.
		paras.put("name", "星光 店&1");
		paras.put("telNo", "138");
		assertEquals("http://h/p.htm?a=1&name=%E6%98%9F%E5%85%89+%E5%BA%97%261&telNo=138",
				HttpUtils.getUrlWithParas("http://h/p.htm?a=1", paras));
		// An empty map leaves the URL unchanged, with no trailing ? added.
		assertEquals("http://h/p.htm", HttpUtils.getUrlWithParas("http://h/p.htm", new HashMap<String, String>()));
	}

	@Test
	public void formPostWithUrlInTheMapHandsBackTheBody() throws Exception {
		backend.Backend.start();
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("URL", "http://posp.service.example:9466/service2/login.htm");
		paras.put("telNo", "13800000000");
		paras.put("password", "000000");
		final Message[] reply = new Message[1];
		HttpUtils.httpPost(paras, new HttpUtils.HttpListener() {
			@Override
			public void onPreGet() {
			}

			@Override
			public void onPostGet(Message message) {
				// Message.obtain takes a copy, because the framework recycles the message passed
				// in once handling returns.
				reply[0] = Message.obtain(message);
			}
		}, 1036);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return reply[0] != null;
			}
		});
		assertEquals(1036, reply[0].what);
		assertTrue(reply[0].obj instanceof String);
		assertTrue(((String) reply[0].obj).contains("密码错误"));
	}
}
