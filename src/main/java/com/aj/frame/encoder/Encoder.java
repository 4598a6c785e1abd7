package com.aj.frame.encoder;

/**
 * 对象编码/解码器，由应用程序提供实现
 */
public interface Encoder {

	/**
	 * 将对象编码为文本
	 * 
	 * @param obj
	 * @return
	 */
	public String encode(Object obj);

	/**
	 * 将文本解码为指定类型的对象
	 * 
	 * @param text
	 * @param cls
	 * @return
	 */
	public <T> T decode(String text, Class<T> cls);

}
