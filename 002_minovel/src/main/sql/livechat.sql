-- Schema and first-start data of the live-chat service (MariaDB / MySQL).
-- Load it into an empty database:  mysql livechat < livechat.sql

SET NAMES utf8mb4;

CREATE TABLE company (
  companyid INT NOT NULL PRIMARY KEY,
  company_name VARCHAR(100),
  valid CHAR(1) NOT NULL DEFAULT 'Y',
  auto_switchon CHAR(1) NOT NULL DEFAULT 'N',
  switch_start VARCHAR(5) NOT NULL DEFAULT '',
  switch_end VARCHAR(5) NOT NULL DEFAULT '',
  company_logo VARCHAR(255),
  plan_id INT NOT NULL DEFAULT 0,
  language VARCHAR(10),
  gmail_account VARCHAR(100),
  gmail_name VARCHAR(100),
  gmail_password VARCHAR(100),
  register_time DATETIME,
  iscancel CHAR(1) NOT NULL DEFAULT 'N',
  register_account VARCHAR(50),
  contact_phone VARCHAR(50),
  contact_email VARCHAR(100),
  address VARCHAR(255),
  city VARCHAR(50),
  state VARCHAR(50),
  zip VARCHAR(20),
  domain VARCHAR(100)
);

-- flag: 1 administrator, any other value agent
CREATE TABLE operator (
  account VARCHAR(50) NOT NULL PRIMARY KEY,
  password VARCHAR(50) NOT NULL,
  name VARCHAR(50) NOT NULL DEFAULT '',
  flag INT NOT NULL DEFAULT 0,
  priority INT NOT NULL DEFAULT 1,
  valid CHAR(1) NOT NULL DEFAULT 'Y',
  companyid INT NOT NULL
);

-- duty_type: I logged in, O logged out
CREATE TABLE operator_duty (
  id INT AUTO_INCREMENT PRIMARY KEY,
  account VARCHAR(50),
  duty_type CHAR(1),
  duty_time DATETIME
);

-- one chat of a customer
CREATE TABLE operator_work (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  guest_name VARCHAR(100),
  guest_account VARCHAR(100),
  guest_email VARCHAR(100),
  guest_url VARCHAR(1024),
  guest_site VARCHAR(100),
  guest_issue TEXT,
  guest_ip VARCHAR(50),
  guest_phone VARCHAR(50),
  browser_type VARCHAR(50),
  issue_id INT,
  sub_issue_id INT,
  category_name VARCHAR(255),
  issue_name VARCHAR(255),
  comming_time DATETIME,
  start_time DATETIME,
  end_time DATETIME,
  account VARCHAR(50),
  agent_type INT,
  normal_exit INT
);

CREATE TABLE operator_work_agent (
  id INT NOT NULL,
  account VARCHAR(50) NOT NULL
);

CREATE TABLE chat_record (
  record_id INT AUTO_INCREMENT PRIMARY KEY,
  id INT NOT NULL,
  from_name VARCHAR(100),
  to_name VARCHAR(1024),
  content TEXT,
  send_time DATETIME
);

-- companyid 0 holds the defaults every company is given
CREATE TABLE param (
  companyid INT NOT NULL,
  param_name VARCHAR(50) NOT NULL,
  param_value VARCHAR(255),
  PRIMARY KEY (companyid, param_name)
);

CREATE TABLE issue_category_group (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  groupname VARCHAR(100),
  isdefault CHAR(1) NOT NULL DEFAULT 'N'
);

CREATE TABLE issue_category (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  categoryname VARCHAR(100),
  groupid INT,
  support_email VARCHAR(255)
);

-- parent_id 0: an issue of category issue_id; otherwise a sub-issue of issue parent_id
CREATE TABLE issue_detail (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  detail VARCHAR(1024),
  issue_id INT,
  parent_id INT NOT NULL DEFAULT 0
);

CREATE TABLE shortcut_group (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  groupname VARCHAR(100)
);

CREATE TABLE shortcut_detail (
  shortcutid INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  shortcut TEXT,
  groupid INT
);

CREATE TABLE notice (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  detail TEXT,
  flag CHAR(1),
  create_time DATETIME
);

CREATE TABLE site (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  site VARCHAR(100),
  issue_category_group_id INT NOT NULL DEFAULT 0
);

CREATE TABLE conference (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  account VARCHAR(50),
  start_time DATETIME
);

