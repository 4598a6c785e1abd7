/*
 * Turns outgoing strings into framed binary packets, and rebuilds incoming strings from a stream
 * of received byte chunks. Each packet is a 2-byte type and a 4-byte data length, both
 * little-endian, followed by the data. The data is plain charset bytes, GZIP output, XOR output,
 * or GZIP then XOR, chosen in stringToPackBytes from the key, algorithm, supportZip and zipLimit
 * settings. On receipt, bytes2ReadBufferAndCheck appends chunks to readBuffers and uses a
 * PackParser on the first chunk to read the header; once enough bytes are buffered, it cuts out
 * one packet and decodes it by its type. The parser and the chunk list are state shared between
 * calls: a packet's header is read once and kept until that packet is decoded and the parser is
 * dropped. Compression and XOR timings and byte counts are added to the runtime statistics table
 * under the SIN_TS_ keys.
 */
package com.aj.frame.net;

import com.aj.frame.api.F;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 二进制传输通道抽象，用于提供二进制化数据传输能力
 *
 */
public abstract class BinaryChannelAbstract extends TransportChannelAbstract {

    /**
     * Packet type codes written as the 2-byte header. Upper-case and lower-case pairs differ only
     * in whether the sender had compression enabled. INC and ERR are never written by packaged;
     * they are only returned by packType for a too-short or unrecognised header.
     */
    private enum BinaryPackType {
        USU(0x7D44), usu(0x7D40), ZIP(0x7D46), EZIP(0x7D47), ENC(0x7D45), enc(0x7D41), INC(0), ERR(-1);

        private int value;

