/*
 * Starts the live chat back end when the servlet container initialises it. Once a license expiry
 * check passes, it starts a daemon timer that scans every company's customers and operators every
 * five seconds, records the web application's real path, initialises the platform and starts a
 * monitoring thread. The scan drops customers and operators whose last activity is older than
 * their timeouts. About once a minute it also sends a waiting notice to a company's Gmail IM
 * accounts for customers no operator has chatted with. The company table and user lists it walks
 * live in Util and CompanyInfo, and destroy stops the timer and interrupts the thread.
 */
package com.minovel.livechat;

import com.minovel.common.Config;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.IMAccount;
import com.minovel.livechat.platform.PlatFormInfo;
import com.minovel.security.DesEncode;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServlet;

import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;

public class InitServlet extends HttpServlet {
    public void init() {
	// The customer timeout is a constant string in seconds, parsed before the timer starts so the
	// scan never sees the zero default; a non-numeric value throws NumberFormatException and init
	// fails.
	customerLogoutTimeout = Integer.parseInt(AlivesiteConstants.CUSTOMER_LOGOUT_TIMEOUT);
	// A failed expiry check shuts down the whole JVM with System.exit(1), not just this web
	// application, so nothing below runs.
	if(!check()){
	    Util.doIvalidLicense();
	    System.exit(1);
	    return;
	}
	
	log.debug("==================51chat start...=================");

	// A daemon timer, so its thread does not keep the JVM alive; the first scan runs at once and
	// then every 5000 ms.
	timer = new Timer(true);
	timer.schedule(new ScanTask(), 0, 5000);

	Util.setRealPath(this.getServletContext().getRealPath(""));
	
	PlatFormInfo.instance().initPlatform(this.getServletContext());
	
	// Started last; destroy interrupts it when the application stops.
	checkAvailableThread = new CheckAvailableThread();
	checkAvailableThread.start();
    }

    // the scan and the monitor end with the web application
    public void destroy() {
	if (timer != null) {
	    timer.cancel();
	}
	if (checkAvailableThread != null) {
	    checkAvailableThread.interrupt();
	}
    }

    class ScanTask extends TimerTask {
        private int count = 0;

        public void run() {
            // count rises once per 5-second run, so count % 12 == 0 holds on every 12th run, about
            // once a minute, which throttles the IM notices.
            count++;
            User user;
            long now = System.currentTimeMillis();
            Enumeration<CompanyInfo> allCompanyEnum = Util.allCompany.elements();
            while (allCompanyEnum.hasMoreElements()) {
                CompanyInfo companyInfo = allCompanyEnum.nextElement();
                Set imAccounts = companyInfo.getIMAccounts();
                StringBuffer imAccountNames = new StringBuffer();
                List<User> userList = companyInfo
                        .getAllCustomer();
                for (int i = 0; i < userList
                        .size(); i++) {
                    user = userList.get(i);
                    // The timeout is in seconds; with 30, a customer last active 31000 ms ago is
                    // removed and marked as a lost customer connection.
                    if ((now - user.getLastActiveTime()) > customerLogoutTimeout * 1000) {
                        log.debug("scantask remove user "
                                + user.getName());
                        user.setEndStatus(User.CUSTOMER_CONNECTION_LOST);
                        Util.removeUser(companyInfo
                                .getCompanyId(), user
                                .getName());
                        // Steps the index back so that, if the removal shrinks this list, the
                        // entry that shifts into slot i is not skipped.
                        i--;
                    } else {
                        long waitTime = now - user.getLoginTime();
                        // Notify only on a minute tick, only for a customer who has chatted with
                        // no operator, and only after waiting longer than jabberSendTimeout
                        // seconds since login.
                        if (count % 12 == 0
                        		&& user.getChatted().size() == 0
                                && waitTime > jabberSendTimeout * 1000) {
                        	Iterator it = imAccounts.iterator();
                            int accountIndex = 0;
                            while(it.hasNext()) {
                            	IMAccount account = (IMAccount)it.next();
                            	imAccountNames.append(account.getImAccount());
                                // Puts a comma after every account name but the last.
                                if (accountIndex++ < imAccounts.size() - 1)
                                    imAccountNames
                                            .append(",");
                                
                                // Only accounts containing @gmail.com get the notice through the
                                // GTalk client; the text gives the customer name, the seconds
                                // waited and the site taken from the customer's URL.
                                if(account.getImAccount().indexOf("@gmail.com") != -1) {
                                	Util.getGTalkClient().send(account
                                			.getImAccount(), user.getName()
                									+ " 已经等待了 " + waitTime / 1000
                									+ " 秒还没被接听. 所属站点："
                									+ Util.getSite(user.getUrl()));
                                }
                            }
                            log.debug("Send im notification");
                        }
                    }
                }
                // The per-company operator timeout defaults to 60 seconds and is replaced only
                // when the parameter parses as an int.
                String operatorLogoutTimeoutParam = companyInfo.getParam("operator_logout_timeout");
                int operatorLogoutTimeout = 60;
                if (GenericValidator.isInt(operatorLogoutTimeoutParam)) {
                    operatorLogoutTimeout = Integer.parseInt(operatorLogoutTimeoutParam);
                }
                //scan for dead operator connections
                List<Operator> operatorList = companyInfo.getAllOperator();
                Operator operator;
                for (int i = 0; i < operatorList.size(); i++) {
                    operator = operatorList.get(i);
                    // GTALK operators are never timed out here; others are removed once idle past
                    // the timeout, with the index stepped back as for customers.
                    if (operator.getClientType() != Operator.GTALK
                            && now - operator.getLastActiveTime() > operatorLogoutTimeout 
                            * 1000) {
                    	log.debug(operator.getOperatorName() + " drops down.");
                        Util.removeOperator(operator, false);
                        i--;
                    }
                }
            }
        }
    }

    private Timer timer;
    private CheckAvailableThread checkAvailableThread;
    /**
     * Seconds; set from the constant in init.
     */
    private int customerLogoutTimeout = 0;
    /**
     * Seconds a customer must wait since login before an IM notice goes out.
     */
    private int jabberSendTimeout = 60;
    private static Logger log = Logger.getLogger(InitServlet.class);
	
	/**
	 * Returns true only when the resource file exists on the class path, the config value is
	 * non-empty, and its decoded form parses as yyyy-MM-dd with today strictly before that date;
	 * any parse failure gives false.
	 */
	private boolean check(){
		boolean result = true;
		
		// This file path serves both as the existence check and as the second argument to decode.
		String classPath = Util.class.getClassLoader().getResource("com/minovel/livechat/platform/basic/jdbc.DESede").getPath();

		File file = new File(classPath);
		if(!file.exists()){
    		return false;
    	}
    	
    	String expiry = Config.get("i");
		if(expiry == null || "".equals(expiry)){
			return false;
		}
		DesEncode decoder = new DesEncode();
		expiry = decoder.decode(expiry, classPath);
		
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    	try{
    		Date expiryDate = sdf.parse(expiry);
    		Date today = new Date();
    		// The parsed date is midnight of that day, so on the expiry day itself the check
    		// already fails.
    		if(today.before(expiryDate)){
    			result = true;
    		}else{
    			result = false;
    		}
    	}catch(Exception e){
    		result = false;
    	}
    	
    	return result;
	}

}
