/*
 * Holds three lists of display entries in public fields with no methods: role items carry an
 * option and role type, while grade and work-year entries share RoleData with an index.
 */
package com.valvifen.android.resource.ui.persist;

import java.util.List;

public class UserRoleValueData {

	public List<RoleItem> roleItems;
	public List<RoleData> gradeItems;
	public List<RoleData> workYearItems;

	public static class RoleData {
		public int index;
		public String dispname;
		public String dispref;
	}

	public static class RoleItem {
		public int option;
		public int roletype;
		public String dispname;
		public String dispref;
	}
}
