/*
 * Round-trips AJInData and AJOutData through the frame's AJDataEncoder, using a class index table
 * holding FrameTestBean. A filter records every value it sees and replaces "secret" with "***".
 * Checks that indexed names are not written and only business data is filtered. Also checks that
 * the session gid and bean bytes survive and that error codes map to messages.
 */
package com.aj.frame.encoder.impl;

import static org.junit.Assert.*;

import com.aj.frame.TestFrame;
import com.aj.frame.api.F;
import com.aj.frame.beans.AJFrameSessionData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.encoder.ClassNameIndexTable;
import com.aj.frame.example.Example;
import com.aj.frame.util.test.beans.FrameTestBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class AJDataEncoderTest {
	/**
	 * Static so the filter lambda can record values across the class.
	 */
	private static final List<Object> filtered = new ArrayList<>();

	@ClassRule
	public static ExternalResource frame = TestFrame.frame(init());

	private static Example.Initialization init() {
		Example.Initialization init = TestFrame.init();
		ClassNameIndexTable table = new ClassNameIndexTable();
		// FrameTestBean gets index 0, so it is written as "0" instead of its name.
		table.add(FrameTestBean.class.getName());
		init.setClassNameIndexTable(table);
		init.setAJDataEncoderFilter(data -> {
			filtered.add(data);
			return "secret".equals(data) ? "***" : data;
		});
		return init;
	}

	@Test
	public void roundTrip() throws Exception {
		FrameTestBean bean = new FrameTestBean();
		bean.setKey("k");
		bean.setBytes(new byte[] { 1, 2 });
		AJInData indata = TestFrame.in("p", bean, 7, "secret");
		((AJFrameSessionData) indata.getSessionData()).setGid("g");
		String text = F.encoder().encode(indata);
		assertFalse(text.contains(FrameTestBean.class.getName()));
		// The filter sees exactly the three business values and none of the frame slots.
		assertEquals(Arrays.asList(bean, 7, "secret"), filtered);

		AJInData decoded = (AJInData) F.encoder().decode(text);
		assertEquals("p", decoded.getTargetProcessorId());
		assertTrue(decoded.isThisReturn(indata.createAJOutData(0)));
		assertEquals("g", ((AJFrameSessionData) decoded.getSessionData()).getGid());
		assertEquals("k", decoded.getData(FrameTestBean.class).getKey());
		assertArrayEquals(new byte[] { 1, 2 }, decoded.getData(FrameTestBean.class).getBytes());
		// The masked value comes back as "***", because encode writes the filter's result.
		assertEquals(Arrays.asList(7, "***"), decoded.getDatas().subList(1, 3));

		// A CallResult in the call slot makes decode build AJOutData; code -5004 maps to the
		// not-implemented message.
		AJOutData outdata = (AJOutData) F.encoder().decode(F.encoder().encode(indata.createAJOutData(-5004)));
		assertEquals(-5004, outdata.getCode());
		assertEquals("未实现的业务", outdata.getMessage());
		assertEquals(indata.getSessionData().getSid(), outdata.getSessionData().getSid());
	}

	@Test(expected = Exception.class)
	public void badTextThrows() throws Exception {
		// Text that is not an encoded array must make decode throw.
		F.encoder().decode("not data");
	}
}
