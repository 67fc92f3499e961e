/*
 * Shows that VelocityUtil.buildFileByFilepath takes its templates from the directory passed on
 * each call. Two directories each hold a page.vm of the same name but with different text, and
 * each call renders its own directory's version with the shared context.
 */
package com.minovel.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.velocity.VelocityContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VelocityUtilTest {

    @Test
    void eachTemplateDirectoryServesItsOwnTemplate(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("a"));
        Files.createDirectories(dir.resolve("b"));
        Files.write(dir.resolve("a/page.vm"), "A $name".getBytes());
        Files.write(dir.resolve("b/page.vm"), "B $name".getBytes());
        VelocityContext context = new VelocityContext();
        context.put("name", "tea");
        assertEquals("A tea", VelocityUtil.buildFileByFilepath(dir.resolve("a").toString(), "page.vm", context));
        // This call must not resolve to directory a, even though the same file name was just
        // rendered from there.
        assertEquals("B tea", VelocityUtil.buildFileByFilepath(dir.resolve("b").toString(), "page.vm", context));
    }
}
