#!/usr/bin/env python3
"""Stand-in for the app's web service (servis.php). It is NOT the real service.

A small working server for development and tests: the app POSTs a UTF-8 form
(field `servis` names the call) and gets JSON back. Every answer is computed from
the data file and the request; all state (sessions, demo registrations, followed
tenders, alarms, company info, the mail outbox) lives in memory and starts anew
from the data file at each start.

    python3 stubs/servis.py PORT [DATAFILE]     (default: servis_data.json beside this file)

Listens on 127.0.0.1:PORT (PORT 0 picks a free one) and prints "ready PORT" once
listening. POST on any path answers a call; GET /outbox gives the mails recorded.

Tender dates in the data file are day offsets from today ('ilan': announcement /
record date, 'tarih': tender date), so date filters keep meaning the same thing.
A demo runs DEMO_GUN days from its registration date; nothing in the data or the
request extends it.
"""
import datetime
import json
import os
import secrets
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DEMO_GUN = 15
SAYFA = 20
# Filter codes are the *_array_value entries of src/main/res/values/arrays.xml.
# Date filters: a number of days, or one of these words (quick search's "ekleme").
TARIH_KODLARI = {"bugun": 0, "hafta": 7, "ay": 30}
ILAN_KODLARI = {"1": "sonuc", "2": "iptal", "3": "duzeltme"}
TUMU = {"", "0", "00", "tum", "tumu", "hepsi"}
KRITER_ADI = {"S": "Sektör Bazlı", "I": "Kurum Bazlı", "K": "Kelime Bazlı", "F": "Firma Bazlı"}
OTURUM_MESAJI = "Oturumunuzun süresi doldu. Lütfen tekrar giriş yapınız."

_KATLA = str.maketrans("ıişğüöçâîû", "iisguocaiu")


def buyuk(s):
    """Turkish upper case (i -> İ, ı -> I)."""
    return (s or "").replace("i", "İ").replace("ı", "I").upper()


def kucuk(s):
    """Turkish lower case (I -> ı, İ -> i)."""
    return (s or "").replace("I", "ı").replace("İ", "i").lower()


def katla(s):
    """Turkish-aware case and accent folding for text search."""
    return kucuk(s).translate(_KATLA)


def kod(v):
    """A filter code; '' when it means 'all'."""
    v = (v or "").strip()
    return "" if v.lower() in TUMU else v


def il_kodu(v):
    """Province plate number without leading zeros ("06" -> "6"); '' for all."""
    v = kod(v)
    if v.isdigit():
        v = str(int(v))
    return "" if v == "0" else v


def ilk(f, *adlar):
    """First non-empty value among fields sent under different names."""
    for a in adlar:
        v = (f.get(a) or "").strip()
        if v:
            return v
    return ""


def tl(tutar):
    s = "{:,.2f}".format(float(tutar))
    return s.replace(",", "#").replace(".", ",").replace("#", ".") + " TL"


def gun(tarih):
    return tarih.strftime("%d.%m.%Y")


def bugun():
    return datetime.date.today()


def cevap(sonuc, mesaj, tab="", **ek):
    d = {"request_hata": "0", "sonuc": str(sonuc), "sonucmesaji": mesaj, "tab": tab}
    d.update(ek)
    return d


def gecerli_mail(m):
    if "@" not in m or " " in m:
        return False
    ad, _, alan = m.rpartition("@")
    return bool(ad) and "." in alan.strip(".")


