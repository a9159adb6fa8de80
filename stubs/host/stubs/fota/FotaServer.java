// Stand-in for the firmware-update server: check, download request and ranged file download of the packages in a folder.
package stubs.fota;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The update server as FotaCheckService and the download engine call it:
 * GET /check.php and POST /download_request.php over HTTPS with the certificate in
 * stubs/host/fota/server.p12 (signed by the CA of the app's assets/ca.pem), and the files over
 * plain HTTP, in ranges.
 * <p>
 * The packages are the subfolders of the firmware folder, each named by its target version and
 * holding its files, e.g. firmware/058/band_V0058.img, res1.bin, ... The check answers with the
 * newest one whose version (its digits) is above the band's; nothing newer answers 204. The folder
 * is read on every request, so a run may fill it after the start.
 * <p>
 * Start: {@code java -cp ... stubs.fota.FotaServer [port [folder]]} (0 or none = a free port,
 * folder default "firmware") prints the value of the app's system property fota.server.
 */
public class FotaServer {
    // shared with the app (FotaUtil.appendTail), appended to cltp in the vk hash
    private static final String VK_TAIL = "5f2a9c71e04b8d36a1c7e9024b6d3f18";
    private static final Gson GSON = new Gson();

    private static HttpsServer server;
    private static HttpServer fileServer;
    private static File folder;

    public static void main(String[] args) throws Exception {
        String address = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "firmware"));
        System.out.println(address);
    }

    /**
     * Starts the update server on this machine, the file server on a free port beside it.
     *
     * @param port     0 for a free port
     * @param packages the folder of the packages
     * @return host:port, the value of the system property fota.server
     */
    public static synchronized String start(int port, File packages) throws Exception {
        stop();
        folder = packages;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.fota.keystore", "stubs/host/fota/server.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/check.php", FotaServer::check);
        server.createContext("/download_request.php", FotaServer::downloadRequest);
        server.start();
        fileServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fileServer.createContext("/files/", FotaServer::file);
        fileServer.start();
        return address();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            fileServer.stop(0);
            server = null;
            fileServer = null;
        }
    }

    /** The value of fota.server: host and port of the update server. */
    public static String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public static String baseUrl() {
        return "https://" + address() + "/";
    }

    /** The files of the newest package above the band's version fv, null when there is none. */
    private static File newerPackage(String fv) {
        File best = null;
        File[] packages = folder.listFiles(File::isDirectory);
        for (File p : packages == null ? new File[0] : packages) {
            if (number(p.getName()) > number(fv) && (best == null || number(p.getName()) > number(best.getName()))) {
                best = p;
            }
        }
        return best;
    }

    private static long number(String version) {
        String digits = version == null ? "" : version.replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Long.parseLong(digits);
    }

    private static File[] files(File pkg) {
        File[] files = pkg.listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    // GET /check.php?id&curef&fv&mode&type&cltp&cktp
    private static void check(HttpExchange ex) throws IOException {
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        File pkg = newerPackage(q.get("fv"));
        System.out.println("[fota] check " + q + " -> " + (pkg == null ? "nothing newer" : pkg.getName()));
        if (pkg == null) {
            reply(ex, 204, null);
            return;
        }
        List<Map<String, Object>> files = new ArrayList<>();
        File[] list = files(pkg);
        for (int i = 0; i < list.length; i++) {
            Map<String, Object> file = new LinkedHashMap<>();
            file.put("file_id", String.valueOf(i + 1));
            file.put("name", list[i].getName());
            file.put("size", list[i].length());
            file.put("checksum", sha1(list[i]));
            files.add(file);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("fv", q.get("fv"));
        answer.put("tv", pkg.getName());
        answer.put("fw_id", "fw-" + pkg.getName());
        answer.put("description", "Firmware " + pkg.getName());
        answer.put("files", files);
        reply(ex, 200, GSON.toJson(answer));
    }

    // POST /download_request.php with id, curef, vk, fw_id, fv, tv, type, mode, cltp, cktp, salt
    private static void downloadRequest(HttpExchange ex) throws IOException {
        Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String signed = pair("id", f.get("id")) + "&" + pair("salt", f.get("salt")) + "&" + pair("curef", f.get("curef"))
                + "&" + pair("fv", f.get("fv")) + "&" + pair("tv", f.get("tv")) + "&" + pair("type", f.get("type"))
                + "&" + pair("fw_id", f.get("fw_id")) + "&" + pair("mode", f.get("mode"))
                + "&" + pair("cltp", f.get("cltp") + VK_TAIL);
        if (!sha1(signed.getBytes(StandardCharsets.UTF_8)).equals(f.get("vk"))) {
            System.out.println("[fota] download request with a wrong vk: " + f);
            reply(ex, 403, null);
            return;
        }
        File pkg = f.get("tv") == null ? null : new File(folder, f.get("tv"));
        if (pkg == null || !pkg.isDirectory() || !("fw-" + pkg.getName()).equals(f.get("fw_id"))) {
            reply(ex, 204, null);
            return;
        }
        List<Map<String, String>> files = new ArrayList<>();
        File[] list = files(pkg);
        for (int i = 0; i < list.length; i++) {
            files.add(Map.of("file_id", String.valueOf(i + 1), "url", "/files/" + pkg.getName() + "/" + list[i].getName()));
        }
        String servers = "http://127.0.0.1:" + fileServer.getAddress().getPort();
        System.out.println("[fota] download request for " + pkg.getName() + " -> " + servers);
        reply(ex, 200, GSON.toJson(Map.of("servers", List.of(servers), "files", files)));
    }

    // GET /files/{tv}/{name}, with Range: bytes=first-last answered 206
    private static void file(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        File file = path.length == 4 ? new File(new File(folder, path[2]), path[3]) : null;
        if (file == null || !file.isFile()) {
            reply(ex, 404, null);
            return;
        }
        long first = 0;
        long last = file.length() - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            first = Long.parseLong(bounds[0]);
            last = bounds[1].isEmpty() ? last : Math.min(last, Long.parseLong(bounds[1]));
            if (first > last) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length());
                reply(ex, 416, null);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + file.length());
        }
        byte[] bytes = new byte[(int) (last - first + 1)];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(first);
            raf.readFully(bytes);
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(range != null ? 206 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    // form encoding as the app's URLEncodedUtils.format does it: a field without value is its name alone
    private static String pair(String name, String value) {
        return value == null ? name : name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    private static String sha1(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return sha1(in.readAllBytes());
        }
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