CREATE TABLE conference_message (
  id INT AUTO_INCREMENT PRIMARY KEY,
  conference_id INT,
  sender VARCHAR(50),
  send_time DATETIME,
  message TEXT
);

-- the IM (GTalk) account that is told of an agent's customers
CREATE TABLE t_im_notification (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  account VARCHAR(50),
  im_account VARCHAR(100)
);

CREATE TABLE t_banlist (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  ip VARCHAR(50)
);

-- flag: N new, O removed
CREATE TABLE t_support_contact (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  title VARCHAR(255),
  send_time DATETIME,
  sender VARCHAR(100),
  content TEXT,
  flag CHAR(1),
  return_email VARCHAR(100),
  remove_account VARCHAR(50),
  remove_time DATETIME
);

CREATE TABLE t_offwork_message (
  id INT AUTO_INCREMENT PRIMARY KEY,
  name VARCHAR(100),
  companyid INT NOT NULL,
  send_time DATETIME,
  message TEXT,
  handled CHAR(1),
  handled_by VARCHAR(50),
  handled_time DATETIME,
  domain VARCHAR(100),
  category VARCHAR(255)
);

-- flag Y: asked after a chat
CREATE TABLE feedback_question (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  question VARCHAR(255),
  flag CHAR(1)
);

-- result: 1 yes, 0 no, 2 not answered
CREATE TABLE feedback_result (
  session_id INT NOT NULL,
  question_id INT NOT NULL,
  result INT
);

CREATE TABLE feedback_comment (
  session_id INT NOT NULL,
  comment TEXT
);

CREATE TABLE visitor (
  id INT AUTO_INCREMENT PRIMARY KEY,
  ip VARCHAR(50),
  visit_time DATETIME,
  browser VARCHAR(50),
  companyid INT,
  comefrom VARCHAR(1024),
  site VARCHAR(100)
);

-- view_time in milliseconds
CREATE TABLE visitor_detail (
  id INT NOT NULL,
  url VARCHAR(1024),
  view_time BIGINT
);

CREATE TABLE t_ip_store (
  ip VARCHAR(50) NOT NULL PRIMARY KEY,
  region VARCHAR(255)
);

CREATE TABLE t_log (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT,
  account VARCHAR(50),
  log_time DATETIME,
  detail VARCHAR(255)
);

CREATE TABLE t_company_callback_number (
  companyid INT NOT NULL,
  callback_number VARCHAR(50)
);

CREATE TABLE support_email (
  companyid INT NOT NULL,
  mail_address VARCHAR(100)
);

CREATE TABLE sub_company (
  companyid INT NOT NULL,
  sub_companyid INT NOT NULL,
  available CHAR(1),
  switch_start VARCHAR(5),
  switch_end VARCHAR(5)
);

-- report_type: 1 time series, 2 bar, 3 pie, 4 list, 5 pie 3D, 6 bar 3D, 7 stacked bar,
-- 8 stacked bar 3D; report_sql may name $startDate, $endDate (yyyyMMdd) and $companyId
CREATE TABLE report (
  id INT AUTO_INCREMENT PRIMARY KEY,
  report_type INT,
  report_title VARCHAR(255),
  report_sql TEXT,
  build_class VARCHAR(255),
  select_time_num INT,
  description VARCHAR(255)
);

CREATE TABLE master_report (
  id INT AUTO_INCREMENT PRIMARY KEY,
  report_type INT,
  report_title VARCHAR(255),
  report_sql TEXT,
  build_class VARCHAR(255),
  description VARCHAR(255)
);

-- flag: 1 administrators, 2 administrators and agents, 3 hidden (system administrator)
CREATE TABLE cp_menu (
  id INT NOT NULL PRIMARY KEY,
  menu_name VARCHAR(50),
  menu_url VARCHAR(255) NOT NULL DEFAULT '',
  description VARCHAR(255),
  flag INT NOT NULL
);

CREATE TABLE cp_submenu (
  id INT NOT NULL PRIMARY KEY,
  menu_id INT NOT NULL,
  menu_name VARCHAR(50),
  menu_url VARCHAR(255) NOT NULL DEFAULT '',
  description VARCHAR(255),
  flag INT NOT NULL,
  service_show CHAR(1)
);

-- mail boxes of a company
CREATE TABLE email_company (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  email_account VARCHAR(100),
  nickname VARCHAR(100),
  email_password VARCHAR(100),
  pop3server VARCHAR(100),
  smtpserver VARCHAR(100),
  signature TEXT
);

