package com.valvifen.android.resource.ui.persist;

import java.util.List;

/**
 * 
 *         用户消息未读计数接口
 */
public class UserMessageUnreadInfoData {

    /**
     * These constants are public static but not final, so any code can reassign them; the values
     * are not contiguous, with 3, 4 and 7 absent.
     */
    public static int OBJTYPE_COMMENT_RESOURCE = 1;// ‘我的职场’引用职场消息中评论资源：1；
    public static int OBJTYPE_PRAISE_RESOURCE = 2;//‘我的职场’引用职场消息中点赞资源：2；
    public static int OBJTYPE_COMMENT_FORUM = 5;//‘我的职场’引用议答广场消息中评论问题：5；
    public static int OBJTYPE_PRAISE_FORUM = 6;//‘我的职场’引用议答广场消息中点赞问题：6；
    public static int OBJTYPE_COMMENT_EMOTION = 8;//‘我的职场’引用职场消息中评论心情：8；
    public static int OBJTYPE_PRAISE_EMOTION = 9;//‘我的职场’引用职场消息中点赞心情：9；

    /**
     * int
     * <p/>
     * 未查看的消息总数
     */
    public int totalcount;
    /**
     * D
     * <p/>
     * 消息列表
     */
    public List<Item> msglist;

    /**
     * Only the sub-object that fits objtype is expected to be filled; the others stay null, so
     * read objtype first and then null-check the matching field.
     */
    public static class Item {

        /**
         * E
         * <p/>
         * 职场消息类型
         */
        public int cattype;
        /**
         * D
         * <p/>
         * 与职场消息objtype对应的详细内容
         */
        public MyMsgEmotionFlowerInfo emotionflowerinfo;
        /**
         * Sits beside emotionflowerinfo; they match the comment and praise cases for emotions, 8
         * and 9.
         */
        public MyMsgEmotionComInfo emotioncominfo;

        /**
         * E
         * <p/>
         * 职场消息类型的详细值
         */
        public int objtype;
        /**
         * long
         * <p/>
         * 消息创建时间
         */
        public long createtime;

        /**
         * D
         * <p/>
         * 职场消息—作者
         */
        public MyMsgUserSubsInfo subsinfo;
        /**
         * D
         * <p/>
         * 职场消息—资源
         */
        public MyMsgDocFavorInfo docfavorinfo;
        /**
         * doccominfo and docfavorinfo are separate holders for the resource cases; only one is
         * read for a given objtype.
         */
        public MyMsgDocComInfo doccominfo;

        /**
         * D
         * <p/>
         * 职场消息—议答
         */
        public MyMsgForumQuesComInfo quescominfo;

        /** 	 * D
         * <p/>
         * 	 * 职场消息—规划
         * 	 
         */
        public MyMsgCareerInfo careerinfo;

    }

    /**
     * Pairs the emotion post with the praise on it; either one may be null.
     */
    public static class MyMsgEmotionFlowerInfo {
        /**
         * D
         * <p/>
         * 心情消息
         */
        public EmotionPostInfo postinfo;

        /**
         * D
         * <p/>
         * 心情消息相关的鲜花
         */
        public EmotionFlowerInfo flowerinfo;
    }

    /**
     * pcominfo and cominfo share a type; which of them is filled depends on the message.
     */
    public static class MyMsgEmotionComInfo {
        public EmotionCommentInfo pcominfo;
        public EmotionCommentInfo cominfo;

        /**
         * D
         * <p/>
         * 心情消息
         */
        public EmotionPostInfo postinfo;

    }

    public static class MyMsgUserSubsInfo {
        /**
         * RspBaseUserBrief
         * <p/>
         * 用户头像数据
         */
        public RspBaseUserBrief author;
        /**
         * long
         * <p/>
         * 被关注时间
         */
        public long createtime;
        /**
         * E
         * <p/>
         * 消息内容
         */
        public String msg;
        /**
         * RspBaseUserBrief
         * <p/>
         * 用户头像数据
         */
        public RspBaseUserBrief owner;
        /**
         * int
         * <p/>
         * 被关注记录ID
         */
        public int subsid;
    }

    public static class MyMsgDocFavorInfo {
        /**
         * DocFavorInfo
         * <p/>
         * 资源点赞数据
         */
        public DocFavorInfo favorinfo;

        /**
         * DocInfo
         * <p/>
         * 资源数据
         */
        public DocInfo resinfo;
    }

    public static class MyMsgCareerInfo {
        /**
         * long
         * <p/>
         * 操作时间(创建)
         */
        public long createtime;
        /**
         * Has no doc comment of its own; it has the same RspBaseUserBrief shape as the other owner
         * fields.
         */
        public RspBaseUserBrief owner;
        /**
         * E
         * <p/>
         * 提醒内容
         */
        public String msgtext;
        /**
         * E
         * <p/>
         * 反馈url
         */
        public String weburl;
    }

    /**
     * Also carries flowerinfo, so it holds praise on a comment as well as the comment itself.
     */
    public static class MyMsgDocComInfo {
        /**
         * DocCommentInfo
         * <p/>
         * 资源评论
         */
        public DocCommentInfo pcominfo;

        /**
         * DocCommentInfo
         * <p/>
         * 资源评论
         */
        public DocCommentInfo cominfo;

        /**
         * DocFlowerInfo
         * <p/>
         * 资源评论点赞数据
         */
        public DocFlowerInfo flowerinfo;
        /**
         * DocInfo
         * <p/>
         * 资源数据
         */
        public DocInfo resinfo;
    }

