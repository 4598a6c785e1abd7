/*
 * Keeps named long counters that callers change by queueing add or set operations. A worker thread
 * started by the constructor applies the queue in FIFO order, so a read right after a write can
 * still show the old value. A runtime entry, measured from when the class loaded, is added to
 * every listing but is never stored in items. uninitialize stops the worker and leaves any queued
 * operations unapplied.
 */
package com.aj.frame.api.util;

import com.aj.frame.FrameUninitializationCallback;
import com.aj.frame.StatisticsTable;
import com.aj.frame.api.F;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 默认实现
 * 
 * 
 */
public class DefaultStatisticsTable implements StatisticsTable, Runnable, FrameUninitializationCallback
{
	/**
	 * Name of the computed runtime entry, in milliseconds.
	 */
	public final static String SIN_SS_Runtime = "系统统计.连续运行时长";

	/**
	 * One queued change; operate picks between adding count and replacing the value with it.
	 */
	protected class StatisticsOperator
	{
		// 操作类型：累加
		public final static char Add = 0;
		// 操作类型：设定值
		public final static char Set = 1;
		public String name;
		public long count;
		public char operate;

		public StatisticsOperator(String name, long count, char operate)
		{
			this.name = name;
			this.count = count;
			this.operate = operate;
		}
	}

	public DefaultStatisticsTable()
	{
		F.registUninitialization(this);
		operates = new LinkedList<StatisticsOperator>();
		items = new ConcurrentHashMap<String, Long>();
		thread = new ServiceThread(this);
		running = true;
		// The worker thread applies queued operations until uninitialize clears running.
		thread.start();
	}

	/**
	 * volatile so the worker loop sees uninitialize clear it.
	 */
	private volatile boolean running;

	// 操作缓存队列
	protected List<StatisticsOperator> operates;

	protected Map<String, Long> items;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.StatisticsTable#addCount(java.lang.String, long)
	 */
	@Override
	public long addCount(String name, long count)
	{
		// The returned value is read before the operation is queued, so it shows neither this
		// change nor any still pending.
		Long val = items.get(name);
		synchronized (operates)
		{
			operates.add(new StatisticsOperator(name, count, StatisticsOperator.Add));
		}
		return val == null ? 0 : val.longValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.StatisticsTable#setCount(java.lang.String, long)
	 */
	@Override
	public long setCount(String name, long count)
	{
		Long val = items.get(name);
		synchronized (operates)
		{

			operates.add(new StatisticsOperator(name, count, StatisticsOperator.Set));
		}
		return val == null ? 0 : val.longValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.StatisticsTable#getCount(java.lang.String)
	 */
	@Override
	public long getCount(String name)
	{
		// The runtime entry is worked out on each call and is never read from items.
		if (SIN_SS_Runtime.equals(name))
		{
			return System.currentTimeMillis() - startTime;
		}
		Long val = items.get(name);
		return val == null ? 0 : val.longValue();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.StatisticsTable#getNames()
	 */
	@Override
	public List<String> getNames()
	{
		List<String> names = new ArrayList<String>();
		// The runtime name is always listed first, followed by the stored names in map order.
		names.add(SIN_SS_Runtime);
		Set<String> ks = items.keySet();
		Iterator<String> ki = ks.iterator();
		while (ki.hasNext())
			names.add(ki.next());
		return names;
	}

	private String statisticsTableName;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.StatisticsTable#getStatisticsTableName()
	 */
	@Override
	public String getStatisticsTableName()
	{
		return statisticsTableName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.aj.frame.StatisticsTable#setStatisticsTableName(java.lang.String)
	 */
	@Override
	public StatisticsTable setStatisticsTableName(String name)
	{
		statisticsTableName = name;
		return this;
	}

	protected ServiceThread thread;

	/**
	 * Static, so every instance measures runtime from the same instant, when the class is loaded.
	 */
	private static long startTime;
	static
	{
		startTime = System.currentTimeMillis();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
		while (running)
		{
			if (operates.size() > 0)
			{
				StatisticsOperator oper = null;
				synchronized (operates)
				{
					oper = operates.remove(0);
				}
				Long val = items.get(oper.name);
				long l = 0;
				if (val != null)
					l = val.longValue();

				// Stored 5 with Add 3 gives 8, and Set 3 gives 3. An operate code that matches
				// neither case stores the current value, or 0 for a new name.
				switch (oper.operate)
				{
					// 累加
					case StatisticsOperator.Add:
					{
						l += oper.count;
						break;
					}
					// 设定值
					case StatisticsOperator.Set:
					{
						l = oper.count;
						break;
					}
				}
				items.put(oper.name, l);
			} else
			{
				try
				{
					// When idle the loop polls every 100 ms. Interrupts are ignored, and only
					// running ends the loop.
					Thread.sleep(100);
				} catch (InterruptedException e)
				{
				}
			}
		}
	}

	@Override
	public void uninitialize()
	{
		running = false;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(SIN_SS_Runtime);
		sb.append(":");
		sb.append(System.currentTimeMillis() - startTime);
		sb.append("\r\n");
		Iterator<Map.Entry<String, Long>> ei = this.items.entrySet().iterator();
		while (ei.hasNext())
		{
			Map.Entry<String, Long> e = ei.next();
			sb.append(e.getKey());
			sb.append(":");
			sb.append(e.getValue());
			sb.append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * 获取统计项目
	 * 
	 * @return
	 */
	@Override
	public Map<String, Long> getItems()
	{
		// The runtime entry goes in first, so a stored item with the same name replaces it in the
		// copy.
		Map<String, Long> items = new HashMap<String, Long>();

		items.put(SIN_SS_Runtime, System.currentTimeMillis() - startTime);
		items.putAll(this.items);
		return items;
	}
}