class Servis:
    def __init__(self, data):
        self.lock = threading.Lock()
        self.iller = data["iller"]
        self.tipler = data["tipler"]
        self.usuller = data["usuller"]
        self.karar_turleri = data["karar_turleri"]
        self.karar_sonuclari = data["karar_sonuclari"]
        self.sektorler = data["sektorler"]
        self.kurumlar = data["kurumlar"]
        self.sektor = {s["sektor_id"]: s for s in self.sektorler}
        self.kurum = {k["kurum_id"]: k for k in self.kurumlar}
        self.firma = {f["id"]: f for f in data["firmalar"]}
        self.ihaleler = data["ihaleler"]
        self.ihale_by_id = {t["id"]: t for t in self.ihaleler}
        self.kik = data["kik_kararlari"]
        self.kik_by_id = {k["id"]: k for k in self.kik}
        self.uyeler = {u["id"]: u for u in data["uyeler"]}
        self.demolar = {d["id"]: d for d in data["demolar"]}
        self.oturumlar = {}   # (turu, id) -> set of sessions issued since last login
        self.takip = {}       # (turu, id) -> [ihale id]
        self.raporlar = {}    # (turu, id) -> [alarm]
        self.outbox = []
        self.rapor_sira = 0
        for u in self.uyeler.values():
            self.takip[("uye", u["id"])] = list(u.get("takip", []))
            self.raporlar[("uye", u["id"])] = [dict(r) for r in u.get("raporlar", [])]
            self.rapor_sira = max([self.rapor_sira] + [int(r["id"]) for r in u.get("raporlar", [])])

    # ----------------------------------------------------------- dispatch
    def handle(self, f):
        servis = (f.get("servis") or "").strip()
        acik = {"anaekran": self.anaekran, "giris": self.giris, "demo_kontrol": self.demo_kontrol,
                "demo_uyeol": self.demo_uyeol, "sifremiunuttum": self.sifremiunuttum}
        uye = {"ihaleler_aktif": self.ihaleler_aktif, "ihaleler_arsiv": self.ihaleler_arsiv,
               "ihale": self.ihale, "ajanda": self.ajanda, "ajandam": self.ajandam,
               "raporlarim": self.raporlarim, "raporekle": self.raporekle,
               "kazanan_firmalar": self.kazanan_firmalar, "kik_kararlari": self.kik_kararlari,
               "kik_karari": self.kik_karari, "bilgilerim": self.bilgilerim,
               "bilgilerim_post": self.bilgilerim_post, "bilgiler_ekle": self.bilgiler_ekle,
               "mailgonder": self.mailgonder}
        with self.lock:
            if servis in acik:
                return acik[servis](f)
            if servis in uye:
                anahtar, kisi, hata = self.oturum(f)
                if hata:
                    return hata
                d = uye[servis](f, anahtar, kisi)
                d["mobil_session"] = self.yeni_oturum(anahtar)
                return d
        return {"request_hata": "1", "sonuc": "0", "sonucmesaji": "Geçersiz servis: " + servis, "tab": ""}

    # ----------------------------------------------------------- members and sessions
    def yeni_oturum(self, anahtar, giris=False):
        s = secrets.token_hex(16)
        if giris:
            self.oturumlar[anahtar] = set()
        self.oturumlar.setdefault(anahtar, set()).add(s)
        return s

    def demo_bitis(self, demo):
        """Last day + 1 of the demo, or None when its registration date is unusable."""
        try:
            kayit = datetime.date.fromisoformat(demo.get("kayit_tarihi", ""))
        except ValueError:
            return None
        if kayit > bugun():
            return None
        return kayit + datetime.timedelta(days=DEMO_GUN)

    def demo_suruyor(self, demo):
        bitis = self.demo_bitis(demo)
        return bitis is not None and bugun() < bitis

    def demo_bitti_mesaji(self, demo):
        bitis = self.demo_bitis(demo)
        ne_zaman = gun(bitis - datetime.timedelta(days=1)) if bitis else "kayıt tarihinde"
        return ("Demo kullanım süreniz (%d gün) %s tarihinde sona ermiştir. Üyelik için bizimle "
                "iletişime geçiniz." % (DEMO_GUN, ne_zaman))

    def oturum(self, f):
        turu = (f.get("uye_turu") or "").strip() or "uye"
        uid = (f.get("uye_id") or "").strip()
        ms = (f.get("mobil_session") or "").strip()
        girin = cevap(0, OTURUM_MESAJI, "login")
        kisi = self.demolar.get(uid) if turu == "demo" else self.uyeler.get(uid) if turu == "uye" else None
        if kisi is None:
            return None, None, girin
        if turu == "demo":
            if not self.demo_suruyor(kisi):
                return None, None, cevap(0, self.demo_bitti_mesaji(kisi), "cikis")
        elif (f.get("sifre") or "").strip().lower() != kisi["sifre"].lower():
            return None, None, girin
        anahtar = (turu, uid)
        if not ms or ms not in self.oturumlar.get(anahtar, ()):
            return None, None, girin
        return anahtar, kisi, None

    def uyelik(self, kisi, turu):
        d = {"id": kisi["id"], "isim": kisi["isim"], "mail": kisi["mail"], "uye_turu": turu}
        if turu == "uye":
            d["uye_no"] = kisi["uye_no"]
        else:
            d["demo_bitis"] = gun(self.demo_bitis(kisi) - datetime.timedelta(days=1))
        return d

    # ----------------------------------------------------------- calls without a session
    def anaekran(self, f):
        aktif = [t for t in self.ihaleler if self.aktif_mi(t)]
        sayi = lambda n: {"sayi": str(n)}
        return cevap(1, "", anaekran={
            "ihale_sayisi": sayi(len(aktif)),
            "sonuc_sayisi": sayi(sum(1 for t in self.ihaleler if t.get("kazananlar"))),
            "firma_sayisi": sayi(len(self.firma)),
            "idare_sayisi": sayi(len(self.kurum)),
            "rapor_sayisi": sayi(sum(len(r) for r in self.raporlar.values())),
            "ihale_inceleme": sayi(sum(t.get("bak", 0) for t in self.ihaleler))})

    def giris(self, f):
        mail, sifre = ilk(f, "mail", "uye_no"), ilk(f, "sifre").lower()
        if not mail or not sifre:
            return cevap(0, "Üye numarası / e-posta ve şifre boş olamaz.", "login")
        for u in self.uyeler.values():
            if katla(mail) == katla(u["mail"]) or mail == u["uye_no"]:
                if sifre == u["sifre"].lower():
                    return cevap(1, "Hoşgeldiniz " + u["isim"], "", uyelik=self.uyelik(u, "uye"),
                                 mobil_session=self.yeni_oturum(("uye", u["id"]), giris=True))
                break
        return cevap(0, "Üye numarası / e-posta veya şifre hatalı.", "login")

    def demo_by_device(self, device_id):
        for d in self.demolar.values():
            if d.get("device_id", "") == device_id:
                return d
        return None

    def demo_kontrol(self, f):
        demo = self.demo_by_device((f.get("device_id") or "").strip())
        if demo is None:
            return cevap(0, "Bu cihaz için demo kaydı bulunamadı.", "")
        if not self.demo_suruyor(demo):
            return cevap(2, self.demo_bitti_mesaji(demo), "cikis")
        return cevap(1, "Demo sürümüne hoşgeldiniz.", "", uyelik=self.uyelik(demo, "demo"),
                     mobil_session=self.yeni_oturum(("demo", demo["id"]), giris=True))

    def demo_uyeol(self, f):
        alan = {a: (f.get(a) or "").strip() for a in ("isim", "mail", "telefon", "firma_adi")}
        device_id = (f.get("device_id") or "").strip()
        if not all(alan.values()):
            return cevap(0, "Alanları eksiksiz doldurunuz.", "")
        if not gecerli_mail(alan["mail"]):
            return cevap(0, "Lütfen geçerli bir e-posta adresi giriniz.", "")
        kullanilan = [k["mail"] for k in list(self.uyeler.values()) + list(self.demolar.values())]
        if katla(alan["mail"]) in map(katla, kullanilan):
            return cevap(0, "Bu e-posta adresi ile daha önce kayıt yapılmış.", "")
        eski = self.demo_by_device(device_id)
        if eski is not None:
            if not self.demo_suruyor(eski):
                return cevap(0, "Bu cihazın demo süresi dolmuştur.", "")
            return cevap(0, "Bu cihaz için zaten bir demo kaydı var. Demo butonu ile giriş yapabilirsiniz.", "")
        yeni_id = str(max([5000] + [int(i) for i in self.demolar if i.isdigit()]) + 1)
        demo = dict(alan, id=yeni_id, device_id=device_id, kayit_tarihi=bugun().isoformat(),
                    firma={"firma_adi": alan["firma_adi"], "telefon": alan["telefon"], "faks": "", "gsm": "",
                           "adres": "", "vergidairesi": "", "vergino": "", "sehir": ""})
        self.demolar[yeni_id] = demo
        uyelik = self.uyelik(demo, "demo")
        return cevap(1, "Demo üyeliğiniz oluşturuldu. %d gün (%s tarihine kadar) kullanabilirsiniz."
                     % (DEMO_GUN, uyelik["demo_bitis"]), "", uyelik=uyelik,
                     mobil_session=self.yeni_oturum(("demo", yeni_id), giris=True))

    def sifremiunuttum(self, f):
        mail = (f.get("mail") or "").strip()
        if not gecerli_mail(mail):
            return cevap(0, "Lütfen geçerli bir e-posta adresi giriniz.", "")
        for u in self.uyeler.values():
            if katla(mail) == katla(u["mail"]):
                self.kaydet_mail(servis="sifremiunuttum", to=u["mail"], subject="Şifre Sıfırlama",
                                 body="Sayın %s,\nÜye numaranız: %s\nŞifrenizi yenilemek için bu e-postadaki "
                                      "bağlantıyı kullanınız." % (u["isim"], u["uye_no"]), uye_id=u["id"])
                return cevap(1, "Şifre yenileme bilgileri %s adresine gönderildi." % u["mail"], "")
        return cevap(0, "Bu e-posta adresi ile kayıtlı bir üye bulunamadı.", "")

    def kaydet_mail(self, **m):
        m["tarih"] = datetime.datetime.now().isoformat(timespec="seconds")
        self.outbox.append(m)

    # ----------------------------------------------------------- tenders
    def tarih(self, t, alan):
        return bugun() + datetime.timedelta(days=int(t.get(alan, 0)))

    def aktif_mi(self, t):
        return t["tarih"] >= 0 and not t.get("iptal") and not t.get("kazananlar")

    def kurum_adi(self, t):
        return self.kurum.get(t["kurum"], {}).get("kurum_adi", "")

    def satir(self, t):
        """One tender as a list row."""
        return {"id": t["id"], "ihaleno": t["ikn"], "adi": t["adi"],
                "ihale_tarihi_format": gun(self.tarih(t, "tarih")) + " " + t.get("saat", ""),
                "ilan_tarihi_format": gun(self.tarih(t, "ilan")),
                "isin_il_adi": self.iller.get(t["isin_il"], ""), "ihale_il_adi": self.iller.get(t["il"], ""),
                "kurum_adi": self.kurum_adi(t), "tip_adi": self.tipler.get(t["tip"], ""),
                "iptal": "1" if t.get("iptal") else "0", "sonuc": "1" if t.get("kazananlar") else "0"}

    def firma_adi(self, fid):
        return self.firma.get(fid, {}).get("adi", "")

    def firma_adlari(self, t):
        return [self.firma_adi(k["firma"]) for k in t.get("kazananlar", [])]

    @staticmethod
    def pencere(fark, kod_, yon):
        """Is a day offset inside the window named by kod_? yon -1: past, 0: either side."""
        n = int(kod_) if kod_.isdigit() else TARIH_KODLARI.get(kod_.lower())
        if n is None:
            return False
        return -n <= fark <= 0 if yon < 0 else abs(fark) <= n

    def suz(self, rows, f):
        """The filters every tender list shares (codes as in the app's *_array_value arrays)."""
        tip = kod(f.get("tip")).upper()
        usul = kod(f.get("usul")).lower()
        kurum = kod(ilk(f, "kurum_id", "kurum"))
        sektor = kod(ilk(f, "sektor", "sektor_id"))
        ihale_il, isin_il = il_kodu(f.get("ihale_il")), il_kodu(f.get("isin_il"))
        ekleme, kayit = kod(f.get("ekleme")), kod(f.get("kayit_ekleme"))
        ihaletarihi, ilani = kod(f.get("ihaletarihi")), kod(ilk(f, "ihaleilani", "ihale_ilani")).lower()
        arama, firma = katla(kod(f.get("arama"))), katla(kod(ilk(f, "firma_adi", "firma")))
        out = []
        for t in rows:
            if tip and t["tip"] != tip or usul and t["usul"] != usul or kurum and t["kurum"] != kurum:
                continue
            if sektor and t["sektor"] != sektor or ihale_il and t["il"] != ihale_il:
                continue
            if isin_il and t["isin_il"] != isin_il:
                continue
            if ekleme and not self.pencere(t["ilan"], ekleme, -1):
                continue
            if kayit and not self.pencere(t["ilan"], kayit, -1):
                continue
            if ihaletarihi and not self.pencere(t["tarih"], ihaletarihi, 0):
                continue
            if ilani and not self.ilan_turu(t, ilani):
                continue
            if arama and arama not in katla(" ".join((t["adi"], t["ikn"], self.kurum_adi(t)))):
                continue
            if firma and not any(firma in katla(a) for a in self.firma_adlari(t)):
                continue
            out.append(t)
        return out

    @staticmethod
    def ilan_turu(t, k):
        k = ILAN_KODLARI.get(k, k)
        if k == "sonuc":
            return bool(t.get("kazananlar"))
        if k == "iptal":
            return bool(t.get("iptal"))
        if k == "duzeltme":
            return bool(t.get("duzeltme"))
        if k == "ilan":
            return not t.get("kazananlar") and not t.get("iptal")
        return False

    def rapor_uyar(self, r, t):
        il = r.get("il", "")
        if il not in ("", "0") and il not in (t["il"], t["isin_il"]):
            return False
        k = r["kriter"]
        if k == "S":
            return t["sektor"] == r.get("sektor")
        if k == "I":
            return t["kurum"] == r.get("kurum")
        if k == "K":
            return katla(r.get("kelime")) in katla(t["adi"])
        if k == "F":
            return any(katla(r.get("firma")) in katla(a) for a in self.firma_adlari(t))
        return False

    def rapor_havuzu(self, r):
        """Tenders an alarm looks at: active ones, or for a firm alarm the ones that firm won."""
        havuz = [t for t in self.ihaleler if t.get("kazananlar")] if r["kriter"] == "F" \
            else [t for t in self.ihaleler if self.aktif_mi(t)]
        return [t for t in havuz if self.rapor_uyar(r, t)]

    @staticmethod
    def baslangic(f):
        try:
            return max(0, int((f.get("limit_start") or "0").strip()))
        except ValueError:
            return 0

    def sayfala(self, rows, f, yok_mesaji, anahtar="ihaleler", toplam="toplam_ihale_sayisi", **ek):
        start = self.baslangic(f)
        sayfa = rows[start:start + SAYFA]
        if not sayfa:
            mesaj = yok_mesaji if start == 0 else "Gösterilecek başka kayıt kalmadı."
            return cevap(0, mesaj, "", **{toplam: str(len(rows)), anahtar: []}, **ek)
        return cevap(1, "%d kayıt bulundu." % len(rows), "", limit_start=str(start),
                     **{toplam: str(len(rows)), anahtar: sayfa}, **ek)

    def bul_rapor(self, anahtar, rid):
        for r in self.raporlar.get(anahtar, []):
            if r["id"] == rid:
                return r
        return None

    def ihaleler_aktif(self, f, anahtar, kisi):
        rid = (f.get("rapor_id") or "").strip()
        ek = {}
        if rid:
            r = self.bul_rapor(anahtar, rid)
            if r is None:
                return cevap(0, "İhale alarmı bulunamadı.", "")
            rows = self.rapor_havuzu(r)
            # FragmentRaporlarim.donus holds either this answer or raporlarim's: carry both lists
            ek = dict(self.listeler(), rapor=self.rapor_satiri(r))
        else:
            rows = [t for t in self.ihaleler if self.aktif_mi(t)]
        rows = sorted(self.suz(rows, f), key=lambda t: (t["tarih"], int(t["id"])))
        return self.sayfala([self.satir(t) for t in rows], f,
                            "Aradığınız kriterlere uygun ihale bulunamadı.", **ek)

    def ihaleler_arsiv(self, f, anahtar, kisi):
        rows = [t for t in self.ihaleler if not self.aktif_mi(t)]
        rows = sorted(self.suz(rows, f), key=lambda t: (-t["tarih"], int(t["id"])))
        return self.sayfala([self.satir(t) for t in rows], f,
                            "Aradığınız kriterlere uygun arşiv kaydı bulunamadı.")

    def kazanan_firmalar(self, f, anahtar, kisi):
        rows = [t for t in self.ihaleler if t.get("kazananlar")]
        rid = (f.get("rapor_id") or "").strip()
        if rid:
            r = self.bul_rapor(anahtar, rid)
            rows = [t for t in rows if r is not None and self.rapor_uyar(r, t)]
        firma = katla(kod(ilk(f, "firma_adi", "firma")))
        out = []
        for t in sorted(self.suz(rows, dict(f, firma_adi="", firma="")), key=lambda t: (-t["tarih"], int(t["id"]))):
            for k in t["kazananlar"]:
                ad = self.firma_adi(k["firma"])
                if firma and firma not in katla(ad):
                    continue
                out.append(dict(self.satir(t), ihale_kazanani=ad, firma_id=k["firma"], ihale_bedeli=tl(k["bedel"])))
        return self.sayfala(out, f, "Aradığınız kriterlere uygun sonuç bulunamadı.")

    def ihale_metinleri(self, t, kurum, il):
        tip, usul = self.tipler.get(t["tip"], ""), self.usuller.get(t["usul"], "")
        ilan = ("%s\n%s\n\n%s %s ihalesi 4734 sayılı Kamu İhale Kanunu uyarınca %s ile ihale edilecektir.\n"
                "İhale Kayıt Numarası: %s\n1- İdarenin adı: %s (%s)\n2- İhale konusu: %s\n"
                "3- İşin yapılacağı yer: %s\n4- İhalenin yapılacağı tarih ve saat: %s %s\n"
                "5- İhale dokümanı EKAP üzerinden e-imza kullanılarak indirilebilir.\nİlan tarihi: %s") % (
            buyuk(kurum), "İHALE İLANI", t["adi"], kucuk(tip), usul, t["ikn"], kurum, il, t["adi"],
            self.iller.get(t["isin_il"], ""), gun(self.tarih(t, "tarih")), t.get("saat", ""),
            gun(self.tarih(t, "ilan")))
        duzeltme = ("DÜZELTME İLANI\n%s\nİKN: %s - %s\n\n%s" % (kurum, t["ikn"], t["adi"], t["duzeltme"])
                    if t.get("duzeltme") else "")
        iptal = ("İHALE İPTAL İLANI\n%s\nİKN: %s - %s\n\n%s tarihinde yapılan ihale iptal edilmiştir.\n"
                 "İptal gerekçesi: %s" % (kurum, t["ikn"], t["adi"], gun(self.tarih(t, "tarih")), t["iptal"])
                 if t.get("iptal") else "")
        sonuc = ""
        if t.get("kazananlar"):
            satirlar = ["- %s: %s" % (self.firma_adi(k["firma"]), tl(k["bedel"]))
                        for k in t["kazananlar"]]
            sonuc = ("İHALE SONUÇ İLANI\n%s\nİKN: %s - %s\n\nİhale tarihi: %s\nİhale usulü: %s\n"
                     "Sözleşme bedeli ve yüklenici:\n%s\nToplam: %s") % (
                kurum, t["ikn"], t["adi"], gun(self.tarih(t, "tarih")), usul, "\n".join(satirlar),
                tl(sum(float(k["bedel"]) for k in t["kazananlar"])))
        return {"ilan_metni": ilan, "duzeltme_metni": duzeltme, "iptal_metni": iptal, "sonuc_metni": sonuc}

    def ihale(self, f, anahtar, kisi):
        t = self.ihale_by_id.get((f.get("id") or f.get("ihale_id") or "").strip())
        if t is None:
            return cevap(0, "İhale bulunamadı.", "")
        t["bak"] = t.get("bak", 0) + 1
        s = self.satir(t)
        kurum, il = s["kurum_adi"], s["ihale_il_adi"]
        durum = "İptal Edildi" if t.get("iptal") else "Sonuçlandı" if t.get("kazananlar") else \
            "Aktif" if t["tarih"] >= 0 else "Değerlendirmede"
        dinamik = [("İhale Kayıt No", t["ikn"]), ("İhale Adı", t["adi"]), ("İdare", kurum),
                   ("İhale Türü", s["tip_adi"]), ("İhale Usulü", self.usuller.get(t["usul"], "")),
                   ("Sektör", self.sektor.get(t["sektor"], {}).get("sektor_adi", "")),
                   ("İhale Yeri", il), ("İşin Yapılacağı Yer", s["isin_il_adi"]),
                   ("İlan Tarihi", s["ilan_tarihi_format"]), ("İhale Tarihi", s["ihale_tarihi_format"]),
                   ("Durum", durum)]
        ihale = dict(s, dinamikveri=[{"key": k, "value": v} for k, v in dinamik],
                     duzeltme="1" if t.get("duzeltme") else "0", dokuman="1" if t.get("dokumanlar") else "0",
                     ajanda="1" if t["id"] in self.takip.get(anahtar, []) else "0",
                     kazanan_firmalar=[{"firma_adi": self.firma_adi(k["firma"]),
                                        "firma_id": k["firma"], "ihale_bedeli": tl(k["bedel"])}
                                       for k in t.get("kazananlar", [])],
                     dokumanlar=list(t.get("dokumanlar", [])), goruntulenme=str(t["bak"]),
                     **self.ihale_metinleri(t, kurum, il))
        return cevap(1, "", "", ihale=ihale)

    # ----------------------------------------------------------- followed tenders
    def ajanda(self, f, anahtar, kisi):
        iid = (f.get("ihale_id") or f.get("id") or "").strip()
        if iid not in self.ihale_by_id:
            return cevap(0, "İhale bulunamadı.", "")
        liste = self.takip.setdefault(anahtar, [])
        if iid in liste:
            liste.remove(iid)
            return cevap(1, "İhale takip ettiklerinizden çıkarıldı.", "", ajanda="0", ihale_id=iid)
        liste.append(iid)
        return cevap(1, "İhale takip ettiklerinize eklendi.", "", ajanda="1", ihale_id=iid)

    def ajandam(self, f, anahtar, kisi):
        gruplar = {"ajanda_aktif": [], "ajanda_gunugecen": [], "ajanda_iptal": [], "ajanda_sonuc": []}
        for iid in self.takip.get(anahtar, []):
            t = self.ihale_by_id.get(iid)
            if t is None:
                continue
            if t.get("iptal"):
                grup, metin = "ajanda_iptal", "İhale iptal edildi: " + t["iptal"][:60] + "..."
            elif t.get("kazananlar"):
                grup, metin = "ajanda_sonuc", "Sonuçlandı - Kazanan: " + ", ".join(self.firma_adlari(t))
            elif t["tarih"] < 0:
                grup, metin = "ajanda_gunugecen", "İhale tarihi %d gün önce geçti" % -t["tarih"]
            else:
                grup = "ajanda_aktif"
                metin = "İhale bugün" if t["tarih"] == 0 else "İhaleye %d gün kaldı" % t["tarih"]
            gruplar[grup].append((t["tarih"], dict(self.satir(t), durum_metni=metin)))
        listeler = {g: [s for _, s in sorted(v, key=lambda x: x[0])] for g, v in gruplar.items()}
        sayilar = {g.replace("ajanda_", "") + "_sayisi": str(len(v)) for g, v in listeler.items()}
        return cevap(1, "", "", ajandam=listeler, **sayilar)

    # ----------------------------------------------------------- alarms
    def rapor_satiri(self, r):
        il = r.get("il", "")
        iller = self.iller.get(il, "Tüm İller") if il not in ("", "0") else "Tüm İller"
        k = r["kriter"]
        if k == "S":
            deger = self.sektor.get(r.get("sektor"), {}).get("sektor_adi", "")
            aciklama = "%s sektöründeki ihaleler" % deger
        elif k == "I":
            deger = self.kurum.get(r.get("kurum"), {}).get("kurum_adi", "")
            aciklama = "%s ihaleleri" % deger
        elif k == "K":
            deger = r.get("kelime", "")
            aciklama = "Adında \"%s\" geçen ihaleler" % deger
        else:
            deger = r.get("firma", "")
            aciklama = "\"%s\" firmasının kazandığı ihaleler" % deger
        return {"id": r["id"], "kriter": deger, "kriter_kodu": k, "kriter_adi": KRITER_ADI.get(k, ""),
                "kriter_aciklama": aciklama, "iller_listesi": iller, "il": il or "0",
                "sektor": r.get("sektor", ""), "kurum": r.get("kurum", ""), "kelime": r.get("kelime", ""),
                "firma": r.get("firma", ""), "ihale_sayisi": str(len(self.rapor_havuzu(r)))}

    def raporlarim(self, f, anahtar, kisi):
        raporlar = [self.rapor_satiri(r) for r in self.raporlar.get(anahtar, [])]
        mesaj = "" if raporlar else "Henüz ihale alarmınız yok."
        return cevap(1, mesaj, "", raporlar=raporlar, rapor_sayisi=str(len(raporlar)), **self.listeler())

    def listeler(self):
        """Sectors and institutions offered when adding an alarm."""
        return {"sektorler": [{"sektor_id": s["sektor_id"], "sektor_adi": s["sektor_adi"]} for s in self.sektorler],
                "kurumlar": [{"kurum_id": k["kurum_id"], "kurum_adi": k["kurum_adi"]} for k in self.kurumlar]}

    def raporekle(self, f, anahtar, kisi):
        kriter = (f.get("kriter") or "").strip().upper()
        il = il_kodu(f.get("il"))
        r = {"kriter": kriter, "il": il or "0"}
        if kriter == "S":
            r["sektor"] = ilk(f, "sektor", "sektor_id")
            if r["sektor"] not in self.sektor:
                return cevap(0, "Lütfen bir sektör seçiniz.", "")
        elif kriter == "I":
            r["kurum"] = ilk(f, "kurum", "kurum_id")
            if r["kurum"] not in self.kurum:
                return cevap(0, "Lütfen bir kurum seçiniz.", "")
        elif kriter == "K":
            r["kelime"] = ilk(f, "kelime")
            if not r["kelime"]:
                return cevap(0, "Lütfen aranacak kelimeyi yazınız.", "")
        elif kriter == "F":
            r["firma"] = ilk(f, "firma", "firma_adi")
            if not r["firma"]:
                return cevap(0, "Lütfen firma adını yazınız.", "")
        else:
            return cevap(0, "Lütfen alarm kriterini seçiniz (sektör, kurum, kelime veya firma).", "")
        if il and il not in self.iller:
            return cevap(0, "Geçersiz il seçimi.", "")
        liste = self.raporlar.setdefault(anahtar, [])
        ayni = lambda a: {k: katla(v) for k, v in a.items() if k != "id"}
        if any(ayni(x) == ayni(r) for x in liste):
            return cevap(0, "Bu ihale alarmı zaten kayıtlı.", "")
        self.rapor_sira += 1
        r["id"] = str(self.rapor_sira)
        liste.append(r)
        return cevap(1, "İhale alarmınız oluşturuldu.", "", rapor_id=r["id"], rapor=self.rapor_satiri(r))

    # ----------------------------------------------------------- KİK decisions
    def karar_satiri(self, k):
        tarih = datetime.date.fromisoformat(k["tarih"])
        return {"id": k["id"], "karar_no": k["karar_no"], "ihale_adi": k["ihale_adi"], "ihale_no": k["ikn"],
                "yayin_tarihi_format": gun(tarih), "kurum_adi": self.kurum.get(k["kurum"], {}).get("kurum_adi", ""),
                "sikayetci": k["sikayetci"], "karar_turu": self.karar_turleri.get(k["tur"], ""),
                "karar_sonucu": self.karar_sonuclari.get(k.get("sonuc", ""), "")}

    def kik_kararlari(self, f, anahtar, kisi):
        tip = kod(f.get("tip"))
        yil = kod(f.get("yayin_yil"))
        ay = kod(f.get("yayin_ay"))
        aramalar = [(katla(kod(f.get(a))), alan) for a, alan in
                    (("arama_no", "karar_no"), ("arama_adi", "ihale_adi"), ("arama_kurum", "kurum_adi"),
                     ("arama_firma", "sikayetci"))]
        out = []
        for k in sorted(self.kik, key=lambda k: (k["tarih"], int(k["id"])), reverse=True):
            s = self.karar_satiri(k)
            if tip and k["tur"] != tip or yil and k["tarih"][:4] != yil:
                continue
            if ay and not (ay.isdigit() and int(ay) == int(k["tarih"][5:7])):
                continue
            if any(q and q not in katla(s[alan] + (" " + s["ihale_no"] if alan == "karar_no" else ""))
                   for q, alan in aramalar):
                continue
            out.append(s)
        return self.sayfala(out, f, "Aradığınız kriterlere uygun KİK kararı bulunamadı.",
                            anahtar="kayitlar", toplam="toplam_kayit_sayisi")

    def kik_karari(self, f, anahtar, kisi):
        k = self.kik_by_id.get((f.get("id") or "").strip())
        if k is None:
            return cevap(0, "KİK kararı bulunamadı.", "")
        s = self.karar_satiri(k)
        dinamik = [("Karar No", s["karar_no"]), ("Karar Tarihi", s["yayin_tarihi_format"]),
                   ("Karar Türü", s["karar_turu"]), ("Karar Sonucu", s["karar_sonucu"]),
                   ("İhale Kayıt No", s["ihale_no"]), ("İhale Adı", s["ihale_adi"]),
                   ("İdare", s["kurum_adi"]), ("Başvuru Sahibi", s["sikayetci"])]
        dinamik = [(a, b) for a, b in dinamik if b]
        metin = ("KAMU İHALE KURULU KARARI\nKarar No: %s\nKarar Tarihi: %s\n\nBaşvuru Sahibi: %s\n"
                 "İhaleyi Yapan İdare: %s\nİhale: %s - %s\n\nİnceleme sonucunda: %s\n\nKarar: %s") % (
            s["karar_no"], s["yayin_tarihi_format"], s["sikayetci"], s["kurum_adi"], s["ihale_no"],
            s["ihale_adi"], k["ozet"], s["karar_sonucu"] or s["karar_turu"])
        karar = dict(s, kurum=s["kurum_adi"], yayin_format=s["yayin_tarihi_format"],
                     dinamikveri=[{"key": a, "value": b} for a, b in dinamik],
                     karar_metni=metin, kik_karari_metni=metin)
        return cevap(1, "", "", karar=karar)

    # ----------------------------------------------------------- company info
    def bilgi_cevabi(self, kisi, turu, mesaj):
        b = dict(kisi.get("firma", {}))
        b.update(sehir_adi=self.iller.get(b.get("sehir", ""), ""), isim=kisi["isim"], mail=kisi["mail"],
                 uye_no=kisi.get("uye_no", ""), uye_turu=turu)
        return cevap(1, mesaj, "", bilgilerim=b)

    def bilgilerim(self, f, anahtar, kisi):
        return self.bilgi_cevabi(kisi, anahtar[0], "")

    def bilgi_kaydet(self, f, anahtar, kisi, hepsi_zorunlu):
        yeni = {"firma_adi": ilk(f, "firma_adi"), "telefon": ilk(f, "telefon"), "faks": ilk(f, "faks"),
                "gsm": ilk(f, "gsm"), "adres": ilk(f, "adres"),
                "vergidairesi": ilk(f, "vergidairesi", "vergi_dairesi"), "vergino": ilk(f, "vergino", "vergi_no"),
                "sehir": il_kodu(ilk(f, "sehir", "il"))}
        if yeni["sehir"] and yeni["sehir"] not in self.iller:
            return cevap(0, "Geçersiz il seçimi.", "")
        if hepsi_zorunlu or anahtar[0] == "uye":
            zorunlu = ("firma_adi", "telefon", "adres", "vergidairesi", "vergino", "sehir")
            mesaj = "Bilgileri eksiksiz doldurunuz."
        else:
            zorunlu, mesaj = ("firma_adi", "telefon"), "Firma adı ve telefon zorunludur."
        if not all(yeni[a] for a in zorunlu):
            return cevap(0, mesaj, "")
        kisi["firma"] = yeni
        return self.bilgi_cevabi(kisi, anahtar[0], "Bilgileriniz güncellendi.")

    def bilgilerim_post(self, f, anahtar, kisi):
        return self.bilgi_kaydet(f, anahtar, kisi, False)

    def bilgiler_ekle(self, f, anahtar, kisi):
        return self.bilgi_kaydet(f, anahtar, kisi, True)

    # ----------------------------------------------------------- mail
    def mailgonder(self, f, anahtar, kisi):
        to = (f.get("mail") or "").strip()
        t = self.ihale_by_id.get((f.get("ihale_id") or f.get("id") or "").strip())
        if not gecerli_mail(to):
            return cevap(0, "Lütfen geçerli bir e-posta adresi giriniz.", "")
        if t is None:
            return cevap(0, "Gönderilecek ihale bulunamadı.", "")
        s = self.satir(t)
        self.kaydet_mail(servis="mailgonder", to=to, subject="İhale: %s - %s" % (t["ikn"], t["adi"]),
                         ihale_id=t["id"], from_uye_id=kisi["id"], from_uye_turu=anahtar[0],
                         from_isim=kisi["isim"], from_mail=kisi["mail"],
                         **{"from": "%s <%s>" % (kisi["isim"], kisi["mail"])},
                         body="%s sizinle bir ihale paylaştı.\n%s\n%s\nİdare: %s\nİhale tarihi: %s\nYer: %s" % (
                             kisi["isim"], t["ikn"], t["adi"], s["kurum_adi"], s["ihale_tarihi_format"],
                             s["ihale_il_adi"]))
        return cevap(1, "İhale bilgileri %s adresine gönderildi." % to, "")


