/*
 * Declares data operations scoped by a company id for notices, agents, sites and conference
 * records, plus feedback questions and a generic save. Paged list methods pair with size methods
 * that count the same rows, so callers can work out page counts.
 */
package com.minovel.livechat.hibernate.cp;

import com.minovel.livechat.hibernate.cp.hbm.Notice;
import com.minovel.livechat.hibernate.cp.hbm.Site;
import com.minovel.livechat.hibernate.platform.hbm.Conference;
import com.minovel.pager.PageInfo;

import java.util.List;


public interface CPDAO {
  public Notice getNotice(Integer companyId,Integer id);
  
  public void addNotice(int companyId,Notice notice);
  
  /**
   * pageInfo gives a one-based page number and a page size; getAllNoticesSize counts the same
   * rows.
   */
  public List getNotices(int companyId,PageInfo pageInfo);
  
  public List getAllNotices(int companyId);
  
  public void deleteNotice(int companyId,Integer id);
  
  public int getAllNoticesSize(int companyId);
  
  /**
   * The meaning of orderby is left to the implementation.
   */
  public List getAgentList(int companyId,int orderby);
  
  public void deleteAgent(int companyId,String account);
  
  public List getSiteList(int companyId);
  
  public void deleteSite(int companyId,int id);
  
  public void modifySite(int companyId,int id,int groupId);
  
  public boolean addSite(Site site);
  
  public List getCompanyFeedbackQuestionList();
  
  public void saveObject(Object obj);
  
  public List getConferenceRecordList(int companyId,PageInfo pageInfo);
  
  public int getConferenceRecordFullSize(int companyId);
  
  public Conference getConference(int companyId,int id);
}
