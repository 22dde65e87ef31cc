/*
 * Receives contact-list callbacks from the Easemob chat SDK and logs only the name of each event.
 * The user names and reasons passed in the arguments are neither used nor forwarded anywhere.
 */
package com.valvifen.android.common.ui.listener;

import com.easemob.chat.EMContactListener;
import com.valvifen.android.common.IConfig;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ContactListener implements EMContactListener,IConfig {
	private static final Logger logger = LoggerFactory.getLogger(ContactListener.class);

	
	@Override
	public void onContactAdded(List<String> arg0) {
		logger.info("onContactAdded");
	}

	@Override
	public void onContactAgreed(String arg0) {
		logger.info("onContactAgreed");
	}

	@Override
	public void onContactDeleted(List<String> arg0) {
		logger.info("onContactDeleted");
	}

	@Override
	public void onContactInvited(String arg0, String arg1) {
		logger.info("onContactInvited");
	}

	@Override
	public void onContactRefused(String arg0) {
		logger.info("onContactRefused");
	}
}
