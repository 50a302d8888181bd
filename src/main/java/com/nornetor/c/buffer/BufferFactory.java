/*
 * Contract for allocating, tracking and releasing ByteBuffers; BufferUtil.allocate calls allocate
 * and then track on each buffer.
 */
package com.nornetor.c.buffer;

import java.nio.ByteBuffer;

public interface BufferFactory {

    ByteBuffer allocate(int size, String type);

    void track(ByteBuffer buffer);

    void release(ByteBuffer buffer);

}
