/*
 * ServerStandIn: a plain stand-in for the real server that the code calls the Bridge (a server that
 * runs services on its nodes), which cannot be had here. It is not that server: it has one node, keeps
 * the deployed services in memory and lets the project's code run against it.
 *
 * Start: java [-Dstandin.user=U] [-Dstandin.password=P] [-Dstandin.node=N] stubs/ServerStandIn.java [consolePort] [servicePort]
 * (defaults admin, admin, this machine's canonical host name in lower case, 8080 and 24700; port 0 takes
 * a free port). It listens on localhost only and prints "ready" with both ports once they listen.
 *
 * Console, HTTPS with a self-signed key made at start (keytool), basic authentication (else 401):
 *   POST /deploy?name=FILE&override=B&overrideSettings=B&start=B   body: the repository, a zip archive
 *   POST /services/NAME/start?node=NODE
 *   POST /services/NAME/stop?node=NODE&timeout=N                   (stops at once)
 * Each answer is an Errorlist, <Errorlist/> on success, else HTTP 200 with these codes:
 *   DEPLOY_01 repository is no zip archive (or an empty one)   DEPLOY_02 service exists, override false
 *   DEPLOY_03 no repository name                               SERVICE_01 service not deployed
 *   SERVICE_02 unknown node                                    CONSOLE_01 unknown request (HTTP 404)
 * Service port, HTTP: any request to /NAME/... of a started service is answered 200 with
 *   <request method="..." path="..."><header name="..." value="..."/>...<body>...</body></request>;
 *   a service that is not deployed answers 404, one that is not started 503.
 *   POST .../keycloak/realms/PAS/protocol/openid-connect/token with a password grant (form) answers
 *   {"access_token":"...","token_type":"Bearer"} for the user and password above, else 401 invalid_grant.
 */
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServerStandIn
{
	static final String TOKEN_PATH = "/keycloak/realms/PAS/protocol/openid-connect/token";
	static String user, password, node;
	/**
	 * deployed service name -> started on the node
	 */
	static final Map<String, Boolean> services = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception
	{
		user = System.getProperty("standin.user", "admin");
		password = System.getProperty("standin.password", "admin");
		node = System.getProperty("standin.node", InetAddress.getLocalHost().getCanonicalHostName().toLowerCase());
		System.out.println("ServerStandIn settings: standin.user=" + user + " standin.password=" + password + " standin.node=" + node);
		InetAddress local = InetAddress.getLoopbackAddress();
		HttpsServer console = HttpsServer.create(new InetSocketAddress(local, args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		console.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		console.createContext("/", ServerStandIn::console).setAuthenticator(new BasicAuthenticator("console")
		{
			@Override
			public boolean checkCredentials(String givenUser, String givenPassword)
			{
				return user.equals(givenUser) && password.equals(givenPassword);
			}
		});
		HttpServer service = HttpServer.create(new InetSocketAddress(local, args.length > 1 ? Integer.parseInt(args[1]) : 24700), 0);
		service.createContext("/", ServerStandIn::service);
		for (HttpServer server : new HttpServer[] { console, service })
		{
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println("ready: console https://localhost:" + console.getAddress().getPort() + " service http://localhost:" + service.getAddress().getPort());
	}

	static SSLContext sslContext() throws Exception
	{
		Path folder = Files.createTempDirectory("standin");
		File store = folder.resolve("key.p12").toFile();
		folder.toFile().deleteOnExit();
		store.deleteOnExit();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "standin",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin", "-keypass", "standin").inheritIO().start();
		if (keytool.waitFor() != 0)
		{
			throw new IOException("keytool failed");
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(store, "standin".toCharArray()), "standin".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	static synchronized void console(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
		String[] path = exchange.getRequestURI().getPath().split("/");
		byte[] body = exchange.getRequestBody().readAllBytes();
		String error = !exchange.getRequestMethod().equals("POST") ? null
				: path.length == 2 && path[1].equals("deploy") ? deploy(query.get("name"), body, "true".equals(query.get("override")), "true".equals(query.get("start")))
				: path.length == 4 && path[1].equals("services") && path[3].matches("start|stop") ? configure(path[2], path[3].equals("start"), query.get("node"))
				: null;
		log(exchange, error == null ? 404 : 200);
		if (error == null)
		{
			send(exchange, 404, "text/xml", "<Errorlist>" + error("CONSOLE_01", "Unknown request: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()) + "</Errorlist>");
		}
		else
		{
			send(exchange, 200, "text/xml", error.isEmpty() ? "<Errorlist/>" : "<Errorlist>" + error + "</Errorlist>");
		}
	}

	/**
	 * Returns "" when deployed, else the Error entry.
	 */
	static String deploy(String name, byte[] repository, boolean override, boolean start)
	{
		if (name == null || name.isEmpty())
		{
			return error("DEPLOY_03", "No repository name given.");
		}
		int entries = 0;
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(repository)))
		{
			for (; zip.getNextEntry() != null; entries++)
			{
				zip.readAllBytes();
			}
		}
		catch (IOException e)
		{
			entries = 0;
		}
		if (entries == 0)
		{
			return error("DEPLOY_01", "Repository '" + name + "' is no zip archive.");
		}
		String service = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
		if (services.containsKey(service) && !override)
		{
			return error("DEPLOY_02", "Service '" + service + "' already exists.");
		}
		services.put(service, start);
		return "";
	}

	/**
	 * Starts or stops the service on the node; returns "" when done, else the Error entry.
	 */
	static String configure(String service, boolean start, String onNode)
	{
		if (!services.containsKey(service))
		{
			return error("SERVICE_01", "Service '" + service + "' is not deployed.");
		}
		if (!node.equalsIgnoreCase(onNode))
		{
			return error("SERVICE_02", "Node '" + onNode + "' is unknown.");
		}
		services.put(service, start);
		return "";
	}

	static void service(HttpExchange exchange) throws IOException
	{
		byte[] body = exchange.getRequestBody().readAllBytes();
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("POST") && path.endsWith(TOKEN_PATH))
		{
			Map<String, String> grant = form(new String(body, StandardCharsets.UTF_8));
			boolean granted = "password".equals(grant.get("grant_type")) && user.equals(grant.get("username")) && password.equals(grant.get("password"));
			byte[] token = new byte[24];
			new SecureRandom().nextBytes(token);
			log(exchange, granted ? 200 : 401);
			send(exchange, granted ? 200 : 401, "application/json", granted ? "{\"access_token\":\"" + Base64.getUrlEncoder().withoutPadding().encodeToString(token) + "\",\"token_type\":\"Bearer\"}"
					: "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid user credentials\"}");
			return;
		}
		String[] segments = path.split("/");
		String name = segments.length > 1 ? segments[1] : "";
		Boolean started = services.get(name);
		int status = started == null ? 404 : started ? 200 : 503;
		log(exchange, status);
		if (status != 200)
		{
			send(exchange, status, "text/plain", "Service '" + name + "' is " + (started == null ? "not deployed." : "not started."));
			return;
		}
		StringBuilder answer = new StringBuilder("<request method=\"" + escape(exchange.getRequestMethod()) + "\" path=\"" + escape(exchange.getRequestURI().toString()) + "\">");
		exchange.getRequestHeaders().forEach((header, values) -> values.forEach(value -> answer.append("<header name=\"" + escape(header) + "\" value=\"" + escape(value) + "\"/>")));
		send(exchange, 200, "text/xml", answer.append("<body>" + escape(new String(body, StandardCharsets.UTF_8)) + "</body></request>").toString());
	}

	static Map<String, String> form(String text)
	{
		Map<String, String> fields = new HashMap<>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&"))
		{
			String[] nameAndValue = pair.split("=", 2);
			fields.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8), nameAndValue.length > 1 ? URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	static String error(String code, String message)
	{
		return "<Error code=\"" + code + "\" message=\"" + escape(message) + "\"/>";
	}

	static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void log(HttpExchange exchange, int status)
	{
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
	}

	static void send(HttpExchange exchange, int status, String type, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
