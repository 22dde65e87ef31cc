/*
 * Holds one discussion message as a plain bean, along with the integer codes its fields take:
 * command codes, command target types, content types and send states. A message is filled either
 * through setters after the no-arg constructor or all at once through the full constructor, and
 * read back through getters. Identity rests on id alone, because equals and hashCode look at
 * nothing else, so collections treat two messages with the same id as the same message. toString
 * prints every field and nests the replied-to message.
 */
package com.valvifen.android.resource.persist;

public class ForumMsg {
	/** 讨论发言命令类型 **/
	// 禁言命令
	public static final int CMD_DISABLE_FORUM_TALK = 1;
	// 解除禁言命令
	public static final int CMD_ENABLE_FORUM_TALK = 2;
	// 全体禁言命令
	public static final int CMD_DISABLE_ALL_FORUM_TALK = 3;
	// 全体解除禁言命令
	public static final int CMD_ENABLE_ALL_FORUM_TALK = 4;
	// 踢人命令
	public static final int CMD_KICK_FORUM_MEMBER = 5;
	// 关闭讨论命令
	public static final int CMD_CLOSE_FORUM = 6;

	/** 讨论发言命令目标类型 **/
	// 个人命令
	public static final int CMD_TARGET_TYPE_USER = 1;
	// 全体成员命令
	public static final int CMD_TARGET_TYPE_ALL = 2;

	/** 讨论内容类型定义 **/
	// 文本类型
	public static final int MSG_TYPE_TXT = 1;
	// 图片类型
	public static final int MSG_TYPE_IMG = 2;
	// 语音类型
	public static final int MSG_TYPE_VOICE = 3;
	// 视频类型
	public static final int MSG_TYPE_VIDEO = 4;
	// 讨论管理类型
	public static final int MSG_TYPE_MANANGER = 5;
	// 资源类型
	public static final int MSG_TYPE_RES = 6;
	// 位置类型
	public static final int MSG_TYPE_LOCATION = 7;
	// 表情类型
	public static final int MSG_TYPE_FACE = 8;
	// 鲜花类型
	public static final int MSG_TYPE_FLOWER = 9;
	// 微课打赏-赞赏
	public static final int MSG_TYPE_ADMIRE_PAY = 1001;

	/** 讨论内容发送状态 **/
	// 客户端创建成功
	public static final int MSG_STATE_CREATE = 0;
	// 发送中
	public static final int MSG_STATE_SENDING = 1;
	// 发送成功
	public static final int MSG_STATE_SUCCESS = 2;
	// 发送失败
	public static final int MSG_STATE_FAIL = 3;

	/**
	 * Zero until assigned. equals and hashCode use this field alone, so two messages that both
	 * still hold 0 count as equal.
	 */
	private long id;
	private long forumid;
	private long snduserid;
	/**
	 * String fields start as empty strings rather than null, so a message from the no-arg
	 * constructor can be printed or concatenated at once. The full constructor replaces these
	 * defaults with whatever it is given, null included.
	 */
	private String sndnickname = "";
	private String sndheadfile = "";
	/**
	 * Starts at 1, the value of MSG_TYPE_TXT, so a new message is a text message unless set
	 * otherwise.
	 */
	private int msgtype = 1;
	private String msgtxt = "";
	private int length;
	private String filename = "";
	private int restype;
	private long resid;
	private int cmdcode;
	private int cmdtargettype;
	private long cmdtargetid;
	private String jsonext = "";
	private long createtime;
	/**
	 * The message being replied to, or null when there is none. toString prints it through its own
	 * toString, so a chain of replies comes out nested one inside another.
	 */
	private ForumMsg reply2msg;
	/**
	 * Starts at 0, the value of MSG_STATE_CREATE; the MSG_STATE_* codes run from 0 to 3.
	 */
	private int status;
	private boolean isreaded;

	private String localurl = "";

	/**
	 * Leaves every field at its declared default: the numeric fields at 0 except msgtype at 1,
	 * strings empty, reply2msg null and isreaded false.
	 */
	public ForumMsg() {
	}

	/**
	 * Takes every field in declaration order and stores each one as given, with no checks.
	 */
	public ForumMsg(long id, long forumid, long snduserid, String sndnickname, String sndheadfile, int msgtype,
			String msgtxt, int length, String filename, int restype, long resid, int cmdcode, int cmdtargettype,
			long cmdtargetid, String jsonext, long createtime, ForumMsg reply2msg, int status, boolean isreaded,
			String localurl) {
		super();
		this.id = id;
		this.forumid = forumid;
		this.snduserid = snduserid;
		this.sndnickname = sndnickname;
		this.sndheadfile = sndheadfile;
		this.msgtype = msgtype;
		this.msgtxt = msgtxt;
		this.length = length;
		this.filename = filename;
		this.restype = restype;
		this.resid = resid;
		this.cmdcode = cmdcode;
		this.cmdtargettype = cmdtargettype;
		this.cmdtargetid = cmdtargetid;
		this.jsonext = jsonext;
		this.createtime = createtime;
		this.reply2msg = reply2msg;
		this.status = status;
		this.isreaded = isreaded;
		this.localurl = localurl;
	}

