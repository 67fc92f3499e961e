/*
 * Holds one website visitor's chat session on top of the base user data: contact and issue
 * details, the operators serving them now and every operator they have ever chatted with, a
 * message queue drained by polling, activity times, typing state and a code for how the chat
 * ended. The servlet scan reads lastActiveTime and the chatted list to time out idle customers and
 * to send notices when no operator has picked them up. Polling through getMessages refreshes that
 * activity time.
 */
package com.minovel.livechat;

import com.minovel.livechat.alivesite.UserBaseInfo;
import com.minovel.livechat.bean.IssueCategory;
import com.minovel.livechat.bean.IssueDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class User extends UserBaseInfo {
    private List chatted; //已经聊过的坐席列表
    private Vector messages;
    private long lastActiveTime;
    private long lastMessageTime;//last message of the chat
    private long seqno; //当前消息的序列
    private boolean kicked;
    private Vector viewOperators;
    private String browserType;
	private int endStatus=0; // 聊天结束的状态(0-没有结束,1-坐席正常结束,2-坐席连接丢失,3-客户连接丢失,4-客户正常结束)
	private boolean sendMail = true;
	/**
	 * Values for endStatus; 5 to 7 go beyond the list in the field comment above.
	 */
	public static final int OPERATOR_NORMAL_LEAVE = 1;
	public static final int OPERATOR_CONNECTION_LOST = 2;
	public static final int CUSTOMER_CONNECTION_LOST = 3;
	public static final int CUSTOMER_NORMAL_LEAVE = 4;
	public static final int OPERATOR_TERMINAL_LEAVE = 5;
	public static final int ABANDON_LEAVE = 6;
	public static final int OPERATOR_MANUAL_LEAVE = 7;
	private boolean typing;
	private String typeingMessage;
	private Locale locale;

    /**
     * Login time and last-active time start together, and pickupTime is left for addOperatorno to
     * set on the first pickup.
     */
    public User(String name, String phone, String email, String issue,
					String url, String ip, String browserType, Locale locale) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.issue = issue;
        this.url = url;
        this.ip = ip;
        loginTime = System.currentTimeMillis();
        lastActiveTime = System.currentTimeMillis();
        operators = new ArrayList();
        messages = new Vector();
        chatted = new ArrayList();
        this.kicked = false;
        viewOperators = new Vector();
        this.browserType = browserType;
        this.locale = locale;
    }

    /**
     * operators holds those serving now and loses entries through removeOperatorno, while chatted
     * only grows, so a customer who has chatted once is never again counted as waiting. pickupTime
     * is set on the first operator only and kept after that.
     */
    public void addOperatorno(String operatorno) {
        if (!operators.contains(operatorno)) {
            operators.add(operatorno);
        }
        if (!chatted.contains(operatorno)) {
        	chatted.add(operatorno);
        }
        if(pickupTime == 0) {
        	pickupTime = System.currentTimeMillis();
        }
    }

    public List getOperators() {
        return operators;
    }

    public void removeOperatorno(String operatorno) {
        operators.remove(operatorno);
    }

    /**
     * Stamps lastMessageTime but not lastActiveTime, so only the customer's own polling counts as
     * activity.
     */
    public void addMessage(Message message) {
        synchronized (messages) {
            messages.add(message);
            lastMessageTime = System.currentTimeMillis();
        }
    }

    /**
     * Polling marks the customer active, so a client that keeps polling is not timed out; it then
     * returns every queued message and empties the queue in one locked step.
     */
    public Vector getMessages() {
        synchronized (messages) {
            setLastActiveTime();
            Vector v = new Vector();
            for (int i = 0; i < messages.size(); i++) {
                v.add(messages.get(i));
            }
            messages.clear();
            return v;
        }
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime() {
        lastActiveTime = System.currentTimeMillis();
    }

    public long getSeqno() {
        return seqno;
    }

    public void setSeqno(long seqno) {
        this.seqno = seqno;
    }

    public List getChatted() {
        return chatted;
    }

    public void addViewOperator(String operatorno) {
        viewOperators.add(operatorno);
    }

    public Vector getViewOperators() {
        return this.viewOperators;
    }

    public String getBrowserType() {
        return this.browserType;
    }

    /**
     * A null category or detail leaves the matching id unchanged and sets the name to the fallback
     * text for "other".
     */
    public void setIssues(IssueCategory issueCategory, IssueDetail issueDetail) {
        if (issueCategory != null) {
            this.issueId = issueCategory.getId();
            this.setCategoryname(issueCategory.getCategoryname());
        }else {
        	this.setCategoryname("其它");
        }
        if (issueDetail != null) {
            this.subIssueId = issueDetail.getId();
            this.setIssuename(issueDetail.getDetail());
        }else {
        	this.setIssuename("其它");
        }
    }

	/**
	 * @return the endStatus
	 */
	public int getEndStatus() {
		return endStatus;
	}

	/**
	 * @param endStatus the endStatus to set
	 */
	public void setEndStatus(int endStatus) {
		this.endStatus = endStatus;
	}

	/**
	 * @return the sendMail
	 */
	public boolean isSendMail() {
		return sendMail;
	}

	/**
	 * @param sendMail the sendMail to set
	 */
	public void setSendMail(boolean sendMail) {
		this.sendMail = sendMail;
	}

	/**
	 * @return the lastMessageTime
	 */
	public long getLastMessageTime() {
		return lastMessageTime;
	}

	/**
	 * @param lastMessageTime the lastMessageTime to set
	 */
	public void setLastMessageTime(long lastMessageTime) {
		this.lastMessageTime = lastMessageTime;
	}

	/**
	 * @return the typing
	 */
	public boolean isTyping() {
		return typing;
	}

	/**
	 * @param typing the typing to set
	 */
	public void setTyping(boolean typing) {
		this.typing = typing;
	}

	/**
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Example: category A, issue B and input text give "A -> B\nIssue: text"; a null part prints
	 * as "null".
	 */
	public String getIssueInfo() {
		String categoryName = this.getCategoryname();
		String issueName = this.getIssuename();
		String issueInput = this.getIssue();
		return categoryName + " -> " + issueName + "\nIssue: " + issueInput;
	}

	/**
	 * @return the kicked
	 */
	public boolean isKicked() {
		return kicked;
	}

	/**
	 * @param kicked the kicked to set
	 */
	public void setKicked(boolean kicked) {
		this.kicked = kicked;
	}

	public String getTypeingMessage() {
		return typeingMessage;
	}

	public void setTypeingMessage(String typeingMessage) {
		this.typeingMessage = typeingMessage;
	}
}
