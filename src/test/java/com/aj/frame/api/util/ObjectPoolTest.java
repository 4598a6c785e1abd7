/*
 * Exercises DefaultObjectPool with a counting Item and a factory that records destroyed items. A
 * size-one pool must block a second getObject until the first item is freed. A failed initialize
 * must not keep a slot. An unbounded pool must trim freed surplus and empty itself on frame
 * shutdown.
 */
package com.aj.frame.api.util;

import static org.junit.Assert.*;

import com.aj.frame.TestFrame;
import com.aj.frame.api.Frame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.FutureTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;

public class ObjectPoolTest {
	/**
	 * The frame starts per test, because the last test shuts it down itself.
	 */
	@Rule
	public ExternalResource frame = TestFrame.frame(TestFrame.init());

	static class Item implements ReuseObject {
		int inits;
		int uninits;
		boolean failInit;

		@Override
		public void initialize() throws Exception {
			if (failInit)
				throw new Exception("init");
			inits++;
		}

		@Override
		public void uninitialize() {
			uninits++;
		}
	}

	static class Factory implements PoolObjectFactory<Item> {
		final List<Item> destroyed = new Vector<>();
		boolean failInit;

		@Override
		public Item newObject() {
			Item item = new Item();
			item.failInit = failInit;
			return item;
		}

		@Override
		public PoolObjectFactory<Item> destroyObject(Item obj) {
			destroyed.add(obj);
			return this;
		}
	}

	@Test(timeout = 5000)
	public void limitedPoolBlocksUntilFreed() throws Exception {
		Factory factory = new Factory();
		DefaultObjectPool<Item> pool = new DefaultObjectPool<>(1, factory);
		Item item = pool.getObject();
		FutureTask<Item> waiting = new FutureTask<>(pool::getObject);
		new Thread(waiting).start();
		// Gives the second thread time to block; isDone false shows getObject is still waiting.
		Thread.sleep(100);
		assertFalse(waiting.isDone());
		pool.freeObject(item);
		assertSame(item, waiting.get());
		// Two initializes, one per hand-out, and one uninitialize on free show the same object was
		// reused.
		assertEquals(2, item.inits);
		assertEquals(1, item.uninits);
		// Passing true destroys the item instead of keeping it, so the count drops to 0.
		pool.freeObject(item, true);
		assertEquals(0, pool.getCount());
		assertEquals(Arrays.asList(item), factory.destroyed);
	}

	@Test
	public void failedInitializeGivesSlotBack() {
		Factory factory = new Factory();
		factory.failInit = true;
		DefaultObjectPool<Item> pool = new DefaultObjectPool<>(1, factory);
		try {
			pool.getObject();
			fail();
		} catch (Exception e) {
		}
		// Count 0 shows the object whose initialize failed did not keep its slot.
		assertEquals(0, pool.getCount());
	}

	@Test
	public void surplusTrimmedAndShutdown() throws Exception {
		Factory factory = new Factory();
		DefaultObjectPool<Item> pool = new DefaultObjectPool<>(factory);
		List<Item> items = new ArrayList<>();
		for (int i = 0; i < 6; i++)
			items.add(pool.getObject());
		for (Item item : items)
			pool.freeObject(item);
		// Six freed but four kept: the first two returned went to destroyObject.
		assertEquals(4, pool.getCount());
		assertEquals(items.subList(0, 2), factory.destroyed);
		// Frame shutdown destroys the four idle items as well, bringing the total to six.
		Frame.uninitialize();
		assertEquals(0, pool.getCount());
		assertEquals(6, factory.destroyed.size());
	}
}
