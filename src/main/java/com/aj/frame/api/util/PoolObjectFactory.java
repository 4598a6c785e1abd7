package com.aj.frame.api.util;

/**
 * DefaultObjectPool treats a null from newObject as no capacity.
 */
public interface PoolObjectFactory<CLS>
{
	/**
	 * 创建新对象
	 * @return
	 * @throws Exception
	 */
	public CLS newObject() throws Exception;
	/**
	 * 销毁对象
	 * @param obj
	 * @return
	 */
	public PoolObjectFactory<CLS> destroyObject(CLS obj);
}
