/*
 * Keeps one lazily built Hibernate SessionFactory behind a singleton and offers helpers that each
 * open their own session, use it for one load, write or query, and close it in a finally block.
 * The caller never holds the session, so every entity returned is already detached. get, save,
 * delete and update run inside a transaction, roll it back on failure and log the error. save,
 * delete and update report the outcome as a boolean, and get returns null. The query helpers run
 * HQL without a transaction, print any failure and return null in that case.
 */
package com.minovel.livechat.hibernate;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;


public class HibernateBean {
  private static Logger log = Logger.getLogger(HibernateBean.class);
  
  /**
   * Created eagerly when the class loads; the private constructor makes instance() the only way to
   * reach it.
   */
  private static HibernateBean instance = new HibernateBean();
  
  /**
   * Null until the first getSession call, then built once and shared by every later call.
   */
  private SessionFactory sessionFactory;
  
  private HibernateBean() {
  }
  
  public static HibernateBean instance() {
    return instance;
  }
  
  // Builds the session factory from hibernate.cfg.xml on first use
  public synchronized Session getSession() {
    // Because the method is synchronized, threads that arrive before the factory exists still
    // build it only once.
    if (sessionFactory == null) {
      Configuration config = new Configuration();
      config.configure();
      sessionFactory = config.buildSessionFactory();
    }
    // Each call opens a new session that the caller owns and must close, as every helper below
    // does in its finally block.
    return sessionFactory.openSession();
  }
  
    
    /**
     * Loads the entity of type cla whose primary key is id, or returns null when no row matches or
     * the lookup throws.
     */
    public Object get(Class cla,Serializable id) {
        Object obj = null;
        Session session = getSession();
        Transaction tx = session.beginTransaction();
        try {
            tx.begin();
            obj = session.get(cla, id);
            tx.commit();
        } catch(Exception e) {
            tx.rollback();
            log.error("get object for "+cla+" id="+id+" error",e);
        } finally {
            // Closing here means the returned object is detached from any session.
            session.close();
        }
        return obj;
    }
    
    /**
     * Inserts obj in its own transaction and returns false after rolling back if the save or
     * commit throws.
     */
    public boolean save(Object obj) {
        boolean result = true;
        Session session = getSession();
        Transaction tx = session.beginTransaction();
        try {
            tx.begin();
            session.save(obj);
            tx.commit();
        } catch(Exception e) {
            tx.rollback();
            log.error("save obj for "+obj+" error",e);
            result = false;
        } finally {
            session.close();
        }
        return result;
    }
    
    /**
     * obj may be a detached instance, for example one returned by get, and Hibernate deletes the
     * row with its identifier.
     */
    public boolean delete(Object obj) {
        boolean result = true;
        Session session = getSession();
        Transaction tx = session.beginTransaction();
        try {
            tx.begin();
            session.delete(obj);
            tx.commit();
        } catch(Exception e) {
            tx.rollback();
            log.error("delete obj for "+obj+" error",e);
            result = false;
        } finally {
            session.close();
        }
        return result;
    }
    
    /**
     * Reattaches a detached obj and writes its current state to its row on commit.
     */
    public boolean update(Object obj) {
        boolean result = true;
        Session session = getSession();
        Transaction tx = session.beginTransaction();
        try {
            tx.begin();
            session.update(obj);
            tx.commit();
        } catch(Exception e) {
            tx.rollback();
            log.error("update obj for "+obj+" error",e);
            result = false;
        } finally {
            session.close();
        }
        return result;
    }

    /**
     * Runs an HQL query and returns every row, or null rather than an empty list if opening the
     * session or running the query throws.
     */
    public List find(String sql) {
        Session session = null;
        List list = null;
        try {
            session = getSession();
            list = session.createQuery(sql).list();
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
        return list;
    }
    
    /**
     * start is the zero-based offset of the first row and resultSize is the row cap, so start 20
     * with resultSize 10 returns rows 21 to 30.
     */
    public List findObjects(String sql, int start, int resultSize) {
        Session session = null;
        List list = null;
        try {
            session = getSession();
            Query query = session.createQuery(sql);
            query.setFirstResult(start);
            query.setMaxResults(resultSize);
            list = query.list();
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
        return list;
    }
    
    public Object getUnique(String sql) {
        Session session = null;
        Object o = null;
        try {
            session = getSession();
            // setMaxResults(1) keeps uniqueResult from throwing when several rows match, and the
            // result is null when none match.
            o = session.createQuery(sql).setMaxResults(1).uniqueResult();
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
        return o;
    }
}
