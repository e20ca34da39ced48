/*
 * Base class for framed packets: write emits a version byte, a type byte, the LengthCodec-encoded
 * length and the payload, then flushes the stream.
 */
package com.lenovo.anyshare.sdk.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 数据报基类
 * 
 */
public abstract class Packet {
    protected byte  version = 1;
    protected byte type;
    protected int       length;
    protected byte[] payload;

    protected Packet(byte type){
        this.type = type;
        length = 0;
    }

    @Override
    public String toString() {
        return "Packet [version = " + version + ", type = " + type + ", length = " + length + "]";
    }

    public void write(OutputStream os) throws IOException {
        os.write(version & 0xFF);
        os.write(type & 0xFF);
        os.write(LengthCodec.encode(length));
        // Payload is written only when length is positive, so a subclass that sets payload must
        // set length too.
        if(length > 0)
            os.write(payload);
        os.flush();
    }
}
