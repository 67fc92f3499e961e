/*
 * Pins down how the Function helpers treat null input, pick a query separator, shorten text and
 * escape quotes, using small inputs with known results.
 */
package com.minovel.jstl.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FunctionTest {

    @Test
    void missingCollectionsCountAsEmpty() {
        assertEquals(0, Function.size((java.util.Collection) null));
        assertTrue(Function.isEmpty((Object[]) null));
        // Seven items give 4, so the half rounds up.
        assertEquals(4, Function.getHarfSize(Arrays.asList(1, 2, 3, 4, 5, 6, 7)));
    }

    @Test
    void parameterCharacterFollowsTheQuery() {
        assertEquals("?", Function.parameterCharacter("list.do"));
        assertEquals("&", Function.parameterCharacter("list.do?page=2"));
        // A null URL gives an empty separator rather than an exception.
        assertEquals("", Function.parameterCharacter(null));
    }

    @Test
    void showLengthCutsLongText() {
        assertEquals("abc...", Function.showLength("abcdef", 3));
        assertEquals("abc", Function.showLength("abc", 3));
        // A length equal to the text leaves it without the ellipsis, and a negative length yields
        // an empty string.
        assertEquals("", Function.showLength("abc", -1));
    }

    @Test
    void encodeQuotationEscapesByFlag() {
        // Flag 0 escapes single quotes, double quotes and the newline; flag 1 escapes only the
        // double quote and flag 2 only the single quote.
        assertEquals("a\\'b\\\"c\\n", Function.encodeQuotation("a'b\"c\n", 0));
        assertEquals("a'b\\\"c", Function.encodeQuotation("a'b\"c", 1));
        assertEquals("a\\'b\"c", Function.encodeQuotation("a'b\"c", 2));
    }
}
