package dev.mito.coastersimmersion.smooth;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Matemáticas cuaterniónicas de bajo nivel compartidas por el suavizado de
 * rotación: logaritmo/exponencial y alineación hemisférica.
 */
public final class Quat {

    private Quat() {}

    /** Logaritmo de un cuaternión unitario → su vector eje*ángulo (la mitad del ángulo de rotación). */
    public static Vector3d log(Quaterniondc q, Vector3d dest) {
        double vLength = Math.sqrt(q.x() * q.x() + q.y() * q.y() + q.z() * q.z());
        if (vLength < 1.0e-12) return dest.zero();
        double scale = Math.atan2(vLength, q.w()) / vLength;
        return dest.set(q.x() * scale, q.y() * scale, q.z() * scale);
    }

    /** Exponencial de un vector eje*ángulo → un cuaternión unitario. */
    public static Quaterniond exp(Vector3d v, Quaterniond dest) {
        double length = v.length();
        if (length < 1.0e-12) return dest.set(0, 0, 0, 1);
        double sin = Math.sin(length) / length;
        return dest.set(v.x * sin, v.y * sin, v.z * sin, Math.cos(length));
    }

    /** Mantiene {@code q} en el mismo hemisferio que {@code reference} (para que {@code mul}/{@code slerp} no tome el camino largo). */
    public static void align(Quaterniondc reference, Quaterniond q) {
        double dot = reference.x() * q.x + reference.y() * q.y + reference.z() * q.z + reference.w() * q.w;
        if (dot < 0.0) q.set(-q.x, -q.y, -q.z, -q.w);
    }
}
