/*
 * Tests processor calls through the factory and directly. It covers successive waitResult calls,
 * progress and execute time on ProcessorCallFuture, call modes and threads, cancellation, filter
 * id lookup, FilterProcessorBase, MirrorProcessor, DefaultErrorProcessor and FrameTestProcessor.
 * Proc from TestFrame wraps a lambda with a flag for asynchronous execution, and Recorder collects
 * what a call reports. Most tests therefore compare a returned AJOutData, a Recorder and the
 * future.
 */
package com.aj.frame.processor;

import static com.aj.frame.TestFrame.in;
import static org.junit.Assert.*;

import com.aj.frame.TestFrame;
import com.aj.frame.TestFrame.Proc;
import com.aj.frame.TestFrame.Recorder;
import com.aj.frame.api.F;
import com.aj.frame.beans.AJData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.processor.ProcessorCallFuture.ProcessorCallFutureState;
import com.aj.frame.processor.impl.DefaultErrorProcessor;
import com.aj.frame.processor.impl.MirrorProcessor;
import com.aj.frame.util.test.beans.FrameTestBean;
import com.aj.frame.util.test.processor.none.FrameTestProcessor;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class ProcessorTest {

	@ClassRule
	public static ExternalResource frame = TestFrame.frame(TestFrame.init());

	/**
	 * Returns the name of the thread running the processor, so tests can tell whether a call ran
	 * on the caller's thread.
	 */
	private static AJOutData threadName(AJInData indata, ProcessorCallFuture fut) {
		return indata.createAJOutData(Thread.currentThread().getName());
	}

	@Test
	public void localCallThroughFactory() {
		TestFrame.processors.put("steps", () -> new Proc(false, (indata, fut) -> {
			fut.updateProgress(5000);
			fut.returnPartial(indata.createAJOutData(1, "part"));
			Thread.sleep(20);
			return indata.createAJOutData(Thread.currentThread().getName());
		}));
		Recorder recorder = new Recorder();
		// Each waitResult returns the next output in order: the partial "part" result, then the
		// final one, then -1001 once none remain.
		ProcessorCallFuture fut = F.processorFactory().callProcessor(in("steps"), recorder);
		assertEquals("part", fut.waitResult(1000).getMessage());
		assertEquals(Thread.currentThread().getName(), fut.waitResult(1000).getFirstData());
		// Progress reads 10000 after the call ends although only 5000 was reported; the recorder
		// sees just the reported 5000.
		assertEquals(10000, fut.getProgress());
		assertTrue(fut.getExecuteTime() >= 20);
		assertEquals(Arrays.asList(5000), recorder.progress);
		assertEquals(2, recorder.datas.size());
		assertEquals(-1001, fut.waitResult(1000).getCode());
		// An id the TestFrame table does not know yields a null future, not an error result.
		assertNull(F.processorFactory().callProcessor(in("none"), null));
	}

	@Test
	public void asynchronousAndCallModes() {
		String me = Thread.currentThread().getName();
		Processor async = new Proc(true, ProcessorTest::threadName);
		Processor sync = new Proc(false, ProcessorTest::threadName);
		// call on the asynchronous processor runs on another thread, custom mode 1 runs even that
		// one on the caller's thread, and mode 2 moves even the synchronous one to another thread.
		assertNotEquals(me, async.call(in("p"), null).waitResult(1000).getFirstData());
		assertEquals(me, async.customCall(in("p"), null, 1).waitResult(1000).getFirstData());
		assertNotEquals(me, sync.customCall(in("p"), null, 2).waitResult(1000).getFirstData());
	}

	@Test(timeout = 5000)
	public void cancelRunningCall() throws Exception {
		Recorder recorder = new Recorder();
		ProcessorCallFuture fut = new Proc(true, TestFrame::untilCanceled).call(in("p"), recorder);
		// Cancel only once the processor is executing; the state turns Canceled at once, while the
		// -5003 result reaches the recorder later, hence the second wait.
		while (fut.getState() != ProcessorCallFutureState.Executing)
			Thread.sleep(1);
		fut.cancel();
		assertEquals(ProcessorCallFutureState.Canceled, fut.getState());
		while (recorder.datas.isEmpty())
			Thread.sleep(1);
		assertEquals(-5003, recorder.datas.get(0).getCode());
	}

	@Test
	public void filterProcessorId() {
		TestFrame factory = new TestFrame();
		factory.setDefaultFilterProcessorId("default");
		factory.getFilterProcessorTable().put("f1", Arrays.asList("a", "b"));
		// Lookup goes from a processor id to the filter whose list holds it, and falls back to the
		// default filter id for any other id.
		assertEquals("f1", factory.getFilterProcessorId("b"));
		assertEquals("default", factory.getFilterProcessorId("c"));
	}

	static class Upper extends FilterProcessorBase {
		@Override
		protected AJData filter(AJInData indata) {
			if ("stop".equals(indata.getFirstData()))
				return indata.createAJOutData(2, "stopped");
			return indata.createAJInData("next", new Object[] { ((String) indata.getFirstData()).toUpperCase() });
		}

		@Override
		protected AJOutData filter(AJOutData outdata) {
			if (outdata.getCode() == 1 || "nextDROP".equals(outdata.getFirstData()))
				return null;
			outdata.setMessage(outdata.getMessage() + " filtered");
			return outdata;
		}
	}

	@Test
	public void filters() {
		FilterProcessorBase filter = new Upper();
		filter.getNexts().add(new Proc(false, (indata, fut) -> {
			fut.returnPartial(indata.createAJOutData(1, "part"));
			return indata.createAJOutData(indata.getTargetProcessorId() + indata.getFirstData());
		}));
		ProcessorCallFuture fut = filter.call(in("f", "abc"), null);
		AJOutData outdata = fut.waitResult(1000);
		assertEquals("nextABC", outdata.getFirstData());
		// The next's partial was dropped, so the first waitResult already gives the final result
		// and the one after gives -1001.
		assertEquals("成功 filtered", outdata.getMessage());
		assertEquals(-1001, fut.waitResult(1000).getCode());
		// A result returned by the input filter still passes through the output filter.
		assertEquals("stopped filtered", filter.call(in("f", "stop"), null).waitResult(1000).getMessage());
		// When the output filter swallows the final result, the caller gets -5001.
		assertEquals(-5001, filter.customCall(in("f", "drop"), null, 2).waitResult(1000).getCode());

		// With no next, FilterProcessorBase echoes the input data under code 3.
		AJOutData echo = new FilterProcessorBase().call(in("f", "x"), null).waitResult(1000);
		assertEquals(3, echo.getCode());
		assertEquals(Arrays.asList("x"), echo.getDatas());
	}

	@Test
	public void mirror() {
		MirrorProcessor mirror = new MirrorProcessor();
		// Without a processor id the mirror fails with -1003; with one, the call reaches the next
		// with both source and target id set to it.
		assertEquals(-1003, mirror.call(in("m"), null).waitResult(1000).getCode());
		mirror.setProcessorId("target");
		mirror.getNexts().add(new Proc(false, (indata, fut) -> indata.createAJOutData(
				indata.getSourceProcessorId() + ">" + indata.getTargetProcessorId() + ":" + indata.getFirstData())));
		assertEquals("target>target:1", mirror.call(in("m", 1), null).waitResult(1000).getFirstData());
	}

	@Test
	public void defaultErrorProcessor() {
		AJOutData outdata = new DefaultErrorProcessor(-5004).call(in("x"), null).waitResult(1000);
		assertEquals(-5004, outdata.getCode());
		assertEquals("未实现的业务 - x", outdata.getMessage());
		assertEquals("m", new DefaultErrorProcessor(-1, "m").call(in("x"), null).waitResult(1000).getMessage());
	}

	private static FrameTestBean bean(String key, int beans, int bytes) {
		FrameTestBean bean = new FrameTestBean();
		bean.setKey(key);
		bean.setReturnBeanNumber(beans);
		bean.setReturnByteNumber(bytes);
		return bean;
	}

	@Test
	public void frameTestProcessor() {
		FrameTestBean inbean = bean("k", 2, 300);
		inbean.setSleepTime(30);
		ProcessorCallFuture fut = F.processorFactory().callProcessor(in("test", inbean), null);
		AJOutData outdata = fut.waitResult(1000);
		List<FrameTestBean> beans = outdata.getDatas(FrameTestBean.class);
		assertEquals(2, beans.size());
		assertEquals("k", beans.get(1).getKey());
		// The info field carries the frame version, and execute time covers the 30 ms sleep.
		assertEquals(F.getFrameVersion(), beans.get(1).getInfo());
		assertEquals(300, beans.get(1).getBytes().length);
		assertEquals(43, beans.get(1).getBytes()[299]);
		assertTrue(fut.getExecuteTime() >= 30);

		FrameTestProcessor keyed = new FrameTestProcessor();
		keyed.setKeys("a,b");
		// With keys "a,b", a bean keyed "c" gives -5007, "b" passes, and a call with no bean gives
		// -5005.
		assertEquals(-5007, keyed.call(in("t", bean("c", 1, 0)), null).waitResult(1000).getCode());
		assertEquals(0, keyed.call(in("t", bean("b", 1, 0)), null).waitResult(1000).getCode());
		assertEquals(-5005, keyed.call(in("t"), null).waitResult(1000).getCode());

		// Partial test mode makes the processor send two code-1 results before the code-0 one.
		inbean.setPartialTestMode(true);
		fut = new FrameTestProcessor().call(in("t", inbean), null);
		assertEquals(1, fut.waitResult(1000).getCode());
		assertEquals(1, fut.waitResult(1000).getCode());
		assertEquals(0, fut.waitResult(1000).getCode());
	}
}
