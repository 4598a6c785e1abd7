/*
 * Contract for a factory that keeps default and filter processor ids and a filter table, builds
 * processors by id, and dispatches input data to the processor it targets, returning that call's
 * future.
 */
package com.aj.frame.processor;

import com.aj.frame.beans.AJInData;

import java.util.List;
import java.util.Map;

public interface ProcessorFactory {
	/**
	 * 设置默认过滤器Processor的ProcessorId
	 */
	ProcessorFactory setDefaultFilterProcessorId(String processorId);
	
	String getDefaultFilterProcessorId();
	
	/**
	 * 设置默认Processor的ProcessorId
	 */
	ProcessorFactory setDefaultProcessorId(String processorId);
	
	String getDefaultProcessorId();

	ProcessorFactory setFilterProcessorTable(Map<String,List<String>> processorTable);
	
	Map<String,List<String>> getFilterProcessorTable();
	
	Processor createProcessor(String processorId);
	
	ProcessorCallFuture callProcessor(AJInData indata,ProcessorCallback receiver);
}
