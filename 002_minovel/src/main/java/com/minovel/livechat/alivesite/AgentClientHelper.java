/*
 * Static helpers behind the agent chat console. They log agents in, let them pick up, message,
 * transfer, assign, leave and end customer chats, and run agent-to-agent conferences. Most
 * request-taking methods first read the Operator that agentLogin stored in the HTTP session, then
 * read or change shared in-memory state: the CompanyInfo from Util.getCompanyInfo() and the static
 * Util.conferences map. Other agents learn of changes by polling, not by push: methods queue
 * Message objects and AgentInfo events on each Operator, and clients collect them through
 * refreshMessages and refreshAgentInfos. Database writes record logins, work start times and
 * availability changes, and chat history is read back from operator_work and chat_record.
 */
package com.minovel.livechat.alivesite;

import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.livechat.CheckAvailableThread;
import com.minovel.livechat.Message;
import com.minovel.livechat.Operator;
import com.minovel.livechat.User;
import com.minovel.livechat.Util;
import com.minovel.livechat.bean.Shortcut;
import com.minovel.livechat.bean.ShortcutGroup;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.cp.CPBean;
import com.minovel.livechat.hibernate.HibernateDaoFactory;
import com.minovel.livechat.hibernate.platform.hbm.Conference;
import com.minovel.livechat.hibernate.platform.hbm.ConferenceMessage;
import com.minovel.livechat.online.OnlineGuestInfo;
import com.minovel.livechat.online.SessionUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;
import org.apache.struts.util.ResponseUtils;

public class AgentClientHelper {
	private static Logger log = Logger.getLogger(AgentClientHelper.class);

	/**
	 * Returns the Operator that agentLogin put in this session, or null if this session never
	 * logged in. Most callers dereference the result at once, so they need a logged-in session.
	 */
	private static Operator getOperator(HttpServletRequest request) {
		return (Operator) request.getSession().getAttribute(
				AlivesiteConstants.SESSION_ATTRIBUTE_OPERATOR);
	}

	// agent login
	public static String agentLogin(HttpServletRequest request, String account,
			String password) {
		String ip = request.getRemoteAddr();
		if (log.isDebugEnabled()) {
			log.debug("agent login: account=" + account + ", ip=" + ip);
		}

		CompanyInfo companyInfo = Util.getCompanyInfo();
		// has login
		Operator operator = companyInfo.getOperator(account);
		// An account already registered in CompanyInfo is refused before the password is checked.
		// This keeps one account from holding two in-memory Operator entries.
		if (operator != null) {
			log.debug(account + " has been logined");
			return AlivesiteConstants.LOGIN_ALREADY;
		}

		// The account and password must both match exactly. Column 1 (flag) goes to the Operator
		// constructor and column 3 becomes the display name. The company id is set from
		// AlivesiteConstants.COMPANY_ID, not from the row.
		String sql = "select password,flag,companyid,name from operator where account=? and password=?";
		String[] param = { account, password };
		RecordSet rs = DBUtil.query(sql, param);

		if (rs.getSize() > 0) {
			operator = new Operator(account, rs.getInt(0, 1));
			operator.setClientType(Operator.ALIVESITE_CLIENT);
			operator.setOperatorName(rs.get(0, 3));
			operator.setIp(ip);
			operator.setCompanyId(AlivesiteConstants.COMPANY_ID);
			operator.setHasLogin(true);
			// The new operator is registered before the notify loop, so getAllOperator includes
			// it. That is why the loop skips its own account.
			companyInfo.addOperator(operator);
			// Writes a duty row with the literal 'I' and the current time for this account.
			sql = "insert into operator_duty values(null,?,'I',now())";
			String[] paramValues = { account };
			DBUtil.executeUpdate(sql, paramValues);
			// notice agent info
			List agentList = companyInfo.getAllOperator();
			log.debug("has logined agents number=" + agentList.size());
			for (int i = 0; i < agentList.size(); i++) {
				Operator agent = (Operator) agentList.get(i);
				// Only other logged-in agents with the ALIVESITE_CLIENT type get an
				// AGENTINFO_LOGIN event. No other client type is told of the login here.
				if ((agent.hasLogin())
						&& (!agent.getOperatorno().equals(account))) {
					log.debug("notice " + agent.getOperatorno());
					if (agent.getClientType() == Operator.ALIVESITE_CLIENT) {
						AgentInfo agentInfo = new AgentInfo(
								AlivesiteConstants.AGENTINFO_LOGIN);
						agentInfo.setAccount(account);
						agentInfo.setOperatorName(operator.getOperatorName());
						agent.addAgentInfo(agentInfo);
					}
				}
			}

			// getOperator reads this attribute, so every later call from this session acts as this
			// operator.
			request.getSession().setAttribute(
					AlivesiteConstants.SESSION_ATTRIBUTE_OPERATOR, operator);

			return AlivesiteConstants.LOGIN_SUCCESS;
		}
		// No matching row means the account or password is wrong.
		return AlivesiteConstants.LOGIN_PASSWORD_ERROR;
	}

