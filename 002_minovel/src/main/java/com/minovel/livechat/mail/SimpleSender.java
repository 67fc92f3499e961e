package com.minovel.livechat.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;


public class SimpleSender {
  private String mailAccount;
  
  private String mailPassword;
  
  private String username;
  
  private String popServer;
  
  private String smtpServer;
  
  public SimpleSender(String mailAccount,String mailPassword,String username,String popServer,String smtpServer) {
    this.mailAccount = mailAccount;
    this.mailPassword = mailPassword;
    this.username = username;
    this.popServer = popServer;
    this.smtpServer = smtpServer;
  }
  
  // Creates an authenticated SMTP session when none is given; otherwise waits before reusing it
  public void send(String toAccount,String toName,Session session) throws Exception {
    // The puts go to this sender's own properties; the system properties are only defaults.
    Properties props = new Properties(System.getProperties());
    Authenticator auth = new MyPasswordAuthenticator(mailAccount,mailPassword);
    if (session == null) {
      props.put("mail.smtp.host", this.smtpServer);
      props.put("mail.smtp.auth", "true");
      // a session of this sender's own server and account
      session = Session.getInstance(props, auth);
    } else {
      Thread.sleep(2000);
    }
    Message msg = new MimeMessage(session);
    msg.setFrom(new InternetAddress(mailAccount, username));
    msg.setRecipient(Message.RecipientType.TO, new InternetAddress(toAccount, toName));
    // The subject and body are fixed. Only the recipient depends on the arguments.
    msg.setSubject("test myself");
    msg.setText("test myself, ok?\nhaha");
    msg.setSentDate(new Date());
    Transport.send(msg);
    System.out.println("Message sent OK.");
  }
}
