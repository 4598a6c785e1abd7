/*
 * A ThreadAbstract whose work goes to the service pool, which getExecutorService reads from
 * F.serviceThreadPool() on each call.
 */
package com.aj.frame.api.util;

import com.aj.frame.api.F;

import java.util.concurrent.ExecutorService;

/**
 * 在服务线程池中运行的线程
 * 
 * 
 */
public class ServiceThread extends ThreadAbstract
{
	public ServiceThread()
	{
	}

	public ServiceThread(Runnable runnable)
	{
		super(runnable);
	}

	@Override
	protected ExecutorService getExecutorService()
	{
		return F.serviceThreadPool();
	}
}
