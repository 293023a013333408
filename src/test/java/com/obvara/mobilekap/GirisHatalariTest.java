/*
 * Checks login input errors and the forgotten-password screen. girisEkrani walks from SplashScreen
 * through TabSliderMenu and LoginActivity to LoginMainActivity, and yaz types into a FloatLabel's
 * EditText. The first test expects dialogs for a five-character password and for an empty member
 * field, with nothing stored and no screen started. The second test expects ForgetPassword to
 * refuse a malformed address with a toast. It also expects the service's message for an unknown
 * address, and a mail in the service's outbox only for the member's address.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.iangclifton.android.floatlabel.FloatLabel;

import controlStatements.DatabaseHandler;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GirisHatalariTest {

    @Rule
    public ServisStub servis = new ServisStub();

    private LoginMainActivity girisEkrani() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        LoginActivity login = Ekran.sonraki(Ekran.sonraki(splash, TabSliderMenu.class), LoginActivity.class);
        login.findViewById(R.id.btnGiris).performClick();
        return Ekran.sonraki(login, LoginMainActivity.class);
    }

    private static void yaz(android.app.Activity ekran, int alan, String metin) {
        ((FloatLabel) ekran.findViewById(alan)).getEditText().setText(metin);
    }

    @Test
    public void aShortPasswordOrAnEmptyMemberNoShowsTheErrorDialogAndSendsNothing() throws Exception {
        LoginMainActivity giris = girisEkrani();
        yaz(giris, R.id.login_uye_no, Ekran.MAIL);
        // Five characters is one below the six that the message names.
        yaz(giris, R.id.login_password_no, "12345");
        giris.findViewById(R.id.btnLogin).performClick();
        AlertDialog dialog = Ekran.yeniDialog(null);
        assertEquals("Şifre 6 Karakterden Az Olamaz\n", shadowOf(dialog).getMessage().toString());
        Ekran.dugme(dialog, AlertDialog.BUTTON_POSITIVE);

        yaz(giris, R.id.login_uye_no, "");
        yaz(giris, R.id.login_password_no, Ekran.SIFRE);
        giris.findViewById(R.id.btnLogin).performClick();
        // Passing the first dialog makes the wait hold out for the second message instead of
        // matching the first again.
        dialog = Ekran.yeniDialog(dialog);
        assertEquals("Uye No yada E-Mail Alanı Boş Olamaz", shadowOf(dialog).getMessage().toString());

        // After the looper runs, the empty-field dialog must still be the latest, so no progress
        // dialog or further dialog followed it. Neither a started screen nor a stored member may
        // appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(giris).getNextStartedActivity());
        assertTrue(new DatabaseHandler(giris).getUserDetails().isEmpty());
    }

    @Test
    public void forgottenPasswordShowsTheServiceMessageAndRejectsAMalformedAddress() throws Exception {
        LoginMainActivity giris = girisEkrani();
        giris.findViewById(R.id.button_parolami_unuttum).performClick();
        ForgetPassword unuttum = Ekran.sonraki(giris, ForgetPassword.class);

        // An address without '@' is refused with the format toast after a single looper pass, and
        // the outbox stays empty.
        yaz(unuttum, R.id.forget_uye_email, "uye.ornek.com");
        unuttum.findViewById(R.id.btnSifreAl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lütfen email formatını düzgün bir şekilde giriniz.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, servis.outbox().length());

        yaz(unuttum, R.id.forget_uye_email, "yok@ornek.com");
        unuttum.findViewById(R.id.btnSifreAl).performClick();
        // For an address the service does not know, the dialog shows the service's sifremiunuttum
        // message and no mail is queued.
        AlertDialog dialog = Ekran.yeniDialog(null);
        assertEquals(servis.cagir("servis", "sifremiunuttum", "mail", "yok@ornek.com").getString("sonucmesaji"),
                shadowOf(dialog).getMessage().toString());
        assertEquals(0, servis.outbox().length());

        yaz(unuttum, R.id.forget_uye_email, Ekran.MAIL);
        unuttum.findViewById(R.id.btnSifreAl).performClick();
        dialog = Ekran.yeniDialog(dialog);
        // The member's address gets exactly the mail that the outbox holds first, addressed to it.
        assertEquals(Ekran.MAIL, servis.outbox().getJSONObject(0).getString("to"));
        // The expected text comes from the service's own answer for the same address, not from a
        // fixed string.
        JSONObject cevap = servis.cagir("servis", "sifremiunuttum", "mail", Ekran.MAIL);
        assertEquals(cevap.getString("sonucmesaji"), shadowOf(dialog).getMessage().toString());
    }
}
