/*
 * A JUnit rule that makes a temporary directory, picks a free port and starts a separate java
 * process running the stub server's source file, with the port and the directory as arguments. It
 * waits until the port accepts connections and then sets the "primebox.server" system property.
 * Tests steer the server only through files in that directory: reply writes canned JSON answers,
 * file places data to serve, and requests reads the server's request log. Afterwards the process
 * is destroyed and the property is cleared.
 */
package com.galretix.primebox;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Runs stubs/server/StubServer.java on a free loopback port for one test class or test, and
 * points the app's backend address at it.
 */
public class StubBackend extends ExternalResource {
    private Process process;
    private Path dir;
    private int port;

    @Override
    protected void before() throws Throwable {
        dir = Files.createTempDirectory("stub-backend");
        Files.createDirectories(dir.resolve("files"));
        // Binding port 0 lets the system pick a free port; the socket is closed again so that the
        // server can bind the same number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Runs the source file directly with the same java that runs the tests; the path is
        // relative to the working directory. All server output goes to server.out in the temporary
        // directory.
        process = new ProcessBuilder(java, "stubs/server/StubServer.java", String.valueOf(port), dir.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("server.out").toFile()).start();
        // Polls every 100 ms for up to 30 seconds, and fails early if the process has already
        // exited, for example because the source did not compile.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IllegalStateException("stub server did not start", e);
                }
                Thread.sleep(100);
            }
        }
        // Set only after the server has answered, so the app never gets an address that is not yet
        // listening.
        System.setProperty("primebox.server", "http://127.0.0.1:" + port);
    }

    @Override
    protected void after() {
        // destroy does not wait for the process to end.
        process.destroy();
        System.clearProperty("primebox.server");
    }

    /** The address of PATH on the server, e.g. url("a.png") for a file given to file("a.png", ...). */
    public String url(String path) {
        return "http://127.0.0.1:" + port + "/" + path;
    }

    /** Makes a POST to /NAME answer this JSON. */
    public void reply(String name, String json) throws IOException {
        // Overwrites any earlier answer for the same name; reply("getAppWallOffers", ...) writes
        // getAppWallOffers.json.
        Files.writeString(dir.resolve(name + ".json"), json, StandardCharsets.UTF_8);
    }

    /** Serves these bytes for a GET of /PATH. */
    public void file(String path, byte[] data) throws IOException {
        // For a nested path such as "img/a.png", the directories are created first.
        Path target = dir.resolve("files").resolve(path);
        Files.createDirectories(target.getParent());
        Files.write(target, data);
    }

    /** The requests received so far, one "METHOD /PATH BODY" line each. */
    public String requests() throws IOException {
        Path log = dir.resolve("requests.log");
        // Gives an empty string until the server has logged a request.
        return Files.exists(log) ? Files.readString(log, StandardCharsets.UTF_8) : "";
    }
}
