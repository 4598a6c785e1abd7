/*
 * Checks frame start-up and shutdown. A second initialize while running is ignored, settings take
 * their defaults, and uninitialize runs registered callbacks once and clears state even when
 * called twice. Also checks error message lookup.
 */
package com.aj.frame;

import static org.junit.Assert.*;

import com.aj.frame.api.E;
import com.aj.frame.api.F;
import com.aj.frame.api.Frame;
import com.aj.frame.db.jdbc.PoolzationConnectionFactor;
import com.aj.frame.log.AJLogger;
import com.aj.frame.log.impl.ConsoleLogger;

import org.junit.Test;

public class FrameTest {

	static class Init extends FrameInitializationAbstract {
		@Override
		public AJLogger getLogger() {
			// A null logger still gives a ConsoleLogger, as asserted below.
			return null;
		}

		@Override
		public PoolzationConnectionFactor getConnectionFactory() {
			return null;
		}
	}

	@Test
	public void initializeAndUninitialize() {
		Init init = new Init();
		// Read back below as "data/": the doubled slash collapses.
		init.setDbPath("data//");
		init.setLogPath("C:\\");
		int[] runs = { 0 };
		Frame.initialize(init);
		try {
			Init other = new Init();
			other.setAppName("other");
			// Starting again while running keeps the first settings, so the app name below stays
			// "AJFrameApp", not "other".
			Frame.initialize(other);
			assertEquals("AJFrameApp", F.getSettingsValue(Frame.SN_APP_NAME));
			assertEquals("UTF-8", F.getSettingsValue(Frame.SN_CHARSET));
			assertEquals("AJFrameApp", F.getSettingsValue(Frame.SN_DB_NAME));
			assertEquals("data/", F.getSettingsValue(Frame.SN_DB_PATH));
			assertEquals("C:\\", F.getSettingsValue(Frame.SN_LOG_PATH));
			assertTrue(F.log() instanceof ConsoleLogger);
			assertNotNull(F.appThreadPool());
			assertNotNull(F.serviceThreadPool());
			assertNotNull(F.frameThreadPool());
			assertNotNull(F.runtimeStatisticsTable());
			assertNull(F.encoder());
			// The callback counts its runs; the second uninitialize must not run it again.
			F.registUninitialization(() -> runs[0]++);
		} finally {
			Frame.uninitialize();
		}
		// A repeated uninitialize after the one in finally must be harmless and leave state
		// cleared.
		Frame.uninitialize();
		assertEquals(1, runs[0]);
		assertEquals("", F.getSettingsValue(Frame.SN_APP_NAME));
		assertNull(F.appThreadPool());
	}

	@Test
	public void errorMessages() {
		assertEquals("未实现的业务", E.getMessage(E.Proc.NotImplemented));
		// An unknown error number gives an empty string, not null.
		assertEquals("", E.getMessage(12345));
	}
}