	/**
	 * 消息ID
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 所属讨论ID
	 */
	public long getForumid() {
		return forumid;
	}

	public void setForumid(long forumid) {
		this.forumid = forumid;
	}

	/**
	 * 消息发布者ID
	 */
	public long getSnduserid() {
		return snduserid;
	}

	public void setSnduserid(long snduserid) {
		this.snduserid = snduserid;
	}

	/**
	 * 消息发布者别名
	 */
	public String getSndnickname() {
		return sndnickname;
	}

	public void setSndnickname(String sndnickname) {
		this.sndnickname = sndnickname;
	}

	/**
	 * 头像文件名称
	 */
	public String getSndheadfile() {
		return sndheadfile;
	}

	public void setSndheadfile(String sndheadfile) {
		this.sndheadfile = sndheadfile;
	}

	/**
	 * 消息类型，比如文字，图片，语音等等
	 */
	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	/**
	 * 消息文字内容
	 */
	public String getMsgtxt() {
		return msgtxt;
	}

	public void setMsgtxt(String msgtxt) {
		this.msgtxt = msgtxt;
	}

	/**
	 * 用来保存消息长度，比如语音长度等等
	 */
	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/**
	 * 消息对应的文件名，比如图片，语音，视频等的文件名
	 */
	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * 内容类型为资源时，保存资源类型
	 */
	public int getRestype() {
		return restype;
	}

	public void setRestype(int restype) {
		this.restype = restype;
	}

	/**
	 * 内容类型为资源时，保存资源ID
	 */
	public long getResid() {
		return resid;
	}

	public void setResid(long resid) {
		this.resid = resid;
	}

	/**
	 * 命令代码
	 */
	public int getCmdcode() {
		return cmdcode;
	}

	public void setCmdcode(int cmdcode) {
		this.cmdcode = cmdcode;
	}

	/**
	 * 命令应用的目标类型
	 */
	public int getCmdtargettype() {
		return cmdtargettype;
	}

	public void setCmdtargettype(int cmdtargettype) {
		this.cmdtargettype = cmdtargettype;
	}

	/**
	 * 命令应用的目标ID(用户或者全体成员均是相应的ID)
	 */
	public long getCmdtargetid() {
		return cmdtargetid;
	}

	public void setCmdtargetid(long cmdtargetid) {
		this.cmdtargetid = cmdtargetid;
	}

	/**
	 * 扩展内容，比如string，json等等
	 */
	public String getJsonext() {
		return jsonext;
	}

	public void setJsonext(String jsonext) {
		this.jsonext = jsonext;
	}

	/**
	 * 消息发送时间
	 */
	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	/**
	 * 消息状态
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 是否已读
	 */
	public boolean isreaded() {
		return isreaded;
	}

	public void setIsreaded(boolean isreaded) {
		this.isreaded = isreaded;
	}

	/**
	 * 内容类型为图片，语音，视频时，保存的对应本地文件的URL
	 */
	public String getLocalurl() {
		return localurl;
	}

	public void setLocalurl(String localurl) {
		this.localurl = localurl;
	}

	/**
	 * 被回复的消息
	 */
	public ForumMsg getReply2msg() {
		return reply2msg;
	}

	public void setReply2msg(ForumMsg reply2msg) {
		this.reply2msg = reply2msg;
	}

	/**
	 * Two messages are equal when they are the same object, or when they are of exactly the same
	 * class and share an id. Using getClass means a subclass instance never equals a plain
	 * ForumMsg. Content and status are ignored, so a sending copy and a sent copy with id 42 are
	 * equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		ForumMsg forumMsg = (ForumMsg) o;

		if (id != forumMsg.id)
			return false;

		return true;
	}

	/**
	 * Hashes id the way Long does, folding the upper 32 bits into the lower (id ^ id >>> 32). For
	 * id 42 this gives 42, which stays consistent with equals comparing only id.
	 */
	@Override
	public int hashCode() {
		return Long.valueOf(id).hashCode();
	}

	/**
	 * Quotes the string fields in single quotes, and appends reply2msg through its own toString or
	 * as null.
	 */
	@Override
	public String toString() {
		return "ForumMsg{" + "id=" + id + ", forumid=" + forumid + ", snduserid=" + snduserid + ", sndnickname='"
				+ sndnickname + '\'' + ", sndheadfile='" + sndheadfile + '\'' + ", msgtype=" + msgtype + ", msgtxt='"
				+ msgtxt + '\'' + ", length=" + length + ", filename='" + filename + '\'' + ", restype=" + restype
				+ ", resid=" + resid + ", cmdcode=" + cmdcode + ", cmdtargettype=" + cmdtargettype + ", cmdtargetid="
				+ cmdtargetid + ", jsonext='" + jsonext + '\'' + ", createtime=" + createtime + ", reply2msg="
				+ reply2msg + ", status=" + status + ", isreaded=" + isreaded + ", localurl='" + localurl + '\'' + '}';
	}
}
