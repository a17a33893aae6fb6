// Part of the stand-in host: the person's keyboard and mouse, and what the screen and the HUD show. Keys are
// named as GLFW names them (K, F3, ESCAPE, LEFT_SHIFT...); mouse positions are GUI pixels (427x240).
package standin.host;

import static standin.host.HostCommand.number;
import static standin.host.HostCommand.word;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import net.caffeinemc.mods.sodium.client.config.ConfigManager;
import net.caffeinemc.mods.sodium.client.config.ModOptions;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;

public final class GuiCommands {
    /** Rectangles at least this big (area and shorter side, GUI pixels) are listed as panels; others are counted. */
    private static final int PANEL_AREA = 400;
    private static final int PANEL_SIDE = 8;
    private static Map<String, Integer> keyCodes;

    private GuiCommands() {
    }

    public static void register() {
        Host.command("key", "key NAME (press and release a key, e.g. key K, key F3, key ESCAPE)", args -> {
            int key = keyCode(word(args, 0));
            press(key);
            release(key);
        });
        Host.command("hold", "hold NAME (press a key and keep it down)", args -> press(keyCode(word(args, 0))));
        Host.command("release", "release NAME (let go of a held key)", args -> release(keyCode(word(args, 0))));
        Host.command("esc", "esc (= key ESCAPE)", args -> {
            press(GLFW.GLFW_KEY_ESCAPE);
            release(GLFW.GLFW_KEY_ESCAPE);
        });
        Host.command("screen", "screen [all] (the open screen, its widgets and what its last frame showed; all: every rectangle)",
                args -> printScreen(!args.isEmpty() && args.get(0).equals("all")));
        Host.command("click", "click TEXT (click the first widget whose label contains TEXT)", args -> {
            String text = String.join(" ", args).toLowerCase(Locale.ROOT);
            if (text.isEmpty()) throw new IllegalArgumentException("say which widget");
            Screen screen = screen();
            AbstractWidget found = null;
            boolean hiddenMatch = false;
            for (AbstractWidget widget : widgets(screen)) {
                if (!widget.getMessage().getString().toLowerCase(Locale.ROOT).contains(text)) continue;
                if (widget.visible && widget.active) {
                    found = widget;
                    break;
                }
                hiddenMatch = true;
            }
            if (found == null) {
                throw new IllegalArgumentException(hiddenMatch ? "the widget \"" + text + "\" is hidden or inactive"
                        : "no widget says \"" + text + "\"; type 'screen' to see them");
            }
            click(found.getX() + found.getWidth() / 2, found.getY() + found.getHeight() / 2);
        });
        Host.command("clickat", "clickat X Y (left click at a point, GUI pixels)",
                args -> click(number(args, 0), number(args, 1)));
        Host.command("drag", "drag X1 Y1 X2 Y2 (press at the first point, move to the second, let go)", args -> {
            double x1 = number(args, 0), y1 = number(args, 1), x2 = number(args, 2), y2 = number(args, 3);
            Screen screen = screen();
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.mouseHandler.setPosition(x1, y1);
            screen.mouseClicked(x1, y1, 0);
            // Minecraft sends one drag for each cursor movement GLFW reports; here the path is cut
            // into equal steps of at most 4 GUI pixels, so a drag from (0,0) to (6,8), which is 10
            // pixels long, gives ceil(2.5) = 3 steps.
            int steps = Math.max(1, (int) Math.ceil(Math.hypot(x2 - x1, y2 - y1) / 4.0));
            double x = x1, y = y1;
            for (int i = 1; i <= steps; i++) {
                double nx = x1 + (x2 - x1) * i / steps, ny = y1 + (y2 - y1) * i / steps;
                minecraft.mouseHandler.setPosition(nx, ny);
                screen.mouseDragged(nx, ny, 0, nx - x, ny - y);
                x = nx;
                y = ny;
            }
            screen.mouseReleased(x2, y2, 0);
            Console.println("Dragged from (" + (int) x1 + "," + (int) y1 + ") to (" + (int) x2 + "," + (int) y2 + ")");
            reportScreenChange(screen);
        });
        Host.command("scroll", "scroll N (turn the wheel N notches at the pointer; positive scrolls up)", args -> {
            double notches = number(args, 0);
            Screen screen = screen();
            Minecraft minecraft = Minecraft.getInstance();
            // The notches are passed unscaled, while Minecraft first multiplies wheel input by the
            // scroll-sensitivity option and, with discrete scrolling, reduces it to its sign.
            screen.mouseScrolled(minecraft.mouseHandler.xpos(), minecraft.mouseHandler.ypos(), 0.0, notches);
            Console.println("Scrolled " + notches + " at (" + (int) minecraft.mouseHandler.xpos() + ","
                    + (int) minecraft.mouseHandler.ypos() + ")");
        });
        Host.command("hud", "hud [all] (what the HUD showed in the last frame; all: every rectangle)",
                args -> printHud(!args.isEmpty() && args.get(0).equals("all")));
        Host.command("creative", "creative [TAB_ID] (open the creative inventory; default: the simulatedcoasters tab)",
                args -> openCreative(args.isEmpty() ? null : args.get(0)));
        Host.command("sodium", "sodium | sodium OPTION | sodium set OPTION VALUE | sodium button [OPTION]",
                GuiCommands::sodium);
    }

