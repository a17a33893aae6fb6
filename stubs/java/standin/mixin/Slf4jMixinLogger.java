// Stand-in for the launcher's log adapter: Mixin's messages go to SLF4J like the rest of the host.
package standin.mixin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

public class Slf4jMixinLogger extends LoggerAdapterAbstract {
    private final Logger logger;

    public Slf4jMixinLogger(String name) {
        super(name);
        this.logger = LoggerFactory.getLogger(name);
    }

    @Override
    public String getType() {
        return "SLF4J";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        logger.atLevel(toSlf4j(level)).log(message, params);
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        logger.atLevel(toSlf4j(level)).setCause(t).log(message);
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        logger.error("Throwing " + t, t);
        return t;
    }

    private static org.slf4j.event.Level toSlf4j(Level level) {
        return switch (level) {
            // SLF4J has no FATAL level, so Mixin's FATAL messages are logged as ERROR here, unlike
            // a Log4j adapter, which keeps FATAL.
            case FATAL, ERROR -> org.slf4j.event.Level.ERROR;
            case WARN -> org.slf4j.event.Level.WARN;
            case INFO -> org.slf4j.event.Level.INFO;
            case DEBUG -> org.slf4j.event.Level.DEBUG;
            case TRACE -> org.slf4j.event.Level.TRACE;
        };
    }
}
