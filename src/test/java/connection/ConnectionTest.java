/*
 * Runs the connection library end to end in Robolectric against the test server whose base URL
 * comes from Screens.server(). Tests build IServerConnection objects through ConnectionFactory.
 * They either call execute() directly, where failures arrive as ConnectionException, or wrap the
 * connection in a ConnectionTask and hand it to RequestDisplacement or RequestQueue. The task
 * helper's listeners append to the shared results and errors lists, and tests wait on those lists
 * with Screens.waitFor. setUp must run before any HTTPS call so that the base URL, context and
 * truststore are in place.
 */
package connection;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvifen.app.R;
import com.lanvifen.app.Screens;

import connection.cache.CacheHolder;
import connection.cache.strategy.ICacheStrategy;
import connection.cache.strategy.OfflineCache;
import connection.cache.strategy.StandartCache;
import connection.conn.HTTPSConnection;
import connection.conn.IServerConnection;
import connection.converter.abstr.AResponseConverter;
import connection.converter.abstr.JsonRespConverter;
import connection.converter.request.MapReqConverter;
import connection.converter.response.StringRespConverter;
import connection.exception.ConnectionException;
import connection.exception.ErrorType;
import connection.listener.OnErrorListener;
import connection.listener.OnResultListener;
import connection.param.BaseParam;
import connection.task.ConnectionTask;
import connection.task.RequestDisplacement;
import connection.task.RequestQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private Context context;
    private String base;
    /**
     * Filled by the result listener with the task name, a colon and the converted result, so an
     * assertion can tell which task answered.
     */
    private final List<Object> results = new ArrayList<>();
    /**
     * Filled by the error listener; the name is not kept, so tests tell errors apart by code or by
     * order.
     */
    private final List<ConnectionException> errors = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        base = Screens.server().getBaseUrl();
        context = Screens.context();
        // Set through a static method on HTTPSConnection, before any connection in the test is
        // built.
        HTTPSConnection.setTruststore(R.raw.root_cert);
    }

    /**
     * Each call gets fresh listeners that tag successes with name, so several tasks can share the
     * two lists.
     */
    private ConnectionTask<Object> task(IServerConnection connection, final String name) {
        return new ConnectionTask<>(context, connection, new OnResultListener<Object>() {
            @Override
            public void onResult(Object result, Object sender) {
                results.add(name + ":" + result);
            }
        }, new OnErrorListener() {
            @Override
            public void onError(ConnectionException exception, long connTime, Object sender) {
                errors.add(exception);
            }
        });
    }

    private IServerConnection countries(String query) {
        return countries(null, query);
    }

    private IServerConnection countries(ICacheStrategy cache, String query) {
        // Builds a new connection on every call with the query as parameter q, so two calls with
        // the same query target the same URL and parameter.
        return ConnectionFactory.createHttpsServerConnection(cache, base + "/country_list", new StringRespConverter(), BaseParam.getInstance("q", query));
    }

    /**
     * POSTs a fixed msisdn with the given password through MapReqConverter; the test server
     * answers a wrong password with code 522, as the assertions below show.
     */
    private IServerConnection login(String password) {
        HashMap<String, String> login = new HashMap<>();
        login.put("msisdn", "7011234567");
        login.put("password", password);
        return ConnectionFactory.createHttpsServerConnection(null, base + "/login_with_user_info", new MapReqConverter(login),
                new StringRespConverter(), new StringRespConverter());
    }

    @Test
    public void answersReachTheResultListenerAndErrorsTheErrorListenerWithTheirBody() throws Exception {
        RequestDisplacement.getInstance().put(task(ConnectionFactory.createHttpsServerConnection(null,
                base + "/country_list", new StringRespConverter()), "countries"));
        RequestDisplacement.getInstance().put(task(login("wr\"ong"), "login")); // the quote stays in the value
        // Waits for two callbacks of either kind, because one request should succeed and the other
        // fail.
        Screens.waitFor(() -> results.size() + errors.size() == 2);

        // The "[{" prefix shows that the country list came back as the text of a JSON array of
        // objects.
        assertTrue(results.get(0).toString().startsWith("countries:[{"));
        assertEquals(522, (int) errors.get(0).getCode());
        // getErrorBody(String.class) turns the error response into text, and that text carries the
        // same 522 code.
        assertTrue(errors.get(0).getErrorBody(String.class).toString().contains("522"));
    }

    @Test
    public void datesParsedOnManyThreadsAtOnceComeBackRight() throws Exception {
        // Eight workers parse different dates at the same time, so any state shared between parse
        // calls would show up as a mismatch.
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<Boolean>> runs = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            // For i = 3 this gives "2026-03-13"; each thread has its own month and day.
            String day = String.format("2026-%02d-%02d", i, i + 10);
            // The expected value is parsed once on the test thread, before any concurrent parsing
            // begins.
            Date expected = JsonRespConverter.dateParse(day);
            runs.add(threads.submit(() -> {
                for (int j = 0; j < 5000; j++) {
                    // A single wrong result out of the 5000 parses makes that worker return false,
                    // and run.get() then fails the assertion.
                    if (!expected.equals(JsonRespConverter.dateParse(day))) return false;
                }
                return true;
            }));
        }
        for (Future<Boolean> run : runs) assertTrue(run.get());
        threads.shutdown();
    }

    @Test
    public void clientFailuresMapOntoErrorTypes() throws Exception {
        IServerConnection noNetwork = countries(null);
        noNetwork.setContext(context);
        // A negative timeout on this connection is expected to end as
        // NETWORK_CONNECTION_EXCEPTION, the first entry of expected.
        noNetwork.setTimeout(-1);
        IServerConnection badUrl = ConnectionFactory.createHttpsServerConnection(null, "no-url", new StringRespConverter());
        IServerConnection closedPort = ConnectionFactory.createHttpsServerConnection(null, "https://127.0.0.1:9/x", new StringRespConverter());
        // Two tries per request; the assertion at the end checks that a request already sent over
        // the socket is not repeated.
        HTTPSConnection.setTries(2);
        // Port 0 picks a free port on loopback, and the backlog of 1 is enough for the single
        // expected connection.
        ServerSocket lost = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); // reads a request, answers nothing
        AtomicInteger requests = new AtomicInteger();
        new Thread(() -> {
            try {
                // Each accepted socket is counted, has up to 4096 bytes of its request read, and
                // is closed without a reply. The loop ends when lost.close() makes accept() throw.
                for (Socket s; (s = lost.accept()) != null; s.close()) {
                    requests.incrementAndGet();
                    s.getInputStream().read(new byte[4096]);
                }
            } catch (IOException ignored) {
            }
        }).start();
        IServerConnection answerLost = ConnectionFactory.createHttpServerConnection(null, "http://127.0.0.1:" + lost.getLocalPort()
                + "/service_add", new MapReqConverter(new HashMap<String, String>()), new StringRespConverter(), null);
        // Indexes match connections: entry i is the error type that connection i must raise.
        ErrorType[] expected = {ErrorType.NETWORK_CONNECTION_EXCEPTION, ErrorType.MALFORMED_EXCEPTION, ErrorType.SERVER_CONNECTON_EXCEPTION,
                ErrorType.SERVER_CONNECTON_EXCEPTION};
        IServerConnection[] connections = {noNetwork, badUrl, closedPort, answerLost};
        for (int i = 0; i < connections.length; i++) {
            try {
                connections[i].setContext(context);
                connections[i].execute();
                // Reached only if execute() returns normally, which must not happen for any of the
                // four.
                fail();
            } catch (ConnectionException e) {
                // Only the numeric codes are compared, not the exception types.
                assertEquals(expected[i].getCode(), e.getCode());
            }
        }
        // Closing the server socket also ends the accepting thread.
        lost.close();
        assertEquals("a request that went out is not sent again", 1, requests.get());
    }

    @Test
    public void cacheStrategiesAnswerFromTheCacheByTag() throws Exception {
        CacheHolder.getInstance().put("cached", "from cache");
        // This is the same closed port that fails above, so the answer can only come from
        // CacheHolder under the tag "cached".
        IServerConnection standard = ConnectionFactory.createHttpsServerConnection(new StandartCache(), "https://127.0.0.1:9/x", new StringRespConverter());
        standard.setTag("cached");
        assertEquals("from cache", standard.execute());
        IServerConnection cacheFirst = ConnectionFactory.createHttpsServerConnection(OfflineCache.getInstance(true), base + "/country_list", new StringRespConverter());
        cacheFirst.setContext(context);
        // The first call has no cached value for the URL, so it returns the live country list.
        assertTrue(cacheFirst.execute().toString().startsWith("[{"));
        // With no tag set, the result is cached under the URL, and a second execute() returns that
        // cached value.
        assertEquals(cacheFirst.execute(), CacheHolder.getInstance().getObject(base + "/country_list"));

        // This converter always yields null, so a non-null answer from networkFirst can only come
        // from the cache.
        AResponseConverter<Object> nothing = new AResponseConverter<Object>() {
            @Override
            public Object get() {
                return null;
            }
        };
        IServerConnection networkFirst = ConnectionFactory.createHttpsServerConnection(OfflineCache.getInstance(false), base + "/country_list", nothing);
        networkFirst.setContext(context);
        networkFirst.setTag("cached");
        assertEquals("from cache", networkFirst.execute());
        CacheHolder.getInstance().removeObject("cached");
        // Once the tagged entry is removed, the null network result passes through unchanged.
        assertNull(networkFirst.execute());
    }

    @Test
    public void anEqualRequestStillRunningRunsOnceForTheNewestListener() throws Exception {
        ConnectionTask<Object> first = task(countries("same"), "first");
        ConnectionTask<Object> second = task(countries("same"), "second");
        ConnectionTask<Object> cachedFirst = task(countries(OfflineCache.getInstance(false), "cached"), "cachedFirst");
        ConnectionTask<Object> cachedSecond = task(countries(OfflineCache.getInstance(false), "cached"), "cachedSecond");
        // All four are put straight after each other, so the first of each equal pair is still
        // running when its twin arrives.
        for (ConnectionTask<Object> task : Arrays.asList(first, second, cachedFirst, cachedSecond)) {
            RequestDisplacement.getInstance().put(task);
        }
        Screens.waitFor(() -> results.size() == 2);
        // This extra wait gives a duplicate callback time to arrive, so that the size check below
        // would catch it.
        Screens.idle(500);

        assertEquals(2, results.size());
        assertTrue(results.stream().anyMatch(r -> r.toString().startsWith("second:")));
        assertTrue(results.stream().anyMatch(r -> r.toString().startsWith("cachedSecond:")));
        // The newer task never runs itself, yet its name appears in results: the running request's
        // answer goes to the newest listener.
        assertEquals(AsyncTask.Status.PENDING, second.getStatus());
        assertEquals(AsyncTask.Status.PENDING, cachedSecond.getStatus());

        // The two requests differ only in their POST body, and both must run.
        IServerConnection right = login("secret"), wrong = login("wrong"); // the same URL and tag, another body
        right.setTag("login");
        wrong.setTag("login");
        RequestDisplacement.getInstance().put(task(right, "right"));
        RequestDisplacement.getInstance().put(task(wrong, "wrong"));
        Screens.waitFor(() -> results.size() + errors.size() == 4);
        // Index 2 follows the two results of the first half; only "right" succeeds, and "wrong"
        // gives the only error.
        assertTrue(results.get(2).toString().startsWith("right:{"));
        assertEquals(522, (int) errors.get(0).getCode());
    }

    @Test
    public void queuedRequestsRunOneAtATimeInArrivalOrder() throws Exception {
        List<ConnectionTask<Object>> tasks = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            tasks.add(task(countries(name), name));
            RequestQueue.getInstance().put(tasks.get(tasks.size() - 1));
        }
        // Right after the puts, only the first task may have started; the queue holds the others
        // back.
        assertEquals(AsyncTask.Status.PENDING, tasks.get(1).getStatus());
        assertEquals(AsyncTask.Status.PENDING, tasks.get(2).getStatus());
        Screens.waitFor(() -> results.size() == 3);

        for (int i = 0; i < 3; i++) {
            // A char plus a String concatenates, so for i = 1 the expected prefix is "b:[{".
            assertTrue(results.get(i).toString().startsWith("abc".charAt(i) + ":[{"));
        }
    }
}
