/*
 * Walks a first-run app, past the splash, through the screens that come before the tabs: the get
 * started pager and its dots, sign in and register with their field checks, the password toggle
 * and notice, forget password, and the three tutorials. Helpers type into fields by id and submit
 * a form in one call. The checks read visibility, the navigation destination and the saved
 * first-run state, so each test shows where a click leads and what the user then sees.
 */
package com.rennetec.kegel_exercises;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import androidx.viewpager2.widget.ViewPager2;

import com.rennetec.kegel_exercises.datastore.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Get started, sign in, forget password, register and the tutorials, from a first run.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Built while the first-run flag is still set, so after the splash the app waits on get
     * started.
     */
    private final App app = new App().pastSplash();

    private void type(int id, String text) {
        ((EditText) app.view(id)).setText(text);
    }

    /**
     * Both sign in and register use the login2 and password2 ids, so the same helper fills either
     * form.
     */
    private void submit(int button, String email, String password) {
        type(R.id.login2, email);
        type(R.id.password2, password);
        app.click(button);
    }

    private void assertBothErrorsOn(int screen) {
        assertEquals(View.VISIBLE, app.view(R.id.error_email2).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.error_pass2).getVisibility());
        assertEquals(screen, app.screen());
    }

    private boolean checked(int id) {
        return ((Checkable) app.view(id)).isChecked();
    }

    private void assertMenuShownOn(int screen) {
        assertEquals(screen, app.screen());
        assertEquals(View.VISIBLE, app.view(R.id.bottom_menu).getVisibility());
    }

    @Test
    public void getStartedDotsFollowThePage() {
        assertTrue(checked(R.id.indicator_1));
        ((ViewPager2) app.view(R.id.get_started_pager)).setCurrentItem(2);
        // The idle lets any posted page callback run before the dots are checked.
        app.idle();
        assertFalse(checked(R.id.indicator_1));
        assertFalse(checked(R.id.indicator_2));
        assertTrue(checked(R.id.indicator_3));
    }

    @Test
    public void getStartedAndSkipEndTheFirstRunAndOpenTheWorkoutTab() {
        for (int button : new int[]{R.id.get_started_btn, R.id.skip_btn}) {
            // Clearing the preferences file brings the first-run flag back, so each pass starts on
            // get started again. The inner app hides the field, so the checks read the new
            // activity.
            app.activity.getSharedPreferences("preferences", 0).edit().clear().commit();
            App app = new App().pastSplash();
            app.click(button);
            assertEquals(R.id.workout, app.screen());
            assertEquals(View.VISIBLE, app.view(R.id.bottom_menu).getVisibility());
            assertFalse(PrefUtils.isFirstTime(app.activity));
        }
    }

    @Test
    public void signInChecksBothFieldsBeforeSigningIn() {
        app.click(R.id.sign_in);
        assertEquals(R.id.sign_in, app.screen());
        // The first click only navigates, and the notice starts out hidden.
        assertEquals(View.INVISIBLE, app.view(R.id.notify).getVisibility());

        app.click(R.id.sign_in);
        assertBothErrorsOn(R.id.sign_in);
        // An address with no dot after the at sign and a seven-character password both fail. A
        // full address with eight characters passes and leaves the flow.
        submit(R.id.sign_in, "user@example", "1234567");
        assertBothErrorsOn(R.id.sign_in);
        submit(R.id.sign_in, "user@example.com", "12345678");
        assertMenuShownOn(R.id.workout);
    }

    @Test
    public void signInShowsThePasswordAndOpensForgetPassword() {
        app.click(R.id.sign_in);
        EditText pass = app.view(R.id.password2);
        app.click(R.id.show_pass2);
        // Each tap flips the input type between a visible and a hidden password, keeping the text
        // class.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
        app.click(R.id.show_pass2);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pass.getInputType());

        // The notice is made visible directly so that close can be seen hiding it.
        app.view(R.id.notify).setVisibility(View.VISIBLE);
        app.click(R.id.close_btn);
        assertEquals(View.INVISIBLE, app.view(R.id.notify).getVisibility());

        app.click(R.id.restore_pass);
        assertEquals(R.id.forget_pass, app.screen());
    }

    @Test
    public void forgetPasswordWantsEightCharacters() {
        app.click(R.id.sign_in);
        app.click(R.id.restore_pass);
        type(R.id.password2, "1234567");
        app.click(R.id.save_pass);
        assertEquals(View.VISIBLE, app.view(R.id.error_pass2).getVisibility());
        assertEquals(app.activity.getString(R.string.must_be), app.text(R.id.error_pass2));
        // A rejected password raises no toast, so the latest toast text is still null in this
        // test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        type(R.id.password2, "12345678");
        app.click(R.id.save_pass);
        assertEquals(View.INVISIBLE, app.view(R.id.error_pass2).getVisibility());
        // With eight characters the error hides and the literal text restore pass is toasted.
        assertEquals("restore pass", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerShowsBothErrorsThenOpensTheTutorials() {
        app.click(R.id.register);
        assertEquals(R.id.register, app.screen());
        // An address with spaces and an empty password fail together.
        submit(R.id.register, "not an address", "");
        assertBothErrorsOn(R.id.register);
        submit(R.id.register, "user@example.com", "12345678");
        assertEquals(R.id.tutorial_1, app.screen());
        // Reached from register, tutorial 1 shows next and skip, unlike the pair help route.
        assertEquals(View.VISIBLE, app.view(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.skip_btn).getVisibility());
        // Skip on tutorial 1 goes straight to tutorial 3, past tutorial 2.
        app.click(R.id.skip_btn);
        assertEquals(R.id.tutorial_3, app.screen());
    }

    private void openTutorial2() {
        app.click(R.id.register);
        submit(R.id.register, "user@example.com", "12345678");
        app.click(R.id.next);
        assertEquals(R.id.tutorial_2, app.screen());
    }

    @Test
    public void tutorial2RunsTwoStagesThenTutorial3FinishesTheFlow() {
        openTutorial2();
        View first = app.view(R.id.frst_label), second = app.view(R.id.sec_label), third = app.view(R.id.thrd_label);
        app.click(R.id.next);
        // Waits 1100 ms after each next before reading the labels, so the timed stage change has
        // happened.
        app.waitFor(1100);
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, second.getVisibility());
        assertEquals(View.GONE, third.getVisibility());

        app.click(R.id.next);
        app.waitFor(1100);
        assertEquals(View.GONE, second.getVisibility());
        assertEquals(View.VISIBLE, third.getVisibility());
        // After two stages the screen is still tutorial 2; only the third next leaves it.
        assertEquals(R.id.tutorial_2, app.screen());

        app.click(R.id.next);
        assertEquals(R.id.tutorial_3, app.screen());
        app.click(R.id.next);
        assertMenuShownOn(R.id.workout);
    }

    @Test
    public void tutorial2SkipOpensTutorial3() {
        openTutorial2();
        app.click(R.id.skip_btn);
        assertEquals(R.id.tutorial_3, app.screen());
    }
}
