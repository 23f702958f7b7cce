/*
 * A single Robolectric test checks the first launch of MainActivity. The launch must log onInit
 * with code 0, start LoginActivity and leave the SDK's line ID at "1".
 */
package com.tencent.tmgp.wstlyyb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.miririx.LoginActivity;
import com.miririx.NKBaseSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startInitsAndOpensTheLoginPageForLineOne() throws Exception {
        MainActivity start = AppRun.firstStart().setup().get();

        assertTrue(AppRun.logged("onInit 0"));
        // The first start has no login record, so it opens the login page.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", NKBaseSDK.getInstance().lineID);
    }
}
