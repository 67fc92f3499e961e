/*
 * Checks the binary frame that GatewayUtil.sendMessage writes by running a local server socket as
 * the gateway, which reads exactly one frame and replies OK. The expected length is a 32-byte
 * header, then the plate and time bytes, then a 4-byte length and the text bytes. The server reads
 * exactly that many bytes, so a frame of a different size fails the checks or leaves the wait to
 * time out after ten seconds.
 */
package com.minovel.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The gateway of sysinfo.properties (sendmessage.host.ip, sendmessage.port) is a local socket here. */
class GatewayUtilTest {

    @Test
    void sendMessageFramesHeaderPlatesTimeAndText() throws Exception {
        String plates = "A1, B2 ,";
        String time = "20260101120000";
        String text = "短信";
        // Lengths come from getBytes with the platform charset, so the two-character text counts
        // as its encoded bytes.
        int length = 32 + plates.getBytes().length + time.getBytes().length + 4 + text.getBytes().length;
        try (ServerSocket server = new ServerSocket(19010)) {
            CompletableFuture<byte[]> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = server.accept()) {
                    byte[] frame = new byte[length];
                    new DataInputStream(socket.getInputStream()).readFully(frame);
                    OutputStream out = socket.getOutputStream();
                    // The reply is sent only after the whole frame has arrived.
                    out.write("OK\n".getBytes());
                    out.flush();
                    return frame;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertTrue(GatewayUtil.sendMessage("7", "3", time, plates, text));
            byte[] frame = received.get(10, TimeUnit.SECONDS);
            // Multi-byte header fields are read little-endian.
            ByteBuffer header = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
            // Bytes 0 and 1 are both 1, and bytes 5 and 6 carry the first two arguments as single
            // ASCII characters.
            assertEquals(1, frame[0]);
            assertEquals(1, frame[1]);
            assertEquals('7', frame[5]);
            assertEquals('3', frame[6]);
            // Offset 20 holds 2 for this plate string; offsets 24 and 28 hold the byte lengths of
            // the raw plate and time strings, which follow the header unchanged.
            assertEquals(2, header.getInt(20));
            assertEquals(plates.getBytes().length, header.getInt(24));
            assertEquals(time.getBytes().length, header.getInt(28));
            // The text length field sits right after the plates and time, at 32 + 8 + 14 = 54 for
            // these values.
            int at = 32 + plates.getBytes().length + time.getBytes().length;
            assertEquals(plates + time, new String(Arrays.copyOfRange(frame, 32, at)));
            assertEquals(text.getBytes().length, header.getInt(at));
            assertArrayEquals(text.getBytes(), Arrays.copyOfRange(frame, at + 4, frame.length));
        }
    }
}