        BinaryPackType(int val) {
            this.value = val;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * 数据包解析器
     *
     */
    protected static class PackParser {
        /**
         * 包头大小：6字节
         */
        public static final int PackHeadBytes = 6; // 2(type)+4(len)
        /**
         * 包最小大小：6字节
         */
        public static final int MinPackBytes = PackHeadBytes;

        /**
         * 当前包缓冲数据
         */
        private byte[] bytes;

        /**
         * Keeps a reference to the buffered first chunk, not a copy, and reads header values from
         * it lazily.
         */
        public PackParser(byte[] first) {
            this.bytes = first;
        }

        /**
         * 以当前数据缓冲构造的包字节大小
         *
         * @return int 包字节大小
         */
        public int packBytes() {
            // Whole packet size is the header plus the declared data length, so a declared length
            // of 10 gives 16. If the buffer is still shorter than the header, dataBytes yields -1
            // and this gives 5.
            return dataBytes() + PackHeadBytes;
        }

        /**
         * Cached declared data length; stays -1 until the header has been read from a buffer of at
         * least 6 bytes.
         */
        private int databytes = -1;

        /**
         * 包数据字节大小
         *
         * @return int 包数据字节大小
         */
        public int dataBytes() {
            if (bytes.length >= MinPackBytes) {
                if (databytes < 0) {
                    // Reads the length from bytes 2 to 5 only once and then reuses the cached
                    // value, so each new packet needs a new parser.
                    databytes = toInt(this.bytes, 2, 4);
                }
            }
            return databytes;
        }

        /**
         * 包类型
         */
        public BinaryPackType packType() {
            // 解析包头，返回对应的包类型
            if (bytes.length >= 2) {
                // Header bytes are little-endian, so the bytes {0x44, 0x7D} decode to 0x7D44 and
                // match USU.
                int headVal = toInt(bytes, 0, 2);
                if (headVal == BinaryPackType.USU.getValue()) {
                    return BinaryPackType.USU;
                } else if (headVal == BinaryPackType.usu.getValue()) {
                    return BinaryPackType.usu;
                } else if (headVal == BinaryPackType.ZIP.getValue()) {
                    return BinaryPackType.ZIP;
                } else if (headVal == BinaryPackType.ENC.getValue()) {
                    return BinaryPackType.ENC;
                } else if (headVal == BinaryPackType.enc.getValue()) {
                    return BinaryPackType.enc;
                } else if (headVal == BinaryPackType.EZIP.getValue()) {
                    return BinaryPackType.EZIP;
                } else {
                    return BinaryPackType.ERR;
                }
            } else {
                // With fewer than two bytes the type cannot be known yet.
                return BinaryPackType.INC;
            }
        }

        /**
         * 销毁对象，释放所有资源引用
         *
         * @return PackParser
         */
        public PackParser destory() {
            // Drops the buffer reference; the cached length stays, but the receive path discards
            // the parser right after this call.
            bytes = null;
            return this;
        }

        /**
         * Writes the low len bytes of number starting at pos, least significant first, and drops
         * any higher bytes. For example, len 2 keeps only the low 16 bits of a type code.
         */
        public static void toBytes(int number, byte[] bytes, int pos, int len) {
            // 按低字节在前的顺序写入
            int temp = number;
            for (int i = 0; i < len; i++) {
                bytes[i + pos] = (byte) (temp & 0xff);
                temp = temp >> 8; // 向右移8位
            }
        }

        public static int toInt(byte[] b, int pos, int len) {
            // Negative bytes are mapped into 128..255, the same as b & 0xff, so each byte
            // contributes its unsigned value.
            int i = b[pos] < 0 ? (b[pos] & 0x7f) + 0x80 : b[pos];
            pos += 1;
            // len counts down after each byte, so a len of 1, 2 or 3 stops early and at most four
            // bytes are read. For example, len 4 over {0x10,0,0,0} gives 16.
            if (--len < 1) {
                return i;
            }
            i |= (b[pos] < 0 ? (b[pos] & 0x7f) + 0x80 : b[pos]) << 8;
            pos += 1;
            if (--len < 1) {
                return i;
            }
            i |= (b[pos] < 0 ? (b[pos] & 0x7f) + 0x80 : b[pos]) << 16;
            pos += 1;
            if (--len < 1) {
                return i;
            }
            i |= (b[pos] < 0 ? (b[pos] & 0x7f) + 0x80 : b[pos]) << 24;

            return i;
        }
    }

    /**
     * 对象加密器接口，适用对象序列化为二进制结果的加解密
     *
     */
    private interface Encryptor {
        /**
         * 设置加密密钥
         *
         * @param key 密钥
         * @return Encryptor 加密器本身
         */
        public Encryptor setEncryptKey(String key);

        /**
         * 设置解密密钥
         *
         * @param key 密钥
         * @return Encryptor 加密器本身
         */
        public Encryptor setDecryptKey(String key);

        /**
         * 对字节数组进行加密
         *
         * @param data 二进制字节
         * @return byte[] 加密后的二进制字节
         */
        public byte[] encrypt(byte[] data);

        /**
         * 对字节数组进行加密
         *
         * @param data  二进制数据
         * @param start 操作起始位置
         * @param len   操作数据长度
         * @return byte[] 加密后的二进制字节
         */
        public byte[] encrypt(byte[] data, int start, int len);

        /**
         * 对字节数组进行解密
         *
         * @param data 二进制字节
         * @return byte[] 解密后的二进制字节
         */
        public byte[] decrypt(byte[] data);

        /**
         * 对字节数组进行解密
         *
         * @param data  二进制数据
         * @param start 操作起始位置
         * @param len   操作数据长度
         * @return byte[] 解密后的二进制字节
         */
        public byte[] decrypt(byte[] data, int start, int len);
    }

    /**
     * 异或加解密实现，设置密钥时进行密钥扩展
     *
     */
    private static class XorEncryptor implements Encryptor {
        /**
         * 应使用密钥块数
         */
        private int keyBlockNumber = 4;

        /**
         * Key given to a fresh encryptor in decrypt, which expands it as that encryptor's
         * encryption key.
         */
        private String decryptKey;

        public XorEncryptor(String encKey, String decKey) {
            setEncryptKey(encKey);
            setDecryptKey(decKey);
        }

        /**
         * Expands the key into keyBlockNumber 16-byte MD5 blocks. Block one is the MD5 of the
         * key's UTF-8 bytes, and each later block is the MD5 of the block before it, so 4 blocks
         * give a 64-byte key stream. A null key leaves keyBytes unchanged.
         */
        public Encryptor setEncryptKey(String key) { // 基于密钥的密钥扩展
            // The expansion cache is one static HashMap used by every instance, so each lookup and
            // insert runs under the map's own lock.
            synchronized (keyBytesBuffer) {
				// The assignment inside the condition loads a cached expansion when one exists, so
				// expansion runs once per distinct key string.
				if (key != null && (keyBytes = keyBytesBuffer.get(key)) == null) {
					try {
						MessageDigest md5 = MessageDigest.getInstance("MD5");
						// Block count is clamped to the range 1..256.
						int c = keyBlockNumber < 1 ? 1 : (keyBlockNumber > 256 ? 256 : keyBlockNumber);
						byte[] encryptKeyBytes = new byte[16 * c];
						byte[] bytes = key.getBytes("UTF-8");
						for (int i = 0; i < c; i++) {
							md5.update(bytes);
							byte[] md5bytes = md5.digest();
							md5.reset();
							System.arraycopy(md5bytes, 0, encryptKeyBytes, i * 16, md5bytes.length);
							// Each later block digests the previous block's 16 bytes, not the key
							// again.
							bytes = md5bytes;
						}
						keyBytesBuffer.put(key, encryptKeyBytes);
						keyBytes = encryptKeyBytes;
					} catch (NoSuchAlgorithmException e) {
					} catch (UnsupportedEncodingException e) {
					}
                }
			}
            return this;
        }

        private static Map<String, byte[]> keyBytesBuffer = new HashMap<>();

        private byte[] keyBytes;

        public Encryptor setDecryptKey(String key) { // 解密时以解密密钥扩展
            this.decryptKey = key;
            return this;
        }

        /**
         * XORs data in place with the key stream, wrapping to the key's first byte after its last,
         * and returns the same array. Elapsed time is added to SIN_TS_EncTime whether or not a key
         * was present.
         */
        public byte[] encrypt(byte[] data) {
            byte[] ebytes = null;
            long time = System.currentTimeMillis();
            if (keyBytes != null && keyBytes.length > 0) {
                int ki = 0;
                for (int i = 0; i < data.length; i++) {
                    data[i] ^= keyBytes[ki++];
                    if (ki >= keyBytes.length) {
                        ki = 0;
                    }
                }
                ebytes = data;
            } else {
                // Without expanded key bytes nothing is changed and null is returned; the callers
                // in this class treat null as a failed conversion.
                F.log().e("试图用异或算法加解密数据时，未指定有效的加密密钥");
            }
            F.runtimeStatisticsTable().addCount(SIN_TS_EncTime,
                    System.currentTimeMillis() - time);
            return ebytes;
        }

        /**
         * Copies the slice first, so the caller's buffer, such as a received packet with its
         * header, is left unchanged.
         */
        public byte[] encrypt(byte[] data, int start, int len) {
            byte[] bytes = new byte[len];
            System.arraycopy(data, start, bytes, 0, len);
            return encrypt(bytes);
        }

        /**
         * XOR is its own inverse, so decryption is encryption by a new encryptor built from the
         * decryption key. When both ends use matching keys, the original bytes come back.
         */
        public byte[] decrypt(byte[] data) {
            return new XorEncryptor(decryptKey, decryptKey).encrypt(data);
        }

        public byte[] decrypt(byte[] data, int start, int len) {
            return new XorEncryptor(decryptKey, decryptKey).encrypt(data, start, len);
        }
    }

    /**
     * Compared with the string's char count, not its encoded byte count; a negative value turns
     * compression off.
     */
    private int zipLimit = 1024; // 默认大于1024个字符时，才进行压缩
    /**
     * Also chooses between upper-case and lower-case packet types, and is switched off when a
     * lower-case packet is received.
     */
    private boolean supportZip = true;

    /**
     * 是否支持数据压缩，支持数据压缩时，若数据字符数大于设定阈值时，就会对数据进行压缩
     *
     * @param supportZip 是否支持数据压缩
     * @return this
     */
    public BinaryChannelAbstract setSupportZip(boolean supportZip) {
        this.supportZip = supportZip;
        return this;
    }

    /**
     * 加密算法
     */
    private String encryptionAlgorithm = "XOR";
    /**
     * Encryption is used on send only when this key is non-empty and an algorithm is set.
     */
    private String encryptKey;
    private String decryptKey;

    /**
     * 设置二进制数据传输的加密算法
     *
     * @param alg 算法名，可以用空串/null禁用加密功能，默认使用XOR
     * @return this
     */
    public BinaryChannelAbstract setEncryptionAlgorithm(String alg) {
        // Upper-cased so that getEncryptor's match on "XOR" ignores case.
        if (alg != null) {
            this.encryptionAlgorithm = alg.toUpperCase();
        } else {
            this.encryptionAlgorithm = null;
        }
        return this;
    }

    /**
     * 设置二进制数据传输的加密密钥
     *
     * @param encryptKey 加密密钥，设置加密密钥，同时也自动设置解密密钥，可以单独设置解密密钥
     * @return this
     */
    public BinaryChannelAbstract setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
        // The decryption key follows the encryption key only while no decryption key has been set,
        // so calling setDecryptKey first keeps its value.
        if (this.decryptKey == null) {
            this.decryptKey = this.encryptKey;
        }
        return this;
    }

