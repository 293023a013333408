/*
 * Robolectric tests of startup. The splash screen forwards to TabSliderMenu, which sends a user
 * with no stored member on to LoginActivity, whose slider must show the counts from the ServisStub
 * answers, or, with a member stored, shows its drawer and a greeting. One test checks that the
 * slider stops paging once the login screen is destroyed.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import controlStatements.DatabaseHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AcilisTest {

    /**
     * As a JUnit rule, ServisStub is set up and torn down around each test.
     */
    @Rule
    public ServisStub servis = new ServisStub();

    @Test
    public void withoutMemberTheLoginSliderShowsTheServiceCounts() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TabSliderMenu menu = Ekran.sonraki(splash, TabSliderMenu.class);
        LoginActivity login = Ekran.sonraki(menu, LoginActivity.class);

        // Ekran.sayilariBekle gives back the slider once the counts are shown, and one page must
        // carry the aktif_header text.
        ViewPager slider = Ekran.sayilariBekle(servis, login);
        assertTrue(Ekran.metinler(slider).contains(login.getString(R.string.aktif_header)));
    }

    @Test
    public void theSliderStopsWhenTheLoginScreenCloses() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        LoginActivity login = Ekran.sonraki(Ekran.sonraki(splash, TabSliderMenu.class), LoginActivity.class);
        ActivityController<? extends Activity> ekran = Ekran.denetim;
        login.findViewById(R.id.btnGiris).performClick();
        // The login screen is taken through pause, stop and destroy before the slider is read.
        ekran.pause().stop().destroy();

        ViewPager slider = (ViewPager) login.findViewById(R.id.myfivepanelpager);
        // Running queued main-thread work first settles the page read below.
        shadowOf(Looper.getMainLooper()).idle();
        int sayfa = slider.getCurrentItem();
        Thread.sleep(3100); // longer than the slider's period
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged page means no page change fired after the screen was destroyed.
        assertEquals(sayfa, slider.getCurrentItem());
    }

    @Test
    public void aStoredMemberOpensTheMainScreenWithItsDrawer() throws Exception {
        // Stored before the splash runs, so TabSliderMenu finds a member and does not open the
        // login screen.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser("1001", "Ahmet Yılmaz",
                "x", "s", "uye");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TabSliderMenu menu = Ekran.sonraki(splash, TabSliderMenu.class);

        // The drawer for a logged-in member must hold nine rows, and the greeting must use the
        // stored name.
        assertEquals(9, ((ListView) menu.findViewById(R.id.nav_list)).getAdapter().getCount());
        assertEquals("Sayın Ahmet Yılmaz Hoşgeldiniz",
                ((TextView) menu.findViewById(R.id.txt_welcome_msg)).getText().toString());
    }
}
