/*
 * Passes data as a list whose first FixDataCount slots are fixed, with session data at index 0 and
 * call data at index 1, and payload after them. The payload accessors shift their indexes past the
 * fixed slots. The factory methods build an AJOutData or AJInData and copy into it this object's
 * cid and session data, linking a request to the data it produces. toString gives a one-line
 * summary of the session, the call and the payload.
 */
package com.aj.frame.beans;

import com.aj.frame.api.E;
import com.aj.frame.api.Errors;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 数据传递抽象类
 * 
 * 
 */
public abstract class AJData
{
	/**
	 * 固定数据个数
	 */
	public static int FixDataCount = 2;
	/**
	 * 调用数据索引
	 */
	public static int CallDataIndex = 1;
	/**
	 * 会话数据索引
	 */
	public static int SessionDataIndex = 0;

	/**
	 * Holds the fixed slots followed by the payload. Most methods assume the list is set, and the
	 * fixed slots hold objects of the expected types.
	 */
	protected List<Object> rawDatas;

	/**
	 * 获取数据
	 * 
	 * @return
	 */
	public List<Object> getRawDatas()
	{
		return rawDatas;
	}

	/**
	 * 设置数据
	 * 
	 * @param datas
	 * @return 
	 */
	public AJData setRawDatas(List<Object> datas)
	{
		this.rawDatas = datas;
		return this;
	}

	protected AJData()
	{

	}

	/**
	 * 获取指定类型的第一个普通数据
	 * 
	 * @param cls
	 * @return
	 */
	public <T>  T getData(Class<T> cls)
	{
		List<T> datas = getDatas(cls);

		if (datas.size() < 1)
			return null;
		return datas.get(0);
	}

	/**
	 * 获取指定类型的全部普通数据
	 * 
	 * @param cls
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getDatas(Class<T> cls)
	{
		List<T> datas = new ArrayList<T>();
		if (cls == null || rawDatas == null)
			return datas;

		String className = cls.getName();

		Object obj = null;
		// Starts past the fixed slots, so session and call data are never matched.
		for (int i = FixDataCount; i < this.rawDatas.size(); i++)
		{
			obj = rawDatas.get(i);
			// The class name must match exactly, so a subclass instance is left out when its
			// parent type is asked for.
			if (obj != null && obj.getClass().getName().equals(className))
				datas.add((T)obj);
		}

		return datas;
	}

	/**
	 * 获取指定类型的全部数据
	 * 
	 * @param className 数据类型
	 * @return
	 */
	public List<Object> getDatas(String className)
	{
		List<Object> datas = new ArrayList<Object>();
		if (className == null || className.length() < 1 || rawDatas == null)
			return datas;

		Object obj = null;
		for (int i = FixDataCount; i < this.rawDatas.size(); i++)
		{
			obj = rawDatas.get(i);
			if (obj != null && obj.getClass().getName().equals(className))
				datas.add(obj);
		}

		return datas;
	}

	/**
	 * 获取全部数据
	 * 
	 * @return
	 */
	public List<Object> getDatas()
	{
		List<Object> datas = new ArrayList<Object>();
		if (rawDatas == null)
			return datas;

		Object obj = null;
		for (int i = FixDataCount; i < this.rawDatas.size(); i++)
		{
			obj = rawDatas.get(i);
			datas.add(obj);
		}

		return datas;
	}

	/**
	 * 获取指定下标的普通对象
	 * 
	 * @param index
	 * @return
	 */
	public Object getData(int index)
	{
		// Example: a list of size 5 has payload indexes 0 to 2, so index 3 or -1 returns null.
		if (rawDatas == null || index >= rawDatas.size() - FixDataCount
				|| index < 0)
		{
			return null;
		}
		return rawDatas.get(index + FixDataCount);
	}

	/**
	 * 获取第一个数据
	 * 
	 * @return
	 */
	public Object getFirstData()
	{
		return getData(0);
	}

	/**
	 * 获取普通数据个数
	 * 
	 * @return
	 */
	public int dataCount()
	{
		if (rawDatas == null || rawDatas.size() < 1)
			return 0;
		// Subtracts the fixed slots; a list of size 5 holds 3 payload items.
		return rawDatas.size() - FixDataCount;
	}

	/**
	 * 放入数据
	 * 
	 * @param obj
	 */
	public void putData(Object obj)
	{
		// Appends after the existing payload, so the item gets index dataCount() - 1.
		this.rawDatas.add(obj);
	}

	/**
	 * 获取会话数据
	 * 
	 * @return
	 */
	public SessionDataBase getSessionData()
	{
		return (SessionDataBase) this.rawDatas.get(SessionDataIndex);
	}

