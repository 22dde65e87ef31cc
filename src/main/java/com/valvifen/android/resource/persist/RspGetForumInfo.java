/*
 * Holds one forum or live-session record as public fields: identity, schedule, membership lists,
 * playback and stream addresses, share data, flower counts and an admire price list.
 * ResourceItemInfo reaches it through ResDocAttrItemInfo.frm. No field is computed or checked;
 * numbers default to zero, flags to false and references to null.
 */
package com.valvifen.android.resource.persist;

import java.util.List;

public class RspGetForumInfo {
	public String huanxinid;                          // 环信IM聊天室专用id
    public long id;                             // 作业ID
    public long resid;                             // 资源ID
    public long summaryresid;                             // 比赛在介绍页传给星外做分享的资源Id,比赛没有summary取resid
    public long speaker;                             // 演讲人
    public String speakername;                             // 演讲人
    public int version;
    public int status;
    public String statusinfo;
    public int interestcnt;
    public int learncnt;
    public String name;
    public String descrip;
    public long starttime;
    public long endtime;
    public String partnerPromptUrl;
    public int currusers;
    public int internflag;// 学员标志
    public int maxusers;
    /**
     * The three member lists hold boxed Long ids and are independent lists, and nothing here keeps
     * allmembers in step with managers or guests.
     */
    public List<Long> managers;
    public List<Long> guests;
    public List<Long> allmembers;
    public int viplevel;
    public String resobjid;
    public String m3u8url;
    public String mp4url;
    public String livestreamurl;
    public String livestreamhttpurl;
    public String statusmsg;
    public boolean hasvideo;
    public long createtime;
    public long currtime;
    public String picfile;
    public String summarypicfile;
    public String sharetitle;
    public String sharecontent;
    public String shareurl;
    public String shareiconfile;
    public long bcresid;
    public String bcpicfile;
    public String bcquestionpicfile;
    public int flowercnt;//鲜花数
    public int leftflowercnt;//剩余鲜花数
    public String speakericonfile;
    public int reviewfreedays;
    public String pushlockmsg;
    public boolean islivepublish;//有乐播放权限
    public boolean islivevideo;//播放状态  true=直播，false=回看
    public String livepublishurl;//直播流
    public boolean testflag;//false=consumer view, true=临时测试，自己可以观看交流
    public boolean reviewauth;//当前是否有回看权限
    /**
     * Price entries sit one level down, in admirepricelist.items, so reading them needs both
     * references non-null. hasadmireconf is a separate flag and is not derived from the list.
     */
    public RspGetResAdmirePriceList admirepricelist;
    public boolean hasadmireconf;//配置标志
    public int admiretimes;//膜拜次数
    
    public static class RspGetResAdmirePriceList{
		public List<RspGetResAdmirePriceItem> items;
    }
    
    public static class RspGetResAdmirePriceItem{
		public String dispname;// 展示价
		public int rmb;
    }

}
