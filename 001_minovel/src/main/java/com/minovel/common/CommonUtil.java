/*
 * Holds static helpers that look up department names through DBUtil, shift password characters by
 * a fixed offset, copy and rename files, and read a URL's response as text. No method depends on
 * another or on shared state, so each can be called alone and in any order.
 */
package com.minovel.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通用工具类
 */
public class CommonUtil {

    /**
     * 根据部门id查询他的所属公司名称
     * @param departId 部门id
     * @return 根据部门id查询他的所属公司名称
     */
    public static String getCompanyId(String departId) {
        // Null is returned when a query fails, because DBUtil.query with parameters yields null on
        // an exception.
        String result = null;
        String sql = "select departname,parent_departid from t_department where departid=?";
        RecordSet rs = DBUtil.query(sql, new String[] {departId});
        if (rs == null) {
            return result;
        }
        // Column 1 is parent_departid; the value "0" marks a department with no parent.
        String parentDepartId = rs.get(0, 1);

        // For a top-level department its own name is returned. Otherwise the name of the direct
        // parent is returned, one level up and no further. For example, if department 12 has
        // parent 3, the result is department 3's name even if 3 has a parent of its own.
        if ("0".equals(parentDepartId)) {
            result = rs.get(0, 0);
        } else {
            departId = parentDepartId;
            sql = "select departname from t_department where departid=?";
            rs = DBUtil.query(sql, new String[] {departId});
            if (rs == null) {
                return result;
            }
            result = rs.get(0, 0);
        }
        return result;
    }

    /**
     * 根据登录帐号查询他所属的组织
     * @param account 登录帐号
     * @return 他所属的组织
     */
    public static String getSubCompany(String account) {
        String result = null;
        // The join finds the user's department through t_user.departid. The result stays null when
        // the account has no row or the query fails.
        String sql =
            "select a.departname from akernar.t_department a, akernar.t_user b where a.departid=b.departid and b.account=?";
        RecordSet rs = DBUtil.query(sql, new String[] {account});
        if (rs != null && rs.getSize() > 0) {
            result = rs.get(0, 0);
        }
        return result;
    }

    /**
     * 返回加密后的密码
     * @param sourcePassword 原密码
     * @return 加密后的密码
     */
    public static String encodePassword(String sourcePassword) {
        // Each character's code is raised by 65, so "a" (97) becomes the character 162.
        // decodePassword subtracts 65 to get the original back.
        String forbidPassword = "";
        for (int i = 0; i < sourcePassword.length(); i++) {
            //每个字符以65为增量
            forbidPassword = forbidPassword + (char) (sourcePassword.charAt(i) + 65);
        }
        return forbidPassword;
    }

    /**
     * 将加过密的密码解码(返回原密码)
     * @param forbidPassword 加过密的密码
     * @return 解码后的密码
     */
    public static String decodePassword(String forbidPassword) {
        String sourcePassword = "";
        for (int i = 0; i < forbidPassword.length(); i++) {
            //每个字符减去65还原
            sourcePassword = sourcePassword + (char) (forbidPassword.charAt(i) - 65);
        }
        return sourcePassword;
    }

    public static void copyFile(String source, String dist) throws Exception {
        FileInputStream in = new FileInputStream(source);
        try {
            FileOutputStream os = new FileOutputStream(dist);
            try {
                byte[] buf = new byte[1024];
                int count = 0;
                // read returns -1 at end of stream, so the loop stops there. The output stream is
                // closed before the input stream.
                while ((count = in.read(buf)) > 0) {
                    os.write(buf, 0, count);
                }
            } finally {
                os.close();
            }
        } finally {
            in.close();
        }
    }

    public static void renameFile(String source, String dist) throws Exception {
        File file = new File(source);
        // File.renameTo reports failure only by returning false, so the false result is turned
        // into an IOException that carries both paths.
        if (!file.renameTo(new File(dist))) {
            throw new IOException("Rename " + source + " to " + dist + " failed");
        }
    }

    public static String webConnect(String address) throws IOException {
        StringBuffer sb = new StringBuffer(1024);
        URL url = new URL(address);
        HttpURLConnection request = (HttpURLConnection)url.openConnection();
        // The request is a POST with no body; the response is read from the connection's input
        // stream.
        request.setRequestMethod("POST");
        request.connect();

        InputStream in = request.getInputStream();
        // InputStreamReader without a charset decodes with the platform default.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        try {
            String result = null;
            while ((result = reader.readLine()) != null) {
                sb.append(result);
                // Every line, the last one included, is followed by "\n", so any non-empty result
                // ends with a newline.
                sb.append("\n");
            }
        } finally {
            reader.close();
            request.disconnect();
        }
        return sb.toString();
    }

    public CommonUtil() {
        super();
    }

}