    /**
     * 设置二进制数据传输的解密密钥
     *
     * @param decryptKey 解密密钥，设置解密密钥，可以单独设置解密密钥
     * @return this
     */
    public BinaryChannelAbstract setDecryptKey(String decryptKey) {
        // A null argument falls back to the current encryption key when there is one; otherwise
        // the decryption key becomes null.
        if (decryptKey == null && this.encryptKey != null) {
            this.decryptKey = this.encryptKey;
        } else {
            this.decryptKey = decryptKey;
        }
        return this;
    }

    /**
     * 设置开启数据压缩时的压缩阈值，只有发送数据字符数大于设定阈值时，才会对数据进行压缩，否则不会进行压缩
     *
     * @param zipLimit 设置开启数据压缩时的压缩阈值
     * @return this
     */
    public BinaryChannelAbstract setZipLimit(int zipLimit) {
        this.zipLimit = zipLimit;
        return this;
    }

    /**
     * 二进制编码/解码字符集
     */
    protected String charset = null;

    /**
     * 设置二进制编码/解码字符集
     *
     * @param charset 二进制编码/解码字符集
     * @return this
     */
    public BinaryChannelAbstract setCharset(String charset) {
        this.charset = charset;
        return this;
    }

    /**
     * 获取二进制编码/解码字符集
     *
     * @return String 若设置过则返回设置的字符集，否则返回默认属性配置
     */
    public String getCharset() {
        // A missing or empty charset is replaced by the configured default from settings and kept
        // for later calls.
        if (this.charset == null || this.charset.length() < 1) {
            this.charset = F.getSettingsValue(F.SN_CHARSET);
        }
        return charset;
    }

