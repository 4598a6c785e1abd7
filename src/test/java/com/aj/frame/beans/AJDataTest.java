/*
 * Checks building AJInData and AJOutData, lookup by class, class name and index, and output
 * creation that shares the session and links back to its input. Also checks toString rendering.
 */
package com.aj.frame.beans;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class AJDataTest {

	@Test
	public void buildReadAndCreate() {
		AJInData indata = new AJInData("p", new Object[] { 1, "a", 2 });
		SessionDataBase session = new AJFrameSessionData();
		indata.setSessionData(session);
		assertEquals(3, indata.dataCount());
		// Lookup by Class returns the Integer values in order and skips the String.
		assertEquals(Arrays.asList(1, 2), indata.getDatas(Integer.class));
		assertEquals("a", indata.getData(String.class));
		assertEquals(Arrays.asList("a"), indata.getDatas("java.lang.String"));
		assertEquals("a", indata.getData(1));
		// Out-of-range indexes give null rather than throwing.
		assertNull(indata.getData(3));
		assertNull(indata.getData(-1));
		assertEquals(2, new AJInData("p", Arrays.asList(1, 2)).dataCount());
		assertEquals(1, new AJOutData((Object) "x").dataCount());

		AJOutData outdata = indata.createAJOutData(Arrays.asList(5));
		assertEquals(0, outdata.getCode());
		assertEquals("成功", outdata.getMessage());
		assertSame(session, outdata.getSessionData());
		// An output made from an input counts as its return; a child from createAJInData matches
		// it too, but an unrelated input with the same session does not.
		assertTrue(indata.isThisReturn(outdata));
		AJInData child = indata.createAJInData("s", "q", "x");
		assertEquals("s", child.getSourceProcessorId());
		assertEquals("q", child.getTargetProcessorId());
		assertSame(session, child.getSessionData());
		assertTrue(child.isThisReturn(outdata));
		AJInData other = new AJInData("p");
		other.setSessionData(session);
		assertFalse(other.isThisReturn(outdata));
	}

	@Test
	public void exactClassOnlyAndToString() {
		AJFrameBean bean = () -> new String[] { "k'1", "v" };
		AJInData indata = new AJInData("p", new Object[] { new SessionDataBase(), new AJFrameSessionData(), bean, "abcdefghijklmnopqrstuvwxy" });
		// Matching is by exact class: the AJFrameSessionData subclass is not counted as a
		// SessionDataBase.
		assertEquals(1, indata.getDatas(SessionDataBase.class).size());
		String text = indata.toString();
		// Bean values are joined with commas, a quote becomes a space, and a string over 20
		// characters is cut to 20 followed by " ...".
		assertTrue(text, text.endsWith(",'4','||k 1,v|abcdefghijklmnopqrstuvwxy','abcdefghijklmnopqrst ...'"));
		assertTrue(new AJOutData(bean).toString().endsWith(",'1','k 1,v','k 1'"));
	}
}
