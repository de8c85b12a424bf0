/*
 * Drives the launcher consent screen through Robolectric and checks each way out of it: the tip
 * text shown, agreeing, refusing, and the link from the tip to UserAgreementActivity. Consent is
 * kept in shared preferences under PrefsHelper.KEY_AGREED. The agree test therefore also builds a
 * second instance to check that a later launch reads the stored flag and skips the dialog. Started
 * activities are read from the application shadow, never actually run, except the agreement page
 * built in the last test.
 */
package com.alvinex.wzcq.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.xy.common.xysdk.PrefsHelper;
import com.xy.common.xysdk.SdkTest;

import my.alvinex.common.agreement.UserAgreementActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shell's consent screen, the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        // The application's init already calls the server, so this runs in @BeforeClass, not
        // @Before.
        SdkTest.server();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static boolean agreed() {
        // False is the default, so a fresh install and a refusal both read as not agreed. The
        // refusal test tells the two apart with contains.
        return (boolean) PrefsHelper.get(app(), PrefsHelper.PREF_NAME, PrefsHelper.KEY_AGREED, false);
    }

    @Test
    public void firstLaunchShowsTheConsentText() throws Exception {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();

        assertTrue(activity.dialog.isShowing());
        TextView content = activity.dialog.findViewById(R.id.wz_agreement_content);
        // The dialog must match the asset exactly as AgreementActivity.getString decodes it, so
        // both sides go through the same reader.
        String asset = AgreementActivity.getString(app().getAssets().open("agreementTip.txt"));
        assertEquals(asset, content.getText().toString());
        // Nothing is started until the user answers.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void agreeingStoresConsentAndStartsTheSplash_andTheNextLaunchSkipsTheDialog() {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        activity.dialog.findViewById(R.id.btn_wz_agreement_agree).performClick();

        assertTrue(agreed());
        assertFalse(activity.dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A new instance over the same preferences: consent is already stored, so no dialog is
        // built and the splash starts at once.
        AgreementActivity second = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertNull(second.dialog);
        assertTrue(second.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingStoresRefusalAndEnds() {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        activity.dialog.findViewById(R.id.btn_wz_agreement_disagree).performClick();

        SharedPreferences prefs = app().getSharedPreferences(PrefsHelper.PREF_NAME, 0);
        // contains separates an explicit refusal from a key that was never written, which agreed()
        // alone cannot do.
        assertTrue(prefs.contains(PrefsHelper.KEY_AGREED));
        assertFalse(agreed());
        assertFalse(activity.dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void tappingTheUserAgreementTipShowsTheUserAgreement() throws Exception {
        AgreementActivity activity = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        TextView content = activity.dialog.findViewById(R.id.wz_agreement_content);
        Spanned text = (Spanned) content.getText();
        // Finds where the user-agreement label starts in the spanned text, then clicks the span
        // covering its first character.
        int tip = text.toString().indexOf(activity.getString(R.string.privacy_tips_user));
        text.getSpans(tip, tip + 1, ClickableSpan.class)[0].onClick(content);

        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), started.getComponent().getClassName());
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, started).setup().get();
        // The content frame's only child is the ScrollView passed to setContentView, and that
        // ScrollView holds the TextView.
        ScrollView scroll = (ScrollView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.readAsset("user_agreement.txt"), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
