/*
 * Checks AgentInfoActivity. After a merchant login against the fake backend, with cached user info
 * cleared, the screen must show the agent name and operator from the login reply. Tapping the
 * phone and website rows must then start intents built from that reply. A second test checks that
 * only the back key finishes the screen.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import com.fenrarix.newybb.db.UserInfo;
import com.jaldavan.ybboem55.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agent screen shows the agent that the login reply named, and its taps use it. */
@RunWith(RobolectricTestRunner.class)
public class AgentInfoActivityTest {

	@Test
	public void agentScreenShowsTheLoginAgent() throws Exception {
		backend.Backend.start();
		// Clearing UserInfo first means the agent shown can only come from this login and not from
		// an earlier test's data.
		UserInfo.ClearInfo();
		StartPathTest.loginAsMerchant(false);
		AgentInfoActivity agent = Robolectric.buildActivity(AgentInfoActivity.class).setup().get();
		assertEquals("北京易收代理服务有限公司",
				((TextView) agent.findViewById(R.id.tv_agent_name)).getText().toString());
		assertEquals("李娜", ((TextView) agent.findViewById(R.id.tv_agent_oper)).getText().toString());
		agent.findViewById(R.id.tv_agent_phone).performClick();
		assertEquals("tel:010-65880000", shadowOf(agent).getNextStartedActivity().getData().toString());
		agent.findViewById(R.id.tv_agent_wedsite).performClick();
		assertEquals("http://agent.example:26008", shadowOf(agent).getNextStartedActivity().getData().toString());
	}

	@Test
	public void onlyBackLeavesTheScreen() {
		AgentInfoActivity agent = Robolectric.buildActivity(AgentInfoActivity.class).setup().get();
		// Volume-up checks that a key other than back leaves the screen open.
		agent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(agent.isFinishing());
		agent.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(agent.isFinishing());
	}
}