    /**
     * Socket 接收缓存区缓存数据
     */
    protected List<byte[]> readBuffers = new ArrayList<byte[]>();
    /**
     * 读取超时时间，单位毫秒，默认 30000 毫秒
     */
    protected long readTimeout = 30 * 1000;

    /**
     * 获取读取超时时间，单位毫秒
     *
     * @return long 设置的读取超时时间，单位毫秒
     */
    public long getReadTimeout() {
        return readTimeout;
    }

    /**
     * 设置读取超时时间，单位毫秒
     *
     * @param readTimeout 读取超时时间，单位毫秒
     * @return this
     */
    public BinaryChannelAbstract setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /*
     * （非 Java 文档） 关闭传输通道，并清空接收缓冲区
     *
     * @see com.aj.frame.net.TransportChannel#close()
     */
    public TransportChannel close() {
        // Clears buffered chunks and the current parser after the base close, so no partial packet
        // remains buffered.
        super.close();
        clearReadBuffer();
        return this;
    }

    // 数据包解析器
    private PackParser packParser = null;

    // 接收统计相关
    /**
     * 业务统计指标代码 SIN_TS_ZipTime，表示：数据压缩累计耗时，单位毫秒
     */
    public static final String SIN_TS_ZipTime = "传输统计.数据压缩累计耗时";
    /**
     * 业务统计指标代码 SIN_TS_UnzipTime，表示：数据解压累计耗时，单位毫秒
     */
    public static final String SIN_TS_UnzipTime = "传输统计.数据解压累计耗时";
    /**
     * 业务统计指标代码 SIN_TS_EncTime，表示：数据加解密累计耗时，单位毫秒
     */
    public static final String SIN_TS_EncTime = "传输统计.数据加解密累计耗时";
    /**
     * 业务统计指标代码 SIN_TS_ZipBytes，表示：数据压缩累计节省字节数，单位字节
     */
    public static final String SIN_TS_ZipBytes = "传输统计.数据压缩累计节省字节数";
    /**
     * 业务统计指标代码 SIN_TS_UnzipBytes，表示：数据解压累计节省字节数，单位字节
     */
    public static final String SIN_TS_UnzipBytes = "传输统计.数据解压累计节省字节数";

    /*
     * （非 Java 文档） 将String类型数据转换为二进制字节，以便发送
     *
     * @param data 待转换字符串
     *
     * @return byte[] 转换后的字节数组
     */
    protected byte[] stringToPackBytes(String data) {
        // With no key, supportZip true and zipLimit 1024, a 2000-char string becomes ZIP and a
        // 500-char string becomes USU; with a key set, they become EZIP and ENC. When supportZip
        // is false, only the lower-case plain or encrypted types are chosen.
        BinaryPackType packType = BinaryPackType.USU;
        if (this.encryptKey != null && this.encryptKey.length() > 0 && this.encryptionAlgorithm != null
                && this.encryptionAlgorithm.length() > 0) {
            if (zipLimit < 0 || data.length() <= zipLimit || !this.supportZip) {
                packType = (this.supportZip ? BinaryPackType.ENC : BinaryPackType.enc);
            } else {
                packType = BinaryPackType.EZIP;
            }
        } else {
            if (zipLimit < 0 || data.length() <= zipLimit || !this.supportZip) {
                packType = (this.supportZip ? BinaryPackType.USU : BinaryPackType.usu);
            } else {
                packType = BinaryPackType.ZIP;
            }
        }
        if (packType == BinaryPackType.ENC || packType == BinaryPackType.enc) {
            return stringToEncBytes(data);
        } else if (packType == BinaryPackType.USU || packType == BinaryPackType.usu) {
            return stringToUsuBytes(data);
        } else if (packType == BinaryPackType.EZIP) {
            return stringToEzipBytes(data);
        } else if (packType == BinaryPackType.ZIP) {
            return stringToZipBytes(data);
        } else {
            return null;
        }
    }

