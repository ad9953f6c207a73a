// Stand-in for the directory service's open API that kd.bas.tenant.utils.Utils.post calls: answers
// the six lists the import reads, from a directory JSON file, to callers that encrypt with the
// private key whose public half it holds for their eid.
package stubs.directory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.binary.Base64;

public class DirectoryServer {
    private static final String PREFIX = "/openaccess/input/";
    private static final String[] LISTS = {"dept/getall", "person/getall", "company/queryOrgAdmins",
        "company/queryPartTimeJobs", "person/getallcasvir", "company/queryRelations"};

    /**
     * Usage: DirectoryServer &lt;port&gt; &lt;eid&gt; &lt;public key PEM file&gt; &lt;directory JSON file&gt;.
     */
    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: DirectoryServer <port> <eid> <public key PEM file> <directory JSON file>");
            System.exit(2);
        }
        String pem = new String(Files.readAllBytes(Paths.get(args[2])), StandardCharsets.US_ASCII);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
            new X509EncodedKeySpec(Base64.decodeBase64(pem.replaceAll("-----[^-]+-----", ""))));
        JSONObject directory = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[3])), StandardCharsets.UTF_8));
        HttpServer server = start(Integer.parseInt(args[0]), args[1], key, directory);
        System.out.println("directory stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts on the loopback address; port 0 takes a free one.
     */
    public static HttpServer start(int port, String eid, PublicKey key, JSONObject directory) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        for (String list : LISTS) {
            server.createContext(PREFIX + list, exchange -> answer(exchange, eid, key, directory.getJSONArray(list)));
        }
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String eid, PublicKey key, JSONArray list) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            if (!eid.equals(form.get("eid"))) {
                throw new IllegalArgumentException("unknown eid " + form.get("eid"));
            }
            JSONObject param = JSON.parseObject(decrypt(form.get("data"), key));
            JSONArray data = list == null ? new JSONArray() : list;
            if (param != null && param.containsKey("begin")) {
                int begin = Math.min(param.getIntValue("begin"), data.size());
                int end = Math.min(begin + param.getIntValue("count"), data.size());
                data = new JSONArray(data.subList(begin, end));
            }
            reply.put("success", true);
            reply.put("data", data);
        } catch (Exception e) {
            reply.put("success", false);
            reply.put("error", String.valueOf(e.getMessage()));
            reply.put("data", null);
        }
        byte[] body = JSON.toJSONString(reply, com.alibaba.fastjson.serializer.SerializerFeature.WriteMapNullValue)
            .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The reverse of the encryption the caller does: Base64, then RSA blocks of the key's size.
     */
    private static String decrypt(String data, PublicKey key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] bytes = Base64.decodeBase64(data);
        int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < bytes.length; offset += block) {
            out.write(cipher.doFinal(bytes, offset, Math.min(block, bytes.length - offset)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buf.write(chunk, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }
}
