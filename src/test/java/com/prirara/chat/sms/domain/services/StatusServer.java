package com.prirara.chat.sms.domain.services;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's status server for a test: a socket on this machine that the app's own URL setting
 * (api.service.url) points at; it keeps each request ("path body") and answers with the given code
 * and JSON.
 */
public final class StatusServer implements AutoCloseable {

    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public StatusServer(String answer) throws IOException {
        this(200, answer);
    }

    StatusServer(int code, String answer) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("api.service.url", "http://localhost:" + server.getAddress().getPort() + "/");
    }

    @Override
    public void close() {
        System.clearProperty("api.service.url");
        server.stop(0);
    }
}
