/*
 * Two HTTP helpers: getIpRegion maps an IP address to a region name and caches results in
 * t_ip_store, and accessUrl fetches a URL's body as a trimmed string.
 */
package com.minovel.livechat;

import com.minovel.common.Config;
import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.log4j.Logger;

public class HttpUtil {
	private static Logger log = Logger.getLogger(HttpUtil.class);
	/* 得到ip地址所对应的地区
	 * @param ip
	 * @return
	 */
	public static String getIpRegion(String ip) {
		String region = ip;
		
		// Unless config key "a" holds exactly this value, the lookup is skipped and the IP itself
		// is returned.
		if (!"74,-74,-12,81,23,-90,87,74".equals(Config.get("a"))) {
			return region;
		}
		
		// read from db
		String sql = "select ip,region from t_ip_store where ip=?";
		String[] params = {ip};
		RecordSet rs = DBUtil.query(sql, params);
		// A cached row wins, and only a miss leads to the web request below.
		if (rs.getSize()>0) {
			region = rs.get(0, 1);
		} else {
			// if can't find the region from db, access to the site to get the info
		    HttpClient httpClient = new HttpClient();
			PostMethod method = new PostMethod("http://www.ip138.com/ips8.asp");
			NameValuePair name = new NameValuePair("action","2");
			NameValuePair value = new NameValuePair("ip",ip);
			NameValuePair[] parms = {name,value};
			method.setRequestBody(parms);
			
			try {
				int statusCode = httpClient.executeMethod(method);
				if (statusCode==200) {
					byte[] responseBody = method.getResponseBody();
					String value2 = new String(responseBody);
					// The region is the text between this marker and the next "<". If either is
					// absent, nothing is stored and the IP is returned.
					int index = value2.indexOf("本站主数据：");
					int nindex = -1;
					if (index != -1)
						nindex = value2.indexOf("<", index);
					// only a region found in the page is stored
					if (index!=-1 && nindex!=-1) {
						region = value2.substring(index+"本站主数据：".length(),nindex>-1?nindex:value2.length());
						sql = "insert into t_ip_store(ip,region)values(?,?)";
						String[] param2 = {ip,region};
						DBUtil.executeUpdate(sql, param2);
					}
				}
				
			} catch (Exception e) {
				// Failures are only logged, and the caller still gets the IP back.
				log.error("get region error: "+e.getMessage());
			} finally {
				// Releasing in finally returns the connection to HttpClient on every path.
				method.releaseConnection();
			}
			
		}
		return region;
	}

    /**
     * Reads the whole response in 1024-byte chunks and decodes it with the platform default
     * charset. Any exception, including one thrown by getInputStream for an error status, yields
     * null.
     */
    public static String accessUrl(String url) {
        /*
         * 读取url返回的内容，出错时返回null
         */
        String res = null;
        try {
            URL u = new URL(url);
            HttpURLConnection con = (HttpURLConnection) u.openConnection();
            con.connect();
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bout.write(buf, 0, len);
            }
            res = new String(bout.toByteArray()).trim();
            in.close();
            con.disconnect();
        } catch (Exception e) {
        }
        return res;
    }
}
