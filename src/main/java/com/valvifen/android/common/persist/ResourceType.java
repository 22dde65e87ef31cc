/*
 * Models a custom resource type that can nest child types and can travel between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor move the same five values
 * in the same order. CREATOR lets the platform rebuild instances, including the subtype list,
 * recursively. Equality and hashing look only at id, typeName and typeIcon, while hasgrade and
 * subTypes are ignored.
 */
package com.valvifen.android.common.persist;

import android.os.Parcel;
import android.os.Parcelable;

import cc.zuv.lang.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义资源类型
 */
public class ResourceType implements Parcelable
{
	
	private String id;
	
	private String typeName = "";
	
	private String typeIcon = "";
	
	private int hasgrade;
	
	/**
	 * Initialised at declaration so the Parcel constructor can fill it through readTypedList,
	 * which adds to an existing list rather than creating one.
	 */
	private List<ResourceType> subTypes = new ArrayList<ResourceType>();
	
	public ResourceType()
	{
		this.subTypes = new ArrayList<ResourceType>();
	}
	
	/**
	 * A name or icon that either StringUtils check reports becomes an empty string. subTypes keeps
	 * its empty default.
	 */
	public ResourceType(String id, String typeName, String typeIcon, int hasgrade)
	{
		this.id = id;
		this.typeName = (StringUtils.IsEmpty(typeName) || StringUtils.IsNull(typeName)) ? "" : typeName;
		this.typeIcon = (StringUtils.IsEmpty(typeIcon) || StringUtils.IsNull(typeIcon)) ? "" : typeIcon;
		this.hasgrade = hasgrade;
	}
	
	/**
	 * Reads must follow the exact order of writeToParcel: id, typeName, typeIcon, hasgrade, then
	 * subTypes. Reordering either side shifts every later value into the wrong field.
	 */
	public ResourceType(Parcel in)
	{
		this.id = in.readString();
		this.typeName = in.readString();
		this.typeIcon = in.readString();
		this.hasgrade = in.readInt();
		in.readTypedList(this.subTypes, ResourceType.CREATOR);
	}
	
	public ResourceType(String id,
	                     String typeName,
	                     String typeIcon,
	                     int hasgrade,
	                     List<ResourceType> subTypes)
	{
		this(id, typeName, typeIcon, hasgrade);
		// Replaces the empty default list with the caller's list, which is kept by reference.
		this.subTypes = subTypes;
	}
	
	/**
	 * Returning 0 declares that the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.id);
		out.writeString(this.typeName);
		out.writeString(this.typeIcon);
		out.writeInt(this.hasgrade);
		// Writes each child through its own writeToParcel, so nested types are flattened depth
		// first and rebuilt by CREATOR in the same order.
		out.writeTypedList(this.subTypes);
	}
	
	public static final Parcelable.Creator<ResourceType> CREATOR = new Parcelable.Creator<ResourceType>()
	{
		
		@Override
		public ResourceType createFromParcel(Parcel in)
		{
			return new ResourceType(in);
		}
		
		@Override
		public ResourceType[] newArray(int size)
		{
			return new ResourceType[size];
		}
	};
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getTypeName()
	{
		return typeName;
	}
	
	public void setTypeName(String typeName)
	{
		this.typeName = typeName;
	}
	
	public String getTypeIcon()
	{
		return typeIcon;
	}
	
	public void setTypeIcon(String typeIcon)
	{
		this.typeIcon = typeIcon;
	}
	
	public int getHasgrade()
	{
		return hasgrade;
	}
	
	public void setHasgrade(int hasgrade)
	{
		this.hasgrade = hasgrade;
	}
	
	public List<ResourceType> getSubTypes()
	{
		return subTypes;
	}
	
	public void setSubTypes(List<ResourceType> subTypes)
	{
		this.subTypes = subTypes;
	}
	
	/**
	 * Hashes the trimmed concatenation of id, name and icon. For example, id "7", name "Video" and
	 * icon "" hash the string "7Video". A null id becomes "null" through String.valueOf.
	 */
	@Override
	public int hashCode()
	{
		return new StringBuilder(String.valueOf(id)) //
		                             .append(typeName) //
		                             .append(typeIcon) //
		                             .toString()
		                             .trim()
		                             .hashCode();
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o != null && o instanceof ResourceType)
		{
			ResourceType rtype = (ResourceType) o;
			// A null id, typeName or typeIcon matches only a null value in the same field.
			if ((rtype.getId() == null ? this.id == null : rtype.getId().equals(this.id)) //
			&& (rtype.getTypeName() == null ? this.typeName == null : rtype.getTypeName().equals(this.typeName)) //
			&& (rtype.getTypeIcon() == null ? this.typeIcon == null : rtype.getTypeIcon().equals(this.getTypeIcon())))
				return true;
		}
		return false;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("ResourceType [id=").append(id)
				.append(", typeName=").append(typeName)
				.append(", typeIcon=").append(typeIcon)
				.append(", hasgrade=").append(hasgrade)
				.append(", subTypes=").append(subTypes).append("]");
		return builder.toString();
	}
}
