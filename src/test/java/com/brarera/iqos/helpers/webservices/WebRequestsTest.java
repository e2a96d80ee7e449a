/*
 * Sends the app's webservice requests to a local BackendServer and checks both sides: what the
 * callback received and what the server recorded. Each test builds a request around a fresh
 * Result, executes it and waits on await before reading the code and content. setUp prepares the
 * server and requires a terms request to answer 200. As a result, every test starts against a
 * backend that is already responding.
 */
package com.brarera.iqos.helpers.webservices;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport.Result;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.DeleteConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.PostConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.consumer.ProductInfoRequest;
import com.brarera.iqos.helpers.webservices.http.RequestConfig;
import com.brarera.iqos.helpers.webservices.media.SignMediaUrlList;
import com.brarera.iqos.helpers.webservices.sync.ConsumerFeedbackUploadRequest;
import com.brarera.iqos.helpers.webservices.urlrequest.ConsumerFeedbackUrlRequest;
import com.brarera.iqos.services.ServiceType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class WebRequestsTest {

    /**
     * This serial gets a product answer from the backend, while the error test uses "zz" to get a
     * 404.
     */
    private static final String SERIAL = "0A002800470000C1234";

    private BackendServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = WebTestSupport.prepare();
        context = RuntimeEnvironment.getApplication();
        // If this call fails, setUp stops the test at once rather than letting it fail later on an
        // unrelated assertion.
        assertEquals(200, send(new Result(), r -> new ConsumerTermsRequest(r, context)).code);
    }

    @Test
    public void getSendsTheQueryInTheUrlAndTheCommonHeadersAsHeaders() throws Exception {
        Result result = send(new Result(), r -> new ProductInfoRequest(r, context, SERIAL));
        assertEquals(SERIAL, new JSONArray(result.content).getJSONObject(0).getString("DeviceSerialNumber"));
        BackendServer.Recorded request = server.lastRequest("/consumer/ProductInfo");
        assertEquals("GET", request.method);
        // The serial travels only in the query string and not as a header, while a, Accept and
        // Authorization do arrive as headers.
        assertEquals(SERIAL, request.query.get("serialNumber"));
        assertNull(request.header("serialNumber"));
        assertEquals("MOBILE", request.header("a"));
        assertEquals("application/json", request.header("Accept"));
        // The bearer value must equal the access token that SettingsStore holds at the time of the
        // check.
        assertEquals("Bearer " + SettingsStore.getInstance().getAuthToken().getAccessToken(), request.header("Authorization"));
    }

    @Test
    public void postAndDeleteSendTheirBodyAndTheConsumerHeader() throws Exception {
        String consumer = SettingsStore.getInstance().getConsumerUuid();
        ArrayList<String> codes = new ArrayList<>(Collections.singletonList("TC"));
        assertEquals(200, send(new Result(), r -> new PostConsumerTermsRequest(codes, 1, r, context)).code);
        assertEquals(consumer, server.lastRequest("/ConsumerTermAndConditions").header("c"));
        // The server keeps accepted terms per consumer uuid, mapping code TC to "1", the value
        // passed as the second constructor argument.
        assertEquals("1", server.acceptedTerms(consumer).get("TC"));

        assertEquals(200, send(new Result(), r -> new DeleteConsumerTermsRequest(codes, 1, r, context)).code);
        assertEquals("DELETE", server.lastRequest("/ConsumerTermAndConditions").method);
        // Deleting the same code with the same value leaves that consumer with no accepted terms.
        assertTrue(server.acceptedTerms(consumer).isEmpty());
    }

    @Test
    public void putUploadsTheZippedFeedbackToTheUrlTheServiceGave() throws Exception {
        // The upload URL is read from the Url field of the first response and is used as given for
        // the upload.
        String url = new JSONObject(send(new Result(), r -> new ConsumerFeedbackUrlRequest(r, context)).content).getString("Url");
        assertEquals(200, send(new Result(), r -> new ConsumerFeedbackUploadRequest(url, "Works well", "GENERAL", r, context)).code);
        BackendServer.Upload upload = server.uploads().get(0);
        // The request is looked up by the URL's last path segment; for example, ".../upload/abc"
        // gives "/abc".
        assertEquals("PUT", server.lastRequest(url.substring(url.lastIndexOf('/'))).method);
        // The uploaded archive has an entry named ConsumerFeedback.json holding a JSON array, and
        // its first object carries the comment and the consumer id.
        JSONObject feedback = new JSONArray(upload.entries.get("ConsumerFeedback.json")).getJSONObject(0);
        assertEquals("Works well", feedback.getString("Comment"));
        assertEquals(SettingsStore.getInstance().getConsumerUuid(), feedback.getString("ConsumerId"));
    }

    @Test
    public void errorBodiesAndMaintenanceReachTheCallback() throws Exception {
        Result missing = send(new Result(), r -> new ProductInfoRequest(r, context, "zz"));
        assertEquals(404, missing.code);
        assertEquals("404: Unknown serial number", missing.message());

        // In maintenance mode the same serial that succeeded before answers 503, and that error
        // also reaches the callback.
        server.setMaintenance(true);
        Result down = send(new Result(), r -> new ProductInfoRequest(r, context, SERIAL));
        assertEquals(503, down.code);
        assertEquals("503: backend_down", down.message());
    }

    @Test
    public void downloadArrivesAsAFile() throws Exception {
        // This media file exists under stubs/backend/files, and the download is compared with it
        // byte for byte.
        String name = "utility/assets_v3/D0028_P0047_M1_STD.png";
        Result signed = send(new Result(), r -> new SignMediaUrlList(new String[]{name}, r, context));
        String url = new JSONArray(signed.content).getJSONObject(0).getString("Url");

        // For a download, content holds the path of the received file rather than the body, so the
        // bytes are read from disk.
        Result download = send(new Result(), r -> new PlainGetRequest(url, r, context));
        assertEquals(200, download.code);
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/" + name).toPath()),
                Files.readAllBytes(new File(download.content).toPath()));
    }

    @Test
    public void configJoinsTheServiceBaseAndRefusesAFullUrlAfterIt() {
        // The URL is the server base, then the CONSUMER service segment "consumer/", then the
        // relative path.
        RequestConfig config = new RequestConfig.RequestConfigBuilder()
                .withServiceType(ServiceType.CONSUMER).withRelativeUrl("ProductInfo").withOffline(true).build();
        assertEquals(server.getBaseUrl() + "consumer/ProductInfo", config.getUrl());
        assertTrue(config.isOffline());
        try {
            // Setting a full URL after a relative one must throw IllegalArgumentException;
            // reaching the next line fails the test.
            new RequestConfig.RequestConfigBuilder().withRelativeUrl("x").withFullUrl("http://127.0.0.1/");
            throw new AssertionError("mixed URL accepted");
        } catch (IllegalArgumentException expected) {
            // a full URL cannot follow a relative one
        }
    }

    /**
     * Lets each test build its request around the Result that send passes in.
     */
    private interface Factory {
        com.obdefen.support.webservices.WebserviceRequest make(Result result);
    }

    private static Result send(Result result, Factory factory) throws InterruptedException {
        // execute starts the request and await then waits for the outcome, so send returns a
        // Result already filled in.
        factory.make(result).execute();
        return result.await();
    }
}
