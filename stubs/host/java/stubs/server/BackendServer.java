/*
 * Stand-in for the app's back-end, which can't be had: a small server on the JDK's HttpServer.
 * It listens on 127.0.0.1 at the port of the JVM property http.proxyPort, and every host the app
 * names reaches it through the JVM proxy setting. XML commands (a POST with a "func" header,
 * stubs/README.md) go to the command registered under that name, whatever the host and path;
 * other requests go to the page registered for their host and path. The data comes from
 * server-data.xml on the class path and what requests change stays in memory for the run.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BackendServer {

	/** One command group or set of pages; registers its handlers on the server. */
	public interface Group {
		void register(BackendServer server);
	}

	/** The groups this server answers, one line each. */
	private static final Group[] GROUPS = {
			new StartCommands(),
			new HomeCommands(),
			new TrafficCommands(),
			new AccountCommands(),
			new WebRoutes(),
			new CameraCommands(),
			new TravelCommands(),
			new ViolationCommands(),
			new ContactsCommands(),
			new CameraServiceCommands(),
	};

	private static BackendServer instance;

	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();

	private final Map<String, Command> commands = new HashMap<String, Command>();

	private final List<Object[]> pages = new ArrayList<Object[]>();

	/** "host func" of the commands that answer HTTP 503 once (a test's switch, see unavailableOnce). */
	private final List<String> unavailable = new ArrayList<String>();

	private final int port;

	private final AtomicInteger busy = new AtomicInteger();

	private volatile long lastAnswered;

	private BackendServer(int port) {
		this.port = port;
	}

	/** Starts the server once per JVM and returns it; later calls return the same server. */
	public static synchronized BackendServer start() {
		if (instance != null) {
			return instance;
		}
		if (System.getProperty("http.proxyHost") == null) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(Integer.getInteger("http.proxyPort", 18089)));
		}
		BackendServer server = new BackendServer(Integer.getInteger("http.proxyPort", 18089));
		server.load();
		for (Group group : GROUPS) {
			group.register(server);
		}
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", server.port), 50);
			http.createContext("/", server::track);
			http.setExecutor(Executors.newFixedThreadPool(8, runnable -> {
				Thread thread = new Thread(runnable, "backend-server");
				thread.setDaemon(true);
				return thread;
			}));
			http.start();
		} catch (IOException e) {
			throw new IllegalStateException("backend server can't listen on 127.0.0.1:" + server.port, e);
		}
		instance = server;
		return server;
	}

	/** Starts the server and keeps it running. */
	public static void main(String[] args) throws InterruptedException {
		BackendServer server = start();
		System.out.println("backend server on 127.0.0.1:" + server.port);
		Thread.currentThread().join();
	}

	public int getPort() {
		return port;
	}

	/** Registers the handler of the XML command sent with header "func: name". */
	public void command(String name, Command command) {
		commands.put(name.toLowerCase(), command);
	}

	/** Registers a page for a host (null = any host) and every path that starts with pathPrefix. */
	public void page(String host, String pathPrefix, WebPage page) {
		pages.add(new Object[] { host, pathPrefix, page });
	}

	/** Makes the next command func sent to host answer HTTP 503, as a host that is down would. */
	public synchronized void unavailableOnce(String host, String func) {
		unavailable.add(host + " " + func.toLowerCase());
	}

	// ---- data

	private void load() {
		try (InputStream in = BackendServer.class.getResourceAsStream("/server-data.xml")) {
			if (in == null) {
				throw new IllegalStateException("server-data.xml is not on the class path");
			}
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				NamedNodeMap attributes = node.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					row.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
				}
				table(node.getNodeName()).add(row);
			}
		} catch (IllegalStateException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("can't read server-data.xml", e);
		}
	}

	/**
	 * The records of a table (a data element name, or a name requests record under). The list is
	 * live: handlers change it; others read it through records().
	 */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> table = tables.get(name);
		if (table == null) {
			table = new ArrayList<Map<String, String>>();
			tables.put(name, table);
		}
		return table;
	}

	/** A copy of a table as it is now, e.g. what requests recorded under that name. */
	public synchronized List<Map<String, String>> records(String name) {
		List<Map<String, String>> copy = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(name)) {
			copy.add(new LinkedHashMap<String, String>(row));
		}
		return copy;
	}

	/** The records of a table whose field equals the value. */
	public synchronized List<Map<String, String>> select(String name, String field, String value) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(name)) {
			if (value != null && value.equals(row.get(field))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The first record of a table whose field equals the value, or null. */
	public synchronized Map<String, String> find(String name, String field, String value) {
		List<Map<String, String>> rows = select(name, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Adds a record to a table, stamped with the time it was made. */
	public synchronized Map<String, String> add(String name, Map<String, String> row) {
		row.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
		table(name).add(row);
		return row;
	}

	/** The user of that name whose password matches, or null. */
	public synchronized Map<String, String> user(String username, String password) {
		Map<String, String> user = find("user", "username", username);
		return user != null && user.get("password").equals(password) ? user : null;
	}

	// ---- transport

	/** Counts the requests being answered, so a test can wait until the server is quiet. */
	private void track(HttpExchange exchange) throws IOException {
		busy.incrementAndGet();
		try {
			exchange(exchange);
		} finally {
			lastAnswered = System.currentTimeMillis();
			busy.decrementAndGet();
		}
	}

	/**
	 * Waits until no request has been answered or pending for the given time: the work an
	 * earlier test left running (replies and the requests they lead to) has then ended.
	 */
	public void awaitQuiet(long quietMs) throws InterruptedException {
		while (busy.get() > 0 || System.currentTimeMillis() - lastAnswered < quietMs) {
			Thread.sleep(50);
		}
	}

	private void exchange(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
				if (host != null && host.indexOf(':') > 0) {
					host = host.substring(0, host.indexOf(':'));
				}
			}
			String path = uri.getPath() == null ? "/" : uri.getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String func = exchange.getRequestHeaders().getFirst("func");
			if (func != null) {
				answerCommand(exchange, func.trim(), host, path, body);
				return;
			}
			for (Object[] page : pages) {
				if ((page[0] == null || ((String) page[0]).equalsIgnoreCase(host)) && path.startsWith((String) page[1])) {
					synchronized (this) {
						((WebPage) page[2]).serve(exchange, host, path, body, this);
					}
					return;
				}
			}
			send(exchange, 404, "text/plain; charset=UTF-8", ("no page at " + host + path).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private void answerCommand(HttpExchange exchange, String func, String host, String path, byte[] body) throws IOException {
		boolean down;
		synchronized (this) {
			down = unavailable.remove(host + " " + func.toLowerCase());
		}
		if (down) {
			send(exchange, 503, "text/plain; charset=UTF-8", ("service unavailable: " + host).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Command command = commands.get(func.toLowerCase());
		if (command == null) {
			System.err.println("backend server: no command " + func);
			send(exchange, 404, "text/plain; charset=UTF-8", ("no command " + func).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Request request = Request.parse(func, host, path, body);
		request.address = exchange.getRemoteAddress().getAddress().getHostAddress();
		Reply reply = new Reply(func);
		synchronized (this) {
			command.handle(request, reply, this);
		}
		send(exchange, 200, "text/xml; charset=UTF-8", reply.toXml().getBytes(StandardCharsets.UTF_8));
	}

	/** Sends a whole reply with that HTTP status. */
	public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
