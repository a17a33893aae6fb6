package dev.mito.coastersimmersion.diag;

import com.sun.management.ThreadMXBean;

import java.lang.management.ManagementFactory;

/**
 * Mide la memoria que reserva el hilo actual con
 * {@code com.sun.management.ThreadMXBean}: el total del hilo y la parte
 * de las secciones marcadas con {@link #begin()} y {@link #end(long)}.
 * Si la JVM no lo admite, no se mide nada y los totales quedan a 0.
 */
public final class AllocProbe {

    private static final ThreadMXBean BEAN = resolve();

    /** Bytes acumulados solo en las secciones medidas. */
    private static long ours;
    /** Última lectura del total, para que el registro lleve los deltas. */
    private static long lastTotal = -1;

    private AllocProbe() {
    }

    private static ThreadMXBean resolve() {
        try {
            if (ManagementFactory.getThreadMXBean() instanceof ThreadMXBean bean
                    && bean.isThreadAllocatedMemorySupported()) {
                return bean;
            }
        } catch (Throwable ignored) {
            // Sin soporte: no se mide.
        }
        return null;
    }

    /** Marca el comienzo de la sección medida: bytes que ya llevaba encima, o -1 si no se graba. */
    public static long begin() {
        return BEAN == null || !JitterLog.recording()
                ? -1 : BEAN.getCurrentThreadAllocatedBytes();
    }

    /** Cierra la sección y se queda con lo que pidió por el camino. */
    public static void end(long start) {
        if (start >= 0) {
            ours += BEAN.getCurrentThreadAllocatedBytes() - start;
        }
    }

    /** Bytes pedidos por el hilo actual desde la lectura anterior; 0 en la primera. */
    static long takeTotal() {
        if (BEAN == null) {
            return 0;
        }
        long now = BEAN.getCurrentThreadAllocatedBytes();
        long delta = lastTotal < 0 ? 0 : now - lastTotal;
        lastTotal = now;
        return delta;
    }

    /** Devuelve los bytes de las secciones medidas y los pone a cero. */
    static long takeOurs() {
        long value = ours;
        ours = 0;
        return value;
    }

    /** Olvida el contador de las muestras previas. */
    static void reset() {
        lastTotal = -1;
        ours = 0;
    }
}
