package com.jc.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.jaldavan.ybboem55.R;
import com.jc.xnfc.config.AppConfig;
import com.jc.xnfc.info.InfoActivity;
import com.jc.xnfc.net.ServerClient;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

/** The NFC card tool: login, its menu, assigning by template and to one card. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrepaidCard.class)
public class CardToolTest {
	static final String MAIN = "6230000000000001";

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	/** The tool as its own launcher entry starts it. */
	static ActivityController<LoginActivity> launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main.setPackage(pkg), 0)) {
			if (entry.activityInfo.name.equals(LoginActivity.class.getName())) {
				return Robolectric.buildActivity(LoginActivity.class, main.setClassName(pkg, entry.activityInfo.name)).setup();
			}
		}
		throw new AssertionError("no launcher entry for the card tool");
	}

	static LoginActivity login(String name, String password, boolean remember) {
		LoginActivity login = launch().get();
		((EditText) login.findViewById(R.id.nfc_size)).setText(name);
		((EditText) login.findViewById(R.id.template_size)).setText(password);
		((CheckBox) login.findViewById(R.id.nfc_notice)).setChecked(remember);
		login.findViewById(R.id.nfc_button).performClick();
		return login;
	}

	static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getTitle() + "|" + shadowOf(dialog).getMessage();
	}

	static BigDecimal balance(String card) throws Exception {
		String reply = new ServerClient().request("queryBalance?ps=[" + card + "," + AppConfig.sessionId + "]");
		return new BigDecimal(new JSONObject(reply).getString("balance"));
	}

	/** Opens the menu's screen behind a button and starts it. */
	static <T extends Activity> ActivityController<T> open(Activity menu, int button, Class<T> screen) {
		menu.findViewById(button).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	@Test
	public void loginChecksTheServerRemembersAndTakesTheTappedCard() {
		LoginActivity wrong = login(MAIN, "654321", false);
		assertEquals("登陆失败2|login_error: 用户名或密码错误", alert());
		assertNotNull(wrong.findViewById(R.id.nfc_button));

		ActivityController<LoginActivity> tool = launch();
		tool.newIntent(PrepaidCard.tap(MAIN));
		LoginActivity login = tool.get();
		assertEquals(MAIN, ((EditText) login.findViewById(R.id.nfc_size)).getText().toString());
		((EditText) login.findViewById(R.id.template_size)).setText("123456");
		((CheckBox) login.findViewById(R.id.nfc_notice)).setChecked(true);
		login.findViewById(R.id.nfc_button).performClick();
		assertNotNull(login.findViewById(R.id.firstMenuButton));
		assertNotNull(AppConfig.sessionId);

		LoginActivity again = launch().get();
		assertEquals(MAIN, ((EditText) again.findViewById(R.id.nfc_size)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.template_size)).getText().toString());
	}

	@Test
	public void eachMenuButtonOpensItsScreen() throws Exception {
		LoginActivity menu = login(MAIN, "123456", false);
		ActivityController<NfcResultActivity> read = open(menu, R.id.firstMenuButton, NfcResultActivity.class);
		read.newIntent(PrepaidCard.tap("6230000000000002"));
		BigDecimal before = balance("6230000000000002");
		assertEquals("卡号：6230000000000002\n余额：" + before.toPlainString() + "元",
				((TextView) read.get().findViewById(R.id.nfc_result)).getText().toString());
		open(menu, R.id.secondMenuButton, BalanceQueryActivity.class);
		open(menu, R.id.templateButton, AssignTemplateActivity.class);
		open(menu, R.id.cardAssignButton, CardAssignActivity.class);

		CardLoadActivity load = open(menu, R.id.thirdMenuButton, CardLoadActivity.class).get();
		((EditText) load.findViewById(R.id.nfc_card)).setText("6230000000000002");
		((EditText) load.findViewById(R.id.nfc_amount)).setText("12.34");
		load.findViewById(R.id.nfc_submit).performClick();
		assertEquals(before.add(new BigDecimal("12.34")), balance("6230000000000002"));

		ActivityController<MobilePayActivity> payScreen = open(menu, R.id.fourthMenuButton, MobilePayActivity.class);
		payScreen.newIntent(PrepaidCard.tap("6230000000000002"));
		MobilePayActivity pay = payScreen.get();
		((EditText) pay.findViewById(R.id.nfc_amount)).setText("12.34");
		pay.findViewById(R.id.nfc_submit).performClick();
		assertEquals(before, balance("6230000000000002"));
		((EditText) pay.findViewById(R.id.nfc_amount)).setText("999999");
		pay.findViewById(R.id.nfc_submit).performClick();
		assertEquals("cardPay_error: 余额不足", ((TextView) pay.findViewById(R.id.nfc_result)).getText().toString());

		open(menu, R.id.fifthMenuButton, InfoActivity.class);
		open(menu, R.id.sixthMenuButton, InfoActivity.class);
	}

	@Test
	public void templateAssignmentAppliesTheTemplatesAmount() throws Exception {
		LoginActivity menu = login(MAIN, "123456", false);
		BigDecimal before = balance("6230000000000003");
		ActivityController<AssignTemplateActivity> screen = open(menu, R.id.templateButton, AssignTemplateActivity.class);
		final ListView list = (ListView) screen.get().findViewById(R.dimen.header_footer_top_bottom_padding);
		// the templates, the random number and the assignment come from the server off the main thread
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getCount() == 2;
			}
		});
		assertEquals("节日福利 88.00元", ((java.util.Map<?, ?>) list.getItemAtPosition(1)).get("name"));
		final String used = AppConfig.randomNumber;
		list.performItemClick(null, 1, 1);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return AppConfig.randomNumber != null && !AppConfig.randomNumber.equals(used);
			}
		});
		screen.newIntent(PrepaidCard.tap(MAIN));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return alert().startsWith("分配");
			}
		});
		assertTrue(alert(), alert().startsWith("分配成功|"));
		assertEquals(before.add(new BigDecimal("88.00")), balance("6230000000000003"));
	}

	/** Taps the card, types the amount, presses assign and has mainCard authorise it. */
	static void assign(LoginActivity menu, String card, String amount, String mainCard) {
		ActivityController<CardAssignActivity> screen = open(menu, R.id.cardAssignButton, CardAssignActivity.class);
		screen.newIntent(PrepaidCard.tap(card));
		CardAssignActivity assign = screen.get();
		assertEquals(card, ((EditText) assign.findViewById(R.dimen.notice_size)).getText().toString());
		((EditText) assign.findViewById(R.dimen.linkface_dialog_notice_dimen)).setText(amount);
		assign.findViewById(R.dimen.button_size).performClick();
		screen.newIntent(PrepaidCard.tap(mainCard));
	}

	@Test
	public void assigningFiftyToACardRaisesItsBalanceByFifty() throws Exception {
		LoginActivity menu = login(MAIN, "123456", false);
		BigDecimal before = balance("6230000000000002");
		assign(menu, "6230000000000002", "50", MAIN);
		assertTrue(alert(), alert().startsWith("分配成功|"));

		ActivityController<BalanceQueryActivity> query = open(menu, R.id.secondMenuButton, BalanceQueryActivity.class);
		query.newIntent(PrepaidCard.tap("6230000000000002"));
		query.get().findViewById(R.id.nfc_submit).performClick();
		assertEquals("卡号：6230000000000002\n余额：" + before.add(new BigDecimal("50")).setScale(2).toPlainString() + "元",
				((TextView) query.get().findViewById(R.id.nfc_result)).getText().toString());
	}

	@Test
	public void anotherOperatorsMainCardCannotAuthorise() throws Exception {
		LoginActivity menu = login(MAIN, "123456", false);
		BigDecimal before = balance("6230000000000002");
		assign(menu, "6230000000000002", "50", "6230000000000009");
		assertEquals("分配失败|capitalAssginSingle_error: 主卡授权失败", alert());
		assertEquals(before, balance("6230000000000002"));
	}
}
