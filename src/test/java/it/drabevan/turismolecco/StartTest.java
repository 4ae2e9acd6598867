package it.drabevan.turismolecco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.TimeUnit;

import it.drabevan.libs.midahelpers.InitHelpers;
import it.drabevan.toskel.data.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent splashThen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartUnpacksThenMain() {
        Intent next = splashThen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().get();
        Intent unpack = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(UnpackerActivity.class.getName(), unpack.getComponent().getClassName());
        final UnpackerActivity unpacker = Robolectric.buildActivity(UnpackerActivity.class, unpack).setup().get();
        TestUtil.waitFor(() -> unpacker.isFinishing());
        assertTrue(new File(InitHelpers.getEXTDATAPATH(RuntimeEnvironment.getApplication()) + AppConfig.DATA_DB).exists());
        Intent back = Shadows.shadowOf(unpacker).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, back).setup();
        assertNotNull(c.get().findViewById(R.id.mnPubblicazioni));
    }
}
