/*
 * Answers any request with an error output and calls no next processor. The code and message are
 * fixed at construction. Without a message, the text is built from E.getMessage(code) and the
 * request's target processor id. The no-argument and async constructors keep the default code
 * E.Sys.Unknown.
 */
package com.aj.frame.processor.impl;

import com.aj.frame.api.E;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.processor.Processor;
import com.aj.frame.processor.SimpleProcessorAbstract;

import java.util.List;

/**
 * 提供一个默认的错误处理器<br>
 * 处理器工厂无法正确创建客户端请求的处理器对象时，提供该处理器对象，用来给客户端反馈错误提示。<br>
 */
public class DefaultErrorProcessor extends SimpleProcessorAbstract {

	/**
	 * Used by the constructors that receive no code.
	 */
	private int code = E.Sys.Unknown;
	private String message = null;

	public DefaultErrorProcessor(int code, String message) {
		super();
		this.code = code;
		this.message = message;
	}

	public DefaultErrorProcessor(int code) {
		super();
		this.code = code;
	}

	public DefaultErrorProcessor() {
		super();
	}

	public DefaultErrorProcessor(boolean async) {
		super(async);
	}

	@Override
	public String[] supportClasses() {
		return anyClesses;
	}

	@Override
	public String[] returnClasses() {
		return anyClesses;
	}

	@Override
	public String explain() {
		return "处理器工厂无法正确创建客户端请求的处理器对象时，提供该处理器对象，用来给客户端反馈错误提示。";
	}

	@Override
	protected void executeCancel(SimpleProcessorCallFuture future) {

	}

	@Override
	protected AJOutData executeCall(AJInData inData, List<Processor> nexts, SimpleProcessorCallFuture future) {
		String msg = message;
		// For example, with no message the result reads as the code's message, then " - ", then
		// the target id.
		if (msg == null)
			msg = E.getMessage(code) + " - " + inData.getTargetProcessorId();

		return inData.createAJOutData(code, msg);
	}

}
