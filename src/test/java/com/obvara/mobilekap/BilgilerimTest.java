/*
 * Robolectric tests of the "Bilgilerim" company form, opened as drawer item 6. They check that it
 * shows the stored info and saves changes after a confirm dialog. They check required fields: all
 * but fax and GSM for a member, only company name and phone for a demo user. They also check that
 * an unanswered save reports a connection error. setUp resets static fields of AjandaJson,
 * TabSliderMenu and UyeBilgilerFragment, because static values would otherwise carry over from an
 * earlier test. Each test builds its own menu, since the demo test enters through SplashScreen
 * instead of Ekran.uyeGirisi.
 */
package com.obvara.mobilekap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import Functions.AjandaJson;

import controlStatements.DatabaseHandler;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BilgilerimTest {

    @Rule
    public ServisStub servis = new ServisStub();

    private TabSliderMenu menu;

    @Before
    public void setUp() {
        AjandaJson.tabSliderPosition = 0;
        TabSliderMenu.isClickNo = false;
        TabSliderMenu.controlunity = false;
        UyeBilgilerFragment.donus = null;
    }

    /** Opens "Bilgilerim" from the drawer and waits until its form is filled and usable. */
    private void bilgilerim() throws Exception {
        // Ready means the company name field exists and the latest dialog, if any, is no longer
        // showing, so the form holds loaded data.
        Ekran.cekmece(menu, 6);
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                Dialog yukleniyor = ShadowDialog.getLatestDialog();
                return menu.findViewById(R.id.editText_firma_adi) != null && (yukleniyor == null || !yukleniyor.isShowing());
            }
        });
    }

    private EditText alan(int id) {
        return (EditText) menu.findViewById(id);
    }

    private Spinner il() {
        return (Spinner) menu.findViewById(R.id.firma_bilgiler_spinner);
    }

    /** Lets any earlier dialog close, taps "Güncelle" and returns the dialog then showing, if any. */
    private AlertDialog guncelle() {
        // Idling the main looper first lets an earlier dialog finish closing. Otherwise the latest
        // alert dialog could still be the old one, taken for a new question.
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.btn_guncelle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no question appeared; a failed required-field check shows a toast instead.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private void toast(final String metin) throws Exception {
        Ekran.bekle(new Callable<Boolean>() {
            public Boolean call() {
                return metin.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theFormShowsTheStoredInfoAndSavedChangesShowWhenOpenedAgain() throws Exception {
        menu = Ekran.uyeGirisi(servis);
        bilgilerim();
        assertEquals("Yılmaz Mühendislik İnşaat Ltd. Şti.", alan(R.id.editText_firma_adi).getText().toString());
        assertEquals("9876543210", alan(R.id.editText_firma_vergino).getText().toString());
        assertEquals("Ankara", il().getSelectedItem());

        alan(R.id.editText_firma_adi).setText("Yılmaz Yapı A.Ş.");
        alan(R.id.editText_firma_adres).setText("Alsancak Mah. No: 5 Konak");
        // The city is chosen by matching the spinner item's label, not by a fixed position.
        for (int i = 0; i < il().getCount(); i++) {
            if ("İzmir".equals(il().getItemAtPosition(i))) {
                il().setSelection(i);
            }
        }
        AlertDialog soru = guncelle();
        assertEquals("Bigileriniz Güncelleniyor.\nEmin misiniz?", shadowOf(soru).getMessage().toString());
        soru.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("Bilgileriniz güncellendi.");

        // The test goes home and reopens the form, so the values checked next are those loaded
        // again after the save.
        Ekran.cekmece(menu, 0);
        bilgilerim();
        assertEquals("Yılmaz Yapı A.Ş.", alan(R.id.editText_firma_adi).getText().toString());
        assertEquals("Alsancak Mah. No: 5 Konak", alan(R.id.editText_firma_adres).getText().toString());
        assertEquals("İzmir", il().getSelectedItem());
    }

    @Test
    public void aMemberMustFillAllButFaxAndGsm() throws Exception {
        menu = Ekran.uyeGirisi(servis);
        bilgilerim();
        // With only fax and GSM empty the confirm question still appears; the negative button
        // closes it without saving.
        alan(R.id.editText_firma_faks).setText("");
        alan(R.id.editText_firma_gsm).setText("");
        AlertDialog soru = guncelle();
        soru.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // Emptying a required field gives a toast and no question.
        alan(R.id.editText_firma_vergi).setText("");
        assertNull(guncelle());
        assertEquals("Bilgileri Eksiksiz Doldurunuz", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDemoMustFillOnlyCompanyNameAndPhone() throws Exception {
        // A demo account is registered through the stub. Its uyelik id and mobil_session are
        // stored locally with type "demo", so SplashScreen starts the app as that user.
        JSONObject demo = servis.cagir("servis", "demo_uyeol", "isim", "Ayşe Demir", "mail", "ayse@ornek.com",
                "telefon", "0555 123 45 67", "firma_adi", "Demir Ticaret", "device_id", "cihaz-1", "uye_turu", "demo");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addUser(demo.getJSONObject("uyelik").getString("id"),
                "Ayşe Demir", "", demo.getString("mobil_session"), "demo");
        menu = Ekran.sonraki(Robolectric.buildActivity(SplashScreen.class).setup().get(), TabSliderMenu.class);
        bilgilerim();
        assertEquals("Demir Ticaret", alan(R.id.editText_firma_adi).getText().toString());
        // The address is empty for the demo user, yet the confirm question still appears because
        // only name and phone are required.
        assertEquals("", alan(R.id.editText_firma_adres).getText().toString());
        AlertDialog soru = guncelle();
        soru.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        alan(R.id.editText_firma_telefon).setText("");
        assertNull(guncelle());
        assertEquals("Firma Adı ve Telefon Zorunludur", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveWithNoAnswerShowsTheConnectionMessageFirstOrAfterASavedOne() throws Exception {
        menu = Ekran.uyeGirisi(servis);
        bilgilerim();
        // The save fails, then succeeds, then fails again; the message must show whether or not a
        // save has already worked.
        servis.kes(true);
        guncelle().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ekran.baglantiHatasi();
        servis.kes(false);
        guncelle().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast("Bilgileriniz güncellendi.");
        servis.kes(true);
        guncelle().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ekran.baglantiHatasi();
    }

    @Test
    public void aSaveAnsweredAfterTheScreenTurnedIsKeptWithoutBreakingIt() throws Exception {
        menu = Ekran.uyeGirisi(servis);
        bilgilerim();
        alan(R.id.editText_firma_adi).setText("Yılmaz Yapı A.Ş.");
        List<Runnable> arkaPlan = Ekran.arkaPlaniTut();
        // The positive button is tapped through Ekran.dugme while background work is held, so the
        // save is answered around the turn.
        Ekran.dugme(guncelle(), AlertDialog.BUTTON_POSITIVE);
        Ekran.donerken(menu, arkaPlan);   // the save, then the load of the screen restored and replaced
        // The saved name is read back from the stub, not from the screen, to prove the change
        // reached the service.
        assertEquals("Yılmaz Yapı A.Ş.", Ekran.uyeCagir(servis, menu, "servis", "bilgilerim")
                .getJSONObject("bilgilerim").getString("firma_adi"));
    }
}