    /**
     * Holds the question's own fields inline next to the comment objects, so quesid is there even
     * when pcominfo is null.
     */
    public static class MyMsgForumQuesComInfo {
        /**
         * QuestionCommentInfo
         * <p/>
         * 问题回复
         */
        public QuestionCommentInfo pcominfo;

        /**
         * QuestionCommentInfo
         * <p/>
         * 问题回复
         */
        public QuestionCommentInfo cominfo;
        /**
         * QuestionFlowerInfo
         * <p/>
         * 问题回复点赞数据
         */
        public QuestionFlowerInfo flowerinfo;
        /**
         * int
         * <p/>
         * 问题ID
         */
        public int quesid;
        /**
         * E
         * <p/>
         * 提问内容
         */
        public String quescontent;
        /**
         * long
         * <p/>
         * 提问时间
         */
        public long quescreatetime;
        /**
         * RspBaseUserBrief
         * <p/>
         * 用户数据
         */
        public RspBaseUserBrief quesowner;
        /**
         * int
         * <p/>
         * 分类ID
         */
        public int forumid;
        /**
         * 议答模块名称
         */
        public String forumtitle;
        /**
         * 背景图片
         */
        public String bcquestionpic;

    }


    /**
     * A shared user summary type used by every message kind for owner and author.
     */
    public static class RspBaseUserBrief {
        /**
         * long userid
         * <p>
         * 用户ID
         */
        public long userid;
        /**
         * E headfile
         * <p>
         * 头像文件
         */
        public String headfile;
        /**
         * E nickname
         * <p>
         * 昵称
         */
        public String nickname;
    }

    /**
     * doctype values are sparse, 3, 1, 2, 4, 6, 9, 10, with no 5, 7 or 8, so a switch on it needs
     * a default branch.
     */
    public static class DocInfo {
        /**
         * long resid
         * <p>
         * 资源ID
         */
        public long resid;
        /**
         * E restitle
         * <p>
         * 资源标题
         */
        public String restitle;
        /**
         * E resiconfile
         * <p>
         * 缩略图信息
         */
        public String resiconfile;
        /**
         * E doctype
         * 3:图文 1：视频 2：音频 4:微课 6:自定课程 9:插件课程 10:学习计划
         */
        public int doctype;
        /** E url */
        public String url;


    }

    /**
     * isdel marks a deleted comment that is still sent, so content may need to be hidden rather
     * than shown.
     */
    public static class DocCommentInfo {
        /** long comid */
        public long comid;
        /**
         * D owner
         * <p>
         * 评论作者
         */
        public RspBaseUserBrief owner;
        /**
         * E content
         * <p>
         * 评论内容
         */
        public String content;
        /**
         * long createtime
         * <p>
         * 评论创建时间
         */
        public long createtime;

        /**
         * D isdel
         * <p>
         * 是否删除
         */
        public boolean isdel;
    }


    /**
     * QuestionFlowerInfo, DocFlowerInfo, DocFavorInfo and EmotionFlowerInfo have the same fields
     * but are distinct types and cannot be assigned to one another.
     */
    public static class QuestionFlowerInfo {
        /** long flowerid */
        public long flowerid;
        /**
         * D owner
         * <p>
         * 点赞作者
         */
        public RspBaseUserBrief owner;
        /**
         * long createtime
         * <p>
         * 点赞时间
         */
        public long createtime;
    }

    public static class DocFlowerInfo {
        /** long flowerid */
        public long flowerid;
        /**
         * D owner
         * <p>
         * 点赞作者
         */
        public RspBaseUserBrief owner;
        /**
         * long createtime
         * <p>
         * 点赞时间
         */
        public long createtime;
    }


    public static class DocFavorInfo {
        /** long favorid */
        public long favorid;
        /**
         * D owner
         * <p>
         * 点赞作者
         */
        public RspBaseUserBrief owner;
        /**
         * long createtime
         * <p>
         * 点赞时间
         */
        public long createtime;
    }


    public static class EmotionCommentInfo {
        /** long comid */
        public long comid;
        /**
         * D owner
         * <p>
         * 评论作者
         */
        public RspBaseUserBrief owner;
        /**
         * E content
         * <p>
         * 评论内容
         */
        public String content;
        /**
         * long createtime
         * <p>
         * 评论创建时间
         */
        public long createtime;

        /**
         * D isdel
         * <p>
         * 是否删除
         */
        public boolean isdel;
    }

    public static class EmotionFlowerInfo {
        /** long flowerid */
        public long flowerid;
        /**
         * D owner
         * <p>
         * 点赞作者
         */
        public RspBaseUserBrief owner;
        /**
         * long createtime
         * <p>
         * 点赞时间
         */
        public long createtime;
    }

    /**
     * postpics is an array and may be null or empty; guard before indexing.
     */
    public static class EmotionPostInfo {
        /**
         * long postid
         * <p>
         * 心情ID
         */
        public long postid;
        /**
         * D postcontent
         * <p>
         * 心情内容
         */
        public String postcontent;
        /**
         * ARRAY E postpics
         * <p>
         * 心情图片列表
         */
        public String[] postpics;
    }

    public static class QuestionCommentInfo {
        /** long comid */
        public long comid;
        /**
         * D owner
         * <p>
         * 评论作者
         */
        public RspBaseUserBrief owner;
        /**
         * E content
         * <p>
         * 评论内容
         */
        public String content;
        /**
         * long createtime
         * <p>
         * 评论创建时间
         */
        public long createtime;

        /**
         * D isdel
         * <p>
         * 是否删除
         */
        public boolean isdel;
    }
}
