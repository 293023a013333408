package com.obvara.mobilekap;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;

/**
 * Starts the web service stand-in (stubs/servis.py) on a free port for each test and points the
 * app at it through the system property servis.url.
 */
public class ServisStub extends ExternalResource {

    private Process process;
    private String url;

    @Override
    protected void before() throws Exception {
        process = new ProcessBuilder("python3", new File("stubs/servis.py").getAbsolutePath(), "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
        if (line == null || !line.startsWith("ready ")) {
            throw new IllegalStateException("stand-in did not start: " + line);
        }
        url = "http://127.0.0.1:" + line.substring(6).trim() + "/webservice/servis.php";
        System.setProperty("servis.url", url);
    }

    @Override
    protected void after() {
        System.clearProperty("servis.url");
        process.destroy();
    }

    /** With true the app's calls go to a closed port and fail as with no connection; false joins it again. */
    public void kes(boolean kesik) throws Exception {
        ServerSocket kapali = new ServerSocket(0);
        kapali.close();
        System.setProperty("servis.url", kesik ? "http://127.0.0.1:" + kapali.getLocalPort() + "/webservice/servis.php" : url);
    }

    /** Posts a call straight to the stand-in, as the app would; fields are name, value pairs. */
    public JSONObject cagir(String... alanlar) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < alanlar.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(alanlar[i]).append('=')
                    .append(URLEncoder.encode(alanlar[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.toString().getBytes("UTF-8"));
        out.close();
        return new JSONObject(oku(c.getInputStream()));
    }

    /** The mails the stand-in recorded. */
    public JSONArray outbox() throws Exception {
        return new JSONArray(oku(new URL(url.replace("/webservice/servis.php", "/outbox")).openStream()));
    }

    private static String oku(InputStream in) {
        Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
