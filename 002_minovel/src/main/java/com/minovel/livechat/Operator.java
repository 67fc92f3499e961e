/*
 * Keeps one operator's session on top of the base operator data: the names of customers being
 * served, a queue of incoming messages, pending AgentInfo entries, and the login and activity
 * times the servlet scan uses to time out idle operators. Messages and agent infos are added one
 * at a time and drained in bulk; each read removes what it returns, and both sides lock on the
 * collection itself.
 */
package com.minovel.livechat;

import com.minovel.livechat.alivesite.AgentInfo;
import com.minovel.livechat.alivesite.OperatorBaseInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class Operator extends OperatorBaseInfo {
    private Vector messages;
    private Date loginDate;
    private List userList;
    private long lastActiveTime;
    private long brokendownTime;  // 断线的时间
    private int priority; //优先级
    private List<AgentInfo> agentInfos;
	private int clientType;
	private boolean hasLogin = false;
	private int companyId;
	/**
	 * Client type values; the scan never times out GTALK operators.
	 */
	public static final int GTALK = 3;
	public static final int ALIVESITE_CLIENT = 4;

    /**
     * Login time and last-active time both start at construction, so a new operator gets a full
     * timeout before the scan can drop it.
     */
    public Operator(String operatorno, int flag) {
        this.operatorno = operatorno;
        this.flag = flag;
        messages = new Vector();
        loginTime = System.currentTimeMillis();
        loginDate = new Date();
        lastActiveTime = System.currentTimeMillis();
        userList = new ArrayList();
        agentInfos = new ArrayList();
    }

    public List getUserList() {
        return userList;
    }

    public void addUser(String name) {
        userList.add(name);
    }

    public void addMessage(Message message) {
        synchronized (messages) {
            messages.add(message);
        }
    }

    public void addSum() {
        sum++;

    }

    /**
     * Removes and returns the messages from the given sender or for the given group; a null name
     * returns an empty vector and leaves the queue alone. Example: queue [a, b, a] with name a
     * returns [a, a] and leaves [b].
     */
    public Vector getMessages(String name) {
        if (name == null) {
            return new Vector();
        }
        synchronized (messages) {
            Vector v = new Vector();
            for (int i = 0; i < messages.size(); i++) {
                Message message = (Message) messages.get(i);
                if (name.equals(message.getFrom()) || name.equals(message.getGroupName())) {
                    v.add(messages.get(i));
                    // The index steps back after each removal so the message that shifts into slot
                    // i is still checked.
                    messages.remove(i);
                    i--;
                }

            }

            return v;
        }
    }

    public List<Message> getAllMessages() {
        synchronized (messages) {
            List list = new ArrayList();
            // i-- then i++ leaves i at 0, so each pass takes and removes the head until the queue
            // is empty, draining it in order.
            for (int i = 0; i < messages.size(); i--, i++) {
                Message message = (Message) messages.get(i);
                list.add(messages.get(i));
                messages.remove(i);
            }

            return list;
        }
    }

    /**
     * Removes only the first matching name; a name not in the list is ignored.
     */
    public void removeUser(String name) {
        for (int i = 0; i < userList.size(); i++) {
            if (((String) userList.get(i)).equals(name)) {
                userList.remove(i);
                return;
            }
        }
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime() {
        lastActiveTime = System.currentTimeMillis();
    }

    public void setBrokendownTime(long time) {
        this.brokendownTime = time;
    }

    public long getBrokedownTime() {
        return brokendownTime;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

	/**
	 * 返回并清除
	 */
	public List requestAgentInfos() {
		List<AgentInfo> list = new ArrayList<AgentInfo>();
		// The copy and the clear happen under one lock shared with addAgentInfo, so an entry added
		// concurrently lands in either this list or the next one.
		synchronized(agentInfos) {
			for(AgentInfo agentInfo : agentInfos) {
				list.add(agentInfo);
			}
			agentInfos.clear();
			return list;
		}
	}

	public void addAgentInfo(AgentInfo agentInfo) {
		synchronized(agentInfos) {
			agentInfos.add(agentInfo);
		}
	}

	public int getClientType() {
		return clientType;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public boolean hasLogin() {
		return hasLogin;
	}

	public void setHasLogin(boolean hasLogin) {
		this.hasLogin = hasLogin;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public int getCompanyId() {
		return companyId;
	}

	public Date getLoginDate() {
		return loginDate;
	}
	
	/**
	 * Joins the served customer names, each followed by a comma: [a, b] gives "a,b," and an empty
	 * list gives "".
	 */
	public String getStatus(){
		StringBuffer sb = new StringBuffer();
		List list = getUserList();
        for(int j=0;j<list.size();j++)
        	sb.append(list.get(j)+",");
        	
		return sb.toString();
	}
}
