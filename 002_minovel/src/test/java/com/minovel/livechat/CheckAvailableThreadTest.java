/*
 * Runs CheckAvailableThread as a daemon against company 1 and a temporary company 77. The first
 * test sets a working window around the current hour and expects the company to become active. It
 * then expects company 1's livechat_1.jpg to match available.jpg and a logged-in alivesite agent
 * to get an available switch info. Moving the window away should switch the company off, which
 * swaps the image to unavailable.jpg. The second test expects companies with no agents to be
 * switched off, with their last switch-on day set to yesterday. Each test stops the thread and
 * undoes its changes in finally.
 */
package com.minovel.livechat;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.livechat.alivesite.AgentInfo;
import com.minovel.livechat.alivesite.AlivesiteConstants;
import com.minovel.livechat.company.CompanyInfo;
import com.minovel.livechat.test.TestPlatform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The online/offline image follows the working hours of a company that switches automatically. */
class CheckAvailableThreadTest {

    private static boolean waitFor(CompanyInfo company, boolean active) throws InterruptedException {
        // Polls up to 80 × 100 ms, which is 8 s, and returns the final comparison, so a timeout
        // yields false and the assertTrue fails.
        for (int i = 0; i < 80 && company.isActive() != active; i++) {
            Thread.sleep(100);
        }
        return company.isActive() == active;
    }

    private static byte[] image(String name) throws Exception {
        return Files.readAllBytes(Paths.get(Util.getRealPath(), "images/alive", name));
    }

    @Test
    void switchesOnInsideAndOffOutsideTheWorkingHours() throws Exception {
        TestPlatform.load();
        CompanyInfo company = Util.getCompanyInfo();
        // A logged-in alivesite operator gives company 1 an agent, and this agent receives the
        // switch info.
        Operator agent = new Operator("shift", 0);
        agent.setClientType(Operator.ALIVESITE_CLIENT);
        agent.setHasLogin(true);
        company.addOperator(agent);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // This covers the current hour whatever it is. At 14 the window is "13:00" to "15:59"; at
        // 0, (0 + 23) % 24 gives "23:00" to "1:59", a window that wraps past midnight.
        company.setSwitchStart((hour + 23) % 24 + ":00");
        company.setSwitchEnd((hour + 1) % 24 + ":59");
        company.setAutoSwitchon("Y");
        CheckAvailableThread thread = new CheckAvailableThread();
        thread.setDaemon(true);
        thread.start();
        try {
            assertTrue(waitFor(company, true));
            // Switching on makes company 1's image a byte-for-byte copy of available.jpg.
            assertArrayEquals(image("available.jpg"), image("livechat_1.jpg"));
            List<AgentInfo> infos = agent.requestAgentInfos();
            assertEquals(AlivesiteConstants.AGENTINFO_AVAILABLE_SWITCH, infos.get(0).getType());
            assertEquals("true", infos.get(0).getInfos().get("available"));

            // The window now starts two hours ahead, so at 14 it is "16:00" to "17:00", and the
            // current time is outside it.
            company.setSwitchStart((hour + 2) % 24 + ":00");
            company.setSwitchEnd((hour + 3) % 24 + ":00");
            company.setLastSwitchoffTime("");
            assertTrue(waitFor(company, false));
            assertArrayEquals(image("unavailable.jpg"), image("livechat_1.jpg"));
            assertFalse(Util.isAvailable(1));
        } finally {
            // Stops the thread and undoes the company changes even when an assertion fails, so the
            // other tests see company 1 unchanged.
            thread.interrupt();
            company.setAutoSwitchon("N");
            company.getAllOperator().remove(agent);
        }
    }

    @Test
    void companiesLeftWithoutAgentsMaySwitchOnAgainToday() throws Exception {
        TestPlatform.load();
        CompanyInfo one = Util.getCompanyInfo();
        // A second company that switches automatically, with an all-day window but no operators.
        CompanyInfo other = new CompanyInfo(77, "Other", "Y", "Y", "0:00", "23:59");
        Util.addCompanyInfo(other);
        one.setAutoSwitchon("Y");
        one.setSwitchStart("0:00");
        one.setSwitchEnd("23:59");
        // Both companies are marked active with no agents, and both are expected to be switched
        // off.
        one.setActive(true);
        other.setActive(true);
        CheckAvailableThread thread = new CheckAvailableThread();
        thread.setDaemon(true);
        thread.start();
        try {
            assertTrue(waitFor(one, false) && waitFor(other, false));
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            // The expected value is yesterday in MMdd form; on March 5 it is "0304", which by the
            // test's name leaves today open for switching on again.
            String day = new SimpleDateFormat("MMdd").format(yesterday.getTime());
            assertEquals(day, one.getLastSwitchonTime());
            assertEquals(day, other.getLastSwitchonTime());
        } finally {
            thread.interrupt();
            one.setAutoSwitchon("N");
            // Removes company 77 so it does not outlive this test.
            Util.allCompany.remove(77);
        }
    }
}
