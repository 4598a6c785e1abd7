/*
 * Stores the factory's settings and implements dispatch and filter lookup, leaving createProcessor
 * to subclasses. callProcessor builds a processor from the input's target id and starts a call on
 * it with the given receiver. getFilterProcessorId reads the table field directly, so it never
 * creates the empty map that getFilterProcessorTable makes on first use.
 */
package com.aj.frame.processor;

import com.aj.frame.beans.AJInData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ProcessorFactoryAbstract implements ProcessorFactory {

	private String defaultFilterProcessorId;
	private Map<String,List<String>> filterProcessorTable;
	private String defaultProcessorId;
	
	@Override
	public ProcessorFactory setDefaultFilterProcessorId(String processorId) {
		this.defaultFilterProcessorId = processorId;
		return this;
	}
	
	@Override
	public String getDefaultFilterProcessorId() {
		return this.defaultFilterProcessorId;
		
	}

	@Override
	public ProcessorFactory setFilterProcessorTable(
			Map<String, List<String>> processorTable) {
		this.filterProcessorTable = processorTable;
		return this;
	}

	@Override
	public Map<String, List<String>> getFilterProcessorTable() {
		if( this.filterProcessorTable == null ) {
			this.filterProcessorTable = new HashMap<>();
		}
		return this.filterProcessorTable;
	}

	@Override
	public ProcessorCallFuture callProcessor(AJInData indata,ProcessorCallback receiver) {
		// When no processor is built for the target id, no call is made and null is returned.
		Processor processor = createProcessor(indata.getTargetProcessorId());
		ProcessorCallFuture future = null;
		if( processor != null )
			future = processor.call(indata, receiver);
		return future;
	}

	@Override
	public ProcessorFactory setDefaultProcessorId(String processorId) {
		this.defaultProcessorId = processorId;
		return this;
	}

	@Override
	public String getDefaultProcessorId() {
		return this.defaultProcessorId;
	}

	/**
	 * Returns the key of the first entry whose list holds procId, in the map's iteration order, so
	 * an id listed under two keys of a HashMap may give either. With no match, or an unset or
	 * empty table, the default filter id is returned. Example: table {f1:[a,b]} gives f1 for b and
	 * the default for c; a null procId never matches.
	 */
	protected String getFilterProcessorId(String procId) {
		String filterId = this.getDefaultFilterProcessorId();
		if( this.filterProcessorTable != null && this.filterProcessorTable.size() > 0 ) {
			Iterator<Map.Entry<String,List<String>>> fpti = this.filterProcessorTable.entrySet().iterator();
			boolean found = false;
			while( fpti.hasNext() && !found ) {
				Map.Entry<String,List<String>> fpte = fpti.next();
				for( String pid : fpte.getValue() ) {
					if( pid.equals(procId) ) {
						found = true;
						filterId = fpte.getKey();
						break;
					}
				}
			}
		}
		return filterId;
	}
}
