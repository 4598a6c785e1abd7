/*
 * Tests TransportProxyProcessor and ProcessorProxyChannel, which carry an encoded call to a
 * processor of the running frame and bring its results back. Before any test, register adds three
 * processors to the shared TestFrame table: one reporting progress and changing the session gid,
 * one that runs until canceled, and one that answers after 150 ms. The call helpers build a new
 * proxy around a channel factory and wait up to 5 seconds. The tests then cover partial results,
 * progress, session changes made on the far side, error codes, raw channel use, timer threads
 * across frame restarts and the ci fill modes.
 */
package com.aj.frame.net.impl;

import static com.aj.frame.TestFrame.in;
import static org.junit.Assert.*;

import com.aj.frame.TestFrame;
import com.aj.frame.TestFrame.Proc;
import com.aj.frame.TestFrame.Recorder;
import com.aj.frame.api.F;
import com.aj.frame.api.Frame;
import com.aj.frame.beans.AJFrameSessionData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.net.TransportChannelFactory;
import com.aj.frame.net.TransportChannelIoException;
import com.aj.frame.net.TransportChannelOpenException;
import com.aj.frame.net.TransportChannelTimeoutException;
import com.aj.frame.util.test.beans.FrameTestBean;

import java.util.Arrays;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class RemoteCallTest {

	@ClassRule
	public static ExternalResource frame = TestFrame.frame(TestFrame.init());

	@BeforeClass
	public static void register() {
		TestFrame.processors.put("progress", () -> new Proc(false, (indata, fut) -> {
			fut.updateProgress(1205);
			((AJFrameSessionData) indata.getSessionData()).setGid("remote");
			return indata.createAJOutData(0);
		}));
		TestFrame.processors.put("slow", () -> new Proc(true, TestFrame::untilCanceled));
		TestFrame.processors.put("late", () -> new Proc(true, (indata, fut) -> {
			Thread.sleep(150);
			return indata.createAJOutData(0, "", "late");
		}));
	}

	/**
	 * A null recorder means partial results and progress are not observed.
	 */
	private static AJOutData call(TransportChannelFactory factory, AJInData indata, Recorder recorder) {
		return new TransportProxyProcessor().setTransportChannelFactory(factory).call(indata, recorder).waitResult(5000);
	}

	private static AJOutData call(String target) {
		return call(id -> new ProcessorProxyChannel(), in(target), null);
	}

	@Test
	public void remoteCallThroughFactory() {
		FrameTestBean bean = new FrameTestBean();
		bean.setKey("k");
		bean.setReturnBeanNumber(2);
		bean.setPartialTestMode(true);
		Recorder recorder = new Recorder();
		F.processorFactory().callProcessor(in("remote.test", bean), recorder).waitResult(5000);
		// In partial test mode, the remote test processor's two partial results (code 1) and its
		// final one (code 0) all pass through the proxy in order.
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(recorder.datas.get(0).getCode(), recorder.datas.get(1).getCode(), recorder.datas.get(2).getCode()));
		assertEquals(2, recorder.datas.get(2).getDatas(FrameTestBean.class).size());
		assertEquals("k", recorder.datas.get(2).getData(FrameTestBean.class).getKey());
	}

	@Test
	public void progressAndGid() {
		Recorder recorder = new Recorder();
		AJInData indata = in("progress");
		assertEquals(0, call(id -> new ProcessorProxyChannel(), indata, recorder).getCode());
		// Progress 1205 is reported once to the recorder, and the gid set on the far side is
		// written back into the caller's own session data.
		assertEquals(Arrays.asList(1205), recorder.progress);
		assertEquals("remote", ((AJFrameSessionData) indata.getSessionData()).getGid());
	}

	@Test
	public void errors() {
		// An unknown target, a factory returning no channel, a 50 ms read timeout against a
		// processor that never ends, and a channel sending only half of the encoded request each
		// give their own error code; a read timeout of -1 lets the 150 ms processor finish.
		assertEquals(-5004, call("nothing").getCode());
		assertEquals(-2003, call(id -> null, in("test"), null).getCode());
		assertEquals(-5002, call(id -> {
			ProcessorProxyChannel channel = new ProcessorProxyChannel();
			channel.setReadTimeout(50);
			return channel;
		}, in("slow"), null).getCode());
		assertEquals("late", call(id -> {
			ProcessorProxyChannel channel = new ProcessorProxyChannel();
			channel.setReadTimeout(-1);
			return channel;
		}, in("late"), null).getFirstData());
		assertEquals(-2004, call(id -> new ProcessorProxyChannel() {
			@Override
			public ProcessorProxyChannel write(String data) throws TransportChannelOpenException, TransportChannelTimeoutException, TransportChannelIoException {
				super.write(data.substring(0, data.length() / 2));
				return this;
			}
		}, in("test"), null).getCode());
	}

	@Test
	public void servingChannel() throws Exception {
		ProcessorProxyChannel channel = new ProcessorProxyChannel();
		channel.open();
		// Writing text that does not decode answers with -2004, the same code as the halved
		// request.
		assertEquals(-2004, ((AJOutData) F.encoder().decode(channel.write("bad").read())).getCode());
		channel.write(F.encoder().encode(in("progress")));
		// Progress arrives as a message before the result, 1205 shown as 12.05, so 10000 stands
		// for a finished call.
		assertEquals("进度：12.05", ((AJOutData) F.encoder().decode(channel.read())).getMessage());
		assertEquals(0, ((AJOutData) F.encoder().decode(channel.read())).getCode());
		channel.close();
	}

	@Test
	public void timerEndsWithEachFrameCycle() throws Exception {
		// Taken before the frame is stopped, so any Timer thread started by the channels in the
		// loop counts as new.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Frame.uninitialize();
		for (int cycle = 0; cycle < 2; cycle++) {
			TestFrame.start();
			new ProcessorProxyChannel();
			Frame.uninitialize();
		}
		// Restarting leaves the frame running for the class rule; every new Timer thread must have
		// ended after a one-second join.
		TestFrame.start();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
				thread.join(1000);
				assertFalse(thread.isAlive());
			}
		}
	}

	@Test
	public void ciFillModes() {
		// Modes 0 and 1 keep ci "a", mode 2 replaces it with the channel's info, and mode 3
		// appends that info after a bar; the call is not awaited because only the session data is
		// checked.
		String[] expected = { "a", "a", "ProcessorProxyChannel", "a|ProcessorProxyChannel" };
		for (int mode = 0; mode < expected.length; mode++) {
			AJInData indata = in("nothing");
			indata.getSessionData().setCi("a");
			new TransportProxyProcessor().setCiFillMode(mode).setTransportChannelFactory(id -> new ProcessorProxyChannel()).call(indata, null);
			assertEquals(expected[mode], indata.getSessionData().getCi());
		}
	}
}
