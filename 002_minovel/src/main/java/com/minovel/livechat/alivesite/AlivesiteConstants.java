/*
 * Shared constants for the live-chat site: logout timeouts, login result codes, operator roles,
 * session attribute keys, and the numeric event types that AgentInfo objects carry to operators.
 */
package com.minovel.livechat.alivesite;

public class AlivesiteConstants {
	public static String OPERATOR_LOGOUT_TIMEOUT = "60";
	public static String CUSTOMER_LOGOUT_TIMEOUT = "60";
	public static Integer COMPANY_ID = 1;

	public static String LOGIN_SUCCESS = "1";
	public static String LOGIN_PASSWORD_ERROR = "2";
	public static String LOGIN_ALREADY = "3";

	public static int OPERATOR_ADMIN = 1;
	public static int OPERATOR_NORMAL = 0;

	/**
	 * Event type codes for AgentInfo; the values are neither consecutive nor in order, so match
	 * them by name, never by position or range.
	 */
	public static int AGENTINFO_LOGIN = 1;
	public static int AGENTINFO_LOGOUT = 2;
	public static int AGENTINFO_USER_LOGIN = 4;
	public static int AGENTINFO_USER_LOGOUT = 5;
	public static int AGENTINFO_PICKUP = 6;
	public static int AGENTINFO_TRANSFER = 8;
	public static int AGENTINFO_LEAVEDIALOG = 9;
	public static int AGENTINFO_TYPESTATUS = 16;
	public static int AGENTINFO_ASSIGN = 17;
	public static int AGENTINFO_CONFERENCEMESSAGE = 18;
	public static int AGENTINFO_CONFERENCESYSTEMMESSAGE = 19;
	public static int AGENTINFO_AVAILABLE_SWITCH = 20;
	public static int AGENTINFO_VISITOR_LOGIN = 21;
	public static int AGENTINFO_VISITOR_NEW_PAGE = 13;
	public static int AGENTINFO_VISITOR_LOGOUT = 12;
	public static int AGENTINFO_DROPPED = 22;

	public static String SESSION_ATTRIBUTE_OPERATOR = "operator";
	public static String SESSION_ATTRIBUTE_USER = "user";

	/**
	 * ChatHelper.refresh colours a message differently when its sender equals this name, ignoring
	 * case.
	 */
	public static String SYSTEM_NAME = "51chat";

	public static String SPECIAL_SPLIT = "`";

	public static int STATUS_ADMIN = 1;
	public static int STATUS_NORMAL = 0;

	public static int AUTO_WELCOME_TIMEOUT = 30;
}