    /**
     * 工作流程：<br>
     * 将String转成二进制字节后，再进行压缩，打包，并返回得到的包字节
     *
     * @param data 待转换字符串
     * @return byte[] 转换后的字节数组
     */
    private byte[] stringToZipBytes(String data) {
        byte[] packBytes = null;
        try {
            // Compresses the charset-encoded bytes and frames them as ZIP; on an encoding or GZIP
            // error it logs the error and returns null.
            byte[] dataBytes = gzip(data.getBytes(getCharset())); // 压缩字节
            packBytes = packaged(dataBytes, BinaryPackType.ZIP);
        } catch (UnsupportedEncodingException e) {
            F.log().e("获取待传输字符串数据的" + getCharset() + "编码字节数据时出现异常.", e);
        } catch (IOException e) {
            F.log().e("待传输字符串数据的二进制数据用ZIP算法压缩时出现异常.", e);
        }
        return packBytes;
    }

    /**
     * SIN_TS_ZipBytes receives input size minus output size, which is negative whenever GZIP
     * output is larger than its input.
     */
    private byte[] gzip(byte[] bytes) throws IOException {
        long time = System.currentTimeMillis();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream zos = new GZIPOutputStream(baos);
        zos.write(bytes);
        // Closing the GZIP stream writes its trailer into baos, so the bytes must be taken only
        // after this close.
        zos.close();
        byte[] ziped = baos.toByteArray();
        baos.close();

        F.runtimeStatisticsTable().addCount(SIN_TS_ZipTime, System.currentTimeMillis() - time);
        F.runtimeStatisticsTable().addCount(SIN_TS_ZipBytes, bytes.length - ziped.length);
        return ziped;
    }

    /**
     * Inflates length bytes starting at offset, so received packets can be inflated past their
     * 6-byte header without copying.
     */
    private byte[] ungzip(byte[] bytes, int offset, int length) throws IOException {
        long time = System.currentTimeMillis();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes, offset, length);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        GZIPInputStream zis = new GZIPInputStream(bais);
        byte[] uzBuf = new byte[1024];
        int readed = 0;
        // Reads in pieces of up to 1024 bytes until the stream reports end of data.
        while ((readed = zis.read(uzBuf)) > 0) {
            baos.write(uzBuf, 0, readed);
        }
        zis.close();
        bais.close();
        byte[] uzBytes = baos.toByteArray();
        baos.close();

        F.runtimeStatisticsTable().addCount(SIN_TS_UnzipTime, System.currentTimeMillis() - time);
        // Records bytes gained by decompression: inflated size minus compressed length.
        F.runtimeStatisticsTable().addCount(SIN_TS_UnzipBytes, uzBytes.length - length);
        return uzBytes;
    }

    /**
     * 工作流程：<br>
     * 将String转成二进制字节后，再进行压缩，加密，打包，并返回得到的包字节
     *
     * @param data 待转换字符串
     * @return byte[] 转换后的字节数组
     */
    private byte[] stringToEzipBytes(String data) {
        // Order is compress then encrypt, which stringFromEzip reverses as decrypt then
        // decompress.
        byte[] packBytes = null;
        try {
            byte[] dataBytes = data.getBytes(getCharset());
            // GZIP压缩一次
            byte[] zipBytes = gzip(dataBytes);
            // 再加密
            byte[] encBytes = getEncryptor().encrypt(zipBytes);
            // 再打包
            if (encBytes != null) {
                // A null from the encryptor, meaning no key bytes, leaves packBytes null.
                packBytes = packaged(encBytes, BinaryPackType.EZIP);
            }
        } catch (UnsupportedEncodingException e) {
            F.log().e("获取待传输字符串数据的" + getCharset() + "编码字节数据时出现异常.", e);
        } catch (IOException e) {
            F.log().e("待传输字符串数据的二进制数据用ZIP算法压缩时出现异常.", e);
        }
        return packBytes;
    }

