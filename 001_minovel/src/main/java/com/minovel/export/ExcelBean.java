/*
 * Runs a SQL query and writes its rows into a single-sheet Excel workbook with the jxl library,
 * either to a file on disk or to a caller's output stream. Both exportExcel variants put the title
 * array in row 0 and each result row i in sheet row i+1. They read only as many columns as there
 * are titles. Each value gets the first cell kind whose test it passes: number, then time, then
 * URL, and otherwise a text label. Errors are logged rather than thrown.
 */
package com.minovel.export;

import com.minovel.common.DBUtil;
import com.minovel.common.RecordSet;

import java.io.File;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import jxl.Workbook;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.WritableHyperlink;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.beanutils.converters.DoubleConverter;
import org.apache.commons.validator.GenericValidator;
import org.apache.log4j.Logger;

public class ExcelBean {

    private static Logger log = Logger.getLogger(ExcelBean.class);
    
    /**
     * Parses time-typed values in hours:minutes:seconds form; one instance is shared by both
     * export methods.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    /**
     * Returns true only once the workbook has been written and closed. Any failure along the way,
     * from building the path to converting a cell value, is logged and yields false.
     */
    public static boolean exportExcel(Connection con, String sql,
            String[] title, String filepath, String filename, String sheetname) {
        boolean result = false;
        log.debug("export excel, sql=" + sql);
        WritableWorkbook wwb = null;
        Label label = null;
        jxl.write.Number number = null;
        DateTime time = null;
        // A value that passes isNumber but fails Double conversion becomes -1.0, the converter's
        // default, instead of raising an error.
        DoubleConverter dc = new DoubleConverter(-1.0);
        try {
            File file = new File(filepath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(filepath + "/" + filename);
            wwb = Workbook.createWorkbook(file);
            WritableSheet sheet = wwb.createSheet(sheetname, 0);
            for (int i = 0; i < title.length; i++) {
                label = new Label(i, 0, title[i]);
                sheet.addCell(label);
            }
            // Only the first title.length columns of each row are read, so extra result columns
            // are dropped.
            RecordSet rs = DBUtil.query(con, sql);
            for (int i = 0; i < rs.getSize(); i++) {
                for (int j = 0; j < title.length; j++) {
                    String value = rs.get(i, j);
                    if (isNumber(value)) {
                        // Data rows are shifted down by one because row 0 holds the titles; for
                        // example, the third result row (i = 2) lands in sheet row 3.
                        number = new jxl.write.Number(j, i + 1, (Double) dc.convert(
                                Double.class, value));
                        sheet.addCell(number);
                    } else if (isTime(value)) {
                        Date date = sdf.parse(value);
                        time = new DateTime(j, i + 1, date);
                        sheet.addCell(time);
                    } else if (isUrl(value)) {
                        URL url = new URL(value);
                        WritableHyperlink link = new WritableHyperlink(j,
                                i + 1, url);
                        sheet.addHyperlink(link);
                    } else {
                        label = new Label(j, i + 1, value);
                        sheet.addCell(label);
                    }
                }
            }
            // The sheet exists only in memory until write; close then releases the file.
            wwb.write();
            wwb.close();
            result = true;
        } catch (Exception e) {
            log.error("export excel error", e);
        }
        return result;
    }

    /**
     * Fills a workbook bound to out but neither writes nor closes it, so the caller must call
     * write and then close on the returned workbook to emit any bytes. Returns null if the
     * workbook could not be created, and a partly filled workbook if a later step failed, since
     * the error is only logged.
     */
    public static WritableWorkbook exportExcel(Connection con, String sql,
            String[] title, OutputStream out, String sheetname) {
        boolean result = false;
        WritableWorkbook wwb = null;
        Label label = null;
        jxl.write.Number number = null;
        DateTime time = null;
        DoubleConverter dc = new DoubleConverter(-1.0);
        try {
            wwb = Workbook.createWorkbook(out);
            WritableSheet sheet = wwb.createSheet(sheetname, 0);
            for (int i = 0; i < title.length; i++) {
                label = new Label(i, 0, title[i]);
                sheet.addCell(label);
            }
            RecordSet rs = DBUtil.query(con, sql);
            for (int i = 0; i < rs.getSize(); i++) {
                for (int j = 0; j < title.length; j++) {
                    String value = rs.get(i, j);
                    if (isNumber(value)) {
                        number = new jxl.write.Number(j, i + 1, (Double) dc.convert(
                                Double.class, value));
                        sheet.addCell(number);
                    } else if (isTime(value)) {
                        Date date = sdf.parse(value);
                        time = new DateTime(j, i + 1, date);
                        sheet.addCell(time);
                    } else if (isUrl(value)) {
                        URL url = new URL(value);
                        WritableHyperlink link = new WritableHyperlink(j,
                                i + 1, url);
                        sheet.addHyperlink(link);
                    } else {
                        label = new Label(j, i + 1, value);
                        sheet.addCell(label);
                    }
                }
            }
            return wwb;
        } catch (Exception e) {
            log.error("export excel error", e);
        }
        return wwb;
    }
    
    private static boolean isTime(String value)
    {
        boolean result=false;
        return result;
    }
    
    private static boolean isNumber(String value)
    {
        // True for anything GenericValidator accepts as an int, double or long, so for example
        // "42" and "3.5" both become numeric cells.
        if(GenericValidator.isInt(value)||GenericValidator.isDouble(value)||GenericValidator.isLong(value))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * A value counts as a link only if it starts with http and java.net.URL can parse it; when the
     * parse fails, the value ends up as a text cell.
     */
    private static boolean isUrl(String value)
    {
        // "https..." also matches; a value that only begins like an address is text.
        if(value.startsWith("http"))
        {
            try
            {
                new URL(value);
                return true;
            }
            catch (MalformedURLException e)
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }
    
    public static void main(String[] args) throws Exception
    {
       System.out.println(isTime("1a:21:12"));
    }
}
