/*
 * Stand-in for the books API server, which can't be had here: a small HTTP server on this machine
 * that answers the API path with the catalogue in catalogue.json beside it. The string
 * server_books_api in res/ beside it points the app here.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

public class BooksApiServer {

    /** Host, port and path as res/values/server_books_api.xml names them. */
    public static final int PORT = 18089;
    public static final String PATH = "/api/v2/pdf_server/com.zenvodor.nctb_book";

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext(PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = Files.readAllBytes(Paths.get("stubs/booksapi/catalogue.json"));
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return server;
    }
}
