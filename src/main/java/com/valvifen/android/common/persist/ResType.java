/*
 * Database row of one node in a resource type tree. typeId identifies the node, parentId links it
 * to a parent, with 0 marking a top type, and typeName, typeIcon and hasgrade describe it. The
 * five-argument constructor sets them all.
 */
package com.valvifen.android.common.persist;

import cc.zuv.android.database.annotation.Id;
import cc.zuv.android.database.annotation.Table;

/**
 * A resource type of the type tree; top types have parentId 0.
 */
@Table(name = "tbl_restype")
public class ResType {

	@Id
	private int id;

	private int typeId;

	private String typeName;

	private String typeIcon;

	private int parentId;

	private boolean hasgrade;

	public ResType() {
	}

	public ResType(int typeId, String typeName, String typeIcon, int parentId, boolean hasgrade) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.typeIcon = typeIcon;
		this.parentId = parentId;
		this.hasgrade = hasgrade;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTypeIcon() {
		return typeIcon;
	}

	public boolean isHasgrade() {
		return hasgrade;
	}

}
