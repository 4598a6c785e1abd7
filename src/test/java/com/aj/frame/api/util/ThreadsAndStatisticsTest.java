/*
 * Checks the runtime statistics table and the pool-backed thread classes while the example frame
 * runs for the whole class. Statistic updates are polled until they show up, since they may land
 * after the call returns.
 */
package com.aj.frame.api.util;

import static org.junit.Assert.*;

import com.aj.frame.StatisticsTable;
import com.aj.frame.TestFrame;
import com.aj.frame.api.F;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class ThreadsAndStatisticsTest {
	@ClassRule
	public static ExternalResource frame = TestFrame.frame(TestFrame.init());

	@Test(timeout = 5000)
	public void statistics() throws Exception {
		StatisticsTable table = F.runtimeStatisticsTable();
		table.addCount("a", 2);
		table.addCount("a", 3);
		table.setCount("b", 7);
		table.addCount("b", 1);
		// b reaches 8 only once setCount 7 and then addCount 1 are applied in that order.
		while (table.getCount("b") != 8)
			Thread.sleep(10);
		assertEquals(5, table.getCount("a"));
		assertTrue(table.getCount(DefaultStatisticsTable.SIN_SS_Runtime) >= 0);
		assertTrue(table.getNames().containsAll(Arrays.asList(DefaultStatisticsTable.SIN_SS_Runtime, "a", "b")));
		assertEquals(Long.valueOf(8), table.getItems().get("b"));
		assertTrue(table.getItems().containsKey(DefaultStatisticsTable.SIN_SS_Runtime));
		// Adds 20000 names, then waits for the last one while calling toString alongside the
		// updates.
		for (int i = 0; i < 20000; i++)
			table.addCount("n" + i, 1);
		while (table.getCount("n19999") != 1)
			table.toString();
	}

	@Test(timeout = 5000)
	public void threads() throws Exception {
		AtomicInteger runs = new AtomicInteger();
		AppThread app = new AppThread(runs::incrementAndGet);
		app.start();
		// A second start while the first is running does not run the task again, so runs stays 1.
		app.start();
		Thread.sleep(50);
		assertEquals(1, runs.get());
		// After stop, start runs the task a second time.
		app.stop();
		app.start();
		while (runs.get() < 2)
			Thread.sleep(1);

		CountDownLatch started = new CountDownLatch(1);
		CountDownLatch interrupted = new CountDownLatch(1);
		ServiceThread service = new ServiceThread(() -> {
			started.countDown();
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				interrupted.countDown();
			}
		});
		service.start();
		started.await();
		// interrupt reaches the pool thread and ends its sleep within a second.
		service.interrupt();
		assertTrue(interrupted.await(1, TimeUnit.SECONDS));
	}
}
