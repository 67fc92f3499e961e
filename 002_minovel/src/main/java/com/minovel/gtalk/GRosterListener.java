/*
 * Logs roster changes from the GTalkClient's connection at debug level and changes nothing. The
 * update, delete and presence callbacks look each account up in the current roster and log the
 * entry's type, user and name when one is found.
 */
package com.minovel.gtalk;

import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;

public class GRosterListener implements RosterListener {
	private static Logger log = Logger.getLogger(GRosterListener.class);
	private GTalkClient instance;

	public GRosterListener(GTalkClient client) {
		this.instance = client;
	}
	@Override
	public void entriesAdded(Collection entries) {
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			// The cast to String requires the collection to hold account strings. Any other
			// element type throws ClassCastException out of the callback.
			String account = (String) it.next();
			instance.getConnection().getRoster().getEntry(account);
		}
	}

	@Override
	public void entriesUpdated(Collection entries) {
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			String account = (String) it.next();
			log.debug("entry update from "+account);
			RosterEntry entry = instance.getConnection().getRoster().getEntry(account);
			if (entry != null) {
				log.debug("entry type="+entry.getType());
				log.debug("entry update:"+entry.getUser()+","+entry.getName());
			}
		}

	}

	@Override
	public void entriesDeleted(Collection entries) {
		Iterator it = entries.iterator();
		while (it.hasNext()) {
			String account = (String) it.next();
			log.debug("entry delete from "+account);
			// A deleted account may no longer be in the roster, so getEntry can return null and
			// only the first log line is written.
			RosterEntry entry = instance.getConnection().getRoster().getEntry(account);
			if (entry != null) {
				log.debug("entry type="+entry.getType());
				log.debug("entry delete:"+entry.getUser()+","+entry.getName());
			}
		}

	}

	@Override
	public void presenceChanged(String account) {
		// Relies on getConnection() being non-null; the listener is only registered inside login
		// after the login call succeeds.
		RosterEntry entry = instance.getConnection().getRoster().getEntry(account);
		if (entry != null) {
			log.debug("entry type="+entry.getType());
			log.debug("entry change:"+entry.getUser()+","+entry.getName());
		}
	}
}
