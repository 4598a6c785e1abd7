/*
 * Tests the composite processors that send one call to several next processors. The call helper
 * adds the nexts and waits up to 5 seconds. returning from TestFrame builds a next that answers
 * with a code and optional data, and Proc wraps a lambda. Competition keeps the first success and
 * cancels the rest; distribution calls each next and either returns each result in turn or merges
 * them.
 */
package com.aj.frame.processor.impl;

import static com.aj.frame.TestFrame.in;
import static com.aj.frame.TestFrame.returning;
import static org.junit.Assert.*;

import com.aj.frame.TestFrame;
import com.aj.frame.TestFrame.Proc;
import com.aj.frame.TestFrame.Recorder;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.processor.Processor;
import com.aj.frame.processor.ProcessorCallFuture;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class ComposeTest {

	@ClassRule
	public static ExternalResource frame = TestFrame.frame(TestFrame.init());

	private static AJOutData call(Processor processor, Processor... nexts) {
		processor.getNexts().addAll(Arrays.asList(nexts));
		return processor.call(in("c"), null).waitResult(5000);
	}

	@Test
	public void competition() throws Exception {
		// The latch shows that the losing slow next really saw its cancel, not just that the race
		// was decided.
		CountDownLatch canceled = new CountDownLatch(1);
		Proc slow = new Proc(false, (indata, fut) -> {
			AJOutData outdata = TestFrame.untilCanceled(indata, fut);
			canceled.countDown();
			return outdata;
		});
		assertEquals("fast", call(new CompetitionComposeProcessor(), slow, returning(20, 0, "fast")).getFirstData());
		assertTrue(canceled.await(1, TimeUnit.SECONDS));
		// When every next fails, the result carries -2 from the second next, not -1 from the
		// first.
		assertEquals(-2, call(new CompetitionComposeProcessor(), returning(0, -1), returning(50, -2)).getCode());
		CompetitionComposeProcessor mixed = new CompetitionComposeProcessor();
		mixed.setNextsCallMode(0);
		// In call mode 0 with the second next asynchronous, the failing first does not end the
		// race, and the late success wins.
		assertEquals("late", call(mixed, returning(0, -1), returning(20, 0, "late").setAsynchronousCall(true)).getFirstData());
		// With no nexts the call fails with -1003.
		assertEquals(-1003, call(new CompetitionComposeProcessor()).getCode());
	}

	@Test
	public void distribution() {
		DistributionComposeProcessor segmented = new DistributionComposeProcessor();
		segmented.setUpdateProgress(true);
		segmented.getNexts().addAll(Arrays.asList(returning(0, 0, "a"), returning(0, 0, "b"), returning(0, 0, "c")));
		Recorder recorder = new Recorder();
		ProcessorCallFuture fut = segmented.call(in("d"), recorder);
		AJOutData part = fut.waitResult(1000);
		// Segmented return gives each next's result in turn, with code 1 for all but the last,
		// which gets 0.
		assertEquals(1, part.getCode());
		assertEquals("a", part.getFirstData());
		assertEquals("b", fut.waitResult(1000).getFirstData());
		AJOutData last = fut.waitResult(1000);
		assertEquals(0, last.getCode());
		assertEquals(Arrays.asList("c"), last.getDatas());
		// Progress rises by a third per next, truncated: 10000 * 1 / 3 = 3333, 10000 * 2 / 3 =
		// 6666, then 10000.
		assertEquals(Arrays.asList(3333, 6666, 10000), recorder.progress);

		DistributionComposeProcessor merged = new DistributionComposeProcessor();
		merged.setSegmentationReturn(false);
		assertEquals(Arrays.asList("a", "b"), call(merged, returning(0, 0, "a"), returning(0, 0, "b")).getDatas());
		// A next that returns code 0 without data makes the whole call fail with -5006; no nexts
		// at all gives -1003.
		assertEquals(-5006, call(new DistributionComposeProcessor(), returning(0, 0)).getCode());
		assertEquals(-1003, new DistributionComposeProcessor().call(in("d"), null).waitResult(5000).getCode());
	}
}