    // ---------------------------------------------------------------- keys

    /** A key goes down: a screen gets it; in the world it clicks its key mappings (or pauses, F1, F3, F5). */
    private static void press(int key) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getWindow().setKeyDown(key, true);
        String name = keyName(key);
        Screen before = minecraft.screen;
        if (before != null) {
            // The scancode is always 0 here, where Minecraft passes the one GLFW reports with the
            // key.
            boolean used = before.keyPressed(key, 0, modifiers());
            Console.println("Pressed " + name + (used ? " (the screen used it)" : ""));
            reportScreenChange(before);
            return;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // This is always the full pause menu, while Minecraft opens the menu without buttons
            // when F3 is held as ESCAPE goes down.
            if (minecraft.level != null) minecraft.setScreen(new PauseScreen(true));
            Console.println("Pressed ESCAPE: " + describe(minecraft.screen));
            return;
        }
        if (key == GLFW.GLFW_KEY_F3) {
            // The overlay toggles as the key goes down, while Minecraft toggles the debug screen
            // when F3 is released, and only if no F3 combination was used while it was held.
            minecraft.getDebugOverlay().toggleOverlay();
            Console.println("Debug screen " + (minecraft.getDebugOverlay().showDebugScreen() ? "on" : "off"));
            return;
        }
        if (key == GLFW.GLFW_KEY_F1) {
            minecraft.options.hideGui = !minecraft.options.hideGui;
            Console.println("HUD " + (minecraft.options.hideGui ? "hidden" : "shown"));
            return;
        }
        InputConstants.Key input = InputConstants.getKey(key, 0);
        KeyMapping.set(input, true);
        KeyMapping.click(input);
        // Minecraft cycles the camera from its own per-tick key handling; here the cycle happens
        // at once, during the press.
        while (minecraft.options.keyTogglePerspective.consumeClick()) {
            minecraft.options.setCameraType(minecraft.options.getCameraType().cycle());
            Console.println("Camera: " + minecraft.options.getCameraType());
        }
        List<String> mappings = KeyMapping.boundTo(input).stream().map(KeyMapping::getName).toList();
        Console.println("Pressed " + name + (mappings.isEmpty() ? " (bound to nothing)" : ": " + mappings));
    }

    private static void release(int key) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.getWindow().setKeyDown(key, false);
        KeyMapping.set(InputConstants.getKey(key, 0), false);
        if (minecraft.screen != null) minecraft.screen.keyReleased(key, 0, modifiers());
    }

    /** The GLFW modifier bits of the held shift, control and alt keys. */
    private static int modifiers() {
        long window = Minecraft.getInstance().getWindow().getWindow();
        int modifiers = 0;
        // Only shift, control and alt are set, while GLFW's own key callback also reports the
        // super key, and caps lock and num lock when lock-key modifiers are on.
        if (held(window, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT)) modifiers |= GLFW.GLFW_MOD_SHIFT;
        if (held(window, GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL)) modifiers |= GLFW.GLFW_MOD_CONTROL;
        if (held(window, GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT)) modifiers |= GLFW.GLFW_MOD_ALT;
        return modifiers;
    }

    private static boolean held(long window, int left, int right) {
        return InputConstants.isKeyDown(window, left) || InputConstants.isKeyDown(window, right);
    }

    private static int keyCode(String name) {
        Integer code = keyCodes().get(name.toUpperCase(Locale.ROOT));
        if (code == null) throw new IllegalArgumentException("no key called " + name + " (GLFW names: K, F7, ESCAPE, LEFT_SHIFT...)");
        return code;
    }

    static String keyName(int code) {
        return keyCodes().entrySet().stream().filter(entry -> entry.getValue() == code).map(Map.Entry::getKey)
                .findFirst().orElse(Integer.toString(code));
    }

    /**
     * GLFW's key codes by name, read from the GLFW_KEY_ constants of LWJGL's GLFW class file (loading the
     * class itself would load the native GLFW library, which the stand-in has no use for).
     */
    private static Map<String, Integer> keyCodes() {
        if (keyCodes != null) return keyCodes;
        Map<String, Integer> codes = new HashMap<>();
        try (InputStream in = GLFW.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    if (name.startsWith("GLFW_KEY_") && value instanceof Integer code && code >= 0) {
                        codes.put(name.substring("GLFW_KEY_".length()), code);
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException error) {
            throw new IllegalStateException("cannot read LWJGL's GLFW key codes", error);
        }
        keyCodes = codes;
        return codes;
    }

    // ---------------------------------------------------------------- mouse

    private static void click(double x, double y) {
        Minecraft minecraft = Minecraft.getInstance();
        Screen screen = screen();
        ItemStack hand = minecraft.player != null ? minecraft.player.getMainHandItem() : null;
        minecraft.mouseHandler.setPosition(x, y);
        minecraft.renderFrame(); // the pointer reaches the point (a frame is drawn) before the button goes down
        boolean used = screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
        Console.println("Clicked at (" + (int) x + "," + (int) y + ")" + (used ? "" : ": nothing there took it"));
        if (minecraft.player != null && minecraft.player.getMainHandItem() != hand) {
            Console.println("In hand: " + minecraft.player.getMainHandItem());
        }
        reportScreenChange(screen);
    }

    private static Screen screen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    private static void reportScreenChange(Screen before) {
        Screen now = Minecraft.getInstance().screen;
        if (now != before) Console.println("Screen is now: " + describe(now));
    }

    private static String describe(Screen screen) {
        return screen == null ? "none (playing)" : screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"";
    }

    /** Every widget of the screen, those inside lists included, in order. */
    private static List<AbstractWidget> widgets(ContainerEventHandler container) {
        List<AbstractWidget> found = new ArrayList<>();
        for (GuiEventListener child : container.children()) {
            if (child instanceof AbstractWidget widget) found.add(widget);
            if (child instanceof ContainerEventHandler inner) found.addAll(widgets(inner));
        }
        return found;
    }

    // ---------------------------------------------------------------- printing

    private static void printScreen(boolean all) {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            Console.println("No screen is open (playing); see 'hud'.");
            return;
        }
        Console.println("Screen: " + describe(screen) + (screen.isPauseScreen() ? ", pauses the game" : ""));
        printWidgets(screen, "  ");
        if (screen instanceof AbstractContainerScreen<?> container) printSlots(container);
        List<GuiGraphics.Drawn> frame = screen.lastFrame();
        if (frame == null) {
            Console.println("Not drawn yet since it opened (run 'tick').");
            return;
        }
        // A container screen's items are listed with their slots above.
        printDrawn(screen instanceof AbstractContainerScreen<?> ? frame.stream()
                .filter(d -> d.kind() != GuiGraphics.Kind.ITEM).toList() : frame, all);
    }

    private static void printWidgets(ContainerEventHandler container, String indent) {
        for (GuiEventListener child : container.children()) {
            if (child instanceof AbstractWidget widget) {
                String message = widget.getMessage().getString();
                Console.println(indent + widget.getClass().getSimpleName()
                        + (message.isEmpty() ? "" : " \"" + message + "\"")
                        + " at (" + widget.getX() + "," + widget.getY() + ") " + widget.getWidth() + "x" + widget.getHeight()
                        + (widget.visible ? "" : ", hidden") + (widget.active ? "" : ", inactive")
                        + (widget.isFocused() ? ", focused" : widget.isHoveredOrFocused() ? ", under the pointer" : ""));
            } else {
                Console.println(indent + child.getClass().getSimpleName());
            }
            if (child instanceof ContainerEventHandler inner) printWidgets(inner, indent + "  ");
        }
    }

    private static void printSlots(AbstractContainerScreen<?> screen) {
        if (screen instanceof CreativeModeInventoryScreen creative) {
            int rows = (creative.getMenu().items.size() + 8) / 9;
            Console.println(creative.getMenu().items.size() + " items; rows " + (creative.getMenu().firstRow() + 1)
                    + "-" + Math.min(rows, creative.getMenu().firstRow() + 5) + " of " + rows + " shown"
                    + (rows > 5 ? " (scroll for the others)" : ""));
        }
        Console.println("Slots (clickat the centre):");
        for (Slot slot : screen.getMenu().slots) {
            if (slot.getItem().isEmpty()) continue;
            Console.println("  " + slot.index + " (" + (screen.getGuiLeft() + slot.x + 8) + ","
                    + (screen.getGuiTop() + slot.y + 8) + "): " + itemText(slot.getItem()));
        }
    }

    private static String itemText(ItemStack stack) {
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + (stack.getCount() != 1 ? " x" + stack.getCount() : "")
                + (name != null ? " \"" + name.getString() + "\"" : "");
    }

    private static void printHud(boolean all) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            Console.println("No HUD: not in a world.");
            return;
        }
        if (minecraft.gui.lastCancelled()) Console.println("The whole HUD was cancelled (RenderGuiEvent.Pre).");
        if (minecraft.options.hideGui) Console.println("The HUD is hidden (F1): no vanilla layers.");
        if (!minecraft.gui.lastLayers().isEmpty()) {
            Console.println("Layers: " + minecraft.gui.lastLayers().entrySet().stream()
                    .map(entry -> entry.getKey().getPath() + " " + entry.getValue()).collect(Collectors.joining("; ")));
        }
        if (minecraft.screen != null) Console.println("(A screen is open over it: " + describe(minecraft.screen) + ")");
        printDrawn(minecraft.gui.lastFrame(), all);
    }

    private static void printDrawn(List<GuiGraphics.Drawn> frame, boolean all) {
        if (frame.isEmpty()) {
            Console.println("Nothing was drawn.");
            return;
        }
        section("Text", frame.stream().filter(d -> d.kind() == GuiGraphics.Kind.TEXT).toList());
        // Widget backgrounds are left out: the widgets are listed on their own.
        section("Images", frame.stream().filter(d -> d.kind() == GuiGraphics.Kind.IMAGE
                && !d.text().startsWith("minecraft:widget/")).toList());
        section("Items", frame.stream().filter(d -> d.kind() == GuiGraphics.Kind.ITEM).toList());
        section("Entities", frame.stream().filter(d -> d.kind() == GuiGraphics.Kind.ENTITY).toList());
        List<GuiGraphics.Drawn> rectangles = frame.stream()
                .filter(d -> d.kind() == GuiGraphics.Kind.FILL || d.kind() == GuiGraphics.Kind.GRADIENT).toList();
        List<GuiGraphics.Drawn> panels = all ? rectangles : rectangles.stream()
                .filter(d -> d.x2() - d.x1() >= PANEL_SIDE && d.y2() - d.y1() >= PANEL_SIDE
                        && (d.x2() - d.x1()) * (d.y2() - d.y1()) >= PANEL_AREA).toList();
        section(all ? "Rectangles" : "Panels", panels);
        if (rectangles.size() > panels.size()) {
            int smaller = rectangles.size() - panels.size();
            Console.println("  and " + smaller + " smaller rectangle" + (smaller == 1 ? "" : "s")
                    + " (lines, bars, icons, decoration; 'all' lists them)");
        }
    }

    private static void section(String title, List<GuiGraphics.Drawn> drawn) {
        if (drawn.isEmpty()) return;
        Console.println(title + ":");
        for (GuiGraphics.Drawn d : drawn) Console.println("  " + d.describe());
    }

    // ---------------------------------------------------------------- creative inventory

    private static void openCreative(String tabId) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) throw new IllegalStateException("not in a world");
        ResourceLocation id = tabId != null ? ResourceLocation.parse(tabId)
                : BuiltInRegistries.CREATIVE_MODE_TAB.keySet().stream()
                        .filter(key -> key.getNamespace().equals("simulatedcoasters")).sorted().findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("there is no simulatedcoasters tab; tabs: "
                                + BuiltInRegistries.CREATIVE_MODE_TAB.keySet()));
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
        if (tab == null) {
            throw new IllegalArgumentException("no creative tab " + id + "; tabs: " + BuiltInRegistries.CREATIVE_MODE_TAB.keySet());
        }
        tab.buildContents();
        minecraft.setScreen(new CreativeModeInventoryScreen(minecraft.player, tab));
        Console.println("Creative inventory, tab " + id + " \"" + tab.getDisplayName().getString() + "\": "
                + tab.getDisplayItems().size() + " items");
    }

    // ---------------------------------------------------------------- Sodium

    private static void sodium(List<String> args) {
        List<ModOptions> mods = ConfigManager.modOptions();
        if (mods.isEmpty()) {
            Console.println("No mod has a Sodium options page.");
            return;
        }
        if (args.isEmpty()) {
            for (ModOptions mod : mods) printSodium(mod);
            return;
        }
        switch (args.get(0)) {
            case "set" -> {
                if (args.size() != 3) throw new IllegalArgumentException("say the option and the value");
                setSodium(sodiumOption(mods, args.get(1)), args.get(2));
            }
            case "button" -> {
                ModOptions.Option option = args.size() > 1 ? sodiumOption(mods, args.get(1))
                        : mods.stream().flatMap(GuiCommands::options)
                                .filter(o -> o instanceof ModOptions.ExternalButtonOption).findFirst()
                                .orElseThrow(() -> new IllegalArgumentException("the page has no button"));
                if (!(option instanceof ModOptions.ExternalButtonOption button)) {
                    throw new IllegalArgumentException(option.id() + " is not a button");
                }
                Screen before = Minecraft.getInstance().screen;
                button.press(before);
                Console.println("Pressed " + option.name().getString());
                reportScreenChange(before);
            }
            default -> {
                ModOptions.Option option = sodiumOption(mods, args.get(0));
                Console.println(line(option));
                if (option.tooltip() != null) Console.println("  " + option.tooltip().getString());
            }
        }
    }

    private static void printSodium(ModOptions mod) {
        Console.println("Sodium options of " + mod.name() + " " + mod.version() + " (" + mod.modId()
                + ", icon " + mod.icon() + ")");
        for (ModOptions.Page page : mod.pages()) {
            Console.println("Page \"" + page.name().getString() + "\"");
            for (ModOptions.Group group : page.groups()) {
                Console.println("  Group \"" + (group.name() == null ? "" : group.name().getString()) + "\"");
                for (ModOptions.Option option : group.options()) Console.println("    " + line(option));
            }
        }
    }

    private static String line(ModOptions.Option option) {
        String head = option.id().getPath() + ": \"" + option.name().getString() + "\"";
        if (option instanceof ModOptions.IntegerOption integer) {
            int value = integer.value();
            return head + " = " + integer.format(value).getString() + " (" + value + "; " + integer.min() + ".."
                    + integer.max() + " step " + integer.step() + ", default " + integer.defaultValue() + ")";
        }
        if (option instanceof ModOptions.BooleanOption bool) {
            return head + " = " + bool.format(bool.value()).getString() + " (default "
                    + bool.format(bool.defaultValue()).getString() + ")";
        }
        return head + " [button]";
    }

    private static void setSodium(ModOptions.Option option, String text) {
        if (option instanceof ModOptions.IntegerOption integer) {
            int value;
            try {
                value = Integer.parseInt(text);
            } catch (NumberFormatException error) {
                throw new IllegalArgumentException(text + " is not a whole number");
            }
            if (!integer.allows(value)) {
                throw new IllegalArgumentException(option.id().getPath() + " takes " + integer.min() + ".."
                        + integer.max() + " in steps of " + integer.step());
            }
            integer.set(value);
        } else if (option instanceof ModOptions.BooleanOption bool) {
            boolean value = switch (text.toLowerCase(Locale.ROOT)) {
                case "on", "true", "yes" -> true;
                case "off", "false", "no" -> false;
                default -> throw new IllegalArgumentException("say on or off");
            };
            bool.set(value);
        } else {
            throw new IllegalArgumentException(option.id().getPath() + " is a button; use 'sodium button'");
        }
        Console.println(line(option));
    }

    private static ModOptions.Option sodiumOption(List<ModOptions> mods, String name) {
        return mods.stream().flatMap(GuiCommands::options)
                .filter(option -> option.id().getPath().equals(name) || option.id().toString().equals(name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no Sodium option " + name
                        + "; type 'sodium' for the list"));
    }

    private static java.util.stream.Stream<ModOptions.Option> options(ModOptions mod) {
        return mod.pages().stream().flatMap(page -> page.groups().stream()).flatMap(group -> group.options().stream());
    }

    // ---------------------------------------------------------------- arguments
}
