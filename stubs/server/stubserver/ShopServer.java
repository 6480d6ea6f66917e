package stubserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN for the shop server (https://www.shop.example/usecode.php), which can't be had here.
 * POST field "code": answers the number of usages of a code that a test's own call registered,
 * once per code; any other code gets a non-number answer. Nothing is registered by default.
 * HTTPS on 127.0.0.1:443 with the keystore the build makes (target/shop.p12).
 */
public class ShopServer {

	private final Map<String, Integer> codes = new HashMap<>();
	private HttpsServer server;

	/**
	 * For tests only: the code redeems the given usages once.
	 */
	public synchronized void register(String code, int usages) {
		codes.put(code, usages);
	}

	private synchronized Integer redeem(String code) {
		return codes.remove(code);
	}

	public void start(String keystore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/usecode.php", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String code = "";
			for (String pair : body.split("&"))
				if (pair.startsWith("code="))
					code = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
			Integer usages = redeem(code);
			byte[] answer = (usages == null ? "ungueltig" : usages.toString()).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}
}
