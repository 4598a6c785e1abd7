/*
 * Tests transport channel chaining with Pipe, an in-memory channel whose written strings come back
 * from read, and Monitor, which logs each hook call. monitorChain checks that a monitor in front
 * of a pipe sees open, write, read and a failing write in order. It also checks that a can-read
 * event from the pipe reaches listeners with the monitor as source. asynchronousWrite checks that
 * an asynchronous channel hands writes to its next on another thread and closes it.
 */
package com.aj.frame.net;

import static org.junit.Assert.*;

import com.aj.frame.TestFrame;
import com.aj.frame.net.impl.AsynchronousTransportChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class ChannelTest {
	@ClassRule
	public static ExternalResource frame = TestFrame.frame(TestFrame.init());

	/**
	 * Setting fail makes the next write throw, which the monitor test uses to reach
	 * channelException.
	 */
	static class Pipe extends TransportChannelAbstract {
		final BlockingQueue<String> written = new LinkedBlockingQueue<>();
		boolean closed;
		boolean fail;

		@Override
		public TransportChannel write(String data) throws TransportChannelIoException {
			if (fail)
				throw new TransportChannelIoException("fail");
			written.add(data);
			return this;
		}

		@Override
		public String read() {
			return written.poll();
		}

		@Override
		public boolean isClosed() {
			return closed;
		}

		@Override
		public TransportChannel close() {
			closed = true;
			return super.close();
		}
	}

	static class Monitor extends MonitorTransportChannelAbstract {
		final List<String> seen = new ArrayList<>();

		@Override
		protected void channelOpenBefore() {
			seen.add("open");
		}

		@Override
		protected void channelWritten(String data) {
			seen.add("written " + data);
		}

		@Override
		protected void channelReaded(String data) {
			seen.add("read " + data);
		}

		@Override
		protected void channelException(Exception oex) {
			seen.add("exception " + oex.getMessage());
		}
	}

	@Test
	public void monitorChain() throws Exception {
		Pipe pipe = new Pipe();
		Monitor monitor = new Monitor();
		monitor.setNext(pipe);
		List<TransportChannel> events = new ArrayList<>();
		monitor.addEvent(events::add);
		monitor.open().write("x");
		assertEquals("x", monitor.read());
		// The event fired on the pipe reaches the listener added on the monitor, with the monitor
		// itself as the argument.
		pipe.eventCanRead();
		assertEquals(1, events.size());
		assertSame(monitor, events.get(0));
		pipe.fail = true;
		try {
			monitor.write("y");
			fail();
		} catch (TransportChannelIoException e) {
		}
		assertEquals("[open, written x, read x, exception fail]", monitor.seen.toString());
		// info reports the simple class name of the next channel.
		assertEquals("Pipe", monitor.info());
	}

	@Test
	public void asynchronousWrite() throws Exception {
		Pipe pipe = new Pipe();
		AsynchronousTransportChannel channel = new AsynchronousTransportChannel();
		channel.setNext(pipe);
		assertTrue(channel.isClosed());
		channel.open().write("x");
		// The write reaches the pipe asynchronously, so the test waits up to a second instead of
		// reading at once.
		assertEquals("x", pipe.written.poll(1, TimeUnit.SECONDS));
		channel.close();
		assertTrue(channel.isClosed());
		assertTrue(pipe.closed);
	}
}
