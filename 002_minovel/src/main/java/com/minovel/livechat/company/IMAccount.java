/*
 * Pairs a company's chat agent with an IM account name. Pairs are ordered so they can sit in a
 * TreeSet, comparing the agent first and the account name second.
 */
package com.minovel.livechat.company;

public class IMAccount implements Comparable{
	private int id;
	private int companyId;
	private String agent;
	private String imAccount;
	
	public IMAccount(int id, int companyId, String agent, String imAccount){
		this.id = id;
		this.companyId = companyId;		
		this.agent = agent;
		this.imAccount =imAccount;
	}
	
	public int getId(){
		return id;
	}
	
	public int getCompanyId(){
		return companyId;
	}
	
	public String getAgent(){
		return agent;
	}
	
	public String getImAccount(){
		return imAccount;
	}
	
	public void setImAccount(String imAccount){
		this.imAccount = imAccount;
	}

	/**
	 * id and companyId take no part, so two accounts with the same agent and name compare equal
	 * and a TreeSet keeps only the first one added. A non-IMAccount argument throws
	 * ClassCastException.
	 */
	public int compareTo(Object obj){
		IMAccount imAccount = (IMAccount)obj;
		int result = agent.compareTo(imAccount.getAgent());
		if (result == 0){
			result = this.imAccount.compareTo(imAccount.getImAccount());
		}		
		return result;
	}
}
