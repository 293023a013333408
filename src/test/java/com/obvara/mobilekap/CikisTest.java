/*
 * Checks logging out from the main screen. menuSec taps a drawer item and returns the alert dialog
 * that the tap raised, and uyeVar reports whether a member row is stored. Each test first logs the
 * data file's member in with Ekran.uyeGirisi. The first test declines the logout question and then
 * confirms it. The second test logs in again through the service and expects the app to log out
 * after its next call.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import controlStatements.DatabaseHandler;
import controlStatements.UserFunctions;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CikisTest {

    @Rule
    public ServisStub servis = new ServisStub();

    /**
     * The latest dialog is compared before and after the tap, so a tap that raises no new dialog
     * returns null rather than an older dialog. Idling the main looper lets the click's posted
     * work run before the check.
     */
    private static AlertDialog menuSec(TabSliderMenu menu, int sira) throws Exception {
        final AlertDialog onceki = ShadowAlertDialog.getLatestAlertDialog();
        Ekran.cekmece(menu, sira);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog() == onceki ? null : ShadowAlertDialog.getLatestAlertDialog();
    }

    private static boolean uyeVar(TabSliderMenu menu) {
        // A non-empty details map means a member row is stored; an empty map means logout removed
        // it.
        return !new DatabaseHandler(menu).getUserDetails().isEmpty();
    }

    @Test
    public void logoutAsksFirstThenDeletesTheMemberAndOpensTheLoginScreenWithTheCounts() throws Exception {
        TabSliderMenu menu = Ekran.uyeGirisi(servis);
        // With no counts held, the login screen has to fetch them itself, and sayilariBekle at the
        // end waits until they show.
        LoginActivity.ihale_sayisi = null; // as in a process started with a stored member

        // Drawer position 8 raises the logout question. The negative button must leave the member
        // stored, the screen open and no new screen started.
        Ekran.dugme(menuSec(menu, 8), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(uyeVar(menu));
        assertFalse(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());

        AlertDialog dialog = menuSec(menu, 8); // asks again
        assertEquals("Çıkış Yapmak İstediğinize Emin Misiniz?\nKayıt Bilgileriniz Telefondan Silinecektir",
                shadowOf(dialog).getMessage().toString());
        // Confirming deletes the member and finishes the main screen. The login screen then comes
        // through a new TabSliderMenu, which is why sonraki is chained twice.
        Ekran.dugme(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(uyeVar(menu));
        assertTrue(menu.isFinishing());
        Ekran.sayilariBekle(servis, Ekran.sonraki(Ekran.sonraki(menu, TabSliderMenu.class), LoginActivity.class));
    }

    @Test
    public void aStaleSessionAsksToLogInAgainAndLogsOut() throws Exception {
        final TabSliderMenu menu = Ekran.uyeGirisi(servis);
        // A second service login for the same member, which the test expects to leave the app's
        // stored session stale.
        servis.cagir("servis", "giris", "mail", Ekran.MAIL, "sifre", UserFunctions.sha1(Ekran.SIFRE));

        // Position 1 opens the followed-tenders screen. The wait skips the progress dialog and
        // returns once a real alert is showing.
        menuSec(menu, 1);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && !(d instanceof ProgressDialog);
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected text is the service's own answer to the same ajandam call, so it is not
        // written into the test.
        assertEquals(servis.cagir("servis", "ajandam").getString("sonucmesaji"),
                shadowOf(dialog).getMessage().toString());
        Ekran.dugme(dialog, AlertDialog.BUTTON_POSITIVE);

        assertFalse(uyeVar(menu));
        Ekran.sonraki(Ekran.sonraki(menu, TabSliderMenu.class), LoginActivity.class);
    }
}
