/*
 * Tests the report page, reached from another user's data page. The test waits for the reasons to
 * load from the stub server and checks that submitting without a type only gives a toast. It then
 * selects a reason, adds a description and submits. Finally it reads the last entry of
 * PersonApi.reports to check what the server received.
 */
package me.quanerex.goddess.person;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import me.quanerex.goddess.AppTestCase;
import me.quanerex.goddess.R;
import stubserver.PersonApi;
import stubserver.Store;

/** 举报用户 */
public class JuBaoActivityTest extends AppTestCase {

	@Test
	public void reportAUserWithAReasonFromTheServer() throws Exception {
		Map<String, Object> she = Store.newUser("13809000021", "123456", "被举报的");
		ModifyInfoActivity other = ModifyInfoActivityTest.openHerData(login("13809000022"), "被举报的");
		other.findViewById(R.id.jvbao_ll).performClick();
		final JuBaoActivity report = next(other, JuBaoActivity.class);
		final ListView reasons = (ListView) report.findViewById(R.id.jubaotype);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The list has one more row than the server's reasons.
				return reasons.getAdapter().getCount() == PersonApi.REASONS.length + 1;
			}
		});
		assertEquals(PersonApi.REASONS[1], text(reasons.getChildAt(1), R.id.type));

		// 没选类型不能提交
		report.findViewById(R.id.title_right_finish).performClick();
		assertEquals("填写一下举报类型吧", ShadowToast.getTextOfLatestToast());

		// Selecting row 1 marks it with its choose tag; the submitted subtype below is 2.
		reasons.performItemClick(reasons.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, reasons.getChildAt(1).findViewById(R.id.choosetag).getVisibility());
		type(report, R.id.jubaocontent, "发广告");
		report.findViewById(R.id.title_right_finish).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return report.findViewById(R.id.ll_jubao_succ).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("完成", text(report.getWindow().getDecorView(), R.id.title_right_finish));
		// Reports are appended, so the last entry is the one just sent.
		Map<String, Object> sent = PersonApi.reports.get(PersonApi.reports.size() - 1);
		assertEquals(String.valueOf(she.get("uid")), sent.get("other_id"));
		// The type is sent as the string "1", while the subtype is the integer 2 for the reason
		// chosen at row 1.
		assertEquals("1", sent.get("type"));
		assertEquals(2, sent.get("subtype"));
		assertEquals("发广告", sent.get("desc"));
	}
}
