/*
 * Checks how AatpPack builds packs: a next pack keeps the id and raises sn by one, an error pack
 * keeps sn, and a fresh pack takes the next id.
 */
package com.aj.frame.net;

import static org.junit.Assert.*;

import com.aj.frame.net.AatpChannelAbstract.AatpPack;

import org.junit.Test;

public class AatpPackTest {

	@Test
	public void packs() {
		AatpPack first = AatpPack.createFirstDataPack("a");
		assertEquals(AatpPack.CmdData, first.getC());
		AatpPack next = first.createNextDataPack("b");
		assertEquals(first.getId(), next.getId());
		assertEquals(first.getSn() + 1, next.getSn());
		assertEquals("b", next.getD());
		AatpPack end = AatpPack.createDataPack("c");
		assertEquals(AatpPack.CmdEnd, end.getC());
		assertEquals("c", end.getD());
		// Ids are compared modulo 100, so a first id ending in 99 expects the end pack's id to end
		// in 0.
		assertEquals((first.getId() % 100 + 1) % 100, end.getId() % 100);
		AatpPack err = next.createErrPack("bad");
		assertEquals(AatpPack.CmdErr, err.getC());
		assertEquals("bad", err.getD());
		assertEquals(next.getSn(), err.getSn());
	}

}
