/*
 * Encrypts and decrypts strings with Triple DES (DESede), using a raw key stored in a file, and
 * writes the ciphertext as comma-separated signed decimal byte values. encode calls dese, which
 * reads the key from the file or, if the file is absent, generates a key and saves it there first.
 * decode calls unDese, which needs the key file to exist already, turns the number list back into
 * bytes and decrypts them. Both directions must be given the same key file, and a value can be
 * decoded only after the key file has been created.
 */
package com.minovel.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DesEncode {
	private static Log logger = LogFactory.getLog(DesEncode.class);
	
	public String encode(String baseString,String filepath){
		byte[] bytes = null;
		try{
			bytes = dese(baseString, filepath);
		}catch(Exception e){
			logger.error("encode key error",e);
		}
		String dbPswd ="";
		// Each byte is written with its sign and a trailing comma; for example {-12, 5} becomes
		// "-12,5," and the substring below trims it to "-12,5".
		for(int i=0;i<bytes.length;i++){
			dbPswd += bytes[i]+",";
		}
		dbPswd = dbPswd.substring(0,dbPswd.length()-1);
		return dbPswd;
	}
	
	public String encode(String baseString){
		return encode(baseString,null);
	}
	
	public String decode(String encodeStr,String filepath){
		byte[] bytes = null;
		try{
			bytes = unDese(encodeStr, filepath);
		}catch(Exception e){
			logger.error("decode error",e);
			// Any failure, such as a missing key file or a malformed number list, gives an empty
			// string instead of an exception.
			return "";
		}
		// Uses the platform default charset, which is the one getBytes uses in dese.
		return new String(bytes);
	}
	
	/**
	 * DESede加密
	 * @param baseStr
	 * @return 加密后的字节
	 * @throws Exception
	 */
	private  byte[] dese(String baseStr,String filepath) throws Exception {
		// 生成密钥
		SecretKey key =null;
		
		//文件不存在则生产文件.
		File file = new File(filepath);
		// Only the first call with a new path creates the key; later calls reuse it, so replacing
		// the file makes earlier ciphertext undecodable.
		if(!file.exists()){
			KeyGenerator keyGenerator = KeyGenerator.getInstance("DESede");
			keyGenerator.init(168);
			key = keyGenerator.generateKey();
			
			FileOutputStream fileOut = new FileOutputStream(filepath);
			fileOut.write(key.getEncoded());
			fileOut.close();
		}else{
			FileInputStream fileIn = new FileInputStream(filepath);
			file = new File(filepath);
			// The buffer is sized from the file length, so the whole file content becomes the key.
			byte[] encodedKey  = new byte[(int)file.length()];
			fileIn.read(encodedKey);
			fileIn.close();
			key = new SecretKeySpec(encodedKey,"DESede");
		}
		
		// 加密
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] bytes = baseStr.getBytes();
		byte[] cipherBytes = cipher.doFinal(bytes);
		return cipherBytes;
	}

	/**
	 * DESede解密
	 * @param encodeStr
	 * @return
	 * @throws Exception
	 */
	private  byte[] unDese(String encodeStr,String filepath) throws Exception {
		String classpath = filepath;
		
		FileInputStream fileIn = new FileInputStream(classpath);
		// 密钥
		File file = new File(classpath);
		byte[] encodedKey  = new byte[(int)file.length()];
		fileIn.read(encodedKey);
		fileIn.close();
		SecretKeySpec key = new SecretKeySpec(encodedKey,"DESede");
		// 解密
		Cipher cipher = Cipher.getInstance("DESede");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Byte.parseByte accepts -128 to 127, which matches the signed values encode writes; trim
		// lets spaces after commas through.
		String[] codeArr = encodeStr.split(",");
		byte[] encryBytes = new byte[codeArr.length];
		for(int i=0;i<codeArr.length;i++){
			encryBytes[i]=Byte.parseByte(codeArr[i].trim());
		}
		
		byte[] decryptBytes = cipher.doFinal(encryBytes);
		return decryptBytes;
	}
	
	/**
	 * Takes the path of the classpath root and, if it exists, uses its parent directory with a
	 * trailing slash; "%20" sequences are turned back into spaces.
	 */
	private String getClassPath(){
		String classpath = getClass().getResource("/").getPath();
		File file = new File(classpath);
		if(file.exists()){
			classpath = file.getParentFile().getPath()+"/";
		}
		logger.debug("1 classpath is: "+classpath);
		if(classpath.indexOf("%20")!=-1){
			classpath = classpath.replaceAll("%20", " ");
		}
		return classpath;
	}

	/**
	 * Round-trips a sample string through encode and decode with the same key file.
	 */
	public static void main(String[] args)throws Exception {
		DesEncode de = new DesEncode();
		String s = "drop table company";
		String encodeStr = de.encode(s,"d:/jdbc.DESede");
		System.out.println("code="+encodeStr);
		
		String text = de.decode(encodeStr,"d:/jdbc.DESede");
		System.out.println("text string is: "+text);
	}

}
