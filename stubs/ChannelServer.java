// Stand-in for the app's channel server (api.example) and media host (media.example), which can't be
// had here. Run from the project's root with `java stubs/ChannelServer.java`; it listens on
// 127.0.0.1:80, and stubs/hosts points both names there.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ChannelServer {
	public static void main(String[] args) throws IOException {
		Path stubs = Path.of("stubs");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path file = exchange.getRequestMethod().equals("POST") && path.equals("/tv/new/dangdut.php")
					? stubs.resolve("channels.json")
					: stubs.resolve("media" + path);
			System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + path);
			if (Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(200, Files.size(file));
				Files.copy(file, exchange.getResponseBody());
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("Channel server on 127.0.0.1:80");
	}
}
