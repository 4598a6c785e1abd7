/*
 * Runs a task on an executor that the subclass supplies, keeping its Future so it can be stopped
 * later. start submits the given runnable, or this object when none was given, and does nothing
 * while a Future is held. interrupt and stop both clear the Future so start can submit again;
 * interrupt cancels with an interrupt and stop cancels without one.
 */
package com.aj.frame.api.util;

import com.aj.frame.api.F;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 线程抽象
 * 
 * 
 */
public abstract class ThreadAbstract implements Runnable
{
	public ThreadAbstract()
	{

	}

	public ThreadAbstract(Runnable runnable)
	{
		this.runnable = runnable;
	}

	protected Runnable runnable;

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run()
	{
	}

	protected Future<?> future;

	protected abstract ExecutorService getExecutorService();

	public void start()
	{
		synchronized (this)
		{
			if (this.future == null)
			{
				if (this.runnable == null)
					future = getExecutorService().submit(this);
				else
					future = getExecutorService().submit(runnable);
			}
		}
	}

	public void interrupt()
	{
		synchronized (this)
		{
			if (future != null)
			{
				try
				{
					// A one-microsecond wait tests whether the task has finished; a task still
					// running throws a timeout and is cancelled.
					future.get(1, TimeUnit.MICROSECONDS);
				} catch (CancellationException e)
				{
					// 已经停止运行的
				} catch (InterruptedException e)
				{
					future.cancel(true);
					Thread.currentThread().interrupt();
				} catch (ExecutionException e)
				{
					future.cancel(true);
					F.log().d("线程内异常", e);
				} catch (TimeoutException e)
				{
					future.cancel(true);
				} finally
				{
					// Cleared in every case, so a later start submits a new task.
					future = null;
				}
			}
		}
	}

	public void stop()
	{
		synchronized (this)
		{
			if (future != null)
			{
				try
				{
					future.get(1, TimeUnit.MICROSECONDS);
				} catch (CancellationException e)
				{
					// 已经停止运行的
				} catch (InterruptedException e)
				{
					future.cancel(false);
					Thread.currentThread().interrupt();
				} catch (ExecutionException e)
				{
					future.cancel(false);
					F.log().d("线程内异常", e);
				} catch (TimeoutException e)
				{
					future.cancel(false);
				} finally
				{
					future = null;
				}
			}
		}
	}
}