	/**
	 * 设置会话数据
	 * 
	 * @param sessionData
	 */
	public void setSessionData(SessionDataBase sessionData)
	{
		this.rawDatas.set(SessionDataIndex, sessionData);
	}


	@Override
	public String toString()
	{
		// Produces session,call,'count','items','key'. Items are joined by "|", and single quotes
		// become spaces. Example: payload ["abc", 7] gives ...,'2','abc|7','7'.
		if (rawDatas.size() < 1)
			return "";

		Object sd = null, cd = null;
		if (rawDatas.size() > SessionDataIndex)
			sd = rawDatas.get(SessionDataIndex);
		if (rawDatas.size() > CallDataIndex)
			cd = rawDatas.get(CallDataIndex);
		StringBuilder sb = new StringBuilder();
		if (sd != null)
			sb.append(sd.toString());
		sb.append(",");
		if (cd != null)
			sb.append(cd.toString());
		sb.append(",'");
		sb.append(dataCount());
		sb.append("','");

		// Ends up as the last scalar, string, list or array seen, or otherwise as the first
		// important field value of a bean.
		String keyFieldValue = null;

		Object data;
		for (int i = 0; i < dataCount(); i++)
		{
			data = getData(i);

			if (i > 0)
				sb.append("|");
			if (data == null)
				continue;

			if (data instanceof AJFrameBean)
			{
				String[] ifvs = ((AJFrameBean) data).importantFieldValues();
				if (ifvs != null && ifvs.length > 0)
				{
					for (int j = 0; j < ifvs.length; j++)
					{
						// A bean sets the key only if nothing has set it yet, but any later
						// non-bean value replaces it.
						if (keyFieldValue == null)
							keyFieldValue = ifvs[j] == null ? "" : ifvs[j]
									.replaceAll("'", " ");
						if (ifvs[j] != null)
							sb.append(ifvs[j].replaceAll("'", " "));
						if (j < ifvs.length - 1)
							sb.append(",");
					}
				}
			} else
			{
				if (data instanceof Byte || data instanceof Character
						|| data instanceof Short || data instanceof Integer
						|| data instanceof Long || data instanceof Float
						|| data instanceof Double || data instanceof Date
						|| data instanceof java.sql.Date
						|| data instanceof Boolean)
				{
					keyFieldValue = data.toString();
					sb.append(keyFieldValue);
				} else if (data instanceof String)
				{
					keyFieldValue = ((String) data).replaceAll("'", " ");
					sb.append(keyFieldValue);
					// Only the key is cut to 20 characters plus " ...", because the item list
					// already has the full string.
					if (keyFieldValue.length() > 20)
					{
						keyFieldValue = keyFieldValue.substring(0, 20);
						keyFieldValue = keyFieldValue + " ...";
					}
				} else if (data instanceof List<?>)
				{
					keyFieldValue = String.format("%s(%d)", data.getClass()
							.getName(), ((List<?>) data).size());
					sb.append(keyFieldValue);
				} else if (data.getClass().isArray())
				{
					keyFieldValue = String.format("%s[%d]", data.getClass()
							.getComponentType().getName(), Array
							.getLength(data));
					sb.append(keyFieldValue);
				}
			}
		}

		sb.append("','");
		if (keyFieldValue != null)
			sb.append(keyFieldValue);
		sb.append("'");

		return sb.toString();
	}

	/**
	 * 获取调用数据
	 * 
	 * @return
	 */
	private CallData getCallData()
	{
		return (CallData) getRawDatas().get(CallDataIndex);
	}

	/**
	 * 初始化其它数据 cid SessionData
	 * 
	 * @param ajdata
	 */
	private void initAJData(AJData ajdata)
	{
		((CallData) ajdata.getRawDatas().get(CallDataIndex))
				.setCid(getCallData().getCid());
		// Both objects must hold CallData in slot 1; the new object then shares this cid and this
		// session data.
		ajdata.setSessionData(getSessionData());
	}
	
	/**
	 * 创建外部数据
	 * 
	 * @param code
	 * @return
	 */
	public AJOutData createAJOutData(int code)
	{
		// The message is looked up from the code through Errors.
		return createAJOutData(code, Errors.getMessage(code));
	}

	/**
	 * 创建外部数据
	 * 
	 * @param code
	 * @param message
	 * @return
	 */
	public AJOutData createAJOutData(int code, String message)
	{
		// The cast selects the array overload rather than the single-object one.
		return createAJOutData(code, message, (Object[]) null);
	}

	/**
	 * 创建外部数据
	 * 
	 * @param <T>
	 * @param datas
	 * @return
	 */
	public <T> AJOutData createAJOutData(List<T> datas)
	{
		return createAJOutData(E.Ok, E.getMessage(E.Ok), datas);
	}