    /**
     * 工作流程：<br>
     * 将String转成二进制字节后，再打包，并返回得到的包字节
     *
     * @param data 待转换字符串
     * @return byte[] 转换后的字节数组
     */
    private byte[] stringToUsuBytes(String data) {
        byte[] packBytes = null;
        try {
            byte[] dataBytes = data.getBytes(getCharset());
            // Picks USU or usu from supportZip again, matching the choice made in
            // stringToPackBytes.
            packBytes = packaged(dataBytes, this.supportZip ? BinaryPackType.USU : BinaryPackType.usu);
        } catch (UnsupportedEncodingException e) {
            F.log().e("获取待传输字符串数据的" + getCharset() + "编码字节数据时出现异常.", e);
        }
        return packBytes;
    }

    /**
     * 打包字节数组，并返回包字节
     *
     * @param bytes 包数据字节数组
     * @param type  包类型
     * @return byte[] 转换后的字节数组
     */
    private byte[] packaged(byte[] bytes, BinaryPackType type) {
        // Frame layout: bytes 0-1 hold the type, bytes 2-5 the data length, then the data. For
        // example, 3 data bytes give a 9-byte packet whose bytes 2-5 are {3,0,0,0}.
        byte[] packBytes = new byte[bytes.length + PackParser.PackHeadBytes];
        // 填充包头信息
        PackParser.toBytes(type.getValue(), packBytes, 0, 2); // 2(type)
        PackParser.toBytes(bytes.length, packBytes, 2, 4); // 4(len)
        // 填充包数据
        System.arraycopy(bytes, 0, packBytes, PackParser.PackHeadBytes, bytes.length);
        return packBytes;
    }

    /**
     * 工作流程：<br>
     * 将String转成二进制字节后，再进行加密，打包，并返回得到的包字节
     *
     * @param data 待转换字符串
     * @return byte[] 转换后的字节数组
     */
    private byte[] stringToEncBytes(String data) {
        byte[] packBytes = null;
        try {
            byte[] dataBytes = getEncryptor().encrypt(data.getBytes(getCharset()));
            if (dataBytes != null) {
                // When encryption returns null, this returns null without framing anything.
                packBytes = packaged(dataBytes, this.supportZip ? BinaryPackType.ENC : BinaryPackType.enc);
            }
        } catch (UnsupportedEncodingException e) {
            F.log().e("获取待传输字符串数据的" + getCharset() + "编码字节数据时出现异常.", e);
        }
        return packBytes;
    }

    /**
     * 累计读取的数据总字节，用于接收性能统计
     */
    public int allReadBytesCount = 0;

