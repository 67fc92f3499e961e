/*
 * Gives JavaMail one fixed account and password whenever a mail session asks for authentication,
 * such as an SMTP login.
 */
package com.minovel.livechat.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class MyPasswordAuthenticator extends Authenticator {
  private String account;
  private String password;
  
  public MyPasswordAuthenticator(String account,String password) {
    this.account = account;
    this.password = password;
  }
  
  public PasswordAuthentication getPasswordAuthentication() {   
    return new PasswordAuthentication(account, password); 
  }
}
