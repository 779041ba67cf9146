/*
 * Runs DetectServer in a child JVM on a properties file with Server.registryPort and checks its
 * exit codes. The code is 0 when the port is free, and 2, with the version in stderr, when a
 * StandInServer is bound there. It is 1 when the port is held by something else, either a plain
 * socket or an RMI registry without "Server". Missing or bad arguments give 255, 253 and 252.
 */
package zalvoza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DetectServerTest {
    private static final String MAIN = "zalvoza.tools.DetectServer";

    @TempDir
    Path dir;

    /**
     * Binding port 0 on loopback lets the OS pick a free port, and the socket is then closed. The
     * port is only likely, not certain, to stay free until it is used.
     */
    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    private String props(String content) throws IOException {
        // Each call creates a new uniquely named file in the temp folder, so several property
        // files can exist in one test.
        File f = File.createTempFile("server", ".properties", dir.toFile());
        Files.writeString(f.toPath(), content);
        return f.getPath();
    }

    private ToolRun detect(int port) throws Exception {
        return ToolRun.run(dir.toFile(), MAIN, props("Server.registryPort=" + port));
    }

    @Test
    void freePortThenStandInServer() throws Exception {
        // Nothing is bound on the freshly closed port, so DetectServer must report it as free with
        // code 0.
        int port = freePort();
        assertEquals(0, detect(port).exitCode);

        String file = props("Server.registryPort=" + port);
        Process server = new ProcessBuilder(ToolRun.command("zalvoza.server.StandInServer", file, "9.1")).start();
        try {
            BufferedReader ready = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Blocks until the server prints its ready line. It prints that line only after
            // binding "Server", so the detection below never runs before the server is bound.
            assertTrue(ready.readLine().contains("9.1"));
            ToolRun run = detect(port);
            assertEquals(2, run.exitCode, run.err);
            assertTrue(run.err.contains("Servidor 9.1 rodando na porta " + port), run.err);
        } finally {
            // destroy followed by waitFor ensures the server process has ended before the test
            // returns.
            server.destroy();
            server.waitFor();
        }
    }

    @Test
    void portHeldByAnotherProgramIsUnknown() throws Exception {
        // A backlog of 50 lets connections queue while the closer thread accepts them one at a
        // time.
        try (ServerSocket other = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Accepts and at once closes every connection, so the port is taken but speaks no RMI.
            // The loop ends when accept throws, which happens once the try-with-resources closes
            // the socket.
            Thread closer = new Thread(() -> {
                while (true) {
                    try (Socket s = other.accept()) {
                        // outro protocolo: fecha a conexão
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            closer.start();
            assertEquals(1, detect(other.getLocalPort()).exitCode);
        }

        // Makes the stubs exported by this JVM, including the registry below, name localhost, as
        // StandInServer does for its own JVM.
        System.setProperty("java.rmi.server.hostname", "localhost");
        int port = freePort();
        // A loopback registry with nothing bound. DetectServer reaches it, but the lookup of
        // Server fails, which must give code 1 and NotBoundException in stderr.
        Registry empty = LocateRegistry.createRegistry(port, null,
                p -> new ServerSocket(p, 0, InetAddress.getLoopbackAddress()));
        try {
            ToolRun run = detect(port);
            assertEquals(1, run.exitCode);
            assertTrue(run.err.contains("NotBoundException"), run.err);
        } finally {
            // force=true unexports the registry even if calls are in progress.
            UnicastRemoteObject.unexportObject(empty, true);
        }
    }

    @Test
    void badArgumentsEndWithTheirCodes() throws Exception {
        // No argument gives 255. A file without Server.registryPort gives 253, and a port that is
        // not a number gives 252.
        assertEquals(255, ToolRun.run(dir.toFile(), MAIN).exitCode);
        assertEquals(253, ToolRun.run(dir.toFile(), MAIN, props("outra=1\n")).exitCode);
        assertEquals(252, ToolRun.run(dir.toFile(), MAIN, props("Server.registryPort=abc\n")).exitCode);
    }
}
