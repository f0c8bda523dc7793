/*
 * Checks that DialogUtil.attachProgressDialog builds and shows a new dialog, rather than reusing
 * the old one, after the previous dialog was cancelled or its Activity destroyed.
 */
package com.pelvobex.tools.util;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @After
    public void detach() {
        // Detaching after each test stops a dialog kept by DialogUtil from carrying into the next
        // test.
        DialogUtil.detachProgressDialog();
    }

    @Test
    public void aProgressDialogShowsAgainAfterBackKeyOrDestroyedActivity() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        DialogUtil.attachProgressDialog(first.get(), "t", "m", true);
        Dialog cancelled = ShadowDialog.getLatestDialog();
        // Cancelling, as the back key does, must not leave behind a dialog that the next attach
        // reuses.
        cancelled.cancel();
        DialogUtil.attachProgressDialog(first.get(), "t", "m", true);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotSame(cancelled, shown);
        assertTrue(shown.isShowing());

        // Once the first Activity is destroyed, attaching to a second one with the three-argument
        // form must create a new dialog that is showing.
        first.destroy();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        DialogUtil.attachProgressDialog(second, "t", "m");
        assertNotSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