-- received mail; flag: N new, D being handled by operatorno, Y done; sendtime in milliseconds
CREATE TABLE email (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  mail_account VARCHAR(100),
  addresser VARCHAR(255),
  send_address VARCHAR(100),
  addressee VARCHAR(1024),
  cc VARCHAR(1024),
  bcc VARCHAR(1024),
  subject VARCHAR(255),
  size INT,
  sendtime BIGINT,
  operatorno VARCHAR(50),
  flag CHAR(1) NOT NULL DEFAULT 'N',
  detail MEDIUMTEXT,
  content_type VARCHAR(255),
  archive_time DATETIME
);

CREATE TABLE email_accessory (
  id INT AUTO_INCREMENT PRIMARY KEY,
  email_id INT NOT NULL,
  accessory_name VARCHAR(255)
);

CREATE TABLE email_reply (
  id INT AUTO_INCREMENT PRIMARY KEY,
  companyid INT NOT NULL,
  email_id INT,
  account VARCHAR(50),
  reply_time DATETIME,
  reply_type VARCHAR(20),
  subject VARCHAR(255),
  detail MEDIUMTEXT,
  mail_to VARCHAR(1024),
  mail_cc VARCHAR(1024),
  mail_bcc VARCHAR(1024)
);

-- mail from senders of these domains is kept out of the mail lists
CREATE TABLE t_email_blacklist (
  companyid INT NOT NULL,
  junk_domain VARCHAR(100)
);

-- What a first start needs: company 1 with its administrator, the default parameters and
-- the control-panel menus.
INSERT INTO company (companyid, company_name, register_time, register_account)
  VALUES (1, 'Live Chat', NOW(), 'admin');
INSERT INTO operator (account, password, name, flag, priority, valid, companyid)
  VALUES ('admin', 'admin', 'Administrator', 1, 1, 'Y', 1);

INSERT INTO param VALUES (0, 'operator_logout_timeout', '60');
INSERT INTO param VALUES (0, 'support_email', '');
INSERT INTO param VALUES (0, 'autoWelcomeTime', '30');
INSERT INTO param VALUES (0, 'forward_to_mail_time', '1200');

-- menu_url is relative to /cp/; a top menu with submenus has an empty menu_url
INSERT INTO cp_menu (id, menu_name, menu_url, description, flag) VALUES
  (1, 'Home', '', 'Welcome and password', 2),
  (2, 'Company', '', 'Company, working hours, parameters, sites', 1),
  (3, 'Agents', '', 'Accounts, GTalk notification, drop', 1),
  (4, 'Chat', '', 'Issue categories, shortcuts, notices, survey, banned IPs', 1),
  (5, 'Records', '', 'Transcripts and conferences', 2),
  (6, 'Mail', '', 'Mail boxes', 1),
  (7, 'System', '', 'Contact requests of the companies', 3);
INSERT INTO cp_submenu (id, menu_id, menu_name, menu_url, description, flag) VALUES
  (101, 1, 'Welcome', 'default.do', '', 2),
  (102, 1, 'Change password', 'changePassword.do', '', 2),
  (201, 2, 'Company', 'companyInfo.do', '', 1),
  (202, 2, 'Working hours', 'switch.do', '', 1),
  (203, 2, 'Parameters', 'param.do', '', 1),
  (204, 2, 'Sites', 'siteList.do', '', 1),
  (301, 3, 'Accounts', 'accountList.do', '', 1),
  (302, 3, 'GTalk notification', 'notificationList.do', '', 1),
  (303, 3, 'Drop an agent or a customer', 'dropAgentCustomer.do', '', 1),
  (401, 4, 'Issue categories', 'issueList.do', '', 1),
  (402, 4, 'Shortcuts', 'shortcutList.do', '', 1),
  (403, 4, 'Notices', 'noticeList.do', '', 1),
  (404, 4, 'Survey questions', 'feedbackList.do', '', 1),
  (405, 4, 'Banned IPs', 'banIpList.do', '', 1),
  (501, 5, 'Transcripts', 'initSearchTranscript.do', '', 2),
  (502, 5, 'Conferences', 'conferenceRecordList.do', '', 2),
  (601, 6, 'Mail boxes', 'broadcastMail.do', '', 1),
  (701, 7, 'Contact requests', 'contactSupportList.do', '', 3);
