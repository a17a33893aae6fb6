// Stand-in for Minecraft's PostChain: a post-processing chain read from Minecraft 1.21.1's JSON format
// (assets/<ns>/shaders/post/<name>.json with "targets" and "passes"; each pass's program is
// assets/<ns>/shaders/program/<name>.json with its "uniforms"). There is no GPU: processing binds each
// pass's output target and writes the pass, with its uniform values, to the frame record.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import standin.host.FrameLog;

/**
 * Unlike Minecraft's PostChain, nothing is compiled, drawn or bound for sampling: process only
 * binds each pass's output target and logs its uniforms, and program files are read only for their
 * uniforms.
 */
public class PostChain implements AutoCloseable {
    private static final String MAIN_TARGET = "minecraft:main";
    private static final String DEPTH_SUFFIX = ":depth";

    private final ResourceLocation id;
    private final RenderTarget screenTarget;
    /** Targets the chain declares, and whether each follows the screen size. */
    private final Map<String, RenderTarget> targets = new LinkedHashMap<>();
    private final Map<String, Boolean> screenSized = new LinkedHashMap<>();
    private final List<Pass> passes = new ArrayList<>();
    private float time;
    private float lastPartialTick;
    private boolean closed;

    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget,
            ResourceLocation id) throws IOException, JsonSyntaxException {
        this.id = id;
        this.screenTarget = screenTarget;
        JsonObject chain = readJson(resourceManager, id);
        if (chain.has("targets")) {
            for (JsonElement entry : array(chain, "targets")) readTarget(entry);
        }
        if (chain.has("passes")) {
            for (JsonElement entry : array(chain, "passes")) {
                if (!entry.isJsonObject()) throw new JsonSyntaxException("Expected a pass object in " + id);
                passes.add(readPass(resourceManager, entry.getAsJsonObject()));
            }
        }
        resize(screenTarget.width, screenTarget.height);
    }

    private void readTarget(JsonElement entry) throws IOException {
        String name;
        RenderTarget target;
        boolean followsScreen;
        if (entry.isJsonObject()) {
            JsonObject object = entry.getAsJsonObject();
            name = string(object, "name");
            int width = object.has("width") ? integer(object, "width") : screenTarget.width;
            int height = object.has("height") ? integer(object, "height") : screenTarget.height;
            target = new RenderTarget(width, height);
            // A target follows the screen here only when it gives neither width nor height;
            // Minecraft's puts any target whose size equals the screen's on its full-sized list,
            // even when the size is written out.
            followsScreen = !object.has("width") && !object.has("height");
        } else if (entry.isJsonPrimitive() && entry.getAsJsonPrimitive().isString()) {
            name = entry.getAsString();
            target = new RenderTarget(screenTarget.width, screenTarget.height);
            followsScreen = true;
        } else {
            throw new JsonSyntaxException("Expected a target name or object in " + id);
        }
        if (targets.containsKey(name) || name.equals(MAIN_TARGET)) throw new IOException(id + ": target " + name + " is already defined");
        targets.put(name, target);
        screenSized.put(name, followsScreen);
    }

    private Pass readPass(ResourceManager resourceManager, JsonObject json) throws IOException {
        String program = string(json, "name");
        String in = string(json, "intarget");
        String out = string(json, "outtarget");
        if (target(in) == null) throw new IOException(id + ": input target '" + in + "' does not exist");
        if (target(out) == null) throw new IOException(id + ": output target '" + out + "' does not exist");
        ResourceLocation programId;
        try {
            programId = ResourceLocation.parse(program);
        } catch (IllegalArgumentException bad) {
            throw new IOException(id + ": bad program name " + program, bad);
        }
        Pass pass = new Pass(programId.toString(), in, out,
                readProgram(resourceManager, programId.withPath("shaders/program/" + programId.getPath() + ".json")));
        if (json.has("auxtargets")) {
            for (JsonElement aux : array(json, "auxtargets")) {
                if (!aux.isJsonObject()) throw new JsonSyntaxException("Expected an auxtarget object in " + id);
                String auxId = string(aux.getAsJsonObject(), "id");
                String targetName = auxId.endsWith(DEPTH_SUFFIX) ? auxId.substring(0, auxId.length() - DEPTH_SUFFIX.length()) : auxId;
                if (target(targetName) != null) continue;
                // Not a target: a texture from textures/effect/.
                ResourceLocation texture = ResourceLocation.tryParse(auxId);
                if (texture == null) throw new IOException(id + ": bad auxtarget id " + auxId);
                texture = texture.withPath("textures/effect/" + texture.getPath() + ".png");
                if (resourceManager.getResource(texture).isEmpty()) throw new FileNotFoundException(texture.toString());
            }
        }
        if (json.has("uniforms")) {
            for (JsonElement entry : array(json, "uniforms")) {
                if (!entry.isJsonObject()) throw new JsonSyntaxException("Expected a uniform object in " + id);
                JsonObject uniform = entry.getAsJsonObject();
                String name = string(uniform, "name");
                Uniform target = pass.uniforms.get(name);
                if (target == null) throw new IOException(id + ": uniform '" + name + "' does not exist in " + program);
                JsonArray values = array(uniform, "values");
                for (int i = 0; i < values.size() && i < target.values().length; i++) target.values()[i] = number(values.get(i), name);
            }
        }
        return pass;
    }

    /**
     * Only the program file's uniforms are read; its vertex and fragment shaders, samplers and
     * blend settings are not loaded, so a missing shader file goes unnoticed here, unlike
     * Minecraft.
     */
    private static Map<String, Uniform> readProgram(ResourceManager resourceManager, ResourceLocation file) throws IOException {
        JsonObject program = readJson(resourceManager, file);
        Map<String, Uniform> uniforms = new LinkedHashMap<>();
        if (program.has("uniforms")) {
            for (JsonElement entry : array(program, "uniforms")) {
                if (!entry.isJsonObject()) throw new JsonSyntaxException("Expected a uniform object in " + file);
                JsonObject json = entry.getAsJsonObject();
                String name = string(json, "name");
                string(json, "type");
                int count = integer(json, "count");
                if (count < 1 || count > 16) throw new JsonSyntaxException("Uniform " + name + " in " + file + " has count " + count);
                JsonArray values = array(json, "values");
                if (values.size() != count && values.size() != 1) {
                    throw new JsonSyntaxException("Uniform " + name + " in " + file + " has " + values.size()
                            + " values, expected " + count);
                }
                float[] initial = new float[count];
                for (int i = 0; i < count; i++) initial[i] = number(values.get(values.size() == 1 ? 0 : i), name);
                uniforms.put(name, new Uniform(initial));
            }
        }
        return uniforms;
    }

    private static JsonObject readJson(ResourceManager resourceManager, ResourceLocation file) throws IOException {
        var resource = resourceManager.getResource(file).orElseThrow(() -> new FileNotFoundException(file.toString()));
        try (Reader reader = resource.openAsReader()) {
            JsonElement json = JsonParser.parseReader(reader);
            if (!json.isJsonObject()) throw new JsonSyntaxException(file + " is not a JSON object");
            return json.getAsJsonObject();
        }
    }

    private static String string(JsonObject json, String member) {
        JsonElement value = json.get(member);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find a string");
        }
        return value.getAsString();
    }

    private static int integer(JsonObject json, String member) {
        JsonElement value = json.get(member);
        if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Missing " + member + ", expected to find an int");
        }
        return value.getAsInt();
    }

    private static JsonArray array(JsonObject json, String member) {
        JsonElement value = json.get(member);
        if (value == null || !value.isJsonArray()) throw new JsonSyntaxException("Missing " + member + ", expected to find a JsonArray");
        return value.getAsJsonArray();
    }

    private static float number(JsonElement value, String uniform) {
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected a number for uniform " + uniform);
        }
        return value.getAsFloat();
    }

    private RenderTarget target(String name) {
        return name.equals(MAIN_TARGET) ? screenTarget : targets.get(name);
    }

    /** Sets the uniform on every pass whose program declares it. */
    public void setUniform(String name, float value) {
        for (Pass pass : passes) {
            Uniform uniform = pass.uniforms.get(name);
            if (uniform != null) uniform.values()[0] = value;
        }
    }

    /** The screen changed size: targets that follow the screen follow it. */
    public void resize(int width, int height) {
        for (Map.Entry<String, RenderTarget> target : targets.entrySet()) {
            if (screenSized.get(target.getKey())) target.getValue().resize(width, height);
        }
    }

    /** Runs the passes in order: each binds its output target and records its uniform values. */
    public void process(float partialTick) {
        if (closed) throw new IllegalStateException("PostChain " + id + " was used after close()");
        // Time runs from 0 to 20 ticks and wraps; the partial tick wrapping to a smaller value means a
        // tick went by.
        time += partialTick < lastPartialTick ? 1.0F - lastPartialTick + partialTick : partialTick - lastPartialTick;
        lastPartialTick = partialTick;
        while (time > 20.0F) time -= 20.0F;
        for (Pass pass : passes) {
            RenderTarget in = target(pass.in);
            RenderTarget out = target(pass.out);
            // Minecraft's pass also sets ProjMat and ScreenSize each time; here they keep the
            // values from the program JSON.
            pass.set("InSize", in.width, in.height);
            pass.set("OutSize", out.width, out.height);
            pass.set("Time", time / 20.0F);
            out.bindWrite();
            FrameLog.postPass(id + " pass " + pass.program + " " + pass.in + " -> " + pass.out + pass.describeUniforms());
        }
    }

    @Override
    public void close() {
        // Closing frees nothing, unlike Minecraft, which closes its targets and pass programs; it
        // only marks the chain so that a later process call throws.
        if (!closed) {
            closed = true;
            FrameLog.postPass(id + " closed");
        }
    }

    /** A uniform's current values (one for a float, up to 16 for a matrix). */
    private record Uniform(float[] values) {
    }

    private static final class Pass {
        final String program;
        final String in;
        final String out;
        final Map<String, Uniform> uniforms;

        Pass(String program, String in, String out, Map<String, Uniform> uniforms) {
            this.program = program;
            this.in = in;
            this.out = out;
            this.uniforms = uniforms;
        }

        void set(String name, float... values) {
            Uniform uniform = uniforms.get(name);
            if (uniform == null) return;
            System.arraycopy(values, 0, uniform.values(), 0, Math.min(values.length, uniform.values().length));
        }

        // Matrices (16 values) are left out: the projection is not worth reading.
        String describeUniforms() {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, Uniform> entry : uniforms.entrySet()) {
                float[] values = entry.getValue().values();
                if (values.length > 4) continue;
                text.append(text.length() == 0 ? " {" : ", ").append(entry.getKey()).append('=');
                for (int i = 0; i < values.length; i++) {
                    text.append(i == 0 ? "" : "/").append(String.format(Locale.ROOT, "%.4g", values[i]));
                }
            }
            return text.length() == 0 ? "" : text.append('}').toString();
        }
    }
}
