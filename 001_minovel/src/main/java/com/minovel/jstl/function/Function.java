/*
 * Static helpers for JSP pages. They give null-tolerant sizes and emptiness checks, pick the
 * query-string separator, round half counts up, truncate text and backslash-escape quotes and
 * newlines.
 */
package com.minovel.jstl.function;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class Function {

    private static Logger log = Logger.getLogger(Function.class);
    
    /**
     * A null collection counts as size 0, which isEmpty and getHarfSize rely on.
     */
    public static int size(Collection collection) {
        int size = 0;
        if (collection != null) {
            size = collection.size();
        }
        return size;
    }
    
    public static int size(Object[] objs) {
        int size = 0;
        if (objs != null) {
            size = objs.length;
        }
        return size;
    }

    public static boolean isEmpty(Collection collection) {
        int size = size(collection);
        if (size > 0) {
            return false;
        } else {
            return true;
        }
    }
    
    public static boolean isEmpty(Object[] objs) {
        int size = size(objs);
        if (size > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives the separator to put before the next parameter: "&" when url already contains "?", "?"
     * otherwise, and "" for null. For example, "list.do?id=3" gives "&".
     */
    public static String parameterCharacter(String url) {
        String character = "";
        if (url != null) {
            if (url.indexOf("?") != -1) {
                character = "&";
            } else {
                character = "?";
            }
        }
        return character;
    }

    /**
     * Rounds half the size up: 5 elements give 3, 4 give 2, and null gives 0.
     */
    public static int getHarfSize(Collection collection) {
        int all = size(collection);
        if (all % 2 == 0) {
            return all / 2;
        } else {
            return all / 2 + 1;
        }
    }

    public static String getContextPath(HttpServletRequest request) {
        return request.getContextPath();
    }

    /**
     * Null text or a negative length gives ""; longer text is cut and marked, so ("abcdef", 3)
     * gives "abc...".
     */
    public static String showLength(String str, int length) {
        String result = "";
        if ((str == null) || (length < 0)) {
            return result;
        }
        if (str.length() <= length) {
            result = str;
        } else {
            result = str.substring(0, length) + "...";
        }
        return result;
    }
    
    /**
     * Flag 0 escapes both quote kinds, 1 only double quotes, 2 only single quotes, and any other
     * value neither. Line breaks are always turned into the two characters backslash and n.
     */
    public static String encodeQuotation(String text,int flag)
    {
        if(text==null)
        {
            return "";
        }
        if(flag==0)
        {
            // In replaceAll the replacement string is the regex-level \\' , which emits a single
            // backslash before the quote.
            text=text.replaceAll("'", "\\\\'");
            text=text.replaceAll("\"", "\\\\\"");
        }
        else if(flag==1)
        {
            text=text.replaceAll("\"", "\\\\\"");
        }
        else if(flag==2)
        {
            text=text.replaceAll("'", "\\\\'");
        }
        text=text.replaceAll("\n", "\\\\n");
        return text;
    }

    public static void main(String[] args) {
        System.out.println(encodeQuotation("I\nlove",2));
    }

}
