/*
 * Checks that DesEncode.encode creates the key file at the given path and writes the cipher text
 * as comma-separated signed numbers, and that decode with the same key file gives the text back.
 * decode returns empty text, without throwing, for a key file that does not exist or for input
 * that is not a list of numbers.
 */
package com.minovel.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DesEncodeTest {

    @TempDir
    Path dir;

    @Test
    void encodesWithANewKeyFileAndDecodesWithIt() {
        String key = new File(dir.toFile(), "test.DESede").getPath();
        DesEncode des = new DesEncode();
        String encoded = des.encode("2030-01-01", key);
        assertTrue(new File(key).exists());
        assertTrue(encoded.matches("-?\\d+(,-?\\d+)*"), encoded);
        assertNotEquals("2030-01-01", encoded);
        assertEquals("2030-01-01", des.decode(encoded, key));
        // Spaces after the commas are accepted when decoding.
        assertEquals("2030-01-01", des.decode(encoded.replace(",", ", "), key));
    }

    @Test
    void decodeGivesEmptyTextWithoutTheKeyOrForGarbage() {
        String key = new File(dir.toFile(), "other.DESede").getPath();
        DesEncode des = new DesEncode();
        String encoded = des.encode("text", key);
        // A key file that was never written gives an empty result.
        assertEquals("", des.decode(encoded, new File(dir.toFile(), "missing").getPath()));
        // The x is not a number, so decoding fails and yields empty text.
        assertEquals("", des.decode("1,x", key));
    }
}
