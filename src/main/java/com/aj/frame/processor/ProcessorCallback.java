package com.aj.frame.processor;

import com.aj.frame.beans.AJOutData;

/**
 * 处理器调用结果回调接口
 */
public interface ProcessorCallback {

	/**
	 * 处理器返回数据时调用
	 */
	void setData(AJOutData outdata, Processor processor);
}
