/*
 * Runs FileDown against a local HttpServer that serves one fixed random body under several paths.
 * These give ranged answers, a ranged answer that breaks off once, whole-body answers with and
 * without a length, a relative redirect and a 500 error. Each test builds a FileDown with a
 * Recorder as its listener, starts it, and waits on the Recorder's latch. It then checks the
 * callback counts, the lengths FileDown reports and the file's bytes against the body.
 */
package cs.utils.io.filedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Filled from Random(7) in startServer, so every run serves the same 10001 bytes.
	 */
	private final byte[] body = new byte[10001];
	private final AtomicInteger failHits = new AtomicInteger();
	/**
	 * Set by the first ranged request to /flaky, which is the only answer that gets cut short.
	 */
	private final AtomicBoolean dropped = new AtomicBoolean();
	private HttpServer server;
	private String base;

	/** counts what the listener hears */
	static class Recorder implements DownloadListener {
		final AtomicInteger speeds = new AtomicInteger();
		final AtomicInteger subThreads = new AtomicInteger();
		final AtomicInteger fails = new AtomicInteger();
		/**
		 * A count of one means whichever of onComplete or onFail arrives first releases the test.
		 * Any later onFail still shows up in fails.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		public void onDataWrited(FileDown fileDown, double speed) {
			speeds.incrementAndGet();
		}

		public void onSubThreadComplete(FileDown fileDown, DownloadThread downloadThread) {
			subThreads.incrementAndGet();
		}

		public void onComplete(FileDown fileDown) {
			done.countDown();
		}

		public void onFail(FileDown fileDown) {
			fails.incrementAndGet();
			done.countDown();
		}
	}

	@Before
	public void startServer() throws IOException {
		new Random(7).nextBytes(body);
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", exchange -> serve(exchange, false));
		server.createContext("/flaky", exchange -> serve(exchange, true));
		server.createContext("/nolength", exchange -> whole(exchange, 0));
		server.createContext("/norange", exchange -> whole(exchange, body.length));
		server.createContext("/redirect", exchange -> {
			// A relative Location, which resolved against the /redirect address gives base +
			// "file", as the first test asserts.
			exchange.getResponseHeaders().add("Location", "file");
			// A length of -1 sends the 302 with no body.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.createContext("/fail", exchange -> {
			failHits.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** answers a Range with its bytes; on /flaky the first ranged answer breaks off halfway */
	private void serve(HttpExchange exchange, boolean flaky) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0, to = body.length - 1;
		if (range != null) {
			// Expects the form "bytes=from-to" with both ends given. For example,
			// "bytes=3334-6667" gives from 3334, to 6667 and length 3334.
			String[] ends = range.substring("bytes=".length()).split("-");
			from = Integer.parseInt(ends[0]);
			to = Integer.parseInt(ends[1]);
		}
		int length = to - from + 1;
		exchange.sendResponseHeaders(range == null ? 200 : 206, length);
		// compareAndSet lets exactly one ranged request on /flaky see drop as true.
		boolean drop = flaky && range != null && dropped.compareAndSet(false, true);
		OutputStream out = exchange.getResponseBody();
		// A dropped answer declares the full length but writes only half of it (1667 of 3334
		// bytes) and then closes, so the client's stream ends early.
		out.write(body, from, drop ? length / 2 : length);
		out.close();
	}

	/** answers the whole body with 200 whatever the Range; length 0 sends it chunked, with no length */
	private void whole(HttpExchange exchange, long length) throws IOException {
		// With a length of 0, HttpServer sends the body chunked with no Content-Length. The status
		// is 200 even when a Range was asked for.
		exchange.sendResponseHeaders(200, length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void downloadsOverThreeThreadsAfterTheRedirect() throws Exception {
		File file = folder.newFile();
		Recorder recorder = new Recorder();
		FileDown down = new FileDown(base + "redirect", 2, file, 3, recorder);
		assertEquals(base + "file", down.getUrl().toString());
		assertEquals(2, down.getUrlIndex());
		// the first write only starts the interval; with no wait each later write reports a speed
		down.scanTime = 0;

		down.start();
		// Fails the test rather than hanging when no callback arrives within 20 seconds.
		assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
		assertEquals(0, recorder.fails.get());
		assertEquals(3, recorder.subThreads.get());
		assertTrue(recorder.speeds.get() >= 1);
		assertEquals(body.length, down.getTotalLength());
		assertEquals(body.length, down.getReadLength());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void resumesARangeThatBrokeOff() throws Exception {
		File file = folder.newFile();
		Recorder recorder = new Recorder();
		FileDown down = new FileDown(base + "flaky", 0, file, 3, recorder);
		down.start();
		assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
		assertTrue(dropped.get());
		assertEquals(0, recorder.fails.get());
		assertEquals(body.length, down.getReadLength());
		assertArrayEquals(body, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void retriesThenFailsOnceWhenTheServerFails() throws Exception {
		Recorder recorder = new Recorder();
		FileDown down = new FileDown(base + "fail", 0, folder.newFile(), 3, recorder);
		down.start();
		assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
		// Gives callbacks that arrive late time to land, so a second onFail would be counted.
		Thread.sleep(500);
		assertEquals(1, recorder.fails.get());
		assertEquals(0, recorder.subThreads.get());
		// the length request, each thread's first try, and at least the retries of one thread
		assertTrue(failHits.get() >= 1 + 3 + 3);
	}

	@Test
	public void failsWithoutALengthOrWhenTheRangeIsIgnored() throws Exception {
		for (String path : new String[] {"nolength", "norange"}) {
			Recorder recorder = new Recorder();
			FileDown down = new FileDown(base + path, 0, folder.newFile(), 3, recorder);
			down.start();
			assertTrue(recorder.done.await(20, TimeUnit.SECONDS));
			// The path is the assertion message, so a failure names which endpoint misbehaved.
			assertEquals(path, 1, recorder.fails.get());
		}
	}

	@Test
	public void refusesAnUnreachableServerAndANullListener() throws Exception {
		int port;
		// The port is bound and then closed at once, which leaves a port with nothing listening,
		// so connecting to it fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		try {
			new FileDown("http://127.0.0.1:" + port + "/file", 0, folder.newFile(), 3, new Recorder());
			fail();
		} catch (IOException expected) {
		}
		try {
			new FileDown(base + "file", 0, folder.newFile(), 3, null);
			fail();
		} catch (NullPointerException expected) {
		}
	}
}
