/*
 * Runs ExcelBean.exportExcel on literal SELECT statements against a fresh test database, then
 * reads the .xls back with JExcelApi to see what each cell became. Titles fill row 0 and the
 * query's values fill row 1, where a number becomes a number cell, text becomes a label and an
 * address becomes a hyperlink; text that only begins with http stays text.
 */
package com.minovel.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.minovel.common.LibDatabase;

import java.io.File;
import java.nio.file.Path;

import jxl.CellType;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExcelBeanTest {

    @TempDir
    Path dir;

    @Test
    void writesTitlesThenNumbersTextAndLinks() throws Exception {
        // The new and sub directories do not exist yet, so exportExcel has to create them before
        // it writes.
        String filepath = dir.resolve("new/sub").toString();
        boolean written = ExcelBean.exportExcel(LibDatabase.create().getConnection(),
                "select 12.5, 'tea', 'http://example.org/a', 7",
                new String[] {"price", "name", "link"}, filepath, "out.xls", "sheet one");
        assertTrue(written);
        Workbook workbook = Workbook.getWorkbook(new File(filepath, "out.xls"));
        Sheet sheet = workbook.getSheet("sheet one");
        assertEquals("price", sheet.getCell(0, 0).getContents());
        assertEquals("link", sheet.getCell(2, 0).getContents());
        assertEquals(CellType.NUMBER, sheet.getCell(0, 1).getType());
        assertEquals(12.5, ((NumberCell) sheet.getCell(0, 1)).getValue());
        assertEquals(CellType.LABEL, sheet.getCell(1, 1).getType());
        assertEquals("tea", sheet.getCell(1, 1).getContents());
        // The address in column 2 is the only hyperlink on the sheet.
        assertEquals(1, sheet.getHyperlinks().length);
        assertEquals("http://example.org/a", sheet.getHyperlinks()[0].getURL().toString());
        assertEquals(3, sheet.getColumns());
        workbook.close();
    }

    @Test
    void textThatOnlyBeginsLikeAnAddressIsText() throws Exception {
        assertTrue(ExcelBean.exportExcel(LibDatabase.create().getConnection(), "select 'httpd log'",
                new String[] {"note"}, dir.toString(), "text.xls", "notes"));
        Workbook workbook = Workbook.getWorkbook(new File(dir.toFile(), "text.xls"));
        // The cell keeps the words exactly as written.
        assertEquals("httpd log", workbook.getSheet("notes").getCell(0, 1).getContents());
        workbook.close();
    }
}
