package com.aj.frame.processor;

import com.aj.frame.beans.AJInData;

import java.util.List;

/**
 * <h1>数据处理接口</h1>
 * 本接口是数据处理器的实现接口，所有需要被统一纳入处理框架的处理器必须对其实现
 * <ul>
 * <li>处理器具有统一的请求和响应数据结构
 * <li>处理器能处理任何类型的数据
 * <li>处理器能处理错误信息
 * <li>处理器可以任意类型的嵌套
 * </ul>
 * 
 * 
 */
public interface Processor {
	/**
	 * Filter processors forward only to the first entry of this list.
	 */
	public Processor setNexts(List<Processor> nexts);
	public List<Processor> getNexts();
	public String getProcessorId();
	public Processor setProcessorId(String processorId);
	public Processor setAsynchronousCall(boolean asynchronousCall);
	public boolean getAsynchronousCall();
	public String[] supportClasses();
	public String[] returnClasses();
	public String explain();
	//call
	/**
	 * 调用数据处理器预处理数据
	 * @param indata 带入数据
	 * @param callback 如果处理器返回数据，则可通过连锁操作进行数据返回的传递和处理
	 * @return ProcessorCallFuture
	 */
	public ProcessorCallFuture call(AJInData indata, ProcessorCallback callback);
	/**
	 * 客户内部处理模式调用
	 * @param indata 带入数据
	 * @param callback 如果处理器返回数据，则可通过连锁操作进行数据返回的传递和处理
	 * @param invokeType 调用类型
	 * @return ProcessorCallFuture
	 */
	public ProcessorCallFuture customCall(AJInData indata, ProcessorCallback callback, int invokeType);
}
