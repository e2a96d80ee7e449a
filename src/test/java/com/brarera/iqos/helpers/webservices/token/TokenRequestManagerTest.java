/*
 * Checks how requests obtain, reuse and renew tokens against the BackendServer. Each test starts
 * from WebTestSupport.prepare, fires request classes with a Result or a throwaway callback, and
 * then inspects the server's recorded /token calls (grant type, form body, the "m" header) and the
 * tokens left in the settings store. Expiry is forced by zeroing a stored token's timestamp and
 * writing it back. Where a request's result is not awaited, waitForToken polls the server instead.
 */
package com.brarera.iqos.helpers.webservices.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brarera.iqos.auth.AuthToken;
import com.brarera.iqos.helpers.config.ConfigManager;
import com.brarera.iqos.helpers.preferences.SettingsStore;
import com.brarera.iqos.helpers.webservices.WebTestSupport;
import com.brarera.iqos.helpers.webservices.WebTestSupport.Result;
import com.brarera.iqos.helpers.webservices.consumer.ConsumerTermsRequest;
import com.brarera.iqos.helpers.webservices.media.SignMediaUrlList;
import com.brarera.iqos.helpers.webservices.products.ConsumerProductsRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class TokenRequestManagerTest {

    private BackendServer server;
    private Context context;
    private SettingsStore settings;

    @Before
    public void setUp() {
        // prepare runs before every test, so the server is reset and no credentials or tokens
        // survive from a previous test.
        server = WebTestSupport.prepare();
        context = RuntimeEnvironment.getApplication();
        settings = SettingsStore.getInstance();
    }

    @Test
    public void signedInUserGetsATokenByPasswordGrantThatLaterRequestsReuse() throws Exception {
        settings.setCredentials("ann@example.com", "secret");

        Result terms = new Result();
        new ConsumerTermsRequest(terms, context).execute();
        assertEquals(200, terms.await().code);
        // The form body is URL-encoded, so the "@" of the user name is sent as "%40".
        assertTrue(server.lastRequest("/token").bodyText().contains("grant_type=password&username=ann%40example.com&password=secret"));
        AuthToken token = settings.getAuthToken();
        assertFalse(token.isAnonymous());

        Result products = new Result();
        new ConsumerProductsRequest(products, context).execute();
        assertEquals(200, products.await().code);
        // Exactly one password grant for two requests shows that the products request reused the
        // stored token instead of asking again.
        assertEquals(1, server.countRequests("/token", "username=ann%40example.com"));
        assertEquals("Bearer " + token.getAccessToken(), server.lastRequest("/ConsumerProductsAsync").header("Authorization"));
    }

    @Test
    public void expiredUserTokenIsRefreshedWithItsRefreshToken() throws Exception {
        settings.setCredentials("ann@example.com", "secret");
        new ConsumerTermsRequest(new Result(), context).execute();
        // The first terms request is not awaited. Polling until it reaches the server shows that
        // its token has been obtained and stored.
        waitForToken();
        AuthToken stored = settings.getAuthToken();
        String oldAccess = stored.getAccessToken();
        String oldRefresh = stored.getRefreshToken();
        // A timestamp of 0 dates the token to the epoch, so its lifetime has long passed.
        // setAuthToken writes the change back to the store.
        stored.setTimestamp(0);
        settings.setAuthToken(stored);

        Result terms = new Result();
        new ConsumerTermsRequest(terms, context).execute();
        assertEquals(200, terms.await().code);
        assertTrue(server.lastRequest("/token").bodyText().contains("grant_type=refresh_token"));
        assertTrue(server.lastRequest("/token").bodyText().contains("refresh_token=" + oldRefresh));
        assertNotEquals(oldAccess, settings.getAuthToken().getAccessToken());
    }

    @Test
    public void aRefusedRefreshFallsBackToThePasswordWhoseRefusalReachesTheRequest() throws Exception {
        settings.setCredentials("ann@example.com", "secret");
        new ConsumerTermsRequest(new Result(), context).execute();
        waitForToken();
        // The password is changed before the refresh token is made unusable. When the refresh is
        // refused, the fallback password grant then carries "changed", and that refusal's 400
        // reaches the callback. A count of exactly one such grant means the fallback is not
        // retried.
        settings.setCredentials("ann@example.com", "changed");
        AuthToken stored = settings.getAuthToken();
        stored.setRefreshToken("unknown");
        stored.setTimestamp(0);
        settings.setAuthToken(stored);

        Result terms = new Result();
        new ConsumerTermsRequest(terms, context).execute();
        assertEquals(400, terms.await().code);
        assertEquals(1, server.countRequests("/token", "grant_type=password&username=ann%40example.com&password=changed"));
    }

    @Test
    public void waitingRequestsShareOneTokenRequest() throws Exception {
        Result first = new Result();
        Result second = new Result();
        new ConsumerTermsRequest(first, context).execute();
        new ConsumerTermsRequest(second, context).execute();
        assertEquals(200, first.await().code);
        assertEquals(200, second.await().code);
        // With no credentials set, the two concurrent requests trigger exactly one anonymous token
        // request, and that token is stored in the user slot.
        assertEquals(1, server.countRequests("/token", "username=anonymous"));
        assertTrue(settings.getAuthToken().isAnonymous());
    }

    @Test
    public void backgroundRequestUsesTheDefaultMarketTokenAndLeavesTheUserSlotEmpty() throws Exception {
        Result signed = new Result();
        // With true as the last argument, this request is expected to take the default-market path
        // checked below, not the user slot.
        new SignMediaUrlList(new String[]{"utility/meta_configuration.json"}, signed, context, true).execute();
        assertEquals(200, signed.await().code);
        BackendServer.Recorded login = server.lastRequest("/token");
        assertTrue(login.bodyText().contains("username=anonymous&password=any"));
        // The "m" header of the token call carries the configured default market.
        assertEquals(ConfigManager.getInstance().getDefaultMarket(), login.header("m"));
        assertNull(settings.getAuthToken());
        assertNotNull(settings.getDefaultMarketAuthToken());
        assertEquals("Bearer " + settings.getDefaultMarketAuthToken().getAccessToken(),
                server.lastRequest("/SignMediaUrlList").header("Authorization"));
    }

    @Test
    public void secureRequestWithoutAnyTokenIsNotSent() throws Exception {
        // The products request is fired first with no token at all. Waiting until the terms
        // request has reached the server gives it time to go out, and a count of zero shows it was
        // held back.
        new ConsumerProductsRequest(new Result(), context).execute();
        new ConsumerTermsRequest(new Result(), context).execute();
        waitForToken();
        assertEquals(0, server.countRequests("/ConsumerProductsAsync"));
    }

    private void waitForToken() throws InterruptedException {
        // At most 100 polls of 100 ms, about 10 s. It returns without failing if the endpoint is
        // never hit, and leaves that to the assertions that follow.
        for (int i = 0; i < 100 && server.countRequests("/ConsumerTermAndConditions") == 0; i++) {
            Thread.sleep(100);
        }
    }
}
