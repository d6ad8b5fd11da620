package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.PluginDescriptionFile;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the plugin site and the statistics site, on 127.0.0.1.
 * GET /files?projectIds=ID lists the jars in FOLDER/ID/, sorted by file name so that the newest
 * is named last, as a JSON array of {"name": "NAME vVERSION" from the jar's plugin.yml,
 * "downloadUrl"}; GET /download/ID/JAR serves a jar; a POST anywhere else is a statistics
 * report, printed and kept.
 * Run: java standin.Sites PORT FOLDER
 */
public class Sites {
	private final HttpServer server;
	private final File folder;
	private final List<String> reports = new CopyOnWriteArrayList<String>();
	
	public Sites(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/files", this::files);
		server.createContext("/download/", exchange -> respond(exchange, Files.readAllBytes(new File(folder, exchange.getRequestURI().getPath().substring(10)).toPath())));
		server.createContext("/", this::report);
		server.start();
	}
	
	public static void main(String[] args) throws IOException {
		System.out.println("Sites at " + new Sites(Integer.parseInt(args[0]), new File(args[1])).getAddress());
	}
	
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
	
	public List<String> getReports() {
		return reports;
	}
	
	public void stop() {
		server.stop(0);
	}
	
	@SuppressWarnings("unchecked")
	private void files(HttpExchange exchange) throws IOException {
		String id = exchange.getRequestURI().getQuery().replace("projectIds=", "");
		JSONArray files = new JSONArray();
		File[] jars = new File(folder, id).listFiles();
		if (jars != null) {
			Arrays.sort(jars);
			for (File jar : jars) {
				PluginDescriptionFile description = new PluginDescriptionFile(jar);
				JSONObject file = new JSONObject();
				file.put("name", description.getName() + " v" + description.getVersion());
				file.put("downloadUrl", getAddress() + "/download/" + id + "/" + jar.getName());
				files.add(file);
			}
		}
		respond(exchange, files.toJSONString().getBytes("UTF-8"));
	}
	
	private void report(HttpExchange exchange) throws IOException {
		String report = exchange.getRequestURI().getPath() + " " + new BufferedReader(new InputStreamReader(exchange.getRequestBody(), "UTF-8")).readLine();
		System.out.println("Statistics report: " + report);
		reports.add(report);
		respond(exchange, new byte[0]);
	}
	
	private static void respond(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
