/*
 * Runs one server started by Main.start in a folder, feeds it console lines through Main.handle,
 * and appends every printed line to output. run returns only the lines its own call added; output
 * outlives restart, so these slices keep working after a new server starts.
 */
package de.garritix.cityguard;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Starts the mod in the stand-in host, as the console does, and collects what is printed.
 */
final class ConsoleHost {
    final Path directory;
    final List<String> output = new ArrayList<>();
    MinecraftServer server;

    ConsoleHost(Path directory) {
        this.directory = directory;
        this.server = Main.start(directory, output::add);
    }

    /** Runs the console lines and returns what they printed. */
    List<String> run(String... lines) {
        // Marks where this call's lines begin in the shared list.
        int start = output.size();
        for (String line : lines) {
            Main.handle(server, line);
        }
        // Copied, because subList is a live view of output that later lines would invalidate.
        return new ArrayList<>(output.subList(start, output.size()));
    }

    /** What the lines printed, as one text. */
    String text(String... lines) {
        return run(lines).stream().collect(Collectors.joining("\n"));
    }

    /** Stops the server and starts a new one in the same folder. */
    void restart() {
        Main.handle(server, "stop");
        server = Main.start(directory, output::add);
    }
}
