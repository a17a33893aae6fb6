// Part of the stand-in host: one typed command.
package standin.host;

import java.util.List;

@FunctionalInterface
public interface HostCommand {
    /** Runs with the words after the command's name; a thrown exception's message is printed as the error. */
    void run(List<String> args) throws Exception;
}
