/*
 * Reads text from a stream or a string, applies each regular expression in order with its paired
 * replacement, and keeps the result for toString or for re-encoding through newInputStream. The
 * stream constructor reads raw bytes as ISO-8859-1 lines and takes the charset from an XML
 * declaration on the first line, if one is there. It then decodes each line with that charset and
 * joins the lines with CRLF. newInputStream encodes with the same charset, or with the platform
 * default when none was found.
 */
package com.aj.frame.util;

import com.aj.frame.api.F;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * 数据抽象处理正则表达式处理
 * 
 * 
 */
public class StringReplacetor {

	private boolean isXml = false;
	private String encoding = null;
	private StringBuilder stringBuilder = null;

	public boolean isXml() {
		return isXml;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * 构建StringReplacetor对象
	 * 
	 * @param in
	 *            输入流
	 * @param regexs
	 *            正则表达数组
	 * @param vals
	 *            替换内容数组
	 * @throws IOException
	 */
	public StringReplacetor(InputStream in, String[] regexs, String[] vals) throws IOException {
		try {
			BufferedReader read = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
			stringBuilder = new StringBuilder();
			String line = read.readLine();
			if (line != null) {
				// Only a declaration that starts at column 0 of the first line marks the content
				// as XML.
				if (line.indexOf("<?xml ") == 0) {
					isXml = true;
					int index = line.indexOf("encoding");
					if (index > 0) {
						// Single quotes become double quotes so both quoting styles are found; the
						// swap is one character for one, so the positions still index the original
						// line, e.g. encoding='UTF-8' yields UTF-8.
						String quoted = line.replace('\'', '"');
						index = quoted.indexOf("\"", index);
						int end = quoted.indexOf("\"", index + 1);
						encoding = line.substring(index + 1, end);
					}
				}
				for (;;) {
					// 按ISO-8859-1读入的原始字节，以声明的编码（未声明时为平台默认编码）解码
					byte[] bytes = line.getBytes("ISO-8859-1");
					line = encoding != null && encoding.length() >= 1 ? new String(bytes, encoding) : new String(bytes);
					for (int i = 0; i < regexs.length; i++) {
						// vals must be at least as long as regexs; each value is a replaceAll
						// replacement string, so $ and backslash are special in it.
						line = line.replaceAll(regexs[i], vals[i]);
					}
					// readLine drops line terminators; CRLF is put only between lines, so a
					// trailing line break is not kept.
					if (stringBuilder.length() > 0) {
						stringBuilder.append("\r\n");
					}
					stringBuilder.append(line);
					line = read.readLine();
					if (line == null) {
						break;
					}
				}
			}
		} catch (IOException e) {
			F.log().e("对字符流数据内容进行替换时产生异常", e);
			throw e;
		} finally {
			// The stream is closed here even when reading fails.
			in.close();
		}
	}

	/**
	 * 构建StringReplacetor对象
	 * 
	 * @param str
	 *            待替换的字符串
	 * @param regexs
	 *            正则表达数组
	 * @param vals
	 *            替换内容数组
	 */
	public StringReplacetor(String str, String[] regexs, String[] vals) {
		for (int i = 0; i < regexs.length; i++) {
			str = str.replaceAll(regexs[i], vals[i]);
		}
		stringBuilder = new StringBuilder();
		// No encoding is set on this path, so newInputStream falls back to the platform default
		// charset.
		stringBuilder.append(str);
	}

	/**
	 * 创建输入流对象
	 * 
	 * @return 输入流对象
	 * @throws UnsupportedEncodingException
	 */
	public InputStream newInputStream() throws UnsupportedEncodingException {
		InputStream in = null;
		if (stringBuilder != null) {
			if (encoding != null && encoding.length() >= 1) {
				in = new ByteArrayInputStream(stringBuilder.toString().getBytes(encoding));
			} else {
				in = new ByteArrayInputStream(stringBuilder.toString().getBytes());
			}
		}
		return in;
	}

	/**
	 * 返回替换后的字符串内容
	 * 
	 * @return 替换后的字符串
	 */
	@Override
	public String toString() {
		return stringBuilder == null ? "" : stringBuilder.toString();
	}

}
