/*
 * Tests small helpers: StringReplacetor replacing the app-name placeholder in strings and XML
 * streams, UrlSet rotating through an address list and parsing addresses, and the 4-digit id
 * generators for calls and sessions.
 */
package com.aj.frame.util;

import static org.junit.Assert.*;

import com.aj.frame.api.F;
import com.aj.frame.beans.CallData;
import com.aj.frame.beans.SessionDataBase;
import com.aj.frame.net.UrlSet;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;

public class UtilitiesTest {

	@Test
	public void stringReplacetor() throws Exception {
		String[] regexs = { F.XCVN_APP_NAME_REGEX };
		String[] vals = { "中" };
		assertEquals("app=中", new StringReplacetor("app=" + F.XCVN_APP_NAME, regexs, vals).toString());
		String xml = "<?xml version=\"1.0\" encoding=\"GBK\"?>\n<a>" + F.XCVN_APP_NAME + "</a>";
		// The stream is read as ASCII bytes but the declared GBK encoding is detected, line breaks
		// become CRLF, and newInputStream encodes the result back in GBK.
		StringReplacetor replacetor = new StringReplacetor(new ByteArrayInputStream(xml.getBytes("US-ASCII")), regexs, vals);
		assertTrue(replacetor.isXml());
		assertEquals("GBK", replacetor.getEncoding());
		String expected = "<?xml version=\"1.0\" encoding=\"GBK\"?>\r\n<a>中</a>";
		assertEquals(expected, replacetor.toString());
		InputStream in = replacetor.newInputStream();
		byte[] bytes = new byte[in.available()];
		in.read(bytes);
		assertArrayEquals(expected.getBytes("GBK"), bytes);
		// A single-quoted declaration is recognized too, and text without the placeholder comes
		// back unchanged apart from CRLF.
		String quoted = "<?xml version='1.0' encoding='GBK'?>\n<a>中文</a>";
		replacetor = new StringReplacetor(new ByteArrayInputStream(quoted.getBytes("GBK")), regexs, vals);
		assertEquals("GBK", replacetor.getEncoding());
		assertEquals(quoted.replace("\n", "\r\n"), replacetor.toString());
	}

	@Test
	public void urlSet() throws Exception {
		UrlSet urls = new UrlSet();
		// current is null before a list is set; each next moves one step and wraps after the third
		// entry, whichever entry it starts from.
		assertNull(urls.current());
		urls.setList(Arrays.asList("a:1", "b:2", "c:3"));
		String first = urls.next();
		assertEquals(first, urls.current());
		int index = urls.indexOf(first);
		assertEquals(urls.get((index + 1) % 3), urls.next());
		assertEquals(urls.get((index + 2) % 3), urls.next());
		while (!"c:3".equals(urls.current()))
			urls.next();
		// Replacing the list with a single entry makes that entry current.
		urls.setList(Arrays.asList("d:4"));
		assertEquals("d:4", urls.current());
		assertEquals("http://host:80/x", UrlSet.toURL("host:80/x").toString());
		assertEquals("ftp://host/x", UrlSet.toURL("ftp://host/x").toString());
		InetSocketAddress address = UrlSet.toInetSocketAddress("localhost:8080");
		assertEquals("localhost", address.getHostString());
		assertEquals(8080, address.getPort());
		assertEquals(80, UrlSet.toInetSocketAddress("localhost/x").getPort());
	}

	@Test
	public void ids() {
		String first = CallData.callIdGen();
		String id = first;
		// Call ids are 4 digits and repeat with a period of 10000, so the id generated 10000 calls
		// after the first equals it.
		for (int i = 0; i < 10000; i++) {
			assertTrue(id.matches("\\d{4}"));
			id = CallData.callIdGen();
		}
		assertEquals(first, id);
		assertTrue(SessionDataBase.sessionIdGen().matches("\\d{4}"));
	}
}
