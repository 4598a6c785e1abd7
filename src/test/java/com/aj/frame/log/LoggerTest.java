/*
 * Checks the logger implementations against files written under target/logs, which the class rule
 * sets as the frame's log path before the frame starts. fileLogger drives one FileLogger with
 * separate main, record and db files. mergeLogger sends one entry both to the console and to a
 * file while System.out is captured.
 */
package com.aj.frame.log;

import static org.junit.Assert.*;

import com.aj.frame.TestFrame;
import com.aj.frame.api.F;
import com.aj.frame.example.Example;
import com.aj.frame.log.impl.ConsoleLogger;
import com.aj.frame.log.impl.FileLogger;
import com.aj.frame.log.impl.MergeLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class LoggerTest {
	@ClassRule
	public static ExternalResource frame = TestFrame.frame(init());

	private static Example.Initialization init() {
		Example.Initialization init = TestFrame.init();
		init.setLogPath("target/logs/");
		return init;
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(Paths.get("target/logs", file)), "UTF-8");
	}

	@Test
	public void fileLogger() throws Exception {
		String path = F.XCVN_LOG_PATH + "/" + F.XCVN_APP_NAME;
		FileLogger logger = new FileLogger(path + ".log", path + ".record.log", path + ".db.log", "UTF-8");
		// The line number is taken on the same line as the debug call, so the assertion can match
		// the caller location the logger writes.
		logger.d("debug line"); int line = new Throwable().getStackTrace()[0].getLineNumber();
		logger.dbe("db line");
		logger.r("record");
		// Level 2 drops the later info entry but keeps the warning, which must start after a CRLF.
		logger.setLevel(2);
		logger.i("dropped");
		logger.w("warned");
		logger.setRecordEnable(false);
		logger.r("not recorded");
		// The files read back show the path and app-name placeholders ending up as target/logs and
		// example.
		String main = read("example.log");
		assertTrue(main, main.startsWith("DEBUG,"));
		assertTrue(main, main.contains(" [main] com.aj.frame.log.LoggerTest.fileLogger(LoggerTest.java:" + line + ") debug line\r\n"));
		assertFalse(main.contains("dropped"));
		assertTrue(main.contains("\r\nWARN,"));
		assertTrue(read("example.db.log").startsWith("ERROR,"));
		// The record file holds the bare text with no level prefix or line ending, and nothing
		// written after setRecordEnable(false).
		assertEquals("record", read("example.record.log"));
		new FileLogger("FileLoggerTest.log");
	}

	@Test
	public void mergeLogger() throws Exception {
		MergeLogger merge = new MergeLogger(new ConsoleLogger(), new FileLogger(F.XCVN_LOG_PATH + "/merge.log"));
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Console output goes into a UTF-8 buffer, and the real System.out is restored in finally
		// so a failing call cannot leave it redirected.
		System.setOut(new PrintStream(console, true, "UTF-8"));
		int line;
		try {
			merge.i("merged"); line = new Throwable().getStackTrace()[0].getLineNumber();
		} finally {
			System.setOut(out);
		}
		String caller = "LoggerTest.mergeLogger(LoggerTest.java:" + line + ") merged";
		assertTrue(console.toString("UTF-8").startsWith("INFO "));
		assertTrue(console.toString("UTF-8").contains(caller));
		assertTrue(read("merge.log").contains(caller));
	}
}
