// Part of the stand-in host: commands that print what the stand-in renderer did in the last frame
// (the camera, a player's model pose, and the frame's events, post passes and draws).
package standin.host;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;

public final class RenderCommands {
    private RenderCommands() {
    }

    public static void register() {
        Host.command("camera", "camera", RenderCommands::camera);
        Host.command("model", "model [NAME]", RenderCommands::model);
        Host.command("frame", "frame", RenderCommands::frame);
    }

    private static FrameLog.Frame lastFrame() {
        FrameLog.Frame frame = FrameLog.last();
        if (frame == null) throw new IllegalArgumentException("no frame has been rendered yet");
        return frame;
    }

    private static void camera(List<String> args) {
        if (!args.isEmpty()) throw new IllegalArgumentException("usage: camera");
        FrameLog.CameraShot camera = lastFrame().camera;
        if (camera == null) throw new IllegalArgumentException("the last frame had no level to look at");
        Console.println(String.format(Locale.ROOT,
                "camera at (%.3f, %.3f, %.3f) yaw %.2f pitch %.2f roll %.2f fov %.2f, %s",
                camera.x(), camera.y(), camera.z(), camera.yaw(), camera.pitch(), camera.roll(), camera.fov(),
                camera.detached() ? "third person" : "first person"));
    }

    private static void model(List<String> args) {
        if (args.size() > 1) throw new IllegalArgumentException("usage: model [NAME]");
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) throw new IllegalArgumentException("no world is loaded");
        AbstractClientPlayer player = minecraft.player;
        if (!args.isEmpty()) {
            player = null;
            for (AbstractClientPlayer candidate : minecraft.level.players()) {
                if (candidate.getName().getString().equals(args.get(0))) player = candidate;
            }
            if (player == null) throw new IllegalArgumentException("no player named " + args.get(0));
        }
        String name = player.getName().getString();
        FrameLog.Frame frame = FrameLog.last();
        boolean drawn = frame != null && frame.playersDrawn.contains(name);
        HumanoidModel<AbstractClientPlayer> model = minecraft.getEntityRenderDispatcher().getRenderer(player).getModel();
        Console.println("model of " + name + (drawn ? " (drawn in the last frame)" : " (not drawn in the last frame)")
                + ", rotations in degrees:");
        part("head", model.head);
        part("hat", model.hat);
        part("body", model.body);
        part("rightArm", model.rightArm);
        part("leftArm", model.leftArm);
        part("rightLeg", model.rightLeg);
        part("leftLeg", model.leftLeg);
    }

    private static void part(String name, ModelPart part) {
        Console.println(String.format(Locale.ROOT, "  %-8s x %8.2f  y %8.2f  z %8.2f", name,
                degrees(part.xRot), degrees(part.yRot), degrees(part.zRot)));
    }

    // Rounded to the printed precision, so that -0.001 prints as 0.00 rather than -0.00.
    private static double degrees(float radians) {
        return Math.round(Math.toDegrees(radians) * 100.0) / 100.0 + 0.0;
    }

    private static void frame(List<String> args) {
        if (!args.isEmpty()) throw new IllegalArgumentException("usage: frame");
        FrameLog.Frame frame = lastFrame();
        Console.println("frame " + frame.index);
        Console.println("events:");
        for (String event : frame.events) Console.println("  " + event);
        Console.println("post chains:" + (frame.postPasses.isEmpty() ? " none" : ""));
        for (String pass : frame.postPasses) Console.println("  " + pass);
        Console.println("drawn:" + (frame.draws.isEmpty() ? " nothing" : ""));
        for (Map.Entry<String, Map<String, FrameLog.Draw>> section : frame.draws.entrySet()) {
            Console.println("  " + section.getKey() + ":");
            for (Map.Entry<String, FrameLog.Draw> type : section.getValue().entrySet()) {
                FrameLog.Draw draw = type.getValue();
                Console.println(String.format(Locale.ROOT,
                        "    %s: %d vertices in %d batch%s, within x %.2f..%.2f y %.2f..%.2f z %.2f..%.2f",
                        type.getKey(), draw.vertices, draw.batches, draw.batches == 1 ? "" : "es",
                        draw.minX, draw.maxX, draw.minY, draw.maxY, draw.minZ, draw.maxZ));
            }
        }
        Console.println("first-person arms: " + (frame.hands != null ? frame.hands
                : frame.camera == null ? "none (no level)" : "none (third person)"));
        Console.println("gl state changes:" + (frame.gl.isEmpty() ? " none" : " " + String.join(", ", frame.gl)));
        for (String warning : frame.warnings) Console.println("warning: " + warning);
    }
}
