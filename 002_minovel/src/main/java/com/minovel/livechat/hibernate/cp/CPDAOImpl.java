/*
 * Implements CPDAO by building HQL strings and calling the HibernateBean singleton, with one short
 * session per call. Methods that take an id load the row first and compare its company id with the
 * caller's. When the ids differ, they return null or change nothing. Site changes are mirrored
 * into the in-memory CompanyInfo returned by Util.getCompanyInfo, when one exists, so its site
 * list stays in step with the table. Paged lists turn a one-based page number into a row offset
 * for findObjects.
 */
package com.minovel.livechat.hibernate.cp;

import com.minovel.livechat.Util;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.hibernate.HibernateBean;
import com.minovel.livechat.hibernate.cp.hbm.Agent;
import com.minovel.livechat.hibernate.cp.hbm.Notice;
import com.minovel.livechat.hibernate.cp.hbm.Site;
import com.minovel.livechat.hibernate.platform.hbm.Conference;
import com.minovel.pager.PageInfo;

import java.util.Date;
import java.util.List;

import org.hibernate.classic.Session;


public class CPDAOImpl implements CPDAO {

  // Returns null when the notice belongs to another company
  public Notice getNotice(Integer companyId,Integer id) {
    Notice notice = null;
    notice = (Notice)HibernateBean.instance().get(Notice.class, id);
    if (notice != null) {
      // A notice is kept when its company id is the same object as companyId or equal to it in
      // value. A notice with a null company id is dropped unless companyId is also null.
      if (notice.getCompanyId()!=companyId && (notice.getCompanyId()==null || !notice.getCompanyId().equals(companyId))) {
        notice = null;
      }
    }
    return notice;
  }
  
  public void addNotice(int companyId,Notice notice) {
    notice.setCreateTime(new Date());
    HibernateBean.instance().save(notice);
  }
  
  public List getNotices(int companyId,PageInfo pageInfo) {
    List list = null;
    String sql = "from Notice as a where a.companyId="+companyId+" order by id desc";
    // Page 3 with 10 per page gives offset (3-1)*10 = 20, which is rows 21 to 30 of the list
    // sorted newest id first.
    list = HibernateBean.instance().findObjects(sql, (pageInfo.getPageno()-1)*pageInfo.getObjectsPerPage(), pageInfo.getObjectsPerPage());
    return list;
  }
  
  public List getAllNotices(int companyId) {
    List list = null;
    String sql = "from Notice as a where a.companyId="+companyId+" order by id desc";
    list = HibernateBean.instance().find(sql);
    return list;
  }
  
  public void deleteNotice(int companyId,Integer id) {
    Notice notice = (Notice)HibernateBean.instance().get(Notice.class, id);
    if (notice != null) {
      if (notice.getCompanyId().equals(companyId)) {
        HibernateBean.instance().delete(notice);
      }
    }
  }
  
  public int getAllNoticesSize(int companyId) {
    String sql = "select count(*) from Notice as a where a.companyId="+companyId;
    // The count query yields a single row, which is read as an Integer.
    Integer num = (Integer)HibernateBean.instance().find(sql).get(0);
    return num.intValue();
  }
  
  // orderby 1 sorts by account, anything else by name
  public List getAgentList(int companyId,int orderby) {
    // Only agents whose valid flag is 'Y' are listed.
    String sql = "from Agent as a where a.companyId="+companyId+" and a.valid='Y'";
    if (orderby==1) {
      sql += " order by a.account";
    } else {
      sql += " order by a.name";
    }
    List agentList = HibernateBean.instance().find(sql);
    return agentList;
  }
  
  public void deleteAgent(int companyId,String account) {
    // Agents are keyed by account, so the account string is the primary key passed to get.
    Agent agent = (Agent)HibernateBean.instance().get(Agent.class, account);
    if (agent != null) {
      if (agent.getCompanyId().intValue()==companyId) {
        HibernateBean.instance().delete(agent);
      }
    }
  }
  
  public List getSiteList(int companyId) {
    String sql = "from Site as a where a.companyId="+companyId;
    List siteList = HibernateBean.instance().find(sql);
    return siteList;
  }
  
  public void deleteSite(int companyId,int id) {
    Site site = (Site)HibernateBean.instance().get(Site.class, id);
    if (site != null) {
      if (site.getCompanyId().intValue()==companyId) {
        HibernateBean.instance().delete(site);
        // After the row is deleted, the cached list drops the same site, and List.remove uses
        // Site's equals to find the entry.
        CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
        if (companyInfo != null) {
          companyInfo.getSiteList().remove(site);
        }
      }
    }
  }
  
  public void modifySite(int companyId,int id,int groupId) {
    Site site = (Site)HibernateBean.instance().get(Site.class, id);
    if (site != null) {
      if (site.getCompanyId().intValue()==companyId) {
        // The change is made on the detached site, written back by update and then passed to the
        // cache.
        site.setIssueCategoryGroupId(groupId);
        HibernateBean.instance().update(site);
        CompanyInfo companyInfo = Util.getCompanyInfo(companyId);
        if (companyInfo != null) {
          companyInfo.modifySite(site);
        }
      }
    }
  }
  
  // Returns false if the company already has this site
  public boolean addSite(Site site) {
    String sql = "from Site where companyId=:companyId and site=:site";
    List list = null;
    Session session = null;
    try {
      session = HibernateBean.instance().getSession();
      // Named parameters bind the company id and the site string instead of splicing them into the
      // query.
      list = session.createQuery(sql)
          .setParameter("companyId", site.getCompanyId())
          .setString("site", site.getSite())
          .list();
    } catch(Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (session != null) {
          session.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (list.size()>0) {
      return false;
    }
    HibernateBean.instance().save(site);
    CompanyInfo companyInfo = Util.getCompanyInfo(site.getCompanyId().intValue());
    if (companyInfo != null) {
      // The cached CompanyInfo, if one is loaded, gets the new site so it matches the table
      // without a reload.
      companyInfo.getSiteList().add(site);
    }
    return true;
  }

  public List getCompanyFeedbackQuestionList() {
    // Returns only questions flagged 'Y', for all companies.
    List list = HibernateBean.instance().find("from CompanyFeedbackQuestion as a where a.flag='Y'");
    return list;
  }
  
  public void saveObject(Object obj) {
    HibernateBean.instance().save(obj);
  }
  
  /**
   * Runs a count query and returns the Integer in its first row.
   */
  private int getFullSize(String sql) {
    List list = HibernateBean.instance().find(sql);
    return ((Integer)list.get(0)).intValue();

  }
  
  public List getConferenceRecordList(int companyId,PageInfo pageInfo) {
    String sql = "from Conference as a where a.companyId="+companyId+" order by a.id desc";
    List list = HibernateBean.instance().findObjects(sql, (pageInfo.getPageno()-1)*pageInfo.getObjectsPerPage(), pageInfo.getObjectsPerPage());
    return list;
  }

  public int getConferenceRecordFullSize(int companyId) {
    String sql = "select count(*) from Conference as a where a.companyId="+companyId;
    return getFullSize(sql);
  }

  public Conference getConference(int companyId, int id) {
    Conference conference = (Conference)HibernateBean.instance().get(Conference.class, id);
    if (conference != null) {
      // The int parameter makes == a comparison by value.
      if (conference.getCompanyId()==companyId) {
        return conference;
      }
    }
    return null;
  }
}
