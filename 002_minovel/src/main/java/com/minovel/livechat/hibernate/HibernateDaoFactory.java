/*
 * Hands out one lazily created CPDAOImpl, shared as the CPDAO by every caller after the first.
 */
package com.minovel.livechat.hibernate;

import com.minovel.livechat.hibernate.cp.CPDAO;
import com.minovel.livechat.hibernate.cp.CPDAOImpl;


public class HibernateDaoFactory {
  private static CPDAO cpDao = null;
  
  public static CPDAO getCPDao() {
    if (cpDao == null) {
      cpDao = new CPDAOImpl();
    }
    return cpDao;
  }
}
