/*
 * Sends a dataset request to the Copernicus Climate Data Store API, polls the resulting task until
 * it leaves the queued and running states, then streams the finished file to disk. CdsApiConfig
 * holds the endpoint, credentials and verify flag, either given directly or read from .cdsapirc.
 * The constructor turns user and key into a single Basic Authorization header. Every call then
 * goes through authorized, which adds that header, and send, which rejects error status codes;
 * json parses the response body.
 */
package org.zalsalor.gears.io.cds;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Client of the Copernicus Climate Data Store (CDS) API.
 */
public class CopernicusCDSClient {

    /** CDS API settings. */
    public static class CdsApiConfig {
        /**
         * url is the API root that /resources/ and /tasks/ paths are appended to; user and key are
         * joined into the Basic credentials.
         */
        final String url, user, key;
        final boolean verify;

        public CdsApiConfig(String url, String user, String key, boolean verify) {
            this.url = url;
            this.user = user;
            this.key = key;
            this.verify = verify;
        }

        /**
         * Read the settings from the .cdsapirc file in the home folder.
         */
        public static CdsApiConfig loadFromDotCdsapirc() throws IOException {
            // The folder comes from the user.home property, so tests can point it at a temporary
            // folder.
            File file = new File(System.getProperty("user.home"), ".cdsapirc");
            if (!file.exists()) {
                throw new IOException("Missing CDS API settings file: " + file);
            }
            Map<String, String> entries = new HashMap<>();
            for (String line : Files.readAllLines(file.toPath())) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    entries.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            for (String name : List.of("url", "key")) {
                if (!entries.containsKey(name)) {
                    throw new IOException("Missing '" + name + "' entry in " + file);
                }
            }
            String[] userKey = entries.get("key").split(":", 2);
            // The key entry is split at its first colon, so "1234:abcd" gives user 1234 and key
            // abcd; verify is true unless the entry is exactly "0", which means a missing entry
            // also counts as true.
            return new CdsApiConfig(entries.get("url"), userKey[0], userKey[1], !"0".equals(entries.get("verify")));
        }
    }

    private final CdsApiConfig config;
    private final HttpClient http;
    private final String auth;

    public CopernicusCDSClient(CdsApiConfig config) throws GeneralSecurityException {
        this.config = config;
        String credentials = config.user + ":" + config.key;
        // Built once and attached to every request by authorized; "1234:abcd" becomes "Basic
        // MTIzNDphYmNk".
        auth = "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
        HttpClient.Builder builder = HttpClient.newBuilder();
        if (!config.verify) {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{new TrustAll()}, null);
            builder.sslContext(context);
        }
        http = builder.build();
    }

    /**
     * The JSON text of a request.
     */
    public static String toJson(Map<String, Object> request) {
        return new JSONObject(request).toString();
    }

    /**
     * Submit a request for a dataset, wait until it is processed and download its result into outFile.
     */
    public void retrieve(String datasetId, String jsonRequest, File outFile) throws IOException, InterruptedException {
        // The POST goes to <url>/resources/<datasetId>; while the request is pending, the reply
        // carries its state and the request_id used for polling.
        JSONObject reply = json(authorized(config.url + "/resources/" + datasetId)
                .POST(HttpRequest.BodyPublishers.ofString(jsonRequest)));
        // Polls once a second for as long as the state is queued or running; any other state ends
        // the loop.
        while (List.of("queued", "running").contains(reply.getString("state"))) {
            Thread.sleep(1000);
            reply = json(authorized(config.url + "/tasks/" + reply.getString("request_id")));
        }
        // Only "failed" is an error; any other final state leads to a download from the reply's
        // location URL, which also gets the Authorization header.
        if (reply.getString("state").equals("failed")) {
            throw new IOException("CDS request failed: " + reply.getJSONObject("error").getString("message"));
        }
        try (InputStream in = send(authorized(reply.getString("location")))) {
            Files.copy(in, outFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private HttpRequest.Builder authorized(String url) {
        return HttpRequest.newBuilder(URI.create(url)).header("Authorization", auth);
    }

    private JSONObject json(HttpRequest.Builder request) throws IOException, InterruptedException {
        try (InputStream in = send(request)) {
            return new JSONObject(new JSONTokener(in));
        }
    }

    private InputStream send(HttpRequest.Builder request) throws IOException, InterruptedException {
        HttpResponse<InputStream> response = http.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());
        // Codes of 400 and above become an IOException holding the code and body text, such as
        // "CDS API error 401: {...}"; below that, the open body stream goes to the caller, who
        // must close it.
        if (response.statusCode() >= 400) {
            throw new IOException("CDS API error " + response.statusCode() + ": "
                    + new String(response.body().readAllBytes(), StandardCharsets.UTF_8));
        }
        return response.body();
    }

    /** Trusts every server certificate and host name, as "verify: 0" asks. */
    private static class TrustAll extends X509ExtendedTrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {}
        public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {}
        public void checkClientTrusted(X509Certificate[] chain, String authType) {}
        public void checkServerTrusted(X509Certificate[] chain, String authType) {}

        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
