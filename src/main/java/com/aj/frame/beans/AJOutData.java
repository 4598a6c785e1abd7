/*
 * Builds a call result or event. A CallResult holding the code and message sits at slot
 * CallDataIndex of rawDatas, the first FixDataCount slots are reserved, and any payload follows
 * them. The code and message accessors work on that same CallResult.
 */
package com.aj.frame.beans;

import com.aj.frame.api.E;

import java.util.ArrayList;
import java.util.List;

/**
 * 调用结果或事件的通用数据结构
 *
 */
public class AJOutData extends AJData {


	private CallResult result = new CallResult();


	public int getCode() {
		return result.getC();
	}



	public void setCode(int code) {
		result.setC(code);
	}



	public String getMessage() {
		return result.getM();
	}



	public void setMessage(String message) {
		result.setM(message);
	}


	/**
	 * 输出正常数据
	 */
	public AJOutData() {
		this(E.Ok);
	}



	public <T> AJOutData(List<T> datas) {
		this(E.Ok, E.getMessage(E.Ok),datas);
	}

	public <T> AJOutData(T[] datas) {
		this(E.Ok, E.getMessage(E.Ok),datas);
	}

	public AJOutData(Object data) {
		this(E.Ok, E.getMessage(E.Ok),data);
	}

	public AJOutData(int code) {
		// Casting null to Object[] selects the array constructor among the overloads, so no
		// payload is added, and the message is looked up from E for this code.
		this(code, E.getMessage(code),(Object[])null);
	}


	public AJOutData(int code, String message) {
		this(code, message, (Object[])null);
	}


	public <T> AJOutData(int code, String message,T[] datas) {
		result.setC(code);
		result.setM(message);

		rawDatas = new ArrayList<Object>();
		for (int i = 0; i < FixDataCount; i++) {
			rawDatas.add(null);
		}
		// The list holds the result object itself, so later setCode and setMessage calls show up
		// for anyone reading the list.
		rawDatas.set(CallDataIndex, result);
		if (datas != null) {
			for (int i = 0; i < datas.length; i++) {
				rawDatas.add(datas[i]);
			}
		}
	}

	public AJOutData(int code, String message,Object data) {
		result.setC(code);
		result.setM(message);

		rawDatas = new ArrayList<Object>();
		for (int i = 0; i < FixDataCount; i++) {
			rawDatas.add(null);
		}
		rawDatas.set(CallDataIndex, result);
		if (data != null) {
			rawDatas.add(data);
		}

	}

	public <T> AJOutData(int code, String message,List<T> datas) {
		result.setC(code);
		result.setM(message);

		rawDatas = new ArrayList<Object>();
		for (int i = 0; i < FixDataCount; i++) {
			rawDatas.add(null);
		}
		rawDatas.set(CallDataIndex, result);
		if (datas != null) {
			// Each list element gets its own slot, whereas the Object constructor appends its
			// whole argument as a single slot.
			rawDatas.addAll(datas);
		}

	}


	@Override
	public AJData setRawDatas(List<Object> datas) {
		if(datas!=null && datas.size()>0) {
			// Adopts the incoming list's CallResult, so getCode and getMessage then read the new
			// data.
			result  = (CallResult)datas.get(CallDataIndex);
		}
		return super.setRawDatas(datas);
	}

}
