/*
 * Builds a paper submit request. Each add method wraps a question id and its option map in an
 * ExamPaperQuestion and appends it to the judge, single or multi list, keeping call order.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学堂提交试卷接口请求数据
 */
public class ExamPaperSubmitReqData {
	public long paperid;
	/**
	 * Created empty so the add methods can append without a null check; since the lists are
	 * public, a caller can still replace them.
	 */
	public List<ExamPaperQuestion> judgeQuestions = new ArrayList<ExamPaperQuestion>();
	public List<ExamPaperQuestion> singleOptionQuestions = new ArrayList<ExamPaperQuestion>();
	public List<ExamPaperQuestion> multiOptionQuestions = new ArrayList<ExamPaperQuestion>();

	/**
	 * No duplicate check is made, so adding the same questionid twice gives two entries; the
	 * options map is stored by reference, not copied.
	 */
	public void addJudgeQuestions(long questionid, Map<String, Boolean> options) {
		ExamPaperQuestion eq = new ExamPaperQuestion();
		eq.questionid = questionid;
		eq.options = options;
		judgeQuestions.add(eq);
	}

	public void addSingleQuestions(long questionid, Map<String, Boolean> options) {
		ExamPaperQuestion eq = new ExamPaperQuestion();
		eq.questionid = questionid;
		eq.options = options;
		singleOptionQuestions.add(eq);
	}

	public void addMultiQuestions(long questionid, Map<String, Boolean> options) {
		ExamPaperQuestion eq = new ExamPaperQuestion();
		eq.questionid = questionid;
		eq.options = options;
		multiOptionQuestions.add(eq);
	}

	/**
	 * Not static, so each instance needs an enclosing request; the add methods supply it
	 * implicitly.
	 */
	public class ExamPaperQuestion {
		/** 选项及所选答案 */
		public Map<String, Boolean> options;
		public long questionid;
	}

}
