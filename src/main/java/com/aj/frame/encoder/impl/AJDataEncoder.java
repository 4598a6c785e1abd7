/*
 * Turns an AJData into text and back through the application Encoder. Each raw data becomes a
 * pair: class name, or its index in the frame's class name index table, plus the encoder's text
 * for the value; a null value leaves a null slot. Decoding reverses this, resolving digit-led
 * names through the same table. It then builds AJOutData or AJInData depending on whether the
 * call-data slot holds a CallResult. Both sides must use the same table for the indexes to
 * resolve.
 */
package com.aj.frame.encoder.impl;

import com.aj.frame.api.F;
import com.aj.frame.beans.AJData;
import com.aj.frame.beans.AJInData;
import com.aj.frame.beans.AJOutData;
import com.aj.frame.beans.CallResult;
import com.aj.frame.encoder.AJDataEncoderFilter;
import com.aj.frame.encoder.ClassNameIndexTable;
import com.aj.frame.encoder.Encoder;

import java.util.ArrayList;
import java.util.List;

/**
 * AJData数据格式编码/解码器<br>
 * 每个原始数据编码为[类名称或其在类索引表中的下标, 数据文本]，空数据编码为null
 */
public class AJDataEncoder {

	private Encoder encoder;

	private AJDataEncoderFilter filter;

	public AJDataEncoder(Encoder encoder) {
		this.encoder = encoder;
	}

	public void setFilter(AJDataEncoderFilter filter) {
		this.filter = filter;
	}

	/**
	 * 编码
	 * 
	 * @param data
	 * @return
	 */
	public String encode(AJData data) {
		List<Object> datas = data.getRawDatas();
		ClassNameIndexTable table = F.classNameIndexTable();
		String[][] entries = new String[datas.size()][];
		for (int i = 0; i < entries.length; i++) {
			Object obj = datas.get(i);
			// The first AJData.FixDataCount slots skip the filter, so only the data after them can
			// be replaced.
			if (filter != null && i >= AJData.FixDataCount)
				obj = filter.filter(obj);
			// A null leaves entries[i] null, which decode turns back into a null slot.
			if (obj == null)
				continue;
			String className = obj.getClass().getName();
			// With no table or an unlisted class, index is -1 and the full name is written;
			// FrameTestBean at table position 0 is written as "0".
			int index = table == null ? -1 : table.indexOf(className);
			entries[i] = new String[] { index < 0 ? className : String.valueOf(index), encoder.encode(obj) };
		}
		return encoder.encode(entries);
	}

	/**
	 * 解码
	 * 
	 * @param text
	 * @return 结果数据为AJOutData，请求数据为AJInData
	 * @throws ClassNotFoundException
	 */
	public AJData decode(String text) throws ClassNotFoundException {
		String[][] entries = encoder.decode(text, String[][].class);
		List<Object> datas = new ArrayList<Object>();
		for (String[] entry : entries) {
			if (entry == null) {
				datas.add(null);
				continue;
			}
			String className = entry[0];
			// A leading digit marks an index, since a Java class name cannot start with a digit.
			if (Character.isDigit(className.charAt(0)))
				className = F.classNameIndexTable().get(Integer.parseInt(className));
			datas.add(encoder.decode(entry[1], Class.forName(className)));
		}
		// The call-data slot decides the type: a CallResult there means a result, anything else a
		// request.
		AJData data = datas.get(AJData.CallDataIndex) instanceof CallResult ? new AJOutData() : new AJInData();
		return data.setRawDatas(datas);
	}

}
