/*
 * Reads the Struts module config through Web.config and collects the simple names of all action
 * types and every forward path. It checks that each source file under cp/action and chat/action,
 * two excepted, names a mapped class. It then checks that every path not ending in .do exists
 * under src/main/webapp.
 */
package com.minovel.livechat.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.apache.struts.config.ActionConfig;
import org.apache.struts.config.ForwardConfig;
import org.apache.struts.config.ModuleConfig;
import org.junit.jupiter.api.Test;

/** Every action class is mapped (IssueListAction_backup aside, the tree one has its purpose), and every page it forwards to exists. */
class StrutsConfigTest {

    @Test
    void everyActionIsMappedToPagesThatExist() throws Exception {
        ModuleConfig config = Web.config();
        Set<String> mapped = new HashSet<String>();
        Set<String> paths = new HashSet<String>();
        for (ActionConfig action : config.findActionConfigs()) {
            // An action without a type forwards directly, so its forward is a path to check.
            if (action.getType() != null) {
                mapped.add(Class.forName(action.getType()).getSimpleName());
            } else {
                paths.add(action.getForward());
            }
            for (ForwardConfig forward : action.findForwardConfigs()) {
                paths.add(forward.getPath());
            }
        }
        for (ForwardConfig forward : config.findForwardConfigs()) {
            paths.add(forward.getPath());
        }
        for (String dir : new String[] {"cp/action", "chat/action"}) {
            for (File file : new File("src/main/java/com/minovel/livechat/" + dir).listFiles()) {
                String name = file.getName().replace(".java", "");
                // BaseAction and the backup action are left out of the mapping check.
                if (!name.equals("BaseAction") && !name.equals("IssueListAction_backup")) {
                    assertTrue(mapped.contains(name), name + " is not mapped");
                }
            }
        }
        // Three pages are added by hand so they are checked even where no forward names them.
        paths.add("/WEB-INF/jsp/cp/issueTree.jsp");
        paths.add("/WEB-INF/jsp/chat/login.jsp");
        paths.add("/WEB-INF/jsp/chat/main.jsp");
        for (String path : paths) {
            // Paths ending in .do are other actions, not files.
            assertTrue(path.endsWith(".do") || new File("src/main/webapp" + path).exists(), path);
        }
    }
}
