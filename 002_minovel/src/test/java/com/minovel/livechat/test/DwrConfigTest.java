/*
 * Parses dwr.xml into two maps keyed by the javascript name of each create element: the class
 * named by its first param, and the set of method names in its include elements. check then scans
 * one JSP with a call pattern. For each match it asserts that the method is included (or that the
 * script has no includes) and that the class has a public static method of that name. The first
 * pattern has a fixed script name and one group; the others capture the script name in group 1 and
 * the method in the last group.
 */
package com.minovel.livechat.test;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Every DWR call of the pages reaches a public static method that dwr.xml exposes. */
class DwrConfigTest {

    @Test
    void pagesCallExposedMethods() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Turning off the external DTD load lets the file parse without fetching the DTD.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document dwr = factory.newDocumentBuilder().parse(new File("src/main/webapp/WEB-INF/dwr.xml"));
        Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
        Map<String, Set<String>> included = new HashMap<String, Set<String>>();
        NodeList creates = dwr.getElementsByTagName("create");
        for (int i = 0; i < creates.getLength(); i++) {
            Element create = (Element) creates.item(i);
            String script = create.getAttribute("javascript");
            // Class.forName fails the test if a class named in dwr.xml is not on the classpath.
            Class<?> type = Class.forName(((Element) create.getElementsByTagName("param").item(0)).getAttribute("value"));
            classes.put(script, type);
            NodeList includes = create.getElementsByTagName("include");
            Set<String> methods = new HashSet<String>();
            for (int j = 0; j < includes.getLength(); j++) {
                methods.add(((Element) includes.item(j)).getAttribute("method"));
            }
            included.put(script, methods);
        }
        check("chat/main.jsp", "A\\.(\\w+)\\(", "AgentClientHelper", classes, included);
        check("chat/chat.jsp", "(ChatHelper)\\.(\\w+)\\(", null, classes, included);
        check("chat/chat.jsp", "(ChatBean)\\.(\\w+)\\(", null, classes, included);
        check("cp/issueTree.jsp", "(AjaxHelper)\\.(\\w+)\\(", null, classes, included);
    }

    /**
     * Counts the matches, so a page with none fails and a pattern that no longer matches cannot
     * pass silently.
     */
    private static void check(String page, String call, String script, Map<String, Class<?>> classes,
            Map<String, Set<String>> included) throws Exception {
        String text = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/jsp/" + page).toPath()), "UTF-8");
        Matcher matcher = Pattern.compile(call).matcher(text);
        int calls = 0;
        while (matcher.find()) {
            // With a fixed script name, the pattern's only group is the method; otherwise group 1
            // names the script.
            String name = script != null ? script : matcher.group(1);
            String method = matcher.group(matcher.groupCount());
            // An empty include set means dwr.xml lists no includes for that script, and any method
            // then passes this check.
            assertTrue(included.get(name).isEmpty() || included.get(name).contains(method), page + ": " + name + "." + method + " not in dwr.xml");
            boolean found = false;
            // getMethods lists public methods, inherited ones too; among overloads, one static
            // match is enough.
            for (Method m : classes.get(name).getMethods()) {
                found |= m.getName().equals(method) && Modifier.isStatic(m.getModifiers());
            }
            assertTrue(found, page + ": no " + name + "." + method);
            calls++;
        }
        assertTrue(calls > 0, page);
    }
}
