/*
 * Drives the support-ticket screen: listing tickets, creating one through the category dialog,
 * question list and form with a photo, and a ticket's conversation with a reply, rating and
 * closing. Each test logs in fresh, and newTicket gives its ticket a nanoTime-suffixed description
 * so row finds that ticket among any left by earlier tests. pickPhoto answers the screen's image
 * pick by serving PNG bytes from the content resolver for a fixed content URI. Fragment swaps
 * inside the activity are flushed by idling the main looper or executing pending transactions
 * before titles are read.
 */
package com.fenrarix.newybb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrarix.Waits;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.MainPointsFragmentTest;
import com.fenrarix.newybb.fragment.UserAccountFragmentTest;
import com.jaldavan.ybboem55.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

/** Support tickets: my tickets, a new ticket with a photo, a ticket's conversation, rating and closing. */
@RunWith(RobolectricTestRunner.class)
public class WorkFormActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one logs in against a started backend with no stored
		// user.
		backend.Backend.start();
		UserInfo.ClearInfo();
	}

	@Test
	public void newTicketWithPhotoShowsInMyTickets() {
		// Held short of resume so the dialog below opens before the categories have come; resume
		// follows afterwards.
		ActivityController<WorkFormActivity> controller = Robolectric.buildActivity(WorkFormActivity.class,
				StartPathTest.loginAsMerchant(false)).create().start().postCreate(null);
		WorkFormActivity form = controller.get();
		// "提交工单" tapped before the categories have come: the open dialog shows them when they come
		Dialog types = typeDialog(form);
		controller.resume().visible();
		// The suffix makes the description unique, so row matches only this ticket.
		String content = "刷卡失败" + System.nanoTime();
		newTicket(form, types, content);
		View row = row(form, R.id.list_fragment_workform_records, R.id.tv_item_workform_context, content);
		assertEquals("收款问题", text(row, R.id.tv_item_workform_title));
		// 客服已按数据文件答复
		assertEquals("待确认", text(row, R.id.tv_item_workform_state));
		assertEquals("我的工单", text(form, R.id.tv_action_title));
	}

	@Test
	public void gridOpensMyTicketsAndARowOpensItsDetail() {
		Intent home = StartPathTest.loginAsMerchant(false);
		final WorkFormActivity first = Robolectric.buildActivity(WorkFormActivity.class, home).setup().get();
		String content = "扫码未到账" + System.nanoTime();
		newTicket(first, typeDialog(first), content);
		// Home is built from the same login intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		MainPointsFragmentTest.openTab(main, 1);
		Intent open = MainPointsFragmentTest.tap(main, "我的工单");
		WorkFormActivity form = Robolectric.buildActivity(WorkFormActivity.class, open).setup().get();
		View row = row(form, R.id.list_fragment_workform_records, R.id.tv_item_workform_context, content);
		// The ticket number read from the list row must match the one the detail page shows.
		final String id = text(row, R.id.tv_item_workform_num);
		openRow(form, (ListView) form.findViewById(R.id.list_fragment_workform_records), content);
		assertEquals("工单详情", text(form, R.id.tv_action_title));
		assertEquals(id, text(form, R.id.tv_fragment_workform_detail_id));

		// Back steps from the detail to the list; idling runs the posted fragment change.
		form.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("我的工单", text(form, R.id.tv_action_title));
		assertEquals("提交工单", text(form, R.id.tv_action_right));
	}

	@Test
	public void ticketShowsConversationTakesReplyRatingAndClose() {
		final WorkFormActivity form = Robolectric.buildActivity(WorkFormActivity.class,
				StartPathTest.loginAsMerchant(false)).setup().get();
		String content = "设备无法签到" + System.nanoTime();
		newTicket(form, typeDialog(form), content);
		openRow(form, (ListView) form.findViewById(R.id.list_fragment_workform_records), content);
		final ListView talk = (ListView) form.findViewById(R.id.list_fragment_workform_detail_records);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two entries: the merchant's message and the support reply from the data file.
				return talk.getAdapter().getCount() == 2;
			}
		});
		// 商户的留言与图片，然后是客服按数据文件的答复
		final View mine = talk.getAdapter().getView(0, null, talk);
		assertEquals(content, text(mine, R.id.tv_item_workform_detail_content));
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The photo is loaded asynchronously, so its drawable is awaited.
				return ((ImageView) mine.findViewById(R.id.img_item_workform_detail_photo)).getDrawable() != null;
			}
		});
		View support = talk.getAdapter().getView(1, null, talk);
		assertEquals("您好，已收到您的问题。请重新签到后再试一次收款，如仍失败请回复失败时的截图。",
				text(support, R.id.tv_item_workform_detail_content));
		// A reply without a photo hides the image view.
		assertEquals(View.GONE, support.findViewById(R.id.img_item_workform_detail_photo).getVisibility());
		assertEquals("待确认", text(form, R.id.tv_fragment_workform_detail_state));

		((EditText) form.findViewById(R.id.et_fragment_workform_detail_message)).setText("重新签到后仍失败");
		// The add tap starts the image pick that pickPhoto answers.
		form.findViewById(R.id.img_fragment_workform_detail_add).performClick();
		pickPhoto(form);
		form.findViewById(R.id.btn_fragment_workform_detail_send).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return talk.getAdapter().getCount() == 3;
			}
		});
		assertEquals("重新签到后仍失败", text(talk.getAdapter().getView(2, null, talk), R.id.tv_item_workform_detail_content));
		// A merchant reply moves the state to 待反馈.
		assertEquals("待反馈", text(form, R.id.tv_fragment_workform_detail_state));

		((RadioButton) form.findViewById(R.id.radio_fragment_workform_detail_2)).setChecked(true);
		form.findViewById(R.id.btn_fragment_workform_detail_sure).performClick();
		toast("评价成功");
		// The rating section hides once the rating is accepted.
		assertEquals(View.GONE, form.findViewById(R.id.layout_fragment_workform_detail_evaluate).getVisibility());

		assertEquals("关闭工单", text(form, R.id.tv_action_right));
		form.findViewById(R.id.tv_action_right).performClick();
		// Closing asks for confirmation in a dialog first.
		Dialog close = ShadowDialog.getLatestDialog();
		close.findViewById(R.id.btn_dialog_sure).performClick();
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "已关闭".equals(text(form, R.id.tv_fragment_workform_detail_state));
			}
		});
		// Once closed, the finish time is filled, and both the message box and the right action
		// are hidden.
		assertTrue(text(form, R.id.tv_fragment_workform_detail_finishtime).length() > 0);
		assertEquals(View.GONE, form.findViewById(R.id.layout_fragment_workform_detail_message).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.tv_action_right).getVisibility());
	}

	/** 提交工单：在打开的对话框里选分类、看常见问题、空描述被拒、填写并附图后提交，回到我的工单 */
	static void newTicket(WorkFormActivity form, Dialog dialog, String content) {
		final ListView types = (ListView) dialog.findViewById(R.id.list_dialog_workform_question_type);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The dialog's list fills when the categories reply arrives, so two entries are
				// awaited.
				return types.getAdapter().getCount() == 2;
			}
		});
		assertEquals("收款问题", text(types.getAdapter().getView(0, null, types), R.id.tv_item_dialog_zone));
		// Clicks position 0 with a null view and id 0, choosing the first category.
		types.performItemClick(null, 0, 0);
		// Idling runs the fragment change, so the title read next is the new page's.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("问题列表", text(form, R.id.tv_action_title));
		final ListView questions = (ListView) form.findViewById(R.id.list_fragment_workform_question_array);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return questions.getAdapter().getCount() == 2;
			}
		});
		assertEquals("刷卡提示交易失败", text(questions.getAdapter().getView(0, null, questions),
				R.id.tv_item_workform_question_title));
		// Confirming the question list moves on to the form.
		form.findViewById(R.id.btn_fragment_workform_question_sure).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("填写信息", text(form, R.id.tv_action_title));

		ShadowToast.reset();
		// An empty description is refused synchronously with a toast, so it is read without
		// waiting.
		form.findViewById(R.id.btn_workform_question_sure).performClick();
		assertEquals("请描述您遇到的问题", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_workform_question_content)).setText(content);
		form.findViewById(R.id.img_workform_question_add).performClick();
		pickPhoto(form);
		assertNotNull(((ImageView) form.findViewById(R.id.img_workform_question_picture)).getDrawable());
		form.findViewById(R.id.btn_workform_question_sure).performClick();
		// Submitting returns to my tickets; this waits until the new ticket's row appears.
		row(form, R.id.list_fragment_workform_records, R.id.tv_item_workform_context, content);
	}

	/** 点"提交工单"打开的分类对话框 */
	static Dialog typeDialog(WorkFormActivity form) {
		// The right action opens the category dialog, which getLatestDialog returns.
		form.findViewById(R.id.tv_action_right).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** 选图界面回来一张图片 */
	static void pickPhoto(Activity activity) {
		// The add tap must have started a GET_CONTENT pick, which this consumes.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/22");
		// Each call to the supplier gives a new stream over the PNG bytes, so the screen can read
		// the URI more than once.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(photo,
				new Supplier<InputStream>() {
					@Override
					public InputStream get() {
						return new ByteArrayInputStream(UserAccountFragmentTest.PNG);
					}
				});
		// Delivers the pick's result to the activity as if the picker had returned the photo.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
	}

	/** 等列表里出现这段文字的一行，返回那一行 */
	static View row(final Activity activity, final int listId, final int textId, final String content) {
		final View[] found = new View[1];
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(listId);
				// The list is absent until its fragment's view exists.
				if (list == null) {
					return false;
				}
				// The wrapping adapter's count includes header and footer views, so indexes run
				// from after the headers to before the footers.
				for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
					View row = list.getAdapter().getView(i, null, list);
					if (content.equals(text(row, textId))) {
						found[0] = row;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	static void openRow(WorkFormActivity form, ListView list, String content) {
		// Clicks the first row after the headers whose description matches.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (content.equals(text(list.getAdapter().getView(i, null, list), R.id.tv_item_workform_context))) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		// Runs the pending transaction so the detail fragment's views exist before the id view is
		// looked up.
		form.getSupportFragmentManager().executePendingTransactions();
		final TextView id = (TextView) form.findViewById(R.id.tv_fragment_workform_detail_id);
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The id fills in when the detail reply arrives.
				return id.getText().length() > 0;
			}
		});
	}

	static void toast(final String text) {
		// Matches exact text, so an older toast with the same text ends the wait at once.
		Waits.until(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static String text(View parent, int id) {
		// Casts to TextView, so the id must name a TextView inside this parent.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
