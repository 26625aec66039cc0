package net.dongliu.jlink.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.concurrent.CompletableFuture;

public class ProcessUtils {

    /**
     * Runs the command and waits for it. stderr is read on another thread while stdout is read
     * here, so a tool that writes much to either of them does not block.
     */
    public static ProcessResult execute(String... command) {
        try {
            var process = new ProcessBuilder(command).start();
            process.getOutputStream().close();
            var stderr = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
            var stdout = read(process.getInputStream());
            return new ProcessResult(process.waitFor(), stdout, stderr.join());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        }
    }

    private static String read(InputStream input) {
        try (input) {
            return new String(input.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
