// Part of the stand-in host: one typed command, and reading its words.
package standin.host;

import java.util.List;
import net.minecraft.core.BlockPos;

@FunctionalInterface
public interface HostCommand {
    /** Runs with the words after the command's name; a thrown exception's message is printed as the error. */
    void run(List<String> args) throws Exception;

    static String word(List<String> args, int index) {
        if (index >= args.size()) throw new IllegalArgumentException("missing argument " + (index + 1));
        return args.get(index);
    }

    static double number(List<String> args, int index) {
        try {
            return Double.parseDouble(word(args, index));
        } catch (NumberFormatException error) {
            throw new IllegalArgumentException("not a number: " + args.get(index));
        }
    }

    /** The block position given by three numbers from {@code index} on. */
    static BlockPos pos(List<String> args, int index) {
        return BlockPos.containing(number(args, index), number(args, index + 1), number(args, index + 2));
    }
}
