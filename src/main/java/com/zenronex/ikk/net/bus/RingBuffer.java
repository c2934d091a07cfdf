package com.zenronex.ikk.net.bus;

/**
 * 数据接收缓冲区
 */
public class RingBuffer {
    /**
     * 缓冲区最大空间
     */
    private int capacity = 70000;
    
    /**
     * 缓冲区
     */
    private byte buffer[] = null;
    
    /**
     * 缓冲区使用大小
     */
    private int size = 0;
    
    /**
     * 构造函数
     */
    public RingBuffer() {
        // 初始化缓存区
        buffer = new byte[capacity];
    }
    
    /**
     * 构造函数
     * 
     * @param capacity
     *            缓冲区可使用最大空间
     */
    public RingBuffer(int capacity) {
        // The buffer is allocated once and never grows. Data always starts at index 0.
        this.capacity = capacity;
        buffer = new byte[capacity];
    }
    
    /**
     * 获取缓存区已使用大小
     */
    public int getSize() {
        return size;
    }
    
    /**
     * 获取缓存区
     */
    public byte[] getBuffer() {
        return buffer;
    }
    
    /**
     * 读取
     * 
     * @param start
     *            开始下标
     * @param _size
     *            长度
     */
    public byte[] peek(int start, int _size) {
        // The range is checked against capacity, not against the used size.
        if (capacity - start < _size) {
            return null;
        }
        byte result[] = new byte[_size];
        System.arraycopy(buffer, start, result, 0, _size);
        return result;
    }
    
    /**
     * 添加
     * 
     * @param data
     *            数据源
     * @param start
     *            读取数据源的开始下标
     * @param _size
     *            读取的长度
     */
    public int append(byte data[], int start, int _size) {
        // A chunk that does not fit is rejected whole: nothing is copied and -1 is returned.
        if ((capacity - size) < _size) {
            return -1;
        }
        System.arraycopy(data, start, buffer, size, _size);
        size += _size;
        return _size;
    }
    
    /**
     * 消耗
     * 
     * @param _size
     *            长度
     */
    public byte[] consume(int _size) {
        // Removes bytes from the front and shifts the rest to index 0. For example, size 100 with
        // consume(60) moves 40 bytes forward. It returns null when nothing remains.
        size -= _size;
        if (size > 0) {
            byte result[] = new byte[_size];
            byte remain[] = new byte[size];
            System.arraycopy(buffer, 0, result, 0, _size);
            System.arraycopy(buffer, _size, remain, 0, size);
            System.arraycopy(remain, 0, buffer, 0, size);
            return result;
        }
        return null;
    }
}
