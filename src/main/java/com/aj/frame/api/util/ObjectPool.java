package com.aj.frame.api.util;

import com.aj.frame.FrameUninitializationCallback;

/**
 * 对象池<br>
 * 存储可重利用的某类对象，池对象可以实现ReuseObject接口，将在放入空闲列表时清理现场(ReuseObject.uninitialize()),
 * 并在取出使用时恢复现场(ReuseObject.initialize())<br>
 * 可为池设定大小，在池对象不够时，getObject()调用将阻塞，直到有空闲的池对象
 * 
 * 
 */
public interface ObjectPool<CLS> extends FrameUninitializationCallback
{
	/**
	 * 获取一个池对象
	 * 
	 * @return
	 * @throws Exception 
	 */
	public CLS getObject() throws Exception;

	/**
	 * 归还一个池对象
	 * 
	 * @param object
	 */
	public void freeObject(CLS object);

	/**
	 * 归还一个池对象
	 * 
	 * @param object
	 * @param destroy
	 */
	public void freeObject(CLS object, boolean destroy);

	/**
	 * 获取池大小设定
	 * 
	 * @return
	 */
	public int getPoolSize();

	/**
	 * 设定池大小
	 * 
	 * @param size
	 */
	public void setPoolSize(int size);

	/**
	 * 设定池对象生产工厂
	 * 
	 * @param factory
	 * @return 
	 */
	public ObjectPool<CLS> setObjectFactory(PoolObjectFactory<CLS> factory);
	
	/**
	 * 获取对象数量
	 * @return
	 */
	public int getCount();
}
