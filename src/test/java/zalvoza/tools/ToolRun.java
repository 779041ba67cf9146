/*
 * Launches a class's main in a new JVM from this JVM's java.home with the same class path. It
 * waits up to 60 seconds and keeps the exit code and both output streams as text. command alone
 * serves tests that start and stop a long-running process themselves.
 */
package zalvoza.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Roda o main de uma classe num processo pr&oacute;prio, como o README o
 * inicia, e guarda o c&oacute;digo de sa&iacute;da e o que ele imprimiu.
 */
final class ToolRun {
    final int exitCode;
    final String out;
    final String err;

    private ToolRun(int exitCode, String out, String err) {
        this.exitCode = exitCode;
        this.out = out;
        this.err = err;
    }

    static List<String> command(String className, String... args) {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List<String> cmd = new ArrayList<String>(Arrays.asList(java, "-cp", System.getProperty("java.class.path"), className));
        cmd.addAll(Arrays.asList(args));
        return cmd;
    }

    static ToolRun run(File dir, String className, String... args) throws Exception {
        // Output goes to temp files rather than pipes, so a child that prints a lot cannot block
        // on a full pipe. Both files are read only after the child exits.
        File out = File.createTempFile("out", ".txt");
        File err = File.createTempFile("err", ".txt");
        Process p = new ProcessBuilder(command(className, args)).directory(dir)
                .redirectOutput(out).redirectError(err).start();
        // A child still running after 60 seconds fails the test, with the class name in the
        // message.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), className + " não terminou");
        ToolRun run = new ToolRun(p.exitValue(), Files.readString(out.toPath()), Files.readString(err.toPath()));
        out.delete();
        err.delete();
        return run;
    }
}
