package com.valvifen.android.resource.ui.persist;

import java.util.List;

/**
 * 学堂获取试卷数据
 */
public class ExamPaperData {
	/** 试卷编号 */
	public long paperid;
	/** 试卷主题 */
	public String title;
	/** 描述 */
	public String description;
	/** 答题时间 */
	public long duration;
	/** 总分数 */
	public int score;
	/** 判断题 */
	public List<ExamPaperQuestion> judgeQuestions;
	/** 单选题 */
	public List<ExamPaperQuestion> singleOptionQuestions;
	/** 多选题 */
	public List<ExamPaperQuestion> multiOptionQuestions;

	/**
	 * An inner (non-static) class, so each instance is bound to an enclosing ExamPaperData.
	 */
	public class ExamPaperQuestion {
		/** 选项列表 */
		public List<ExamQuestionOption> options;
		public long questionid;
		/** 题目分类 */
		public int type;
		/** 项目描述 */
		public String question;
		/** 图片列表 */
		public List<String> pics;
		/** 分数 */
		public int score;
		/** 考试区分类 */
		public int dispref;
		/** 题目难度 */
		public int degree;
	}

	/**
	 * Also an inner class; the correct flag is sent inside the paper data that is received.
	 */
	public class ExamQuestionOption {
		/** 项目编号 */
		public String key;
		/** 项目描述 */
		public String description;
		/** 图片列表 */
		public List<String> pics;
		/** 是否是正确答案 */
		public boolean correct;
	}
}
