/*
 * Carries one resource entry (titles, URLs, counters, author details and a list of PicItem images)
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must use
 * exactly the same field order and types, because a Parcel has no field names. Booleans travel as
 * the bytes 1 and 0. Equality and hashing look only at id, so items with the same id count as one
 * in sets and maps whatever their other fields hold.
 */
package com.valvifen.android.resource.persist;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ResourceItem implements Parcelable {
	
	/**
	 * Starts with an empty pics list, so getPics on a default-built item returns a list rather
	 * than null.
	 */
	public ResourceItem() {
	    this.pics = new ArrayList<PicItem>();
    }

	/**
	 * Assigns every field from its argument. The empty list made first is then replaced by the
	 * caller's pics list, which is stored without copying, so later changes to that list show up
	 * in this item.
	 */
	public ResourceItem(int id,
	        String topLevel,
	        String otherLevel,
	        String imgUrl,
	        String title,
	        long time,
	        int readedNum,
	        int favoriteNum,
	        boolean isFavorite,
	        String webUrl,
	        String formate,
            int favoriteId,
            int flowerId,
            String content,
            String shareUrl,
            List<PicItem> pics,
            int showstyle,
            int doctype,
            String type,
            String redirect,
            int authoruserid,
            String authorname,
            String authordescription,
            String authoriconfile,
            boolean issubscribed,
            String authorschool
	        ) {
	    this.pics = new ArrayList<PicItem>();
	    this.id=id;
	    this.topLevel=topLevel;
	    this.otherLevel=otherLevel;
	    this.imgUrl=imgUrl;
	    this.title=title;
	    this.time=time;
	    this.readedNum=readedNum;
	    this.favoriteNum=favoriteNum;
	    this.isFavorite=isFavorite;
	    this.webUrl=webUrl;
	    this.formate=formate;
	    this.favoriteId=favoriteId;
	    this.flowerId=flowerId;
	    this.content=content;
	    this.shareUrl= shareUrl;
	    this.pics= pics;
	    this.showstyle=showstyle;
	    this.doctype=doctype;
	    this.type=type;
	    this.redirect=redirect;
	    this.authoruserid=authoruserid;
	    this.authorname=authorname;
	    this.authordescription=authordescription;
	    this.authoriconfile=authoriconfile;
	    this.issubscribed=issubscribed;
	    this.authorschool=authorschool;
    }

	/**
	 * Pairs an image file with its brief text. It is written to and read from a Parcel as two
	 * strings, picfile first.
	 */
	public static class PicItem implements Parcelable {
	    private String picfile;
	    private String brief;

	    public PicItem() {}

	    public PicItem(String picfile, String brief) {
	        this.picfile = picfile;
	        this.brief = brief;
	    }

	    public String getPicfile() {
	        return picfile;
	    }
	    public void setPicfile(String picfile) {
	        this.picfile = picfile;
	    }
	    public String getBrief() {
	        return brief;
	    }
	    public void setBrief(String brief) {
	        this.brief = brief;
	    }

	    public static final Creator<PicItem> CREATOR = new Creator<PicItem>() {
	        @Override
	        public PicItem[] newArray(int size) {
	            return new PicItem[size];
	        }

	        @Override
	        public PicItem createFromParcel(Parcel in) {
	            // Java evaluates arguments left to right, so the first string read becomes picfile
	            // and the second becomes brief, matching the order in writeToParcel.
	            return new PicItem(in.readString(), in.readString());
	        }
	    };

        @Override
        public int describeContents() {
	        return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(picfile);
            out.writeString(brief);

        }
	}
	
	/**
	 * id alone decides equals and hashCode. The other fields are plain data carried through the
	 * Parcel.
	 */
	private int id;
	private String topLevel;
	private String otherLevel;
	private String imgUrl;
	private String title;
	private long time;
	private int readedNum;
	private int favoriteNum;
	private boolean isFavorite;
	private String webUrl;
	private String formate;
	private int favoriteId;
	private int flowerId;
	private String content;
	private String shareUrl;
	private List<PicItem> pics;
	private int showstyle;
	private int doctype;
	private String type;
	private String redirect;
	private int authoruserid;
	private String authorname;
	private String authordescription;
	private String authoriconfile;
	private boolean issubscribed;
	private String authorschool;

	/**
	 * Reads fields in the exact order writeToParcel writes them. Reading one field out of place
	 * would shift every field after it. A new field must be added at the same position in both
	 * methods.
	 */
	public ResourceItem(Parcel in) {
	    this.pics = new ArrayList<PicItem>();

		id = in.readInt();
		topLevel = in.readString();
		otherLevel = in.readString();
		imgUrl = in.readString();
		title = in.readString();
		time = in.readLong();
		readedNum = in.readInt();
		favoriteNum = in.readInt();
		// Only the byte 1 reads as true; writeToParcel writes 1 or 0.
		isFavorite = in.readByte() == 1;
		webUrl = in.readString();
		formate = in.readString();
		favoriteId = in.readInt();
		flowerId = in.readInt();
		content= in.readString();
		shareUrl= in.readString();
		// readList appends into the list made above, so that list must exist before this call.
		// PicItem's class loader lets the Parcel find PicItem.CREATOR for each element.
		in.readList(pics,PicItem.class.getClassLoader());
		showstyle= in.readInt();
		doctype= in.readInt();
		type= in.readString();
		redirect= in.readString();
		authoruserid= in.readInt();
		authorname= in.readString();
		authordescription= in.readString();
		authoriconfile= in.readString();
		issubscribed= in.readByte() == 1;
		authorschool= in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(topLevel);
		out.writeString(otherLevel);
		out.writeString(imgUrl);
		out.writeString(title);
		out.writeLong(time);
		out.writeInt(readedNum);
		out.writeInt(favoriteNum);
		out.writeByte((byte) (isFavorite ? 1 : 0));
		out.writeString(webUrl);
		out.writeString(formate);
		out.writeInt(favoriteId);
		out.writeInt(flowerId);
		out.writeString(content);
		out.writeString(shareUrl);
		// Writes the pics list element by element. Each PicItem is written through its own
		// writeToParcel.
		out.writeList(pics);
		out.writeInt(showstyle);
		out.writeInt(doctype);
		out.writeString(type);
		out.writeString(redirect);
		out.writeInt(authoruserid);
		out.writeString(authorname);
		out.writeString(authordescription);
		out.writeString(authoriconfile);
		out.writeByte((byte) (issubscribed ? 1 : 0));
		out.writeString(authorschool);
	}

	/**
	 * Android calls this to rebuild items from a Parcel, for example from Intent extras. It
	 * delegates to the Parcel constructor.
	 */
	public static final Parcelable.Creator<ResourceItem> CREATOR = new Parcelable.Creator<ResourceItem>() {

		@Override
		public ResourceItem[] newArray(int size) {
			return new ResourceItem[size];
		}

		@Override
		public ResourceItem createFromParcel(Parcel in) {
			return new ResourceItem(in);
		}
	};

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTopLevel() {
		return topLevel;
	}

	public void setTopLevel(String topLevel) {
		this.topLevel = topLevel;
	}

	public String getOtherLevel() {
		return otherLevel;
	}

	public void setOtherLevel(String otherLevel) {
		this.otherLevel = otherLevel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getReadedNum() {
		return readedNum;
	}

	public void setReadedNum(int readedNum) {
		this.readedNum = readedNum;
	}

	public int getFavoriteNum() {
		return favoriteNum;
	}

	public void setFavoriteNum(int favoriteNum) {
		this.favoriteNum = favoriteNum;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getFormate() {
		return formate;
	}

	public void setFormate(String formate) {
		this.formate = formate;
	}

	public int getFavoriteId() {
		return favoriteId;
	}

	public void setFavoriteId(int favoriteId) {
		this.favoriteId = favoriteId;
	}

	public int getFlowerId() {
		return flowerId;
	}

	public void setFlowerId(int flowerId) {
		this.flowerId = flowerId;
	}

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<PicItem> getPics() {
        return pics;
    }

    /**
     * Stores the given list directly without copying; null is also accepted.
     */
    public void setPics(List<PicItem> pics) {
        this.pics = pics;
    }

    public int getShowstyle() {
        return showstyle;
    }

    public void setShowstyle(int showstyle) {
        this.showstyle = showstyle;
    }

    public int getDoctype() {
        return doctype;
    }

    public void setDoctype(int doctype) {
        this.doctype = doctype;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public int getAuthoruserid() {
        return authoruserid;
    }

    public void setAuthoruserid(int authoruserid) {
        this.authoruserid = authoruserid;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getAuthordescription() {
        return authordescription;
    }

    public void setAuthordescription(String authordescription) {
        this.authordescription = authordescription;
    }

    public String getAuthoriconfile() {
        return authoriconfile;
    }

    public void setAuthoriconfile(String authoriconfile) {
        this.authoriconfile = authoriconfile;
    }

    public boolean isIssubscribed() {
        return issubscribed;
    }

    public void setIssubscribed(boolean issubscribed) {
        this.issubscribed = issubscribed;
    }

    public String getAuthorschool() {
        return authorschool;
    }

    public void setAuthorschool(String authorschool) {
        this.authorschool = authorschool;
    }

    @Override
    public int hashCode() {
        return this.id;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof ResourceItem) {
                ResourceItem res = (ResourceItem) o;
                return this.id == res.id ? true : false;
            }
        }
        return false;
    }
}
