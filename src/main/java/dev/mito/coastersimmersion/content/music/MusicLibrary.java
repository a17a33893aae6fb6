package dev.mito.coastersimmersion.content.music;

import com.mojang.logging.LogUtils;

import dev.mito.coastersimmersion.client.audio.AudioStreams;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;

/**
 * Los archivos de musica, identificados por un id sacado del hash de su
 * contenido en vez de por el nombre del archivo.
 *
 * <p>Se leen dos carpetas: la propia, cuyos archivos tambien se registran por
 * nombre, y la de cache. Si un mismo contenido esta en las dos, se queda la
 * entrada de la carpeta propia, que se recorre primero.
 */
public final class MusicLibrary {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Cifras hexadecimales del hash que forman el id. */
    private static final int ID_LENGTH = 16;
    /** Tope de tamano por archivo. */
    public static final long MAX_BYTES = 24L * 1024 * 1024;

    private static Path musicFolder;
    private static Path cacheFolder;
    /** id de contenido a archivo. */
    private static final Map<String, Path> BY_ID = new LinkedHashMap<>();
    /** nombre sin extension a id, solo de la carpeta propia. */
    private static final Map<String, String> BY_NAME = new LinkedHashMap<>();

    private MusicLibrary() {
    }

    public static void init(Path gameDirectory) {
        musicFolder = gameDirectory.resolve("coasters_immersion").resolve("music");
        cacheFolder = gameDirectory.resolve("coasters_immersion").resolve("music-cache");

        try {
            Files.createDirectories(musicFolder);
            Files.createDirectories(cacheFolder);
        } catch (IOException error) {
            LOGGER.warn("No se han podido crear las carpetas de musica", error);
        }
        LOGGER.info("[musica] carpeta propia: {}", musicFolder);
        LOGGER.info("[musica] carpeta de cache: {}", cacheFolder);
        scan();
    }

    public static Path musicFolder() {
        return musicFolder;
    }

    /**
     * Recorre las dos carpetas y calcula el hash de cada archivo. Un archivo
     * roto se salta y el resto sigue.
     */
    public static synchronized void scan() {
        BY_ID.clear();
        BY_NAME.clear();
        if (musicFolder == null) return; // sin init no hay carpetas

        collect(musicFolder, true);
        collect(cacheFolder, false);
        LOGGER.info("[musica] {} archivo(s): {}", BY_ID.size(),
                BY_NAME.isEmpty() ? "ninguno con nombre" : BY_NAME);
    }

    private static void collect(Path folder, boolean named) {
        if (!Files.isDirectory(folder)) return;

        try (Stream<Path> files = Files.list(folder)) {
            files.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase().endsWith(".ogg"))
                    .forEach(path -> register(path, named));
        } catch (IOException error) {
            LOGGER.warn("No se ha podido leer {}", folder, error);
        }
    }

    private static void register(Path path, boolean named) {
        try {
            if (Files.size(path) > MAX_BYTES) {
                LOGGER.warn("Se ignora {}: pasa del tope de {} MB", path.getFileName(), MAX_BYTES / (1024 * 1024));
                return;
            }
            // Los ya convertidos se registran a traves de su original.
            if (path.getFileName().toString().endsWith(MusicConverter.SUFFIX)) return;

            String codec = AudioStreams.sniff(path);
            if ("vorbis".equals(codec) || "opus".equals(codec)) {
                registerAs(path, path.getFileName().toString(), named);
                return;
            }

            // Otro codec dentro de Ogg: si hay ffmpeg, se pasa a Vorbis.
            Path converted = MusicConverter.convert(path);
            if (converted == null) {
                LOGGER.warn("[musica] {} se ignora: es Ogg {}, que no se puede leer. "
                                + "Instala ffmpeg y se convertira solo, o conviertelo tu con: "
                                + "ffmpeg -i entrada.ogg -c:a libvorbis salida.ogg",
                        path.getFileName(), codec);
                return;
            }
            registerAs(converted, path.getFileName().toString(), named);
        } catch (Exception error) {
            LOGGER.warn("No se ha podido leer {}", path, error);
        }
    }

    /**
     * Calcula el id y guarda la entrada. Un mismo contenido en las dos carpetas
     * da el mismo id: se queda el primero registrado.
     */
    private static void registerAs(Path path, String fileName, boolean named) throws Exception {
        String id = identify(path);
        BY_ID.putIfAbsent(id, path);
        LOGGER.info("[musica] encontrado {} -> {}", fileName, id);
        if (named) {
            int dot = fileName.lastIndexOf('.');
            BY_NAME.put(dot > 0 ? fileName.substring(0, dot) : fileName, id);
        }
    }

    public static String identify(Path path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = Files.readAllBytes(path);
        byte[] hash = digest.digest(bytes);

        StringBuilder text = new StringBuilder(ID_LENGTH);
        int i = 0;
        while (text.length() < ID_LENGTH) text.append(String.format("%02x", hash[i++]));
        return text.toString();
    }

    public static synchronized Path resolve(String id) {
        return BY_ID.get(id);
    }

    public static synchronized String byName(String name) {
        return BY_NAME.get(name);
    }

    public static synchronized List<String> names() {
        return new ArrayList<>(BY_NAME.keySet());
    }

    /** Ruta en la carpeta de cache para un id. */
    public static Path cacheFile(String id) {
        return cacheFolder.resolve(id + ".ogg");
    }
}
