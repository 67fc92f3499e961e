/*
 * Draws a random number of up to four digits in blue on a white image of the given size, saves it
 * as a JPEG in the given directory, and returns the file name. The file is named after the full
 * random value, while the image shows only its last four digits.
 */
package com.minovel.common;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * 图像绘制工具类
 */
public class GraphicsUtil {

    private static Logger logger = Logger.getLogger(GraphicsUtil.class);

    /**
     * 生成JPG文件, 图中绘制随机数的后四位
     *
     * @param width  图片长度
     * @param height 图片高度
     * @param path   文件所在的绝对路径 例如：/tmp/images/
     * @return 操作返回文件名
     */
    public static String drawStringImage(int width, int height, String path) {

        // 建立指定大小的RGB图像
        BufferedImage jpgImage =
            new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics jpgGraphics = jpgImage.getGraphics();
        jpgGraphics.setColor(Color.white);
        jpgGraphics.fillRect(0, 0, width, height); //填充背景
        Random random = new Random();
        int i = random.nextInt();
        // Math.abs(Integer.MIN_VALUE) stays negative, so in that one case both the text and the
        // file name carry a minus sign.
        i = Math.abs(i);
        // For example, i=123456789 shows "6789" and is saved as "123456789.jpg".
        String content = i % 10000 + "";
        jpgGraphics.setColor(Color.blue);
        // The text starts 35 pixels from the right edge and sits 5 pixels above the bottom, so
        // very small widths or heights push it out of view.
        jpgGraphics.drawString(content, width - 35, height - 5);
        try {
            FileOutputStream os =
                new FileOutputStream(path + "/" + i + ".jpg");
            BufferedOutputStream bos = new BufferedOutputStream(os);
            JPEGImageEncoder encoder =
                    JPEGCodec.createJPEGEncoder(bos); //该编码生成JPG文件
            encoder.encode(jpgImage);
            bos.close();
        } catch (FileNotFoundException fnfe) {
            logger.error(fnfe.getMessage());
        } catch (IOException ioe) {
            logger.error(ioe.getMessage());
        }
        // The name is returned even when writing failed. The caller must add the directory itself.
        return i + ".jpg";
    }

    public GraphicsUtil() {
        super();
    }
}
