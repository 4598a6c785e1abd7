/*
 * Keeps reusable objects in two lists: idle ones in free and handed-out ones in using. New objects
 * come from the factory while the live count is under the size limit. getObject takes an idle
 * object, otherwise creates one, otherwise waits on free until freeObject adds an object and calls
 * notify. freeObject uninitializes an object and either puts it back in free or destroys it, and
 * trims idle objects above four when the pool has no limit. Locks nest in the order free then
 * this, while using is always locked on its own.
 */
package com.aj.frame.api.util;

import com.aj.frame.api.F;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 默认对象池实现<br>
 * 
 * 
 */
public class DefaultObjectPool<CLS> implements ObjectPool<CLS>
{
	/**
	 * 构造器
	 */
	public DefaultObjectPool()
	{
		this(0, null);
	}

	public DefaultObjectPool(PoolObjectFactory<CLS> factory)
	{
		this(0, factory);
	}

	/**
	 * A poolSize below 1 means no limit on live objects. With a null factory nothing can be
	 * created, so getObject waits until some object is freed into the pool.
	 */
	public DefaultObjectPool(int poolSize, PoolObjectFactory<CLS> factory)
	{
		objectFactory = factory;
		this.poolSize = poolSize;

		F.registUninitialization(this);
	}

	private PoolObjectFactory<CLS> objectFactory;

	/**
	 * Cap on idle objects when poolSize is below 1; freeObject destroys the oldest idle ones
	 * beyond it.
	 */
	private final int maxFreeSize = 4;

	private int poolSize = 0;

	/**
	 * Objects created and not yet destroyed, whether idle or in use; changed only while holding
	 * this.
	 */
	private int count = 0;

	private List<CLS> using;

	private List<CLS> free;

	/**
	 * 创建对象
	 * 
	 * @throws Exception
	 */
	private CLS newObject() throws Exception
	{
		CLS object = null;
		synchronized (this)
		{
			// For example, poolSize 3 with count 3 creates nothing and returns null, so the caller
			// waits; count rises only for a non-null object.
			if (poolSize < 1 || poolSize > count)
			{
				if (objectFactory != null)
				{
					object = objectFactory.newObject();
				}
				if (object != null)
					count++;
			}
		}
		return object;
	}

	{
		using = new LinkedList<CLS>();
		free = new LinkedList<CLS>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.api.util.ObjectPool#getObject()
	 */
	@Override
	public CLS getObject() throws Exception
	{
		CLS object = null;

		synchronized (free)
		{
			if (free.size() > 0)
			{
				object = free.remove(free.size() - 1);
			} else
			{
				object = newObject(); // 同步块内
				if (object == null)
				{
					try
					{
						// After each wake-up the loop first takes a freed object, then retries
						// creation, because a destroy may have lowered count.
						for (; object == null; object = newObject())
						{
							free.wait();
							if (free.size() > 0)
							{
								object = free.remove(0);
								break;
							}
						}
					} catch (InterruptedException e)
					{
						// An interrupt ends the wait, keeps the thread's interrupt flag, and getObject
						// then returns null.
						F.log().w("等待空闲的池对象时产生异常", e);
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		if (object != null)
		{
			boolean initOk = false;
			try
			{
				if (object instanceof ReuseObject)
				{
					((ReuseObject) object).initialize();
					initOk = true;
				} else
				{
					initOk = true;
				}
			} finally
			{
				// initOk stays false only when initialize throws: the object leaves the count and
				// is not tracked, and the exception propagates to the caller.
				if (!initOk)
				{
					synchronized (this)
					{
						count--;
						// 初始化失败
						object = null;
					}
				} else
				{
					synchronized (using)
					{
						using.add(object);
					}
				}
			}
		}

		return object;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.api.util.ObjectPool#freeObject(java.lang.Object)
	 */
	@Override
	public void freeObject(CLS object)
	{
		freeObject(object, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.api.util.ObjectPool#getPoolSize()
	 */
	@Override
	public int getPoolSize()
	{
		return poolSize;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.api.util.ObjectPool#setPoolSize(int)
	 */
	@Override
	public void setPoolSize(int size)
	{
		poolSize = size;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.aj.frame.api.util.ObjectPool#setObjectFactory(com.aj.frame.api.util
	 * .PoolObjectFactory)
	 */
	@Override
	public ObjectPool<CLS> setObjectFactory(PoolObjectFactory<CLS> factory)
	{
		objectFactory = factory;
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.aj.frame.api.util.ObjectPool#freeObject(java.lang.Object,
	 * boolean)
	 */
	@Override
	public void freeObject(CLS object, boolean destroy)
	{
		boolean isUsing = false;

		synchronized (using)
		{
			// An object not found in using counts as idle, so with destroy it is removed from free
			// below.
			isUsing = using.remove(object);
		}

		synchronized (free)
		{
			CLS obj = object;
			do
			{

				// 准备销毁的可能不在free列表，但不在Using列表的当作空闲处理
				if (!isUsing && destroy)
					free.remove(obj);

				// 尝试清理现场
				boolean uninitOk = false;
				try
				{
					if (obj instanceof ReuseObject)
					{
						((ReuseObject) obj).uninitialize();
						uninitOk = true;
					} else
					{
						uninitOk = true;
					}
				} finally
				{

					// 清理失败或准备销毁的对象不再进入空闲列表
					if (uninitOk && !destroy)
					{
						free.add(obj);
					} else
					{
						synchronized (this)
						{
							count--;
						}
						if (uninitOk && objectFactory != null)
						{
							objectFactory.destroyObject(obj);
						}
					}

					// Wakes one caller blocked in getObject.
					free.notify();
				}

				// Further passes destroy the oldest idle object. Example with poolSize 0: a fifth
				// idle object makes free hold 5, so free.get(0) is removed and destroyed, leaving
				// 4 and ending the loop.
				destroy = true;
				isUsing = false;

				// 空闲数量超量，需销毁多余的空闲对象
				if (free.size() > maxFreeSize)
				{
					obj = free.get(0);
				}

			} while (poolSize < 1 && free.size() > maxFreeSize);
		}
	}

	/**
	 * 对所有对象调用uninitialize
	 */
	@Override
	public void uninitialize()
	{
		// Snapshots both lists into a set, since freeObject edits them, then destroys every idle
		// and in-use object once.
		Set<CLS> all = new HashSet<CLS>();

		synchronized (free)
		{
			for (int i = 0; i < free.size(); i++)
				all.add(free.get(i));
		}

		synchronized (using)
		{
			for (int i = 0; i < using.size(); i++)
				all.add(using.get(i));
		}

		Iterator<CLS> it = all.iterator();
		while (it.hasNext())
		{
			freeObject(it.next(), true);
		}
	}

	@Override
	public int getCount()
	{
		return count;
	}
}
