/*
 * A ThreadAbstract whose work goes to the application pool, which getExecutorService reads from
 * F.appThreadPool() on each call.
 */
package com.aj.frame.api.util;

import com.aj.frame.api.F;

import java.util.concurrent.ExecutorService;

/**
 * 在应用程序线程池中运行的线程
 * 
 * 
 */
public class AppThread extends ThreadAbstract
{
	public AppThread()
	{
	}

	public AppThread(Runnable runnable)
	{
		super(runnable);
	}

	@Override
	protected ExecutorService getExecutorService()
	{
		return F.appThreadPool();
	}
}
