/*
 * Stand-in for the old JDK JPEG encoder interface, gone from current JDKs: the one member that
 * GraphicsUtil calls.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

    void encode(BufferedImage image) throws IOException;
}