# --------------------------------------------------------------- HTTP
class Handler(BaseHTTPRequestHandler):
    servis = None  # set in main

    def log_message(self, fmt, *args):
        pass

    def gonder(self, kod_, nesne):
        body = json.dumps(nesne, ensure_ascii=False).encode("utf-8")
        self.send_response(kod_)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        try:
            n = int(self.headers.get("Content-Length") or 0)
            metin = self.rfile.read(n).decode("utf-8", errors="replace")
            f = {}
            for k, v in urllib.parse.parse_qsl(metin, keep_blank_values=True, encoding="utf-8", errors="replace"):
                f.setdefault(k, v)
            self.gonder(200, self.servis.handle(f))
        except Exception as e:  # never leave the app without JSON
            sys.stderr.write("servis.py: %r\n" % (e,))
            self.gonder(200, {"request_hata": "1", "sonuc": "0", "sonucmesaji": "Sunucu hatası", "tab": ""})

    def do_GET(self):
        if urllib.parse.urlsplit(self.path).path == "/outbox":
            with self.servis.lock:
                self.gonder(200, list(self.servis.outbox))
        else:
            self.gonder(404, {"request_hata": "1", "sonuc": "0", "sonucmesaji": "Bulunamadı", "tab": ""})


def main(argv):
    if len(argv) < 2:
        sys.stderr.write("kullanım: python3 servis.py PORT [DATAFILE]\n")
        return 2
    port = int(argv[1])
    yol = argv[2] if len(argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "servis_data.json")
    with open(yol, encoding="utf-8") as fh:
        Handler.servis = Servis(json.load(fh))
    httpd = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    httpd.daemon_threads = True
    print("ready %d" % httpd.server_address[1], flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv))
