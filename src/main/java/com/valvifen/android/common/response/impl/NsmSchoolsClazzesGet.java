package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import java.util.List;

/**
 * Reply of the grades and classes of a school (legacy envelope).
 */
public class NsmSchoolsClazzesGet extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The grades of the school.
	 */
	public static class Data {

		/**
		 * Two levels: grades, then their classes. A list absent from the reply stays null.
		 */
		private List<GradeItem> grades;

		public List<GradeItem> getGrades() {
			return grades;
		}

	}

	/**
	 * A grade and its classes.
	 */
	public static class GradeItem {

		/**
		 * Lower-case names follow the reply keys. Renaming a field breaks the mapping.
		 */
		private long gradeid;

		private String gradename;

		private List<ClazzItem> classes;

		public long getGradeid() {
			return gradeid;
		}

		public String getGradename() {
			return gradename;
		}

		public List<ClazzItem> getClasses() {
			return classes;
		}

	}

	/**
	 * A class and its chat group.
	 */
	public static class ClazzItem {

		private long classid;

		private String classname;

		/**
		 * The class's chat group, kept as Clazz.groupId.
		 */
		private long groupid;

		public long getClassid() {
			return classid;
		}

		public String getClassname() {
			return classname;
		}

		public long getGroupid() {
			return groupid;
		}

	}

}
