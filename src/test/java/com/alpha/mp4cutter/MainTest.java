package com.alpha.mp4cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void launcherStartsMainWithSelectVideo() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alpha.mp4cutter");
        assertEquals(Main.class.getName(), launcher.getComponent().getClassName());
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shadow = shadowOf(dialog);
        assertEquals("Select Video", shadow.getTitle());
        assertEquals(2, shadow.getAdapter().getCount());
        assertEquals("Gallery", shadow.getAdapter().getItem(0).toString());
        assertEquals("Select File", shadow.getAdapter().getItem(1).toString());
        TextView gallery = (TextView) shadow.getAdapter().getView(0, null, new FrameLayout(main));
        assertNotNull(gallery.getCompoundDrawables()[0]);
        assertNotNull(main.getSupportActionBar());
    }
}
