/*
 * Holds one mail message: addresses, subject, body, attachments, reply details and flags, all set
 * through plain setters. Three accessors reshape their data. The send time is stored as epoch
 * milliseconds and read back as a 'yyyy-MM-dd HH:mm:ss' string. The size is stored in whole
 * kilobytes of 1000 bytes, rounded up. The content type is returned without its parameters.
 */
package com.minovel.livechat.mail;

import java.text.SimpleDateFormat;
import java.util.List;


public class MailForm {
  /**
   * Formats in the JVM default time zone, and each form has its own formatter.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private int id;
  private String mailAccount;
  private String subject;
  private String addresser;
  private String addressee;
  private String cc;
  private String bcc;
  /**
   * Raw epoch milliseconds; only getSendTime turns them into text.
   */
  private long sendTime;
  /**
   * Holds kilobytes, not bytes, once setSize has run.
   */
  private int size;
  private String agent;
  private boolean hasAccessory;
  private String flag;
  private String detail;
  private String contentType;
  private List accessories;
  private boolean isText;
  private String signature;
  private String replyTime;
  private String replySubject;
  private String replyDetail;
  
  public int getId() {
    return id;
  }
  
  public void setId(int id) {
    this.id = id;
  }
  
  public String getMailAccount() {
    return mailAccount;
  }
  
  public void setMailAccount(String mailAccount) {
    this.mailAccount = mailAccount;
  }
  
  public String getAddresser() {
    return addresser;
  }
  
  public void setAddresser(String addresser) {
    this.addresser = addresser;
  }
  
  public String getAgent() {
    return agent;
  }
  
  public void setAgent(String agent) {
    this.agent = agent;
  }
  
  public String getSendTime() {
    // format accepts a Number and reads it as epoch milliseconds, so 0 prints 1970-01-01 00:00:00
    // when the default zone is UTC.
    return sdf.format(new Long(sendTime));
  }
  
  public void setSendTime(long sendTime) {
    this.sendTime = sendTime;
  }
  
  public int getSize() {
    return size;
  }
  
  // Stores the size in kilobytes, rounded up
  public void setSize(int size) {
    // For example, 2500 bytes gives 2500/1000 = 2 with remainder 500 and becomes 3, while 2000
    // stays at 2 and 0 stays at 0.
    this.size = size / 1000;
    if (size %1000 !=0) {
      this.size = this.size + 1;
    }
  }
  
  public String getSubject() {
    return subject;
  }
  
  public void setSubject(String subject) {
    this.subject = subject;
  }
  
  public String getAddressee() {
    return addressee;
  }
  
  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }
  
  public String getBcc() {
    return bcc;
  }
  
  public void setBcc(String bcc) {
    this.bcc = bcc;
  }
  
  public String getCc() {
    return cc;
  }
  
  public void setCc(String cc) {
    this.cc = cc;
  }
  
  /**
   * This flag is set independently of the accessories list, and neither is derived from the other
   * here.
   */
  public boolean isHasAccessory() {
    return hasAccessory;
  }
  
  public void setHasAccessory(boolean hasAccessory) {
    this.hasAccessory = hasAccessory;
  }
  
  public String getDetail() {
    return detail;
  }
  
  public void setDetail(String detail) {
    this.detail = detail;
  }
  
  public String getFlag() {
    return flag;
  }
  
  public void setFlag(String flag) {
    this.flag = flag;
  }
  
  public List getAccessories() {
    return accessories;
  }
  
  public void setAccessories(List accessories) {
    this.accessories = accessories;
  }
  
  // Returns the MIME type without parameters such as charset
  public String getContentType() {
    // For example, 'text/html; charset=UTF-8' gives 'text/html', and a value without ';' is
    // returned unchanged. contentType must be set before this is called.
    int index = contentType.indexOf(";");
    if (index != -1) {
      return contentType.substring(0, index);
    } else {
      return contentType;
    }
  }
  
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }
  
  public String getReplyDetail() {
    return replyDetail;
  }
  
  public void setReplyDetail(String replyDetail) {
    this.replyDetail = replyDetail;
  }
  
  public String getReplySubject() {
    return replySubject;
  }
  
  public void setReplySubject(String replySubject) {
    this.replySubject = replySubject;
  }
  
  public String getReplyTime() {
    return replyTime;
  }
  
  public void setReplyTime(String replyTime) {
    this.replyTime = replyTime;
  }
  
  public String getSignature() {
    return signature;
  }
  
  public void setSignature(String signature) {
    this.signature = signature;
  }
  
  /**
   * Together with setText, this follows the bean naming for a boolean property called text.
   */
  public boolean isText() {
    return isText;
  }
  
  public void setText(boolean isText) {
    this.isText = isText;
  }
}
