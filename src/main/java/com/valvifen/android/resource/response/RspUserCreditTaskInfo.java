package com.valvifen.android.resource.response;

import com.valvifen.android.common.response.Result;
import com.valvifen.android.resource.ui.persist.TaskInfoData;
import java.util.List;

/**
 * Reply of the credit tasks of the user (legacy envelope).
 */
public class RspUserCreditTaskInfo extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	/**
	 * The credits of the user and the daily and one-time tasks.
	 */
	public static class Data {

		/**
		 * 0 when the reply omits it.
		 */
		private int credits;

		/**
		 * Daily and one-time tasks come as separate lists; either stays null if the reply omits
		 * it.
		 */
		private List<RspUserCreditTaskInfoItem> perdaytasks;

		private List<RspUserCreditTaskInfoItem> onetimetasks;

		public int getCredits() {
			return credits;
		}

		public List<RspUserCreditTaskInfoItem> getPerdaytasks() {
			return perdaytasks;
		}

		public List<RspUserCreditTaskInfoItem> getOnetimetasks() {
			return onetimetasks;
		}

	}

	/**
	 * A credit task.
	 */
	public static class RspUserCreditTaskInfoItem extends TaskInfoData.TaskInfoItem {

	}

}
