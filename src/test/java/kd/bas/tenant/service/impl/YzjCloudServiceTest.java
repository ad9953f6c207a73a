/*
 * Checks YzjPublicCloudService and YzjPrivateCloudService against a local DirectoryServer. The
 * server starts once for the class on a free loopback port and holds the public half of an RSA key
 * pair made for the run. Each test builds a fresh SyncParam with eid 10001, the private half and
 * the server's URL, so the service's encrypted requests pass the server's eid and decryption
 * checks. The paging-failure test starts its own second server, because it needs a later page to
 * fail.
 */
package kd.bas.tenant.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import kd.bas.tenant.model.SyncParam;
import kd.bas.tenant.model.YzjPartJob;
import kd.bas.tenant.model.YzjPerson;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.directory.DirectoryServer;

/**
 * The directory services against the directory stand-in.
 */
class YzjCloudServiceTest {
    private static KeyPair keyPair;
    private static HttpServer directory;

    @BeforeAll
    static void startDirectory() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
        JSONArray persons = new JSONArray();
        // 1500 persons means a service reading 1000 at a time needs a second request, which the
        // server answers by slicing its list with the request's begin and count.
        for (int i = 0; i < 1500; i++) {
            persons.add(new JSONObject().fluentPut("openId", "p" + i).fluentPut("name", "user" + i));
        }
        // Keys are the list paths that follow /openaccess/input/; lists not given here, such as
        // dept/getall, come back as empty arrays.
        JSONObject data = new JSONObject()
            .fluentPut("person/getall", persons)
            .fluentPut("company/queryPartTimeJobs", JSONArray.parseArray("[{\"openId\":\"p1\",\"orgId\":\"d4\",\"jobTitle\":\"顾问\"}]"))
            .fluentPut("person/getallcasvir", JSONArray.parseArray("[{\"openId\":\"p1\",\"department\":\"集团\\\\华东\"},"
                + "{\"openId\":\"p2\",\"department\":\"集团\\\\不在组织中\"}]"));
        // Port 0 takes a free port, which syncParam reads back through getAddress; a request whose
        // eid is not 10001 gets success false.
        directory = DirectoryServer.start(0, "10001", keyPair.getPublic(), data);
    }

    @AfterAll
    static void stopDirectory() {
        directory.stop(0);
    }

    /**
     * A new SyncParam per call lets a test change the URL or the org map without affecting other
     * tests.
     */
    private static SyncParam syncParam() {
        SyncParam syncParam = new SyncParam();
        syncParam.setEid("10001");
        syncParam.setPrivateKey(keyPair.getPrivate());
        syncParam.setYzjUrl("http://127.0.0.1:" + directory.getAddress().getPort());
        return syncParam;
    }

    @Test
    void publicServicePagesPersonsPastOneThousand() {
        List<YzjPerson> persons = new YzjPublicCloudService(syncParam()).getAllUser();

        assertEquals(1500, persons.size());
        // The last entry's openId shows that the second page was appended after the first, in
        // order.
        assertEquals("p1499", persons.get(1499).getOpenId());
    }

    @Test
    void publicServiceReadsNoPersonsWhenALaterPageFails() throws Exception {
        JSONArray page = new JSONArray();
        for (int i = 0; i < 1000; i++) {
            page.add(new JSONObject().fluentPut("openId", "p" + i));
        }
        byte[] firstPage = new JSONObject().fluentPut("data", page).toJSONString().getBytes(StandardCharsets.UTF_8);
        AtomicInteger requests = new AtomicInteger();
        // The first request gets a full page of 1000 with status 200 and every later one gets 503
        // with no body (length -1), so the service's read of the second page fails.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/openaccess/input/person/getall", exchange -> {
            boolean first = requests.getAndIncrement() == 0;
            exchange.sendResponseHeaders(first ? 200 : 503, first ? firstPage.length : -1);
            exchange.getResponseBody().write(first ? firstPage : new byte[0]);
            exchange.close();
        });
        failing.start();
        SyncParam syncParam = syncParam();
        syncParam.setYzjUrl("http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            // The whole result is empty: the 1000 persons already read are not kept once a later
            // page fails.
            assertTrue(new YzjPublicCloudService(syncParam).getAllUser().isEmpty());
        } finally {
            // Stopping in finally shuts the extra server down even when the assertion fails.
            failing.stop(0);
        }
    }

    @Test
    void publicServiceReadsPartTimeJobsWithTheirOrgIds() {
        List<YzjPartJob> jobs = new YzjPublicCloudService(syncParam()).getAllUserPartJob();

        assertEquals(1, jobs.size());
        // Joining the three fields checks openId, orgId and jobTitle in one assertion.
        assertEquals("p1|d4|顾问", jobs.get(0).getOpenId() + "|" + jobs.get(0).getOrgId() + "|" + jobs.get(0).getJobTitle());
    }

    @Test
    void privateServiceMapsPartTimeDepartmentPathsToOrgIds() {
        SyncParam syncParam = syncParam();
        // One backslash between the levels, so the key matches p1's department path as parsed from
        // the server's JSON.
        syncParam.getOrgDepIdMap().put("集团\\华东", "d4");

        List<YzjPartJob> jobs = new YzjPrivateCloudService(syncParam).getAllUserPartJob();

        // p2's path is absent from the map, yet its entry is kept with a null orgId rather than
        // dropped; the order follows the server's list.
        assertEquals(2, jobs.size());
        assertEquals("d4", jobs.get(0).getOrgId());
        assertEquals(null, jobs.get(1).getOrgId());
    }
}
