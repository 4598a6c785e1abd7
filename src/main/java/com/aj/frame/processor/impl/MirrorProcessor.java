/*
 * Turns the incoming request into a new input whose target is this processor's id, keeping its
 * data beans. The source id is the configured sourceProcessorId, otherwise the request's own
 * source, otherwise this processor's id. Without a processor id, a ConfigError output is returned
 * instead.
 */
package com.aj.frame.processor.impl;

import com.aj.frame.api.E;
import com.aj.frame.beans.AJData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.processor.FilterProcessorBase;

/**
 * 镜像处理器，以本处理器Id为目标重新生成输入数据<br>
 */
public class MirrorProcessor extends FilterProcessorBase {

	public MirrorProcessor() {
	}

	private String sourceProcessorId;

	public String getSourceProcessorId() {
		return sourceProcessorId;
	}

	public void setSourceProcessorId(String sourceProcessorId) {
		this.sourceProcessorId = sourceProcessorId;
	}

	@Override
	protected AJData filter(AJInData inData) {
		String procId = super.getProcessorId();
		String sprocId = inData.getSourceProcessorId();

		if (procId == null || procId.length() < 1)
			return inData.createAJOutData(E.Sys.ConfigError, "镜像处理器没有配置处理器Id");

		// A configured source id overrides the incoming one, and an empty incoming one falls back
		// to this processor's id.
		if (sourceProcessorId != null && sourceProcessorId.length() > 0) {
			sprocId = getSourceProcessorId();
		} else if (sprocId == null || sprocId.length() < 1) {
			sprocId = procId;
		}

		return inData.createAJInData(sprocId, procId, inData.getDatas());
	}

}