    /**
     * 将二进制数据字节存入Socket接收缓存区缓存<br>
     * 检查第一个包字节，以便控制数据包拆包
     * <b>当包类型无法识别时，将返回null</b>
     *
     * @param bytes 要进行生效性检查的二进制数据字节
     * @return String 生效性检查后得到的待生效的二进制数据
     */
    protected String bytes2ReadBufferAndCheck(byte[] bytes) {
        // Null or empty input adds nothing but still runs the parse below, so a call with null can
        // extract a further packet that is already buffered.
        if (bytes != null && bytes.length > 0) {
            allReadBytesCount += bytes.length;
            // 把接收到的字节序列追加到缓存区中
            readBuffers.add(bytes);
        }
        // 缓冲第一个包的字节长度不满足构造包数据最小长度（6字节），就把其后缓存的数据依次合并进去
        while (readBuffers.size() > 1 && readBuffers.get(0).length < PackParser.MinPackBytes) {
            // Merges the next chunk into the first until the first holds a full 6-byte header or
            // only one chunk remains.
            byte[] first = readBuffers.get(0); // 第一个包数据
            byte[] next = readBuffers.remove(1);
            byte[] tmp = new byte[first.length + next.length];
            System.arraycopy(first, 0, tmp, 0, first.length);
            System.arraycopy(next, 0, tmp, first.length, next.length);
            readBuffers.set(0, tmp);
        }
        // 接收缓冲区至少要有一个字节序列，且第一个字节序列长度满足构造包数据最小长度（6字节），才能继续往下分析
        if (readBuffers.size() >= 1 && readBuffers.get(0).length >= PackParser.MinPackBytes) {
            // The parser is created once per packet and kept across calls until that packet is
            // decoded, so its cached header stays bound to the packet at the head of the buffer.
            if (packParser == null) {
                packParser = new PackParser(readBuffers.get(0));
            }
            BinaryPackType type = packParser.packType();
            // An unrecognised header leaves no way to find the next packet boundary, so all
            // buffered data is dropped and null is returned.
            if (type == BinaryPackType.ERR) {// 出错了
                clearReadBuffer();
                return null;
            } else {
				// The total across all chunks decides whether one complete packet is available. If
				// it is not, the method falls through and returns an empty string, meaning wait
				// for more data.
				int buffedBytes = 0;// 缓存区中的数据总字节量
				for (int i = 0; i < readBuffers.size(); i++) {
					buffedBytes += readBuffers.get(i).length;
				}
				if (buffedBytes >= packParser.packBytes()) {// 已有足够的字节量，按指定分析器进行解析
					byte[] buf = null;
					// The packet spans several chunks, so bytes are copied from the head of the
					// list until packBytes are collected. For example, a 16-byte packet in chunks
					// of 8 and 12 takes all 8 bytes and removes that chunk, then takes 8 of the 12
					// and leaves the other 4 as the new first chunk.
					if (readBuffers.get(0).length < packParser.packBytes()) {// 有拆包，需要重组完整数据包
						buf = new byte[packParser.packBytes()];
						int dpos = 0;// 已接收数据位置
						int rest = packParser.packBytes(); // 剩余要接收的数据
						while (readBuffers.size() > 0 && rest > 0) {
							byte[] data = readBuffers.get(0);
							int len = data.length;
							if (len > rest) { // 数据缓存区中的本包数据字节多于剩余字节，则完成本次重组
								len = rest;
							}
							System.arraycopy(data, 0, buf, dpos, len);
							if (len < data.length) {// 数据缓存区中的本包数据字节多于剩余字节，则完成本次重组，并使缓存区中数据只剩余下一包数据
								byte[] restData = new byte[data.length - len];// 剩下的包数据
								System.arraycopy(data, len, restData, 0, restData.length);
								readBuffers.set(0, restData);
								break;
							} else {
								readBuffers.remove(0);// 移除已读取完的包数据
							}
							// 某包数据重组结束后的处理
							rest -= len;
							dpos += len;
						}
					} else {// 无拆包，直接按单一包进行解析
						// The whole packet lies inside the first chunk; any bytes after it belong
						// to the next packet and are kept as the new first chunk.
						buf = readBuffers.get(0);
						if (buf.length > packParser.packBytes()) {// 还有多余字节，即有粘包，新创建字节数组，以容纳多余的字节数量
							byte[] firstData = new byte[buf.length - packParser.packBytes()];
							System.arraycopy(buf, packParser.packBytes(), firstData, 0, firstData.length);
							readBuffers.set(0, firstData);
						} else {
							readBuffers.remove(0);// 移除已读取完的包数据
						}
					}
					// Decoding must happen before the parser is destroyed, because the decoders
					// read the data length from packParser.
					String data = stringFromPackbytes(buf, packParser.packType());
					// 重置数据包解析器，为下一包服务
					packParser.destory();
					// Clearing the parser makes the next call read a fresh header from the chunk
					// that is now first. Only one packet is returned per call; any further
					// complete packets stay buffered.
					packParser = null;
					buf = null;
					return data;
                }
            }
        }
        // 还不够包的字节量，等待下次读取
        return "";
    }

    /**
     * 组装包字节为字符串得到待返回数据
     *
     * @param buf 包字节
     * @return String 最终的到的字符串
     */
    private String stringFromPackbytes(byte[] buf, BinaryPackType packType) {
        if (packType == BinaryPackType.ENC) {
            // 字符串数据为加密的二进制字节，需要进行解密
            return stringFromEnc(buf);
        } else if (packType == BinaryPackType.enc) {
            // A lower-case packet from the peer switches this channel's own sending to
            // uncompressed lower-case types from then on.
            this.supportZip = false;
            // 字符串数据为加密的二进制字节，需要进行解密
            return stringFromEnc(buf);
        } else if (packType == BinaryPackType.USU) {
            // 字符串数据为编码字节数组
            return stringFromUsu(buf);
        } else if (packType == BinaryPackType.usu) {
            this.supportZip = false;
            // 字符串数据为编码字节数组
            return stringFromUsu(buf);
        } else if (packType == BinaryPackType.EZIP) {
            // 字符串数据为加密的GZIP压缩二进制字节，需要进行解密、解压
            return stringFromEzip(buf);
        } else if (packType == BinaryPackType.ZIP) {
            // 字符串数据为GZIP压缩二进制字节，需要进行解压
            return stringFromZip(buf);
        } else {// 出错了
            // Any other type returns null, the same signal as an unrecognised header.
            return null;
        }
    }

