/*
 * Drives the password red envelope screens under Robolectric, using the AppTestSupport helpers to
 * log in, start and follow activities, type, click and wait. The first test goes from Home through
 * validation and receive to the use list. The second tests the validation screen's refusals on its
 * own, then starts the receive screen directly to check how it formats the amount. Each test logs
 * in with a different phone number.
 */
package com.seltario.hongbao;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.seltario.hongbao.pages.homepage.HomeMainActivity;
import com.seltario.hongbao.pages.homepage.PassWordRedEnvelopeReceiveActivity;
import com.seltario.hongbao.pages.homepage.PassWordRedEnvelopeValidationActivity;
import com.seltario.hongbao.pages.homepage.UseRedEnvelopeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The password red envelope, from Home's klhb. */
@RunWith(RobolectricTestRunner.class)
public class PasswordEnvelopeTest extends AppTestSupport {

    /** A 12-character command gives an envelope, which the use screen then lists as unused. */
    @Test
    public void commandGivesEnvelopeThenUse() {
        loginAs("13200000007");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        click(home, R.id.klhb);
        PassWordRedEnvelopeValidationActivity v = follow(PassWordRedEnvelopeValidationActivity.class);
        type(v, R.id.input_edit, "KOULING00001");
        click(v, R.id.get_re_button);
        // The receive screen is started only after the backend replies, so the test waits for a
        // queued start before following it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        PassWordRedEnvelopeReceiveActivity r = follow(PassWordRedEnvelopeReceiveActivity.class);
        assertEquals("50元", text(r, R.id.re_price));
        // Once the receive screen is open, the validation screen's command field is expected to be
        // empty.
        assertEquals("", text(v, R.id.input_edit));
        click(r, R.id.use_re);
        assertTrue(r.isFinishing());
        UseRedEnvelopeActivity use = follow(UseRedEnvelopeActivity.class);
        ExpandableListView list = use.findViewById(R.id.use_red_envelope_ex_listView);
        waitUntil(() -> list.getExpandableListAdapter() != null);
        // The unused group is index 0 and should hold three packs. Its first row is the envelope
        // just received: the price shows without the 元 suffix and the label marks it as from the
        // password envelope.
        assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        assertEquals("50", ((TextView) row.findViewById(R.id.child_price)).getText().toString());
        assertEquals("来自:口令红包", ((TextView) row.findViewById(R.id.child_lz)).getText().toString());
    }

    /** Empty and wrong-length commands are refused; a used command shows the backend's message; an amount with decimals shows as its value. */
    @Test
    public void commandChecks() {
        loginAs("13200000008");
        // Claiming the command through the backend first means the later submit of the same
        // command on the screen hits the already-claimed case.
        postAs("app/get_passw_red_envelop_url", "rpCommand=HONGBAO12345");
        PassWordRedEnvelopeValidationActivity v = start(PassWordRedEnvelopeValidationActivity.class, null);
        // With the field still empty the empty-command toast appears. An 11-character command then
        // gets the length toast, because 12 characters are required.
        click(v, R.id.get_re_button);
        assertEquals("红包口令不能为空", ShadowToast.getTextOfLatestToast());
        type(v, R.id.input_edit, "HONGBAO1234");
        click(v, R.id.get_re_button);
        assertEquals("红包口令长度为12位", ShadowToast.getTextOfLatestToast());
        type(v, R.id.input_edit, "HONGBAO12345");
        click(v, R.id.get_re_button);
        waitForToast("口令无效或红包已被领取");
        // After the refused command, no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The receive screen is given "10.00" in params and should show "10元", so a zero decimal
        // part is dropped.
        Bundle amount = new Bundle();
        amount.putString("params", "10.00");
        assertEquals("10元", text(start(PassWordRedEnvelopeReceiveActivity.class, amount), R.id.re_price));
    }
}
