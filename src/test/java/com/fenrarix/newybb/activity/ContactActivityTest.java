/*
 * Opens Contact us from the settings row. Tapping the phone number must start ACTION_DIAL for
 * tel:0000-0000000, which only opens the dialler and places no call. Tapping the QQ number must
 * copy it to the clipboard.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.jaldavan.ybboem55.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contact us, opened from settings: the hotline and the QQ number. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

	@Test
	public void contactDialsHotlineAndCopiesQq() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.layout_setting_contact).performClick();
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
				shadowOf(setting).getNextStartedActivity()).setup().get();
		contact.findViewById(R.id.tv_contact_phone).performClick();
		Intent dial = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0000-0000000", dial.getData().toString());
		contact.findViewById(R.id.tv_contact_qq).performClick();
		// The copy is read back from the system clipboard service, not from the screen.
		ClipboardManager cmb = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("100000001", cmb.getText().toString());
	}
}
