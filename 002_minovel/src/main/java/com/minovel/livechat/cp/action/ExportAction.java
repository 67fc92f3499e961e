/*
 * Builds an Excel export of the company's chat sessions between two dates and streams it as the
 * response body. ExcelBean first writes the query rows under the title row to a per-account file
 * in the temp directory. JExcel then reopens that file, colours red each row whose start-time cell
 * is empty, and rewrites it. The rewritten file is copied to the response, and null is returned
 * because the body has already been written. Users without the search-transcript feature are sent
 * to invalid.
 */
package com.minovel.livechat.cp.action;

import com.minovel.common.HTMLUtil;
import com.minovel.export.ExcelBean;
import com.minovel.livechat.Util;
import com.minovel.livechat.cp.CPConstant;
import com.minovel.livechat.cp.User;

import java.io.File;
import java.io.FileInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.format.Colour;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportAction extends BaseAction {

	@Override
	protected ActionForward doAction(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		User user = (User)request.getSession().getAttribute("user");
		int companyId = user.getCompanyId();
		if(!Util.hasFeature(companyId, CPConstant.FEATURE_SEARCH_TRANSCRIPT))
			return mapping.findForward("invalid");
			
		String startDate=HTMLUtil.getParameter(request,"startDate");
		String endDate=HTMLUtil.getParameter(request,"endDate");
		
		try{
			// Wait time runs from arrival to start, or to end when the chat never started; wait
			// and duration are minutes to one decimal, so an arrival at 10:00:00 with a start at
			// 10:01:30 gives 1.5. to_days compares whole days, so both bounds of the range are
			// inclusive.
			String sql = "select a.id,date(a.comming_time),time(a.comming_time),case when a.start_time is null "+
			"then format((UNIX_TIMESTAMP(a.end_time)-UNIX_TIMESTAMP(a.comming_time))/60,1) else "+
			"format((UNIX_TIMESTAMP(a.start_time)-UNIX_TIMESTAMP(a.comming_time))/60,1) end waittime,time(a.start_time),format((UNIX_TIMESTAMP(a.end_time)-UNIX_TIMESTAMP(a.start_time))/60, 1) duration,"
			+"a.guest_name, a.guest_account,a.guest_email,a.guest_url,a.category_name,a.issue_name,concat('http://"+request.getLocalAddr()+"/51chat/cp/e_transcript.do?chatID=',a.id)"
			+" from operator_work a "
			+ "\twhere a.companyid="+companyId+" and (to_days(a.comming_time) between to_days("+toSqlDate(startDate)+") and to_days("+toSqlDate(endDate)+"))";
			
			String[] title = new String[]{"会话ID","日期","时间","等待时长(分钟)","开始时间","接听时长","接线员","客人名称","邮件地址","URL","问题分类","问题描述"};
			log.debug(sql);
			
			String filepath = this.getServlet().getServletContext().getRealPath("temp");
			// The name depends only on the account, so each export by the same account overwrites
			// that account's previous file.
			String filename = "export_transcript-"+user.getAccount()+".xls";
			boolean result = ExcelBean.exportExcel(null,sql,title,filepath,filename,"transcript("+startDate+" - "+endDate+")");

			if(result){
				WritableFont wfc = new WritableFont(WritableFont.ARIAL);
				wfc.setColour(Colour.RED);
		        WritableCellFormat wcfFC = new WritableCellFormat(wfc);
		        
				Workbook wb = Workbook.getWorkbook(new File(filepath+"/"+filename));
				// The read workbook is the template for a writable copy aimed at the same file, so
				// wb is closed only after wwb has been written.
				WritableWorkbook wwb = Workbook.createWorkbook(new File(filepath+"/"+filename),wb);
				WritableSheet ws = wwb.getSheet(0);
				int rows= ws.getRows();
				int columns = ws.getColumns();
				
				// rows without a start time (column 4) are marked in red
				for(int i=1;i<rows;i++){
					// Row 0 holds the headings, so the scan starts at row 1.
					WritableCell wc = ws.getWritableCell(4,i);
					if(wc.getContents()==null || wc.getContents().length()==0){
						// When the cell is empty, every column up to the sheet's width in that row
						// gets the red format.
						for(int j=0;j<columns;j++){
							wc = ws.getWritableCell(j,i);
							wc.setCellFormat(wcfFC);
						}						
					}
				}
				
				wwb.write();
				wwb.close();
				wb.close();
				
				// The content type is set before any byte is written, so the browser treats the
				// body as a spreadsheet.
				response.setContentType("application/vnd.ms-excel");
					
				FileInputStream in=new FileInputStream(filepath+"/"+filename);
				// The file is copied in 1 KB chunks; the finally block closes it even if writing
				// to the client fails.
				byte[] buf=new byte[1024];
				int count=0;
				try{
					while((count=in.read(buf))>0){
						response.getOutputStream().write(buf,0,count);
					}
				}finally{
					in.close();
				}
			}
		}catch(Exception e){
			// A failure is only logged and the method still returns null, so the client receives
			// whatever was written before it, possibly nothing.
			log.error("exort monthly transcript error",e);
		}
				
		return null;
	}

	/**
	 * Turns a request value into a quoted SQL literal. A null value becomes empty text, the value
	 * is trimmed, and one pair of surrounding single quotes is stripped. Backslashes and inner
	 * single quotes are then doubled. For example, 'a'b' loses its outer quotes to become a'b, and
	 * is returned as 'a''b'.
	 */
	private static String toSqlDate(String value) {
		String v = value == null ? "" : value.trim();
		if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'"))
			v = v.substring(1, v.length() - 1);
		return "'" + v.replace("\\", "\\\\").replace("'", "''") + "'";
	}

}
