/*
 * Holds one cached value and its serialized byte length, turning the value into bytes and back
 * with Java object serialization. toStream produces bytes for writing out, readFrom rebuilds the
 * value from a stream, and copy stores an independent copy by round-tripping through
 * serialization. Each of these three sets size, which the memory cache uses as the entry's weight,
 * so size means nothing until one of them has run. I/O and class-loading failures are printed and
 * swallowed, and the previous value stays in place.
 */
package com.dalnorix.data.acquisition.cache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheEntry<T> implements Serializable {

    private T value = null;
    /**
     * Serialized byte count of the value; stays 0 until toStream, readFrom or copy sets it.
     */
    private int size;

    public CacheEntry() {
    }

    /**
     * 返回value的长度，即存储对象的长度（字节数）
     */
    protected int getSize() {
        // Byte count recorded by the most recent toStream, readFrom or copy call.
        return size;
    }

    public T getValue() {
        return value;
    }

    protected final void setValue(T value) {
        this.value = value;
    }

    /**
     * 返回当前对象的序列化数据
     * 如果value为null 则返回null
     */
    protected InputStream toStream() {
        // A null value yields null rather than an empty stream, so callers must check the result.
        if (value != null) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(bao);
                oos.writeObject(value);
                byte[] bytes = bao.toByteArray();
                // Records the byte count as a side effect, so serializing an entry for disk also
                // sets its weight.
                size = bytes.length;

                oos.flush();
                oos.close();

                // The returned stream wraps the byte array, so closing the output streams in
                // finally does not affect it.
                return new ByteArrayInputStream(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bao.flush();
                    bao.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached for a null value and also when serialization throws.
        return null;
    }

    public void readFrom(InputStream in) {
        if (in != null) {
            ByteArrayOutputStream bao = null;
            ObjectInputStream ois = null;

            try {
                bao = new ByteArrayOutputStream();
                // Reads the whole input into memory in 1 KB chunks so size reflects the full
                // stored length; for example, 2500 bytes take three reads of 1024, 1024 and 452.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bao.write(buffer, 0, len);
                }
                byte[] bytes = bao.toByteArray();
                size = bytes.length;
                ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
                // Unchecked cast, so a mismatched type only shows up when the caller uses the
                // value.
                setValue((T) ois.readObject());
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (bao != null) {
                    try {
                        bao.flush();
                        bao.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The caller's stream is closed here on success and on failure, so it cannot be
                // reused after this call.
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 数据更新 通过序列化输入流 来进行数据拷贝
     */
    public void copy(T source) {
        // A null source is ignored, leaving value and size unchanged.
        if (source != null) {
            ByteArrayOutputStream out = null;
            ObjectInputStream in = null;
            try {
                out = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(out);
                oos.writeObject(source);
                byte[] bytes = out.toByteArray();
                size = bytes.length;
                in = new ObjectInputStream(new ByteArrayInputStream(bytes));
                // Deserializing the bytes just written gives a separate object graph, so later
                // changes to source do not reach the cached value.
                setValue((T) in.readObject());

                oos.flush();
                oos.close();
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.flush();
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