    /**
     * 字符串数据为GZIP压缩二进制字节，需要进行解压
     *
     * @param buf    待处理数据字节数组
     * @return String 处理后的字符串
     */
    private String stringFromZip(byte[] buf) {
        String data = null;
        byte[] uzBytes = null;
        // Inflates the data section after the header; a GZIP error is logged and yields an empty
        // string rather than null.
        try {
        	// GZIP解压一次
        	uzBytes = ungzip(buf, PackParser.PackHeadBytes, packParser.dataBytes());
        } catch (IOException e1) {
        	F.log().e("将Socket接收缓存区中的二进制数据用ZIP算法解压时出现异常.", e1);
        	return "";
        }
		// 字节数组转字符串
		try {
			data = new String(uzBytes, getCharset());
		} catch (UnsupportedEncodingException e) {
			F.log().e("将Socket接收缓存区中的二进制数据按照" + getCharset() + "编码构造字符串时出现异常.", e);
			data = "";
		}
        return data;
    }

    /**
     * 字符串数据为加密的GZIP压缩二进制字节，需要进行解密、解压
     *
     * @param buf    待处理数据字节数组
     * @return String 处理后的字符串
     */
    private String stringFromEzip(byte[] buf) {
        String data = null;
        // Decrypts a copy of the data section, then inflates the result; a null from decryption
        // gives an empty string.
        byte[] bytes = getEncryptor().decrypt(buf, PackParser.PackHeadBytes, packParser.dataBytes());
        // 字节数组解密
        if (bytes == null) {
            return "";
        }
        byte[] uzBytes = null;
        try {
        	// GZIP解压
        	uzBytes = ungzip(bytes, 0, bytes.length);
        } catch (IOException e1) {
        	F.log().e("将Socket接收缓存区中的二进制数据用GZIP算法解压时出现异常.", e1);
        	return "";
        }
		// 字节数组转字符串
		try {
			data = new String(uzBytes, getCharset());
		} catch (UnsupportedEncodingException e) {
			F.log().e("将Socket接收缓存区中的二进制数据按照" + getCharset() + "编码构造字符串时出现异常.", e);
			data = "";
		}
        return data;
    }

    /**
     * 字符串数据为编码字节数组
     *
     * @param buf 待处理数据字节数组
     * @return String 处理后的字符串
     */
    private String stringFromUsu(byte[] buf) {
        String data = null;
        // 字节数组转字符串
        try {
            // Decodes the data section straight from the packet buffer, skipping the 6 header
            // bytes.
            data = new String(buf, PackParser.PackHeadBytes, packParser.dataBytes(), getCharset());
        } catch (UnsupportedEncodingException e) {
            F.log().e("将Socket接收缓存区中的二进制数据按照" + getCharset() + "编码构造字符串时出现异常.", e);
            data = "";
        }
        return data;
    }

    /**
     * 字符串数据为加密的二进制字节，需要进行解密
     *
     * @param buf 待处理数据字节数组
     * @return String 处理后的字符串
     */
    private String stringFromEnc(byte[] buf) {
        String data = null;
        // Decryption works on a copied slice, so the received packet buffer keeps its contents.
        byte[] bytes = getEncryptor().decrypt(buf, PackParser.PackHeadBytes, packParser.dataBytes());
        // 字节数组解密
        if (bytes == null) {
            return "";
        }
        // 字节数组转字符串
        try {
            data = new String(bytes, getCharset());
        } catch (UnsupportedEncodingException e) {
            F.log().e("将Socket接收缓存区中的二进制数据按照" + getCharset() + "编码构造字符串时出现异常.", e);
            data = "";
        }
        return data;
    }

    /**
     * 获取加密器
     *
     * @return Encryptor
     */
    private Encryptor getEncryptor() {
        // Only "XOR" is recognised, and a new encryptor is made on each call; key expansion is
        // shared through the encryptor's static cache. Any other or null algorithm gives null.
        if (encryptionAlgorithm != null && "XOR".equals(encryptionAlgorithm)) {
            return new XorEncryptor(encryptKey, decryptKey);
        } else {
            return null;
        }
    }

    /**
     * 清空接收缓冲区，重置数据包解析器
     */
    private void clearReadBuffer() {
        // Also drops the current parser, so the next received chunk is read as the start of a new
        // packet.
        readBuffers.clear();
            if (packParser != null) {
                packParser.destory();
                packParser = null;
            }
    }
}
