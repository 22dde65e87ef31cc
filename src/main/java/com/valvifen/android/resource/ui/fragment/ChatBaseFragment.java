/*
 * Base for the chat page fragments: subclasses must meet the scroll-delegate and fling-over
 * contracts of the scrollable library and give a title and a tag. It also declares forum status
 * codes and two callback interfaces that it never calls itself.
 */
package com.valvifen.android.resource.ui.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;

public abstract class ChatBaseFragment extends CBaseFragment implements CanScrollVerticallyDelegate, OnFlingOverListener
{
	public static final int TAG_FORUM_STATUS_UNSTART = 0;
	public static final int TAG_FORUM_STATUS_GOING = 1;
	public static final int TAG_FORUM_STATUS_FINISH = 2;

	@Override
	public void onViewCreated(View view, Bundle sis)
	{
		super.onViewCreated(view, sis);
	}

	/**
	 * ChatDescFragment returns a fixed string here and ignores res.
	 */
	public abstract CharSequence getTitle(Resources res);

	public abstract String getSelfTag();




	public static interface ChatMessTipListener
	{
		void _mess_tip_(int count);

		void toSepcTab(int tabcount);

		void showAdmireAnim(int status);

		void showVideo(boolean ifVideo);
	}

	public static interface WeiKeListener
	{
		void refreshWeiKe();

		void showReply(boolean show, String groupname);
	}

}
