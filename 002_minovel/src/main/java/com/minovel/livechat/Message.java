/*
 * Holds one chat message with its sender, text, creation time in milliseconds and a
 * comma-separated recipient list that grows through addTo.
 */
package com.minovel.livechat;

public class Message {
    private String from = null;
    private String message = null;
    private long time = 0;
    private String to = null;
    private String groupName = null;
    private boolean isAgentSend = true;

    public Message(String from, String message) {
        this.from = from;
        this.message = message;
        this.time = System.currentTimeMillis();
        // to starts empty so addTo can tell the first recipient from later ones.
        this.to = "";
    }
    
    public Message(String groupName, String from, String message) {
    	this.groupName = groupName;
        this.from = from;
        this.message = message;
        this.time = System.currentTimeMillis();
        this.to = "";
    }

    public String getFrom(){
        return from;
    }

    public String getMessage(){
        return message;
    }

    /**
     * Example: addTo("a") then addTo("b") gives "a,b".
     */
    public void addTo(String to) {
        if (this.to.length() == 0)
            this.to += to;
        else
            this.to += "," + to;

    }

    public String getTo() {
        return to;
    }

    public long getTime() {
        return time;
    }

    /**
     * Rewrites the fields in place, so later getters return the escaped text.
     */
    public void encode() {
        from = Util.xmlEncode(from);
        to = Util.xmlEncode(to);
        message = Util.xmlEncode(message);
    }

	/**
	 * Falls back to the sender and stores it, so a message built without a group is grouped under
	 * its sender.
	 */
	public String getGroupName() {
		if(groupName == null){
			groupName = from;
		}
		return groupName;
	}

	public boolean isAgentSend() {
		return isAgentSend;
	}

	public void setAgentSend(boolean isAgentSend) {
		this.isAgentSend = isAgentSend;
	}
}
