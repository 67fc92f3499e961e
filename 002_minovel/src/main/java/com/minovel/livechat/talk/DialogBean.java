package com.minovel.livechat.talk;

import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.livechat.Operator;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AgentClientHelper;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.IMAccount;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Answers the agents who chat from GTalk, the way in opposite to Util.sendChatMessageToIM. The
 * agent is found by IM account and works as a GTALK operator of company COMPANY_ID: a body that
 * names a waiting customer picks him up, any other body goes to the customers this agent picked
 * up, and with nobody picked up the answer lists the waiting customers.
 */
public class DialogBean {
	private static Logger log = Logger.getLogger(DialogBean.class);
	private static DialogBean instance = new DialogBean();

	private DialogBean() {
	}

	public static DialogBean getInstance() {
		return instance;
	}

	/**
	 * The text to send back to imAccount, or null or "" for none; an unknown IM account gets
	 * none.
	 */
	public synchronized String getAnswer(String imAccount, String body) {
		IMAccount account = Util.getIMAccount(imAccount);
		CompanyInfo companyInfo = Util.getCompanyInfo();
		if (account == null || body == null || companyInfo == null) {
			log.debug("no answer to " + imAccount);
			return null;
		}
		Operator operator = getOperator(companyInfo, account.getAgent());
		if (operator == null) {
			return null;
		}
		String text = body.trim();
		User user = companyInfo.getUser(text);
		if (user != null && user.getOperators().size() == 0) {
			if (AgentClientHelper.pickup(operator, text)) {
				List agents = companyInfo.getPickupAgents(text);
				if (agents == null) {
					agents = new ArrayList();
				}
				if (!agents.contains(operator.getOperatorno())) {
					agents.add(operator.getOperatorno());
				}
				companyInfo.setPickupAgents(text, agents);
			}
			return "";
		}
		List userList = operator.getUserList();
		if (userList.size() == 0) {
			StringBuffer sb = new StringBuffer("等待接听:");
			List<User> customers = companyInfo.getAllCustomer();
			for (int i = 0; i < customers.size(); i++) {
				if (customers.get(i).getOperators().size() == 0) {
					sb.append(" ").append(customers.get(i).getName());
				}
			}
			return sb.toString();
		}
		for (int i = 0; i < userList.size(); i++) {
			AgentClientHelper.send(operator, (String) userList.get(i), body);
		}
		return "";
	}

	// the agent's operator, made a GTALK one at his first message
	private Operator getOperator(CompanyInfo companyInfo, String agent) {
		Operator operator = companyInfo.getOperator(agent);
		if (operator != null) {
			return operator;
		}
		RecordSet rs = DBUtil.query("select flag,name from operator where account=?", new String[] { agent });
		if (rs.getSize() == 0) {
			log.debug(agent + " is no operator");
			return null;
		}
		operator = new Operator(agent, rs.getInt(0, 0));
		operator.setOperatorName(rs.get(0, 1));
		operator.setClientType(Operator.GTALK);
		operator.setCompanyId(AlivesiteConstants.COMPANY_ID);
		operator.setHasLogin(true);
		companyInfo.addOperator(operator);
		return operator;
	}
}
