package com.minovel.livechat.cp;

public class CPConstant
{

	/**
	 * 新邮件
	 */
	public static final int MAIL_NEW = 0;

	/**
	 * 已处理邮件
	 */
	public static final int MAIL_OLD = 1;

	/**
	 * 处理中邮件
	 */
	public static final int MAIL_HANDLING = 2;

	/**
	 * 管理员安全级别
	 */
	public static final int CP_ADMIN_SECURITY = 1;

	/**
	 * 客服安全级别
	 */
	public static final int CP_AGENT_SECURITY = 2;

	/**
	 * 系统管理员安全级别
	 */
	public static final int CP_ROOT_SECURITY = 3;

	/**
	 * 每个邮箱最多收信的个数
	 */
	public static final int CP_MAILBOX_MAX_NUMBER = 10;

	/**
	 * 月时间序列
	 */
	public static final int TIME_SERIES_CHART_MONTH = 1;

	/**
	 * 日时间序列
	 */
	public static final int TIME_SERIES_CHART_DAY = 2;

	/**
	 * 小时时间序列
	 */
	public static final int TIME_SERIES_CHART_HOUR = 3;

	/**
	 * 报表- 客户化列表
	 */
	public static final int REPORT_CUSTOMIZE_CHART = 0;

	/**
	 * 报表-时间序列图
	 */
	public static final int REPORT_TIME_SERIES = 1;

	/**
	 * 报表- 柱状图(Bar)
	 */
	public static final int REPORT_BAR_CHART = 2;

	/**
	 * 报表- 柱状图(3DBar)
	 */
	public static final int REPORT_BAR3D_CHART = 6;

	/**
	 * 报表- 饼状图(Pie)
	 */
	public static final int REPORT_PIE_CHART = 3;

	/**
	 * 报表- 列表显示
	 */
	public static final int REPORT_LIST_CHART = 4;

	/**
	 * 报表- 饼3D状图(Pie3D)
	 */
	public static final int REPORT_PIE3D_CHART = 5;
	
	/**
	 * 报表- 堆积柱状图
	 */
	public static final int REPORT_STACKBAR_CHART = 7;
	
	/**
	 * 报表- 堆积3D柱状图
	 */
	public static final int REPORT_STACK3DBAR_CHART = 8;
	
	
	public static final int PLAN_INIT = 0;
	/**
	 * 即时通讯记录
	 */
	public static final int FEATURE_ONLINE_CHAT_HISTORY = 1;
	/**
	 * 先动式聊天
	 */
	public static final int FEATURE_PROACTIVE_CHAT = 2;
	/**
	 * 聊天前调查
	 */
	public static final int FEATURE_PRECHAT_SURVEY = 3;
	/**
	 * 自动改变座席状态，空闲
	 */
	public static final int FEATURE_AUTO_SWITCH_SCHEDULING = 4;
	/**
	 * 对话情景
	 */
	public static final int FEATURE_CANNED_MESSAGE = 5;
	/**
	 * 对话情景中使用2 个以上的变量
	 */
	public static final int FEATURE_VARIABLE_FOR_CANNED_MESSAGE = 6;
	/**
	 * 双方打字提示
	 */
	public static final int FEATURE_TYPING_INDICATOR = 7;
	/**
	 * 自动连接
	 */
	public static final int FEATURE_AUTO_LINK = 8;
	/**
	 * 自己定制Logo 商标
	 */
	public static final int FEATURE_CUSTOMIZE_LOGO = 9;
	/**
	 * 聊天参与
	 */
	public static final int FEATURE_JOIN_CHAT = 10;
	/**
	 * 客户转移
	 */
	public static final int FEATURE_TRANSFER_CHAT = 11;
	/**
	 * 分配客户
	 */
	public static final int FEATURE_ASSIGN_CHAT = 12;
	/**
	 * email all chat messages
	 */
	public static final int FEATURE_EMAIL_CHATS_TO_OPERATORS = 13;
	/**
	 * email form submissions
	 */
	public static final int FEATURE_UNAVAILABLE_FORM_RECORD = 14;
	/**
	 * spell checker
	 */
	public static final int FEATURE_SPELL_CHECKER = 15;
	/**
	 * new vocabulary
	 */
	public static final int FEATURE_NEW_VOCABULARY = 16;
	/**
	 * block IP address range to chat
	 */
	public static final int FEATURE_BLOCK_IP_TO_CHAT = 17;
	/**
	 * customizable post chat surveys
	 */
	public static final int FEATURE_POST_CHAT_CUSTOMIZABLE = 18;
	/**
	 * search transcripts
	 */
	public static final int FEATURE_SEARCH_TRANSCRIPT = 19;
	/**
	 * report feature
	 */
	public static final int FEATURE_REPORT = 20;
	/**
	 * Track sitesas the visitor browses the site
	 */
	public static final int FEATURE_URL_TRACKING = 21;
	/**
	 * Monitor the online visitors
	 */
	public static final int FEATURE_VISITOR_ONLINE_MONITOR = 22;
	/**
	 * Track the visitor
	 */
	public static final int FEATURE_VISITOR_TRACKING = 23;
	/**
	 * issue categories
	 */
	public static final int FEATURE_ISSUE_CATEGORY = 24;
	/**
	 * web callback
	 */
	public static final int FEATURE_WEB_CALLBACK = 25;
	/**
	 * IM notification
	 */
	public static final int FEATURE_IM_NOTIFICATION = 26;
	/**
	 * record dropped chat
	 */
	public static final int FEATURE_RECORD_DROPPED_CHAT = 27;
	/**
	 * after chat email - more information on your question(s)
	 */
	public static final int FEATURE_EMAIL_SOLUTIONS = 28;
	/**
	 * HTTP & HTTPS
	 */
	public static final int FEATURE_HTTPS = 29;
	/**
	 * notice
	 */
	public static final int FEATURE_NOTICE = 30;

	/**
	 * 进行有效性调查选中的
	 */
	public static final int FEEDBACK_QUESTION_ALL = 1;
	public static final int FEEDBACK_QUESTION_VISIBLE = 2;
	public static final int FEEDBACK_ANSWER_YES = 1;
	public static final int FEEDBACK_ANSWER_NO = 0;
	public static final int FEEDBACK_ANSWER_NA = 2;

	public static final int OBJECTS_PER_PAGE = 20;

	public static final int REPORT_LIST_WIDTH = 555;
	
	public static final int ISP_ACTIVE = 1;
	
	
	public static final int ASTERLINK_COMPANYID = 1;
	
	public static final int COMPANYID_OURSELVES_MAX = 10;
	
	public static final String HANDLE_NO = "N";
	public static final String HANDLE_YES = "Y";
	public static final String HANDLE_ALL = "A";
	
	public static final String TEMP_FILEPATH = "temp";
	public static final int MAX_UPLOAD_SIZE = 1 * 1024 *1024;
	
	public static final int NEWSLETTER_SCHEDULE_NEW = 1;
	public static final int NEWSLETTER_SCHEDULE_HISTORY = 2;
	public static final int NEWSLETTER_SEND_EACHTIME_NUM = 50;
	public static final String TOPMENUURL="cp/topMenu.do";
	// 专业联盟版套餐
	public static final String DOMAIN_1800PRO = "partnerplan.example";
	public static final int PLAN_1800PRO = 1000;
	
	
}
