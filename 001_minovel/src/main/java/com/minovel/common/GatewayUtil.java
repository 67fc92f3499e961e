/*
 * Sends text messages over one shared TCP socket to a gateway whose host and port come from
 * Config. The socket is opened once when the class loads. sendMessage is synchronized so only one
 * thread at a time writes to the socket. Each send packs its fields with parse into a 32-byte
 * header followed by a variable body, writes it, and waits for a one-line reply. On any failure
 * the socket is reopened and the send is tried one more time.
 */
package com.minovel.common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * 网关短信发送工具类
 */
public class GatewayUtil {

    private static Logger logger = Logger.getLogger(GatewayUtil.class);

    /**
     * Stays null if the connection at class load fails. The first send then fails and opens a new
     * socket.
     */
    private static Socket socket = null;

    /**
     * 发送短信, 失败时重新建立连接并重试一次
     * @param flag 标识号
     * @param timeout 超时时间
     * @param sendTime 发送时间
     * @param taxiplates 车牌号(用,拼接)
     * @param messages 短信内容
     * @return 发送结果
     */
    public static synchronized boolean sendMessage(
        String flag,
        String timeout,
        String sendTime,
        String taxiplates,
        String messages) {

        logger.debug("Send message...");

        boolean alive = true;
        int count = 0;

        // count is the number of failed attempts, so at most two attempts are made (count 0 and
        // 1). The method returns false only after both have failed.
        while (alive && (count <= 1)) {
            try {
                OutputStream out = socket.getOutputStream();
                BufferedReader in =
                    new BufferedReader(new InputStreamReader(socket.getInputStream()));

                byte[] result =
                    parse(flag, timeout, sendTime, taxiplates, messages);
                out.write(result);
                out.flush();

                // readLine blocks until the gateway sends a full line or closes the stream; the
                // reply is only logged.
                logger.debug(in.readLine());

                alive = false;
            } catch (Exception e) {
                try {
                    if (socket != null)
                        socket.close();
                    // The new socket is used by the next pass through the loop. If reconnecting
                    // fails, the next attempt fails again and count reaches 2.
                    socket =
                            new Socket(InetAddress.getByName(Config.get("sendmessage.host.ip")),
                                       Integer.parseInt(Config.get("sendmessage.port")));
                } catch (Exception ex) {
                    logger.error("Reconnect error." + ex.getMessage());
                }
                e.printStackTrace();
                count++;
                logger.error("May be socket disabled." + e.getMessage());
            }
        }

        if (count > 1) {
            return false;
        } else {
            return true;
        }
    }

    static {
        try {
            socket =
                    new Socket(InetAddress.getByName(Config.get("sendmessage.host.ip")),
                               Integer.parseInt(Config.get("sendmessage.port")));
            logger.debug("static init");
        } catch (Exception e) {
            logger.error("Init socket error." + e.getMessage());
            logger.error("host=" + Config.get("sendmessage.host.ip") +
                         "  port=" + Config.get("sendmessage.port"));
        }
    }

    private static byte[] parse(
        String flag,
        String timeout,
        String sendTime,
        String taxiplates,
        String messages) {

        logger.debug("flag=" + flag + " timeout=" + timeout + " sendTime=" +
                     sendTime + " taxiplates=" + taxiplates + " messages=" +
                     messages);

        // Header layout: bytes 0 and 1 hold 0x01, flag goes at 5, timeout at 6, and three 4-byte
        // little-endian ints go at 20, 24 and 28.
        byte[] msg = new byte[32];
        msg[0] = 0x01;
        msg[1] = 0x01;

        setPos(msg, flag.getBytes(), 5); //标识号
        setPos(msg, timeout.getBytes(), 6); //超时时间
        String[] taxis = taxiplates.split(",");

        // Counts only non-blank entries. For example, "A1,,B2" gives 2, while the raw taxiplates
        // string is still sent unchanged.
        int count = 0;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < taxis.length; i++) {
            if (taxis[i] != null && taxis[i].trim().length() > 0) {
                count = count + 1;
                sb.append(taxis[i].trim() + ",");
            }
        }
        setPos(msg, itob(count), 20); //发送短信的车牌号数量
        setPos(msg, itob(taxiplates.getBytes().length), 24); //车牌号字段大小
        setPos(msg, itob(sendTime.getBytes().length), 28); //发送时间字段大小

        int contentlen = messages.getBytes().length;
        // The body is the plates, then the send time, then a 4-byte content length, then the
        // message. With plates "A1,B2" (5 bytes), an empty time and a 6-byte message, totallen is
        // 32+5+0+4+6=47. getBytes uses the platform default charset throughout.
        int totallen = 32 + taxiplates.getBytes().length +
                       sendTime.getBytes().length + 4 + contentlen;
        byte[] msgsend = new byte[totallen];
        setPos(msgsend, msg, 0);
        setPos(msgsend, taxiplates.getBytes(), 32);
        setPos(msgsend, sendTime.getBytes(), 32 + taxiplates.getBytes().length);

        setPos(msgsend, itob(contentlen),
               32 + taxiplates.getBytes().length + sendTime.getBytes().length);
        setPos(msgsend, messages.getBytes(),
               32 + taxiplates.getBytes().length + sendTime.getBytes().length + 4);

        return msgsend;
    }

    private static void setPos(byte[] b1, byte[] b2, int off) {
        // off + b2.length must not exceed b1.length, or an ArrayIndexOutOfBoundsException is
        // thrown.
        for (int i = 0; i < b2.length; i++) {
            b1[off + i] = b2[i];
        }
    }

    private static byte[] itob(int i) {
        byte[] b = new byte[4];
        // Little-endian order: 300 becomes 0x2C, 0x01, 0x00, 0x00.
        b[0] = (byte)i;
        b[1] = (byte)(i >> 8);
        b[2] = (byte)(i >> 16);
        b[3] = (byte)(i >> 24);
        return b;
    }

    private static String btos(byte[] b) {
        int len = b.length;
        String s = "";
        for (int i = 0; i < len; i++) {
            // Puts 16 bytes on each line, separated by spaces. For example, {1, -1} gives "0x01
            // 0xFF".
            if (i % 16 != 0)
                s = s + " ";
            s = s + "0x" + btoc(b[i]);
            if ((i + 1) % 16 == 0)
                s = s + "\n";
        }
        return s;
    }

    private static String btoc(byte b) {
        String hex = "0123456789ABCDEF";
        char[] ch = new char[2];
        ch[1] = hex.charAt(b & 0x0f);
        // The high nibble comes first. Masking with 0x0f removes the sign extension from >>, so -1
        // gives "FF".
        ch[0] = hex.charAt((b >> 4) & 0x0f);
        return new String(ch);
    }

    public GatewayUtil() {
        super();
    }
}
