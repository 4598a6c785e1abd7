/*
 * Tests the packing and unpacking of BinaryChannelAbstract through Bin, a stub whose write, read
 * and isClosed do no I/O, so only stringToPackBytes and bytes2ReadBufferAndCheck run. roundTrip
 * packs text with a given key and zip setting and unpacks it on a second instance. The other test
 * feeds packs in pieces and back to back into one instance, whose buffer carries leftover bytes
 * between calls.
 */
package com.aj.frame.net;

import static org.junit.Assert.*;

import com.aj.frame.TestFrame;

import java.util.Arrays;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class BinaryChannelTest {
	@ClassRule
	public static ExternalResource frame = TestFrame.frame(TestFrame.init());

	static class Bin extends BinaryChannelAbstract {
		@Override
		public TransportChannel write(String data) {
			return this;
		}

		@Override
		public String read() {
			return null;
		}

		@Override
		public boolean isClosed() {
			return false;
		}
	}

	private static final String LONG = String.join("", java.util.Collections.nCopies(40, "数据"));

	/**
	 * With the zip limit at 20, the 80-character LONG and the 5-character "plain" yield different
	 * heads, as the six calls below check.
	 */
	private static void roundTrip(String key, boolean zip, String text, int head) {
		Bin sender = new Bin();
		sender.setEncryptKey(key).setSupportZip(zip).setZipLimit(20);
		byte[] pack = sender.stringToPackBytes(text);
		assertEquals(head, BinaryChannelAbstract.PackParser.toInt(pack, 0, 2));
		// The length field in bytes 2 to 5 equals the whole pack minus six, so the first six bytes
		// are header and the rest is body.
		assertEquals(pack.length - 6, BinaryChannelAbstract.PackParser.toInt(pack, 2, 4));
		Bin receiver = new Bin();
		receiver.setEncryptKey(key);
		assertEquals(text, receiver.bytes2ReadBufferAndCheck(pack));
	}

	@Test
	public void packKinds() throws Exception {
		roundTrip(null, true, "plain", 0x7D44);
		roundTrip(null, false, "plain", 0x7D40);
		roundTrip(null, true, LONG, 0x7D46);
		roundTrip("key", true, "plain", 0x7D45);
		roundTrip("key", false, "plain", 0x7D41);
		roundTrip("key", true, LONG, 0x7D47);
		byte[] xor = new Bin().setEncryptKey("key").stringToPackBytes("plain");
		// Bytes 6 to 10 hold the body; with a key set they no longer read as the plain text.
		assertFalse(new String(xor, 6, 5, "UTF-8").equals("plain"));
		assertEquals("plain", new Bin().setDecryptKey("key").bytes2ReadBufferAndCheck(new Bin().setEncryptKey("key").stringToPackBytes("plain")));
		// A set decrypt key is used for reading even when the encrypt key differs.
		assertEquals("plain", new Bin().setEncryptKey("other").setDecryptKey("key").bytes2ReadBufferAndCheck(new Bin().setEncryptKey("key").stringToPackBytes("plain")));
	}

	@Test
	public void splitJoinedAndUnknown() {
		Bin bin = new Bin();
		byte[] a = bin.stringToPackBytes("first");
		byte[] b = bin.stringToPackBytes("second");
		// The first 3 bytes do not finish the header and bytes 3 to 7 still leave the body short,
		// so both calls return an empty string until the rest arrives.
		assertEquals("", bin.bytes2ReadBufferAndCheck(Arrays.copyOf(a, 3)));
		assertEquals("", bin.bytes2ReadBufferAndCheck(Arrays.copyOfRange(a, 3, 8)));
		assertEquals("first", bin.bytes2ReadBufferAndCheck(Arrays.copyOfRange(a, 8, a.length)));
		byte[] joined = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, joined, a.length, b.length);
		// When two packs arrive together only the first is returned; a later call with null takes
		// the second from the buffer.
		assertEquals("first", bin.bytes2ReadBufferAndCheck(joined));
		assertEquals("second", bin.bytes2ReadBufferAndCheck(null));
		// Bytes without a recognized head give null instead of an empty string.
		assertNull(bin.bytes2ReadBufferAndCheck(new byte[] { 1, 2, 3, 4, 5, 6, 7 }));

		byte[] c = bin.stringToPackBytes("third");
		byte[] abc = Arrays.copyOf(joined, joined.length + 3);
		System.arraycopy(c, 0, abc, joined.length, 3);
		// After "first", the buffer keeps "second" plus three bytes of c; the next call returns
		// "second" while c is still incomplete, and the last piece completes "third".
		assertEquals("first", bin.bytes2ReadBufferAndCheck(abc));
		assertEquals("second", bin.bytes2ReadBufferAndCheck(Arrays.copyOfRange(c, 3, 5)));
		assertEquals("third", bin.bytes2ReadBufferAndCheck(Arrays.copyOfRange(c, 5, c.length)));
	}
}
