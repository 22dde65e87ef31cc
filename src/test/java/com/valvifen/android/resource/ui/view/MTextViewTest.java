/*
 * Starts the privacy activity and reads the spanned text of its content view. A plain word must
 * carry no ClickableSpan. The policy title must carry the yellow color and a ClickableSpan that
 * ends right after the title. Calling that span must start an activity whose "para1" extra is the
 * policy page address.
 */
package com.valvifen.android.resource.ui.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import com.valvifen.android.resource.R;
import com.valvifen.android.resource.ui.activity.CGuidePrivacyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The privacy consent text (a TagTextView, i.e. MTextView): each tagged part gets its handler's
 * color and click, so 《隐私政策》 opens the viewer on the policy page; untagged text has none.
 */
@RunWith(RobolectricTestRunner.class)
public class MTextViewTest {

	@Test
	public void taggedTextGetsItsColorAndHandler() {
		CGuidePrivacyActivity privacy = Robolectric.buildActivity(CGuidePrivacyActivity.class).setup().get();
		MTextView content = privacy.findViewById(R.id.tv_content);
		Spanned text = (Spanned) content.getText();
		String plain = text.toString();

		int plainAt = plain.indexOf("重视");
		// getSpans over the single character at plainAt returns only spans that cover that
		// character.
		assertEquals(0, text.getSpans(plainAt, plainAt + 1, ClickableSpan.class).length);

		int at = plain.indexOf("《隐私政策》");
		ForegroundColorSpan[] colors = text.getSpans(at, at + 1, ForegroundColorSpan.class);
		assertEquals(ContextCompat.getColor(privacy, R.color.logon_privacy_yellow), colors[0].getForegroundColor());
		ClickableSpan[] links = text.getSpans(at, at + 1, ClickableSpan.class);
		// 《隐私政策》 is six characters, so the link must end at at + 6 and cover the title with its
		// brackets.
		assertEquals(at + "《隐私政策》".length(), text.getSpanEnd(links[0]));
		// Calls the handler directly instead of dispatching a touch, so only the span's own action
		// is tested.
		links[0].onClick(content);
		Application app = RuntimeEnvironment.getApplication();
		// The viewer receives the page address as the "para1" extra of the started intent.
		assertEquals("http://www.appvendor.example/wechatserver/a/32598.html", shadowOf(app).getNextStartedActivity().getStringExtra("para1"));
	}
}
