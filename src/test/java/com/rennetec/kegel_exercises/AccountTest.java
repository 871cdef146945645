/*
 * Drives the account and progress tabs of a started app through clicks and checks where each click
 * lands. The checks cover outside pages opened as view intents, the tutorial reached from pair
 * help with its flow buttons hidden, and the progress screen with its menu item selected and its
 * connection header shown. Each test gets a fresh app that is past the first run and the splash.
 */
package com.rennetec.kegel_exercises;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account and progress tabs, reached through the bottom menu.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final App app;

    public AccountTest() {
        app = App.afterFirstRun();
    }

    private void assertOpensLink(int button, String url) {
        app.click(button);
        // getNextStartedActivity takes the oldest started intent not yet taken, so successive
        // calls match successive clicks in order.
        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void accountShowsTheVersionAndOpensItsLinks() {
        app.click(R.id.account);
        assertEquals(R.id.account, app.screen());
        assertEquals("Version 1.0.7", app.text(R.id.version));
        assertOpensLink(R.id.faq, "https://vendor.example/pages/faqs");
        assertOpensLink(R.id.instructional_video, "https://www.youtube.com/watch?v=8f45EmWDN9Y&t=1s");
        assertOpensLink(R.id.show_terms, "https://vendor.example/policies/terms-of-service");
        assertOpensLink(R.id.show_privacy, "https://vendor.example/policies/privacy-policy");
    }

    @Test
    public void pairHelpOpensTutorial1WithoutItsButtons() {
        app.click(R.id.account);
        app.click(R.id.pair_help);
        assertEquals(R.id.tutorial_1, app.screen());
        // Reached from the account tab rather than from register, tutorial 1 hides both next and
        // skip.
        assertEquals(View.GONE, app.view(R.id.next).getVisibility());
        assertEquals(View.GONE, app.view(R.id.skip_btn).getVisibility());
    }

    @Test
    public void progressItemOpensTheProgressScreen() {
        app.click(R.id.progress);
        assertEquals(R.id.progress, app.screen());
        assertEquals(R.id.progress, ((BottomNavigationView) app.view(R.id.bottom_menu)).getSelectedItemId());
        assertEquals(View.VISIBLE, app.view(R.id.conn_status).getVisibility());
    }
}
