/*
 * Runs ProxyGenerator in a child JVM, first with a service class that does not exist (code 1),
 * then with EchoService. It then compiles the generated EchoServiceProxy.java with the system
 * compiler. Finally it loads the class and checks that echo, the generic max and the void touch
 * reach the service.
 */
package zalvoza.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxyGeneratorTest {
    @TempDir
    Path dir;

    @Test
    void generatedProxyCompilesAndForwardsToTheService() throws Exception {
        // The generated source lands in this folder, under the child's working directory.
        Files.createDirectories(dir.resolve("zalvoza/tools"));
        assertEquals(1, ToolRun.run(dir.toFile(), "zalvoza.tools.ProxyGenerator",
                "zalvoza.tools.EchoRemote", "zalvoza.tools.NoSuchService").exitCode);
        ToolRun run = ToolRun.run(dir.toFile(), "zalvoza.tools.ProxyGenerator",
                "zalvoza.tools.EchoRemote", "zalvoza.tools.EchoService");
        assertEquals(0, run.exitCode, run.err);

        File source = dir.resolve("zalvoza/tools/EchoServiceProxy.java").toFile();
        // The test class path lets the generated source resolve EchoService and EchoRemote. Class
        // files go to dir, next to the source.
        int compiled = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-encoding", "ISO-8859-1",
                "-cp", System.getProperty("java.class.path"), "-d", dir.toString(), source.getPath());
        assertEquals(0, compiled);

        // The parent is the test's loader, so EchoService seen by the proxy is the same class as
        // in the test, and instanceof and the casts hold.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, getClass().getClassLoader())) {
            Object proxy = loader.loadClass("zalvoza.tools.EchoServiceProxy").getConstructor().newInstance();
            assertTrue(proxy instanceof EchoService);
            EchoRemote echo = (EchoRemote) proxy;
            assertEquals("ab3", echo.echo("ab", 3));
            assertEquals("b", echo.max("a", "b"));
            echo.touch();
            // touched is 1 only if the void call reached EchoService.touch through the proxy.
            assertEquals(1, ((EchoService) proxy).touched);
        }
    }
}
