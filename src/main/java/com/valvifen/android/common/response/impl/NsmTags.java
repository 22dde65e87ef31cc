package com.valvifen.android.common.response.impl;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.NsmTagsData;
import java.util.List;

/**
 * Reply of the tags (grades) (legacy envelope).
 */
public class NsmTags extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The tags.
	 */
	public static class Data {

		/**
		 * Tags reuse NsmTagsData.Tag, so both stacks read the same fields. This stays null if
		 * absent.
		 */
		private List<Tag> tags;

		public List<Tag> getTags() {
			return tags;
		}

	}

	/**
	 * A tag: the same as a tag of the current stack.
	 */
	public static class Tag extends NsmTagsData.Tag {

	}

}
