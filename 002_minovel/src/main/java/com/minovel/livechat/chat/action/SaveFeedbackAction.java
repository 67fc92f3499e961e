/*
 * Saves a submitted feedback form. For each of the company's feedback questions it inserts one
 * feedback_result row holding the session id, the question id and the answer. It then inserts a
 * feedback_comment row if a comment was given. Nothing is written when companyId is not an
 * integer, and every case forwards to "next".
 */
package com.minovel.livechat.chat.action;

import com.minovel.common.DBUtil;
import com.minovel.common.HTMLUtil;
import com.minovel.livechat.chat.ChatBean;
import com.minovel.livechat.cp.form.FeedbackForm;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.validator.GenericValidator;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveFeedbackAction extends Action{
	public ActionForward execute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response){
		String forward="next";

		String sessionId=HTMLUtil.getParameter(request, "sessionId");
		String companyId=HTMLUtil.getParameter(request, "companyId");
		String comment=HTMLUtil.getParameter(request,"comment");
		
		if(GenericValidator.isInt(companyId)){
			List feedbackQuestionList=ChatBean.getFeedbackQuestionList(Integer.parseInt(companyId));
			
			for(int i=0;i<feedbackQuestionList.size();i++){
				FeedbackForm feedbackForm=(FeedbackForm)feedbackQuestionList.get(i);
				
				// Each answer arrives under "feedback" plus the question id, so the answer to
				// question 7 is read from parameter feedback7; a question with no answer still
				// gets a row with whatever getParameter returns.
				String questionName="feedback"+feedbackForm.getId();
				String answer=HTMLUtil.getParameter(request, questionName);
				
				String sql="insert into feedback_result(session_id,question_id,result)values(?,?,?)";
				String[] resultParam={sessionId,String.valueOf(feedbackForm.getId()),answer};
				
				// Values are bound as statement parameters, so answer text is not spliced into the
				// SQL string; one insert runs per question.
				DBUtil.executeUpdate(sql,resultParam);
				
			}
			
			// An empty comment writes no feedback_comment row.
			if(comment.length()>0){
				String sql="insert into feedback_comment(session_id,comment)values(?,?)";
				String[] param={sessionId,comment};
				DBUtil.executeUpdate(sql,param);
			}
		}
		
		return mapping.findForward(forward);
	}
}
