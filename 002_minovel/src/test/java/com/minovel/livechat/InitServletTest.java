/*
 * Checks the start-up guard and the periodic ScanTask of InitServlet on a freshly loaded platform.
 * Instead of calling init(), which refuses to start here, the test builds a ScanTask by reflection
 * with chosen timeouts. The GTalk client is replaced before each test so that its notes land in
 * sent. One test checks that idle customers and alivesite operators are dropped while GTalk
 * operators stay. Another checks that only the twelfth run sends the waiting list, and only to
 * Gmail IM accounts.
 */
package com.minovel.livechat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.DBUtil;
import com.minovel.gtalk.GTalkClient;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.company.IMAccount;
import com.minovel.livechat.test.TestPlatform;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InitServletTest {

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list, and the
     * client set in platform() writes into that test's list.
     */
    final List<String> sent = new ArrayList<String>();

    @BeforeEach
    void platform() {
        TestPlatform.load();
        Util.setGtalkClient(new GTalkClient("livechat@gmail.com", "secret") {
            public void send(String account, String message) {
                sent.add(account + " <- " + message);
            }
        });
    }

    /** A ScanTask of an InitServlet, with the timeouts (seconds) that init() would set. */
    private static Runnable scanTask(int customerLogoutTimeout, int jabberSendTimeout) throws Exception {
        // Both private timeouts are set by reflection because init(), which would set them, throws
        // without the licence. ScanTask is an inner class, so it needs this servlet instance.
        InitServlet servlet = new InitServlet();
        Field field = InitServlet.class.getDeclaredField("customerLogoutTimeout");
        field.setAccessible(true);
        field.setInt(servlet, customerLogoutTimeout);
        field = InitServlet.class.getDeclaredField("jabberSendTimeout");
        field.setAccessible(true);
        field.setInt(servlet, jabberSendTimeout);
        return servlet.new ScanTask();
    }

    private static User customer(String name) {
        User user = new User(name, "", "", "", "http://www.shop.example/", "10.1.1.1", "", Locale.ENGLISH);
        Util.addUser(1, user);
        return user;
    }

    /**
     * Registers a logged-in operator of the given client type directly in company 1.
     */
    private static Operator operator(String account, int clientType) {
        Operator operator = new Operator(account, 0);
        operator.setClientType(clientType);
        operator.setHasLogin(true);
        Util.getCompanyInfo().addOperator(operator);
        return operator;
    }

    @Test
    void startRefusesWithoutTheLicence() {
        // Without the licence, both the servlet start and Util.check end in a RuntimeException.
        assertThrows(RuntimeException.class, () -> new InitServlet().init());
        assertThrows(RuntimeException.class, () -> Util.check());
    }

    @Test
    void scanDropsIdleCustomersAndOperatorsButNotGtalkOnes() throws Exception {
        CompanyInfo company = Util.getCompanyInfo();
        // With a one-second operator timeout, the 1100 ms sleep below makes both operators and the
        // customer Idle older than their limits. Fresh is added after the sleep and stays within
        // the one-second customer timeout passed to scanTask.
        company.putParam("operator_logout_timeout", "1");
        User idle = customer("Idle");
        operator("idleweb", Operator.ALIVESITE_CLIENT);
        operator("idlegtalk", Operator.GTALK);
        Thread.sleep(1100);
        customer("Fresh");
        scanTask(1, 60).run();

        assertNull(company.getUser("Idle"));
        assertNotNull(company.getUser("Fresh"));
        // A customer dropped for idling gets normal_exit 3 in its work row.
        assertEquals("3", DBUtil.query("select normal_exit from operator_work where id=" + idle.getSeqno()).get(0, 0));
        assertNull(company.getOperator("idleweb"));
        // The GTalk operator is kept although it idled just as long as idleweb.
        assertNotNull(company.getOperator("idlegtalk"));
        // The dropped web operator gets a duty row of type "O".
        assertEquals("O", DBUtil.query("select duty_type from operator_duty where account='idleweb'").get(0, 0));
        // This restores the operator timeout; it is skipped when an assertion above fails.
        company.putParam("operator_logout_timeout", "60");
    }

    @Test
    void everyTwelfthScanNotesWaitingCustomersToGmailAccounts() throws Exception {
        CompanyInfo company = Util.getCompanyInfo();
        // Only the first account is a Gmail address, and only it should receive the note.
        company.addIMAccount(new IMAccount(1, 1, "admin", "boss@gmail.com"));
        company.addIMAccount(new IMAccount(2, 1, "other", "boss@jabber.example"));
        customer("Waiting");
        sent.clear();
        // A customer timeout of 60 s keeps Waiting in place across all twelve runs.
        Runnable task = scanTask(60, 0);
        // The first eleven runs of a fresh task send nothing, and the twelfth sends the note.
        for (int i = 0; i < 11; i++) {
            task.run();
        }
        assertEquals(0, sent.size());
        task.run();
        assertTrue(sent.toString().contains("boss@gmail.com <- Waiting "), sent.toString());
        assertFalse(sent.toString().contains("jabber.example"), sent.toString());
    }
}
