/*
 * Feeds three page views of one visitor into the SessionUtil singleton, then checks the
 * online-guest record, the notices queued for an agent, and what is saved once the guest goes
 * idle. The guest is looked up by IP, and the second view of a.html is not counted again, so two
 * views are recorded. Backdating the last-active time by 61 seconds lets the background sweep drop
 * the guest and write it to the visitor and visitor_detail tables, which the test polls for.
 */
package com.minovel.livechat.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;
import com.minovel.livechat.Operator;
import com.minovel.livechat.Util;
import com.minovel.livechat.alivesite.AgentInfo;
import com.minovel.livechat.test.TestPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Visitors of the company's website, as visit.jsp reports them, seen by agents and saved when gone. */
class SessionUtilTest {

    @Test
    void visitsAreTrackedThenSavedOnceIdleForAMinute() throws Exception {
        TestPlatform.load();
        // An operator added to the company receives the notices read through requestAgentInfos.
        Operator agent = new Operator("watcher", 0);
        Util.getCompanyInfo().addOperator(agent);
        SessionUtil sessions = SessionUtil.getInstance();
        String agentBrowser = "Mozilla/5.0 (X11; Linux) Firefox/120.0";
        sessions.visit("s1", "10.9.9.9", "http://www.search.example/q?shop", "http://www.shop.example/a.html", agentBrowser);
        sessions.visit("s1", "10.9.9.9", "", "http://www.shop.example/a.html", agentBrowser);
        sessions.visit("s1", "10.9.9.9", "", "http://www.shop.example/b.html", agentBrowser);

        // A referrer on the search host yields comefrom "search", and the browser field keeps only
        // the last token of the user-agent string.
        OnlineGuestInfo guest = sessions.getOnlineGuestInfo("10.9.9.9");
        assertEquals(2, guest.getVisitNum());
        assertEquals("search", guest.getComefrom());
        assertEquals("Firefox/120.0", guest.getBrowser());
        // Two notices are queued, of types 21 and 13 in that order; they are gone by the later
        // check, so requestAgentInfos hands each notice out once.
        assertEquals("[21, 13]", types(agent.requestAgentInfos()));

        // 61 seconds ago is past the one-minute idle limit, so the sweep picks the guest up.
        guest.setLastActiveTime(System.currentTimeMillis() - 61000);
        // Polls up to 80 times at 100 ms, about eight seconds, for the sweep to remove the guest.
        for (int i = 0; i < 80 && sessions.getOnlineGuestInfo("10.9.9.9") != null; i++) {
            Thread.sleep(100);
        }
        assertNull(sessions.getOnlineGuestInfo("10.9.9.9"));
        RecordSet visit = DBUtil.query("select id,browser,comefrom from visitor where ip='10.9.9.9'");
        assertEquals(1, visit.getSize());
        assertEquals("Firefox/120.0", visit.get(0, 1));
        RecordSet pages = DBUtil.query("select url from visitor_detail where id=" + visit.get(0, 0) + " order by view_time");
        assertEquals(2, pages.getSize());
        assertEquals("http://www.shop.example/b.html", pages.get(1, 0));
        assertEquals("[12]", types(agent.requestAgentInfos()));
    }

    /**
     * Type codes of the infos in order, formatted as a list string such as [21, 13].
     */
    private static String types(List<AgentInfo> infos) {
        List<Integer> types = new ArrayList<Integer>();
        for (AgentInfo info : infos) {
            types.add(info.getType());
        }
        return types.toString();
    }
}
