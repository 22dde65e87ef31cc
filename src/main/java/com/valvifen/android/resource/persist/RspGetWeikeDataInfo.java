/*
 * Holds learning progress as a tree: segments contain chapters, and chapters contain assignment
 * entries, each level a public List that may be null. ResourceItemInfo reaches it through
 * ResDocAttrItemInfo.wk.
 */
package com.valvifen.android.resource.persist;

import java.util.List;

public class RspGetWeikeDataInfo {
    public int    finishPercent;
    public String learnresulturl;
    public List<RspGetWeikeDataSegItem> segs;
    
    public static class RspGetWeikeDataSegItem{
        public long segid;
        public String segtitle;
        public int dispref;// 展示序号
        public List<RspGetWeikeDataChapterItem> chapters;
    }
    
    public static class RspGetWeikeDataChapterItem{
        public long chapterid;
        public int datatype;
        public String title;// 章节标题
        public String videourl;// 视频播放地址
        public boolean finished;// 是否完成
        public int dispref;
        public boolean isread;
        public List<RspGetWeikeDataChapterAssignment> assignments;// 上传作业答案模式才有
        public int    recommenddoc;
        public long   paperid;                 // 课后题id
        public long   paperresultid;           // 课后题答案id
        /**
         * The only field with a non-default initial value: a new chapter starts with downloadstate
         * 1, while every other field starts at zero, false or null.
         */
        public int downloadstate = 1;
    }
    
    
    public static class RspGetWeikeDataChapterAssignment{
        public long docattrid;
        public String title;
        public long requirementdocid;
        public long resultid;
        public long assignmentid;
        public String resultquality;
    }
    
}
