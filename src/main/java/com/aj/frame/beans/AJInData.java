/*
 * Carries data between processors, with a CallTag in slot 1 that holds the source and target
 * processor ids. Each constructor fills the fixed slots, with session data null until it is set
 * and the tag at slot 1, and then appends the payload. setRawDatas binds callTag again to slot 1
 * of a new list, so the id accessors and the list stay in step. isThisReturn identifies the reply
 * to this request by matching session id and cid.
 */
package com.aj.frame.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 内部传递数据
 * 
 * 
 */
public class AJInData extends AJData
{
	/**
	 * The same object sits in slot 1 of rawDatas, so setting ids here changes the list's call data
	 * too.
	 */
	private CallTag callTag;

	/**
	 * 获取调用源处理器
	 * 
	 * @return
	 */
	public String getSourceProcessorId()
	{
		return callTag.getSpid();
	}

	/**
	 * 设置源处理器
	 * 
	 * @param spid
	 */
	public void setSourceProcessorId(String spid)
	{
		callTag.setSpid(spid);
	}

	/**
	 * 获取目标处理器
	 * 
	 * @return
	 */
	public String getTargetProcessorId()
	{
		return callTag.getTpid();
	}

	/**
	 * 设置目标处理器
	 * 
	 * @param tpid
	 */
	public void setTargetProcessorId(String tpid)
	{
		callTag.setTpid(tpid);
	}

	/**
	 * Leaves callTag and rawDatas unset, so the accessors need setRawDatas to be called first.
	 */
	public AJInData()
	{
	}

	public <T> AJInData(String targetProcessorId, T[] datas)
	{
		this(null, targetProcessorId, datas);
	}

	/**
	 * Overloads are chosen by static type: a list passed as Object becomes a single payload item.
	 */
	public AJInData(String targetProcessorId, Object data)
	{
		this(null, targetProcessorId, data);
	}
	
	public AJInData(String targetProcessorId)
	{
		// The cast selects the list overload, which adds no payload.
		this(targetProcessorId , (List<Object>)null);
	}

	public <T> AJInData(String targetProcessorId, List<T> datas)
	{
		this(null, targetProcessorId, datas);
	}
	
	/**
	 * 构造器
	 * @param targetProcessorId
	 * @param datas
	 */
	public <T> AJInData(String sourceProcessorId, String targetProcessorId,
			T[] datas)
	{
		callTag = new CallTag();
		setSourceProcessorId(sourceProcessorId);
		setTargetProcessorId(targetProcessorId);

		rawDatas = new ArrayList<Object>();
		for (int i = 0; i < FixDataCount; i++)
			rawDatas.add(null);
		rawDatas.set(CallDataIndex, callTag);
		// A null array yields only the two fixed slots.
		if (datas == null)
			return;
		for (int i = 0; i < datas.length; i++)
			rawDatas.add(datas[i]);
	}
	
	/**
	 * 构造器
	 * @param data
	 */
	public AJInData(String sourceProcessorId, String targetProcessorId,
			Object data)
	{
		callTag = new CallTag();
		setSourceProcessorId(sourceProcessorId);
		setTargetProcessorId(targetProcessorId);

		rawDatas = new ArrayList<Object>();
		for (int i = 0; i < FixDataCount; i++)
			rawDatas.add(null);
		rawDatas.set(CallDataIndex, callTag);
		if (data != null)
			rawDatas.add(data);
	}
	
	public AJInData(String sourceProcessorId,
			String targetProcessorId)
	{
		this(sourceProcessorId, targetProcessorId, (List<Object>)null);
	}

	/**
	 * 构造器
	 * 
	 * @param sourceProcessorId 源处理器
	 * @param targetProcessorId 目标处理器
	 * @param datas
	 */
	public <T> AJInData(String sourceProcessorId, String targetProcessorId,
			List<T> datas)
	{
		callTag = new CallTag();
		setSourceProcessorId(sourceProcessorId);
		setTargetProcessorId(targetProcessorId);

		rawDatas = new ArrayList<Object>();
		for (int i = 0; i < FixDataCount; i++)
			rawDatas.add(null);
		rawDatas.set(CallDataIndex, callTag);
		if (datas != null)
			rawDatas.addAll(datas);
	}

	@Override
	public AJData setRawDatas(List<Object> datas)
	{
		// A null or empty list keeps the old tag; otherwise slot 1 must hold a CallTag.
		if (datas != null && datas.size() > 0)
			this.callTag = (CallTag) datas.get(AJData.CallDataIndex);
		return super.setRawDatas(datas);
	}

	/**
	 * 判断当前传递数据是否本次内部请求的返回
	 * 
	 * @param outdata
	 * @return
	 */
	public boolean isThisReturn(AJOutData outdata)
	{
		// Both objects need session data in slot 0; a differing sid or cid means the reply belongs
		// to another request.
		if (!getSessionData().getSid().equals(
				outdata.getSessionData().getSid()))
			return false;
		CallData cd = (CallData) outdata.getRawDatas().get(
				AJData.CallDataIndex);
		if (!this.callTag.getCid().equals(cd.getCid()))
			return false;
		return true;
	}
}