	public static String getOperatorName(HttpServletRequest request) {
		Operator operator = getOperator(request);
		if (operator != null) {
			return operator.getOperatorName();
		}
		// An empty name is returned when the session has no operator.
		return "";
	}

	public static UserBaseInfo getUser(HttpServletRequest request,
			String name) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		// Looks the customer up by name in the shared company state.
		return companyInfo.getUser(name);
	}

	// get online agents
	public static List<OperatorBaseInfo> getOnlineAgents(
			HttpServletRequest request) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		List<Operator> operatorList = companyInfo.getAllOperator();
		// A new list is built on each call, holding the Operator objects viewed as
		// OperatorBaseInfo.
		List<OperatorBaseInfo> list = new ArrayList<OperatorBaseInfo>();
		for (Operator operator : operatorList) {
			list.add(operator);
		}
		return list;
	}

	public static List<UserBaseInfo> getOnlineCustomers(
			HttpServletRequest request) {
		List<UserBaseInfo> list = new ArrayList<UserBaseInfo>();
		log.debug("request online customers");
		CompanyInfo companyInfo = Util.getCompanyInfo();
		List<User> customerList = companyInfo.getAllCustomer();
		for (User user : customerList) {
			list.add(user);
			// Prints each customer's pickup time to standard output while copying the list.
			System.out.println("pickuptime=" + user.getPickupTime());
		}
		return list;
	}

	/**
	 * Joins the display names of the operators attending this customer, separated by commas. It
	 * returns an empty string when the customer is not found. The comma is chosen by list index,
	 * not by how many names were found. For example, with ["a","b"] where "b" is no longer
	 * registered, the result is "NameOfA,".
	 */
	public static String getOperators(String name) {
		String operatorNames = "";
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		if (user != null) {
			List operatorList = user.getOperators();
			for (int i = 0; i < operatorList.size(); i++) {
				String operatorno = (String) operatorList.get(i);
				Operator operator = companyInfo.getOperator(operatorno);
				if (operator != null) {
					operatorNames = operatorNames + operator.getOperatorName();
					if (i < operatorList.size() - 1) {
						operatorNames = operatorNames + ",";
					}
				}
			}
			return operatorNames;
		}
		return operatorNames;
	}

	public static String getChatHistory(HttpServletRequest request,
			String name) {
		// from agent get history from database operator_work
		Operator operator = getOperator(request);

		// Needs a logged-in session, because the operator's name is used here.
		log.debug(operator.getOperatorName() + " get " + name + "'s history");

		StringBuffer sb = new StringBuffer();
		sb.append("===============================<br>");

		// Takes the ten newest work sessions for this guest, by id descending.
		String sql = "select id from operator_work where companyid=" + AlivesiteConstants.COMPANY_ID
				+ " and guest_name=? order by id desc limit 10";
		String[] param = { name };
		RecordSet rs = DBUtil.query(sql, param);

		// Walks that list backwards so the oldest session prints first. For example, ids 30, 25,
		// 12 print in the order 12, 25, 30.
		for (int i = rs.getSize() - 1; i >= 0; i--) {
			RecordSet recordRs = DBUtil
					.query("select from_name, to_name, send_time, content from chat_record where id=" + rs.get(i, 0));

			for (int j = 0; j < recordRs.getSize(); j++) {
				String time = recordRs.get(j, 2);
				// Cuts the last two characters of the stored timestamp text before display.
				time = time.substring(0, time.length() - 2);
				// Chooses the style by speaker. System lines and customer lines are wrapped whole
				// in a font tag, and customer lines use a different colour. Lines from agents
				// colour only the time. ResponseUtils.filter escapes HTML characters so stored
				// text shows as text.
				if (AlivesiteConstants.SYSTEM_NAME
						.equalsIgnoreCase(recordRs.get(j, 0))) {
					sb.append("<font color=#408080><b>" + time + "</b> " + ResponseUtils.filter(recordRs.get(j, 0))
							+ ": " + ResponseUtils.filter(recordRs.get(j, 3)) + "</font><br>");
				} else if (name.equalsIgnoreCase(recordRs.get(j, 0))) {
					sb.append("<font color=#0000FF><b>" + time + "</b> " + ResponseUtils.filter(recordRs.get(j, 0))
							+ ": " + ResponseUtils.filter(recordRs.get(j, 3)) + "</font><br>");
				} else {
					sb.append("<font color=#408080><b>" + time + "</b></font> "
							+ ResponseUtils.filter(recordRs.get(j, 0)) + ": " + ResponseUtils.filter(recordRs.get(j, 3))
							+ "<br>");
				}
			}

			// A separator follows only sessions that had at least one record.
			if (recordRs.getSize() > 0) {
				sb.append("===============================<br>");
			}

		}

		Util.getCompanyInfo();
		// Adds the live session's records, which send, leave and afterAgentPickup append through
		// CompanyInfo.addRecord. Times here are formatted with Util.sdf from each message's
		// millisecond time.
		List recordList = CompanyInfo.getChatRecord(name);
		if (recordList != null) {
			for (int i = 0; i < recordList.size(); i++) {
				Message message = (Message) recordList.get(i);
				if (AlivesiteConstants.SYSTEM_NAME
						.equalsIgnoreCase(message.getFrom())) {
					sb.append("<font color=#408080><b>" + Util.sdf.format(new Date(message.getTime())) + "</b> "
							+ ResponseUtils.filter(message.getFrom()) + ": "
							+ ResponseUtils.filter(message.getMessage()) + "</font><br>");
				} else if (name.equalsIgnoreCase(message.getFrom())) {
					sb.append("<font color=#0000FF><b>" + Util.sdf.format(new Date(message.getTime())) + "</b> "
							+ ResponseUtils.filter(message.getFrom()) + ": "
							+ ResponseUtils.filter(message.getMessage()) + "</font><br>");
				} else {
					sb.append("<font color=#408080><b>" + Util.sdf.format(new Date(message.getTime())) + "</b></font> "
							+ ResponseUtils.filter(message.getFrom()) + ": "
							+ ResponseUtils.filter(message.getMessage()) + "<br>");
				}
			}

		}

		log.debug("get " + name + " history end." + sb.length());
		return sb.toString();
	}

	// agent check whether to listen this user or not?
	public static boolean listen(HttpServletRequest request, String name) {
		// Runs pickup for the operator of this session.
		return pickup(getOperator(request), name);
	}

	// the operator picks up this user, from the console or from GTalk
	public static boolean pickup(Operator operator, String name) {
		// Returns true only when the link is made. If the customer is gone, already attended by
		// this operator, or blocked by the rule below, it returns false and changes nothing.
		boolean result = false;
		String account = operator.getOperatorno();
		log.debug(operator.getOperatorName() + " want to listen " + name);
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		if (user == null) {
			log.debug("warning: " + name + " has left before be picked up");
			return result;
		}

		log.debug("there are " + user.getOperators().size() + " operators have picked up " + name);

		// this operator has been listened user
		if (user.getOperators().contains(account)) {
			log.debug("Sorry, " + operator.getOperatorName() + " has been listened " + user.getName() + " already");
			return result;
		}
		// this user has been picked up by the other operator and this
		// agent's status is normal
		if ((user.getOperators().size() > 0)
				&& (operator.getFlag() == AlivesiteConstants.STATUS_NORMAL)) {
			log.debug("Sorry, " + user.getName() + " has been listened by others");
			return result;
		}
		// set start time
		if (user.getChatted().size() == 0) {
			String sql = "update operator_work set start_time=now(),account=?,agent_type=" + operator.getClientType()
					+ " where id=" + user.getSeqno();
			String[] param = { account };
			DBUtil.executeUpdate(sql, param);
		}
		// Both sides of the link are updated: the customer lists the account and the operator
		// lists the customer name. leave and transfer rely on these lists.
		user.addOperatorno(account);
		operator.addUser(name);
		// broadcast someone be picked up
		afterAgentPickup(operator, user);
		result = true;

		return result;
	}

	public static List refreshMessages(HttpServletRequest request,
			String operatorno, int seqno) {
		// operatorno and seqno are only logged; the messages come from the session's operator.
		log.debug(operatorno + " refresh messages, seqno=" + seqno);
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		// Each poll marks the operator as active before its queued messages are read.
		operator.setLastActiveTime();
		List<Message> messages = operator.getAllMessages();
		if (messages.size() > 0) {
			log.debug(account + " have message size=" + messages.size());
		}
		return messages;
	}

	/**
	 * Returns the caller's queued events. If the session's operator is missing, or its account
	 * differs from operatorno, or it is no longer registered, it returns one AGENTINFO_DROPPED
	 * event instead. For example, a session as "a" asking for "b" gets the dropped list.
	 */
	public static List refreshAgentInfos(HttpServletRequest request,
			String operatorno, int seqno) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		// only the operator of this session takes his own infos
		Operator me = getOperator(request);
		Operator operator = me == null || !me.getOperatorno().equals(operatorno) ? null
				: companyInfo.getOperator(operatorno);
		if (operator != null) {
			List<AgentInfo> agentInfos = operator.requestAgentInfos();
			log.debug(operatorno + " refresh agent infos, size=" + agentInfos.size() + ",seqno=" + seqno);
			return agentInfos;
		}
		log.debug(operatorno + " has been dropped");
		AgentInfo agentInfo = new AgentInfo(
				AlivesiteConstants.AGENTINFO_DROPPED);
		List<AgentInfo> agentInfos = new ArrayList<AgentInfo>();
		agentInfos.add(agentInfo);
		return agentInfos;
	}

	public static void sendMessage(HttpServletRequest request,
			String name, String message) {
		send(getOperator(request), name, message);
	}

	// the operator sends a message to this user, from the console or from GTalk
	public static void send(Operator operator, String name, String message) {
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " send message to group name " + name + ",content=" + message);
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		if (user == null) {
			log.debug(name + " has left before send message to him.");
			return;
		}
		// add message
		Message msg1 = new Message(operatorName, message);
		user.addMessage(msg1);
		// add to operator's record
		Message record = new Message(operatorName, message);
		record.addTo(name);
		CompanyInfo.addRecord(name, record);
		// broadcast to all agents
		List<Operator> operatorList = companyInfo.getAllOperator();
		for (Operator agent : operatorList) {
			if ((!agent.hasLogin()) || (agent.getOperatorno().equals(account))
					|| (agent.getClientType() != Operator.ALIVESITE_CLIENT)) {
				continue;
			}
			// The three-argument Message puts the customer name first, so the copy is tagged with
			// the customer it belongs to.
			Message msg2 = new Message(name, operatorName, message);
			agent.addMessage(msg2);
		}
		Util.sendChatMessageToIM(
				companyInfo,
				name,
				account + ": " + message, account);
	}

	public static List<String> getShortcutGroup(HttpServletRequest request) {
		List<String> list = new ArrayList<String>();
		Operator operator = getOperator(request);
		operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " request shortcut groups");
		CompanyInfo companyInfo = Util.getCompanyInfo();
		Set shortcutGroups = companyInfo.getShortcutGroups();
		log.debug("There are " + shortcutGroups.size() + " shortcut groups");
		for (Iterator it = shortcutGroups.iterator(); it.hasNext();) {
			ShortcutGroup group = (ShortcutGroup) it.next();
			// Each entry is groupId, then SPECIAL_SPLIT, then the group name, so the client can
			// split id from name.
			list.add(group.getGroupId() + AlivesiteConstants.SPECIAL_SPLIT + group.getGroupname());
		}
		return list;
	}

	/**
	 * Returns the shortcut texts of the first group whose id matches. A matching group with no
	 * shortcuts gives an empty list, and no matching group gives null.
	 */
	public static List getShortcut(HttpServletRequest request, int groupId) {
		List<String> list = new ArrayList<String>();
		Operator operator = getOperator(request);
		operator.getOperatorno();
		operator.getOperatorName();
		CompanyInfo companyInfo = Util.getCompanyInfo();
		Set shortcutGroups = companyInfo.getShortcutGroups();
		for (Iterator it = shortcutGroups.iterator(); it.hasNext();) {
			ShortcutGroup group = (ShortcutGroup) it.next();
			if (group.getGroupId() == groupId) {
				Set shortcuts = group.getShortcuts();
				for (Iterator sit = shortcuts.iterator(); sit.hasNext();) {
					Shortcut shortcut = (Shortcut) sit.next();
					list.add(shortcut.getShortcut());
				}
				return list;
			}
		}
		// no group with this id
		return null;
	}

	public static void leave(HttpServletRequest request, String name) {
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log
				.debug(operatorName + " leave " + name);
		CompanyInfo companyInfo = Util.getCompanyInfo();
		// The customer is taken off this operator's list before the lookup, even if the customer
		// has already left.
		operator.getUserList().remove(name);
		User user = companyInfo.getUser(name);
		if (user == null) {
			return;
		}
		// The leave notice uses the customer's locale, and the operator name fills parameter 0.
		String message = Util.getBundleMessage(user.getLocale(),
				"global.leave");
		message = Util.replaceBundleParam(message, 0, operatorName);
		Message record = new Message(AlivesiteConstants.SYSTEM_NAME, message);
		record.addTo(name);
		CompanyInfo.addRecord(name, record);
		if (user != null) {
			user.getOperators().remove(account);
			// Sets end status 1 and removes this account from the customer's operators before
			// queuing the notice to the customer.
			user.setEndStatus(1);

			Message msg = new Message(AlivesiteConstants.SYSTEM_NAME, message);
			user.addMessage(msg);
			List<Operator> operatorList = companyInfo.getAllOperator();

			// Every logged-in console agent, the leaving one included, gets the system message and
			// an AGENTINFO_LEAVEDIALOG event.
			for (Operator agent : operatorList) {
				if ((!agent.hasLogin())
						|| (agent.getClientType() != Operator.ALIVESITE_CLIENT))
					continue;
				Message msg2 = new Message(name,
						AlivesiteConstants.SYSTEM_NAME, message);
				agent.addMessage(msg2);
				AgentInfo agentInfo = new AgentInfo(
						AlivesiteConstants.AGENTINFO_LEAVEDIALOG);
				agentInfo.setAccount(account);
				agentInfo.setOperatorName(operatorName);
				agentInfo.setName(name);
				agent.addAgentInfo(agentInfo);
			}

			Util.sendChatMessageToIM(companyInfo, name, message);
			return;
		}
	}

	/**
	 * Ends the customer's chat. It marks the customer kicked with end status 5, then
	 * Util.removeUser takes the customer out of the company. A customer already gone is only
	 * logged.
	 */
	public static void terminal(HttpServletRequest request, String name) {
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " terminal " + name);
		boolean result = false;
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		if (user == null) {
			log.warn(name + " has left already");
			return;
		}
		user.setKicked(true);// terminal user
		user.setEndStatus(5);
		log.debug("tell " + name + " " + account + " has left");
		Util.removeUser(AlivesiteConstants.COMPANY_ID, name);
	}

	public static boolean setAvailable(HttpServletRequest request,
			String available) {
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " switch to " + available);
		boolean result = false;
		// Only the exact string "true" makes the company available; for example "TRUE" or null
		// means unavailable. The order is global flag, then availability image, then agent
		// notices, then the t_log row. The method returns true on every path that finishes.
		Util.setAvailable(AlivesiteConstants.COMPANY_ID, "true"
				.equals(available));

		CheckAvailableThread.setAvaiableImage(
				AlivesiteConstants.COMPANY_ID, "true"
						.equals(available));
		// notice other operators available changed
		noticeAvailableChange("true".equals(available));
		// save avaiable change to database
		String sql = "insert into t_log(id,companyid,account,log_time,detail)values(null,"
				+ AlivesiteConstants.COMPANY_ID + ",?,now(),?)";
		String[] param = { account,
				account + " set avaiable to " + available };
		DBUtil.executeUpdate(sql, param);

		result = true;
		return result;
	}

	public static void noticeAvailableChange(boolean available) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		List<Operator> operatorList = companyInfo.getAllOperator();
		for (Operator agent : operatorList) {
			if ((!agent.hasLogin())
					|| (agent.getClientType() != Operator.ALIVESITE_CLIENT))
				continue;
			// Each logged-in console agent gets an event with an empty name and "available" set to
			// "true" or "false".
			AgentInfo agentInfo = new AgentInfo(
					AlivesiteConstants.AGENTINFO_AVAILABLE_SWITCH);
			agentInfo.setName("");
			agentInfo.put("available", String.valueOf(available));
			agent.addAgentInfo(agentInfo);
		}
	}

	/**
	 * Only checks and notifies. It needs the caller to attend the customer, the target to exist
	 * and be logged in, and the target not to attend the customer yet. No ownership changes here;
	 * the target takes the customer through acceptTransfer. A target that is not a console client
	 * gets true but no event.
	 */
	public static boolean transfer(HttpServletRequest request,
			String toAccount, String name) {
		// 检测它是否已经被你接待
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " transfer " + name + " to " + toAccount);
		boolean result = false;
		if (!operator.getUserList().contains(name)) {
			log.debug(operatorName + " hasn't picked up " + name + ", transfer fail");
			return result;
		}
		CompanyInfo companyInfo = Util.getCompanyInfo();
		Operator toOperator = companyInfo.getOperator(toAccount);
		if ((toOperator == null) || (!toOperator.hasLogin())) {
			log.debug("to agent is null, transfer fail");
			return result;
		}
		if (toOperator.getUserList().contains(name)) {
			log.debug(toAccount + " has picked up " + name + " alread, transferred fail.");
			return result;
		}
		if (toOperator.getClientType() == Operator.ALIVESITE_CLIENT) {
			AgentInfo agentInfo = new AgentInfo(
					AlivesiteConstants.AGENTINFO_TRANSFER);
			agentInfo.setAccount(account);
			agentInfo.setOperatorName(operatorName);
			agentInfo.setName(name);
			toOperator.addAgentInfo(agentInfo);
		}
		result = true;
		return result;
	}

	/**
	 * Adds the accepting operator to the customer without removing the transferring operator.
	 * Unlike pickup, it skips the STATUS_NORMAL rule and the start-time update. It fails only if
	 * the customer is gone or already attended by this operator.
	 */
	public static boolean acceptTransfer(HttpServletRequest request,
			String name, String fromAccount) {
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " accept " + name + " transferred from " + fromAccount);
		boolean result = false;
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		if (user == null) {
			log.debug(name + " has left before be picked up");
			return result;
		}
		// this operator has been listened user
		if (user.getOperators().contains(account)) {
			log.debug("Sorry, operatorno has listened " + user.getName() + " already");
			return result;
		}
		result = true;
		user.addOperatorno(account);
		operator.addUser(name);
		afterAgentPickup(operator, user);
		return result;
	}

	/**
	 * Announces a pickup. The localized "comein" notice goes to the live record list and the
	 * customer's queue. Every logged-in console agent gets the system message, and every one
	 * except the picker also gets an AGENTINFO_PICKUP event.
	 */
	private static void afterAgentPickup(Operator operator, User user) {
		log.debug("broadcast " + operator.getOperatorName() + " pickup " + user.getName());
		CompanyInfo companyInfo = Util.getCompanyInfo();

		String message = Util.getBundleMessage(user.getLocale(),
				"global.comein");
		message = Util.replaceBundleParam(message, 0, operator.getOperatorName());
		Message record = new Message(AlivesiteConstants.SYSTEM_NAME, message);
		record.addTo(user.getName());
		CompanyInfo.addRecord(user.getName(), record);
		Message msg = new Message(AlivesiteConstants.SYSTEM_NAME, message);
		user.addMessage(msg);
		List<Operator> operatorList = companyInfo.getAllOperator();

		for (Operator agent : operatorList) {
			if ((!agent.hasLogin()) || (agent.getClientType() != Operator.ALIVESITE_CLIENT)) {
				continue;
			}

			Message msg2 = new Message(user.getName(),
					AlivesiteConstants.SYSTEM_NAME, message);
			agent.addMessage(msg2);
			// This check comes after addMessage, so the picking agent sees the message but gets no
			// pickup event.
			if (agent.getOperatorno().equals(operator.getOperatorno())) {
				continue;
			}
			AgentInfo agentInfo = new AgentInfo(
					AlivesiteConstants.AGENTINFO_PICKUP);
			agentInfo.setAccount(operator.getOperatorno());
			agentInfo.setOperatorName(operator.getOperatorName());
			agentInfo.setName(user.getName());
			agent.addAgentInfo(agentInfo);
		}
	}

	public static List<String> getNotices(HttpServletRequest request) {
		List<String> noticeList = new ArrayList<String>();
		Operator operator = getOperator(request);
		operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " request for notice");
		// Notices come back newest first, by id descending; the id column is read but not kept.
		String sql = "select id,detail from notice where companyid=" + AlivesiteConstants.COMPANY_ID
				+ " order by id desc";
		RecordSet rs = DBUtil.query(sql);
		for (int i = 0; i < rs.getSize(); i++) {
			rs.getInt(i, 0);
			String notice = rs.get(i, 1);
			noticeList.add(notice);
		}
		return noticeList;
	}

	public static void agentLogout(HttpServletRequest request) {
		Operator operator = getOperator(request);
		operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " manually logout");
		// The operator is removed through Util.removeOperator, called with true.
		Util.removeOperator(operator, true);
	}

	public static List<OnlineGuestInfo> getOnlineVisitors(
			HttpServletRequest request) {
		Operator operator = getOperator(request);
		operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " request online visitors");
		List<OnlineGuestInfo> infoList = null;
		// Returns null when SessionUtil throws, because the exception is only logged, so callers
		// must handle null.
		try {
			infoList = SessionUtil.getInstance().getAllOnlineInfo();
			if (infoList != null) {
				log.debug(operatorName + " get online visitors, " + infoList.size());
			}
		} catch (Exception e) {
			log.error("", e);
		}
		return infoList;
	}

	/**
	 * Unlike the chat broadcasts, visitor events go to every registered operator, whatever its
	 * login state or client type. This is the same in visitNewPage and removeVisitor.
	 */
	public static void addVisitor(OnlineGuestInfo info) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		List<Operator> operatorList = companyInfo.getAllOperator();
		for (Operator agent : operatorList) {
			AgentInfo agentInfo = new AgentInfo(
					AlivesiteConstants.AGENTINFO_VISITOR_LOGIN);
			agentInfo.put("visitor_ip", info.getIp());
			agentInfo.put("visitor_region", info.getRegion());
			agentInfo.put("visitor_url", info.getLastUrl());
			agent.addAgentInfo(agentInfo);
		}
	}

	public static void visitNewPage(OnlineGuestInfo info) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		List<Operator> operatorList = companyInfo.getAllOperator();
		for (Operator agent : operatorList) {
			AgentInfo agentInfo = new AgentInfo(
					AlivesiteConstants.AGENTINFO_VISITOR_NEW_PAGE);
			agentInfo.put("visitor_ip", info.getIp());
			agentInfo.put("visitor_region", info.getRegion());
			agentInfo.put("visitor_url", info.getLastUrl());
			agent.addAgentInfo(agentInfo);
		}
	}

	public static void removeVisitor(String ip) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		List<Operator> operatorList = companyInfo.getAllOperator();
		for (Operator agent : operatorList) {
			AgentInfo agentInfo = new AgentInfo(
					AlivesiteConstants.AGENTINFO_VISITOR_LOGOUT);
			agentInfo.put("visitor_ip", ip);
			agent.addAgentInfo(agentInfo);
		}
	}

	public static boolean welcome(HttpServletRequest request, String ip) {
		Operator operator = getOperator(request);
		operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		log.debug(operatorName + " invite " + ip);
		boolean result = false;
		OnlineGuestInfo guestInfo = SessionUtil.getInstance()
				.getOnlineGuestInfo(ip);
		// An invitation is tried only for an IP that SessionUtil knows; an unknown IP gives false.
		if (guestInfo != null) {
			result = SessionUtil.getInstance().welcome(ip);
		}
		log.debug("invite " + ip + ":" + result);
		return result;
	}

	public static boolean sendTranscript(HttpServletRequest request,
			String name, String emails) {
		// The emails string is passed to Util.sendTranscript unchanged.
		return Util.sendTranscript(AlivesiteConstants.COMPANY_ID, name, emails);
	}

	/**
	 * 手工接待用户，assign
	 * 
	 * @param request
	 * @param name
	 * @param toAccount
	 * @return
	 */
	public static boolean assign(HttpServletRequest request, String name,
			String toAccount) {
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		boolean assignResult = false;
		CompanyInfo companyInfo = Util.getCompanyInfo();
		log.debug(operatorName + " want to assign " + name + " to " + toAccount);
		User user = companyInfo.getUser(name);
		// 此用户已经离开或已经被其他座席接待
		if (user == null || user.getOperators().size() > 0) {
			log.debug(name + " has left or has been picked up by the other, assign fail");
			return assignResult;
		}
		// 检测座席是否在线
		Operator agent = companyInfo.getOperator(toAccount);
		// A logged-in console target gets an AGENTINFO_ASSIGN event and is left to pick the
		// customer up itself. A logged-in target of another client type still gets true, but no
		// event.
		if ((agent != null) && (agent.hasLogin())) {
			if (agent.getClientType() == Operator.ALIVESITE_CLIENT) {
				AgentInfo agentInfo = new AgentInfo(
						AlivesiteConstants.AGENTINFO_ASSIGN);
				agentInfo.setAccount(account);
				agentInfo.setOperatorName(operatorName);
				agentInfo.setName(name);
				agent.addAgentInfo(agentInfo);
			}
			assignResult = true;
		} else {
			log.debug("to agent is null, assign fail");
		}
		return assignResult;
	}

	public static void agent2Agent(HttpServletRequest request, String conferenceId,
			String message) {
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		Util.log.debug("agent2agent: " + operatorName + " send to " + conferenceId + " message=" + message);
		// A conference id that is not an integer is ignored without logging.
		if (GenericValidator.isInt(conferenceId)) {
			// update message
			Conference conference = (Conference) Util.conferences.get(Integer
					.valueOf(conferenceId));
			if (conference == null) {
				Util.log.debug("conferenceId=" + conferenceId + " is invalid");
				return;
			}
			ConferenceMessage conferenceMessage = new ConferenceMessage();
			conferenceMessage.setSender(account);
			conferenceMessage.setSendTime(new Date());
			conferenceMessage.setMessage(message);
			// The raw text is stored in the conference history, and the Util.autoLink version is
			// what other members receive.
			conference.getMessages().add(conferenceMessage);
			message = Util.autoLink(message);
			CompanyInfo companyInfo = Util.getCompanyInfo();
			List<String> operatornoList = conference.getAgents();
			// Every member except the sender that is still registered in CompanyInfo gets an
			// AGENTINFO_CONFERENCEMESSAGE event.
			for (String toAccount : operatornoList) {
				if (toAccount.equals(account)) {
					continue;
				}
				Operator agent = companyInfo.getOperator(toAccount);
				if (agent != null) {
					AgentInfo agentInfo = new AgentInfo(
							AlivesiteConstants.AGENTINFO_CONFERENCEMESSAGE);
					agentInfo.put("fromAccount", account);
					agentInfo.put("message", message);
					agentInfo.put("conferenceId", conferenceId);
					agent.addAgentInfo(agentInfo);
				}
			}
		}
	}

	/**
	 * agent离开会议
	 * @param request
	 * @param conferenceId
	 */
	public static void agentLeaveAgent(HttpServletRequest request, String conferenceId) {
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		operator.getOperatorName();
		Util.log.debug(account + " leave conferenceid=" + conferenceId);
		if (GenericValidator.isInt(conferenceId)) {
			Conference conference = (Conference) Util.conferences.get(Integer
					.valueOf(conferenceId));
			if (conference == null) {
				Util.log.debug("conferenceId=" + conferenceId + " is invalid");
				return;
			}
			// Removes the leaver first, so the notice loop and the emptiness check see only the
			// remaining members. The leave text is localized by the request's locale, with sender
			// "livechat".
			conference.getAgents().remove(account);
			ConferenceMessage conferenceMessage = new ConferenceMessage();
			conferenceMessage.setSender("livechat");
			conferenceMessage.setSendTime(new Date());
			conferenceMessage.setMessage(Util.replaceBundleParam(Util.getBundleMessage(
					request, "global.leave"), 0, Util.getOperatorName(account)));
			conference.getMessages().add(conferenceMessage);
			CompanyInfo companyInfo = Util.getCompanyInfo();
			List<String> operatornoList = conference.getAgents();
			Util.log.debug("There are " + operatornoList.size() + " agents in this conference");

			for (String toAccount : operatornoList) {
				if (toAccount.equals(account)) {
					continue;
				}
				Operator agent = companyInfo.getOperator(toAccount);
				if (agent != null) {
					AgentInfo agentInfo = new AgentInfo(AlivesiteConstants.AGENTINFO_CONFERENCESYSTEMMESSAGE);
					agentInfo.put("message", Util.replaceBundleParam(Util.getBundleMessage(
							request, "global.leave"), 0, Util.getOperatorName(account)));
					agentInfo.put("conferenceId", conferenceId);
					agentInfo.put("fromAccount", account);
					agent.addAgentInfo(agentInfo);
				}
			}

			// The last member leaving ends the conference. For example, with members [a,b], when a
			// leaves b is notified and the conference stays; when b then leaves the list is empty
			// and endConference runs.
			if (operatornoList.size() == 0) {
				Util.log.debug("conferenceId=" + conferenceId + " is empty, remove it");
				endConference(Integer.valueOf(conferenceId));
			}
		}
	}

	private static void endConference(int conferenceId) {
		Util.log.debug("save end comference, id=" + conferenceId);
		// Removes the conference from the shared map, then saves it, with its messages, through
		// the CP DAO.
		Conference conference = (Conference) Util.conferences.remove(Integer.valueOf(conferenceId));
		HibernateDaoFactory.getCPDao().saveObject(conference);
	}

	/**
	 * Static synchronized, so id choice and insertion do not interleave with other calls to this
	 * method. Methods that are not synchronized can still read the map at the same time. The
	 * returned id is what the other conference methods parse.
	 */
	public static synchronized String applyAgentConference(HttpServletRequest request,
			String toAccount) {
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		int conferenceId = 0;
		Util.log.debug(account + " apply for conference, there are " + Util.conferences.size() + " conferences");
		// Draws random ints until one is neither 0 nor already in use; negative ids can occur.
		do
			conferenceId = new Random().nextInt();
		while ((Util.conferences.get(Integer.valueOf(conferenceId)) != null)
				|| (conferenceId == 0));

		Conference conference = new Conference();
		conference.setCompanyId(AlivesiteConstants.COMPANY_ID);
		conference.setAccount(account);
		conference.setStartTime(new Date());
		conference.getAgents().add(account);
		// The target is added as a member but not notified here; only the requester gets the
		// "comein" system event.
		conference.getAgents().add(toAccount);
		Util.conferences.put(Integer.valueOf(conferenceId), conference);
		AgentInfo agentInfo = new AgentInfo(
				AlivesiteConstants.AGENTINFO_CONFERENCESYSTEMMESSAGE);
		agentInfo.put(
				"message",
				Util.replaceBundleParam(Util.getBundleMessage(request, "global.comein"), 0, operatorName));
		agentInfo.put("conferenceId", String.valueOf(conferenceId));
		agentInfo.put("fromAccount", account);
		operator.addAgentInfo(agentInfo);
		String sconferenceId = String.valueOf(conferenceId);
		Util.log.debug("conferenceId=" + sconferenceId);
		return sconferenceId;
	}

	/**
	 * 座席邀请其他座席加入会议
	 * @param request
	 * @param conferenceId
	 * @param toAccount
	 */
	public static boolean agentInviteAgent(HttpServletRequest request, String conferenceId,
			String toAccount) {
		boolean result = false;
		Operator operator = getOperator(request);
		String account = operator.getOperatorno();
		String operatorName = operator.getOperatorName();
		Util.log.debug(operatorName + " invite " + toAccount + " to conferenceid=" + conferenceId);
		if (GenericValidator.isInt(conferenceId)) {
			Conference conference = (Conference) Util.conferences.get(Integer
					.valueOf(conferenceId));
			if (conference != null) {
				if (conference.getAgents().contains(toAccount)) {
					Util.log.debug(toAccount + " has been in this conference");
					return result;
				}
				List<String> operatornoList = conference.getAgents();
				String agents = "";
				// Names are collected before the invitee is added, so the message lists only
				// existing members. For example, members [a,b] inviting c gives "NameA,NameB".
				for (int i = 0; i < operatornoList.size(); i++) {
					String operatorno = operatornoList.get(i);
					agents = agents + Util.getOperatorName(operatorno);
					if (i < operatornoList.size() - 1) {
						agents = agents + ",";
					}
				}
				// The invitee joins the member list even if Util.getOperator finds no operator to
				// notify.
				conference.getAgents().add(toAccount);
				AgentInfo agentInfo = new AgentInfo(
						AlivesiteConstants.AGENTINFO_CONFERENCESYSTEMMESSAGE);
				agentInfo.put(
						"message",
						Util.getOperatorName(account) + " " + Util.getBundleMessage(request, "global.inviteyoujoin")
								+ ". " + agents + " are in this conference.");

				agentInfo.put("conferenceId", String.valueOf(conferenceId));
				agentInfo.put("fromAccount", account);
				Operator agent = Util.getOperator(toAccount);
				if (agent != null) {
					agent.addAgentInfo(agentInfo);
				}

				result = true;
			}
		}
		return result;
	}

	// get available
	public static String getAvailable() {
		boolean available = Util.isAvailable(AlivesiteConstants.COMPANY_ID);
		// Returns "true" or "false" as text.
		return String.valueOf(available);
	}

	public static boolean banUser(HttpServletRequest request, String name) {
		CompanyInfo companyInfo = Util.getCompanyInfo();
		User user = companyInfo.getUser(name);
		if (user != null) {
			// Adds the customer's current IP to the CP ban list; returns false when no such
			// customer is online.
			CPBean.addBanIp(AlivesiteConstants.COMPANY_ID, user.getIp());
			return true;
		}
		return false;
	}
}
