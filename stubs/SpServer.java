/*
 * Stand-in for the SP server behind the carrier's gateway, which can't be had here. It listens on
 * the address of the settings file's Gateway and answers a GET of the SPInfoURL's path, for the
 * host that X-Online-Host names, with "[0]": the game is not paid for. Anything else gets 404.
 *
 *     java stubs/SpServer.java run.jad
 */
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Properties;

public class SpServer {

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (Reader in = new FileReader(args[0])) {
            settings.load(in);
        }
        URI spInfo = URI.create(settings.getProperty("SPInfoURL"));
        String[] gateway = settings.getProperty("Gateway").split(":");
        HttpServer server = HttpServer.create(new InetSocketAddress(gateway[0], Integer.parseInt(gateway[1])), 0);
        server.createContext("/", exchange -> {
            String host = exchange.getRequestHeaders().getFirst("X-Online-Host");
            boolean known = spInfo.getAuthority().equals(host)
                    && spInfo.getPath().equals(exchange.getRequestURI().getPath());
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " X-Online-Host: " + host + (known ? " -> [0]" : " -> 404"));
            byte[] body = (known ? "[0]" : "not found").getBytes();
            exchange.sendResponseHeaders(known ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("SP server stand-in on " + settings.getProperty("Gateway"));
    }
}