	/**
	 * 创建外部数据
	 * 
	 * @param <T>
	 * @param datas
	 * @return
	 */
	public <T> AJOutData createAJOutData(T[] datas)
	{
		return createAJOutData(E.Ok, E.getMessage(E.Ok), datas);
	}

	/**
	 * 创建外部数据
	 * 
	 * @param data
	 * @return
	 */
	public AJOutData createAJOutData(Object data)
	{
		return createAJOutData(E.Ok, E.getMessage(E.Ok), data);
	}

	/**
	 * 创建外部数据
	 * 
	 * @param <T>
	 * @param code
	 * @param message
	 * @param datas
	 * @return 
	 */
	public <T> AJOutData createAJOutData(int code, String message,
			List<T> datas)
	{
		AJOutData outdata = new AJOutData(code, message, datas);
		initAJData(outdata);
		return outdata;
	}

	/**
	 * 创建外部数据
	 * 
	 * @return 
	 */
	public <T> AJOutData createAJOutData(int code, String message, T[] datas)
	{
		AJOutData outdata = new AJOutData(code, message, datas);
		initAJData(outdata);
		return outdata;
	}

	/**
	 * 创建外部数据
	 * 
	 * @return 
	 */
	public AJOutData createAJOutData(int code, String message, Object data)
	{
		AJOutData outdata = new AJOutData(code, message, data);
		initAJData(outdata);
		return outdata;
	}

	/**
	 * 创建内部数据 <br>
	 * 在非服务内被调用时(不在服务线程中，不能继承cid)必须指定 sourceProcessorId
	 * 
	 * @param <T>
	 * @param sourceProcessorId
	 * @param targetProcessorId
	 * @param datas
	 * @return
	 */
	public <T> AJInData createAJInData(String sourceProcessorId,
			String targetProcessorId, T[] datas)
	{
		AJInData indata = new AJInData(sourceProcessorId, targetProcessorId,
				datas);
		initAJData(indata);
		return indata;
	}

	/**
	 * 创建内部数据 <br>
	 * 在非服务内被调用时(不在服务线程中，不能继承cid)必须指定 sourceProcessorId
	 * 
	 * @param <T>
	 * @param sourceProcessorId
	 * @param targetProcessorId
	 * @param datas
	 * @return
	 */
	public <T> AJInData createAJInData(String sourceProcessorId,
			String targetProcessorId, List<T> datas)
	{
		AJInData indata = new AJInData(sourceProcessorId, targetProcessorId,
				datas);
		initAJData(indata);
		return indata;
	}

	/**
	 * 创建内部数据 <br>
	 * 在非服务内被调用时(不在服务线程中，不能继承cid)必须指定 sourceProcessorId
	 * 
	 * @param sourceProcessorId
	 * @param targetProcessorId
	 * @param data
	 * @return
	 */
	public AJInData createAJInData(String sourceProcessorId,
			String targetProcessorId, Object data)
	{
		AJInData indata = new AJInData(sourceProcessorId, targetProcessorId,
				data);
		initAJData(indata);
		return indata;
	}
	
	/**
	 * 创建内部数据 <br>
	 * 只有在首次调用时(不在服务线程中，不能继承cid)时需要指定sourceProcessorId
	 * 
	 * @param sourceProcessorId
	 * @param targetProcessorId
	 * @return
	 */
	public AJInData createAJInData(String sourceProcessorId,
			String targetProcessorId)
	{
		// The Object[] cast selects the array overload, so the result carries only the fixed
		// slots.
		return createAJInData(sourceProcessorId, targetProcessorId,
				(Object[]) null);
	}

	/**
	 * 创建内部数据
	 * 
	 * @param targetProcessorId
	 * @return
	 */
	public AJInData createAJInData(String targetProcessorId)
	{
		return createAJInData(targetProcessorId, (Object[]) null);
	}

	/**
	 * 创建内部数据
	 * 
	 * @param <T>
	 * @param targetProcessorId
	 * @param datas
	 * @return
	 */
	public <T> AJInData createAJInData(String targetProcessorId, T[] datas)
	{
		// A null source processor id is passed, which leaves the source unset on the new tag.
		return createAJInData(null, targetProcessorId, datas);
	}

	/**
	 * 创建内部数据
	 * 
	 * @param <T>
	 * @param targetProcessorId
	 * @param datas
	 * @return
	 */
	public <T> AJInData createAJInData(String targetProcessorId, List<T> datas)
	{
		return createAJInData(null, targetProcessorId, datas);
	}

	/**
	 * 创建内部数据
	 * 
	 * @return
	 */
	public AJInData createAJInData(String targetProcessorId, Object data)
	{
		return createAJInData(null, targetProcessorId, data);
	}
}
