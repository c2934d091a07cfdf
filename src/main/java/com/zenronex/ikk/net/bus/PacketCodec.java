package com.zenronex.ikk.net.bus;

import com.zenronex.ikk.encrypt.Encrypt;

import java.nio.ByteBuffer;

/**
 * A packet is a 40-byte header, an encrypted body and one tail byte. Received bytes accumulate
 * until a whole packet is buffered.
 */
public class PacketCodec {

    // 包加解密相关代码
    private Encrypt encryptor = new Encrypt();
    public byte[] key = new byte[16]; // session key
    private ByteBuffer scratch = ByteBuffer.allocate(16);
    private RingBuffer recvBuffer = null; // data receiving buffer
    private static final int RECV_CAPACITY = 512000;

    public PacketCodec() {
        recvBuffer = new RingBuffer(RECV_CAPACITY);
    }
    /**
     * 编码（加密+包装）
     */
    public ByteBuffer encodePacket(PacketHeader header, byte[] data,
                                   int dataLen) {
        ByteBuffer bbData = ByteBuffer
                .allocate(40 + 1 + dataLen);
        // The body length goes into the header before it is serialized.
        header.setSeq(dataLen);
        bbData.put(header.toBytes());
        if (dataLen > 0) {
            // keyIdx -1 selects the session key. Any other index selects public-key encryption.
            if (header.keyIdx != -1) {
                encryptor.EncryptByPubKey(data, dataLen, header.keyIdx,
                        header.subType);
            } else {
                encryptor.Encrypt(data, dataLen, key, header.subType);
            }
            bbData.put(data, 0, dataLen);
        }
        bbData.put(header.tail);
        return bbData;
    }
    /**
     * 解码（解包+解密）
     */
    public byte[] decodePacket(PacketHeader header, byte[] buf,
                               int dataLen) {
        if (dataLen > 0) {
            recvBuffer.append(buf, 0, dataLen);
        }

        if (recvBuffer.getSize() >= 40) {

            // 尚未解析Header时先解析
            if (!header.isParsed()) {
                // The parsed header is kept across calls until its packet is consumed, so the same
                // header object must be passed every time.
                header.parse(recvBuffer.peek(0, 40));
            }

            // 包长度超出接收缓冲区可容纳范围时丢弃已缓存数据
            if (header.seq < 0 || header.seq > RECV_CAPACITY - 40 - 1) {
                header.setParsed(false);
                recvBuffer.consume(recvBuffer.getSize());
                return null;
            }

            // 数据未收全则等待
            int expectedSize = 40 + header.seq + 1;
            if (recvBuffer.getSize() < expectedSize) {
                return null;
            }
            //截取数据部分
            byte[] data = new byte[header.seq];
            System.arraycopy(recvBuffer.getBuffer(), 40, data, 0,
                    header.seq);
            //如果密钥索引不等于-1，则用公钥解密，否则用密钥解密
            if (header.keyIdx != -1) {
                encryptor.DecryptByPubKey(data, data.length, header.keyIdx,
                        header.subType);
            } else {
                encryptor.Decrypt(data, data.length, this.key,
                        header.subType);
            }
            //重置Header的解析状态
            header.setParsed(false);
            // Only this packet is consumed. Bytes of a following packet stay for the next call,
            // which may pass dataLen 0.
            recvBuffer.consume(expectedSize);
            return data;
        }
        return null;
    }


}
