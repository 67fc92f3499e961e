/*
 * Checks that a HandleRequest survives Java serialization: a flag and two contents are written
 * through ObjectOutputStream, read back, and compared.
 */
package com.minovel.livechat.share;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class HandleRequestTest {

    @Test
    void readsBackFlagAndContentInOrder() throws Exception {
        HandleRequest request = new HandleRequest();
        request.setFlag(3);
        request.addContent("first");
        // Non-ASCII content checks that text other than ASCII comes back unchanged.
        request.addContent("第二");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(request);
        }
        HandleRequest read;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            read = (HandleRequest) in.readObject();
        }
        assertEquals(3, read.getFlag());
        // Reading by index checks that the contents come back in the order they were added.
        assertEquals("first", read.getContent(0));
        assertEquals("第二", read.getContent(1));
    }
}
