/*
 * Describes one resource entry as plain public fields, with nested holder types for ads, page
 * layouts, links and per-document data. Entries form trees: a page's banners and blocks, series
 * subdocs and block reslists all hold further ResourceItemInfo objects, reached through page or
 * dai. No type here validates or copies anything, and any reference field may be null. The only
 * behaviour is the identity string taken from resid and a debug string.
 */
package com.valvifen.android.resource.persist;

import cc.zuv.android.smartcache.Cachable;

import java.util.List;

public class ResourceItemInfo implements Cachable {
    public ResSpecPageInfo   page;
    public String title;
    public String description;
    public ResSpecAdInfo     ad;
    public int  linktype;
    /**
     * resid is the sole input to getIdentity, so two items with the same resid report the same
     * identity.
     */
    public long resid;
    public List<String> thumbs;
    public ResSpecMiscInfo misc;// 杂项信息
    public ResSpecDuibaGoodsInfo dgi;// 对吧虚拟礼品信息
    /**
     * Carries the per-document extras; its wk and frm fields hold the RspGetWeikeDataInfo and
     * RspGetForumInfo types from this package.
     */
    public ResDocAttrItemInfo dai;
    public int    restype;
    
    /**
     * banner广告
     */
    public static class ResSpecBannerInfo {
        public int postype;
        public int dispref;
        public long banid;
        public String title;
        public String thumbfile;
    }

    /**
     * 实际的资源信息
     */
    public static class ResLinkInfo {
        public int linktype;
        public long resid;
        public int restype;
        public String weburl;
        public int moduletype;
    }
    
    /**
     * 滚动广告
     */
    public static class ResSpecFrameAdInfo {
        public long id;
        public long filesize;
        public String title;
        public String photofile;
        public int width;
        public int height;

    }
    
    /**
     * 开始广告
     */
    public static class ResSpecStartAdInfo {
        public long id;
        public String title;
        public String photofile;
        public long begintime;
        public long endtime;
        public String ios4sfile;
        public String ios5sfile;
        public String ios6pfile;
        public String ios6file;
    }
    
    public static class ResSpecAdInfo { // 資源广告信息
        public ResSpecBannerInfo banner;
        public ResSpecFrameAdInfo framead;
        public ResSpecStartAdInfo startad;
        /**
         * reslink has the same five fields that StartAD keeps for its link part, so link data can
         * be copied across field by field.
         */
        public ResLinkInfo reslink;
    }

    /**
     * 作品集资源信息
     */
    public static class ResSpecForumSeriesInfo {
        public int subdocscnt;
        /**
         * subdocs holds more ResourceItemInfo objects, and subdocscnt is a separate value that is
         * not derived from the list size.
         */
        public List<ResourceItemInfo> subdocs;
    }

    /**
    * 文章资源信息
    */
   public static class ResSpecWenzhangInfo {
       public ResDocCommInfo  dcinfo;
   }

   /**
    * 文章集资源信息
    */
   public static class ResSpecWenzhangSeriesInfo {
       public ResDocCommInfo  dcinfo;
       public int subdocscnt;
       public List<ResourceItemInfo> subdocs;
   }
    
    /**
     * 秀场资源信息
     */
    public static class ResSpecShowfieldInfo {
        public int    poststatus;
        public String poststatusmsg;
        public boolean sfIsOrig;          // 是否原创
        // 比赛相关
        public long sfAssignmentid;      // 作业id
        public String sfAssignmentscore;  // 作业异动得到的积分
        public int  qualitystatus;
        public ResDocCommInfo dcinfo;
    }
    
    /**
     * 命令资源项信息
     * 
     */
    public static class ResSpecMiscInfo {
        public String   weburl;
        public int  actstatus;
        public long begintime; 
        public long endtime;
        public long catid;
        public long tagid;
        public String   l1dist;
        public int cmdcode;
        public String   cmdparams;
        public int moduletype;
    }
    
    /**
     * 对吧虚拟礼品资源
     */
    public static class ResSpecDuibaGoodsInfo {
        public ResChargeInfo   charge;
        public String weburl;
        public boolean isfree;
    }
    
    /**
     * 资源_文档_附加数据包
     */
    public static class ResDocAttrItemInfo {
        public String resobjid;
        public List<String> showcats;  
        public List<String> showtags;  
        public boolean isfree;  // 是否是免费资源
        public ResChargeInfo charge;  
        public ResSpecWenzhangInfo wz;
        public ResSpecWenzhangSeriesInfo wzs;
        public ResSpecShowfieldInfo sf;
        public ResSpecForumSeriesInfo frms;
        public RspGetWeikeDataInfo wk;
        public RspGetForumInfo frm;
    }
    
    /**
     * 次页题组
     */
    public class ResPageBlockInfo {
        public String title;
        public boolean hasmore;// 右上角是否有更多
        public ResLinkInfo morelink;
        public int dispref;
        public boolean showtitle;
        public String moretitle;
        public List<ResourceItemInfo> reslist;
    }
    
    /**
     * 次页资源
     */
    public static class ResSpecPageInfo {
        public List<ResourceItemInfo> banners;
        public List<ResPageBlockInfo> blocks;
    }

	/**
	 * Returns resid as decimal text: resid 1024 gives "1024". An unset resid gives "0", so every
	 * item left at the default shares that identity.
	 */
	@Override
	public String getIdentity() {
		return String.valueOf(resid);
	}

	/**
	 * Null fields print as null. thumbs prints its elements through the List's toString, while
	 * misc, dgi, dai, page and ad print as class name and hash code, since none of their types
	 * overrides toString. Nested trees are therefore never walked.
	 */
	@Override
	public String toString() {
		return "ResourceItemInfo{restype=" + restype
				+ ", resid=" + resid + ", title='" + title
				+ "', description='" + description + "', linktype=" + linktype
				+ ", thumbs=" + thumbs 
				+ ", misc=" + misc
				+ ", dgi=" + dgi
				+ ", dai=" + dai
				+ ", page=" +page
				+ ", ad=" +ad + "}";
	}
    
    
}
