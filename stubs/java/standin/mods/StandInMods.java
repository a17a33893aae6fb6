// Part of the stand-in host: the content of the stand-in mods (Simulated Coasters' track anchor, coaster
// seat and creative tab; Create Coaster Seats' securable seat) and their per-tick work, run after each
// server level tick in this order: Sable's physics step, Simulated Coasters' track following, Create's
// seat riders following their seats, then the client's copies of the sub-levels and cart list.
package standin.mods;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.client.cart.CoasterCartClientMembership;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlock;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import dev.silvergold.simulatedcoasters.track.cart.CoasterCarts;
import dev.silvergold.simulatedcoasters.track.cart.CoasterTrackFollower;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.villagerzock.createcoasterseats.block.SecurableSeatBlock;
import net.villagerzock.createcoasterseats.block.entity.SecurableSeatBlockEntity;

public final class StandInMods {
    public static final CoasterAnchorpointBlock TRACK_ANCHOR =
            new CoasterAnchorpointBlock(BlockBehaviour.Properties.of().strength(2.0F));
    public static final Block COASTER_SEAT = new Block(BlockBehaviour.Properties.of().strength(1.0F));
    public static final SecurableSeatBlock SECURABLE_SEAT =
            new SecurableSeatBlock(BlockBehaviour.Properties.of().strength(1.0F));

    public static final BlockEntityType<CoasterAnchorpointBlockEntity> TRACK_ANCHOR_ENTITY =
            BlockEntityType.Builder.of(CoasterAnchorpointBlockEntity::new, TRACK_ANCHOR).build(null);
    public static final BlockEntityType<SecurableSeatBlockEntity> SECURABLE_SEAT_ENTITY =
            BlockEntityType.Builder.of(SecurableSeatBlockEntity::new, SECURABLE_SEAT).build(null);

    public static final Item TRACK_ANCHOR_ITEM = new BlockItem(TRACK_ANCHOR, new Item.Properties());
    public static final Item COASTER_SEAT_ITEM = new BlockItem(COASTER_SEAT, new Item.Properties());
    public static final Item SECURABLE_SEAT_ITEM = new BlockItem(SECURABLE_SEAT, new Item.Properties());

    public static final CreativeModeTab SIMULATED_COASTERS_TAB = CreativeModeTab.builder()
            .title(Component.literal("Create: Coasters Simulated"))
            .icon(() -> new ItemStack(TRACK_ANCHOR_ITEM))
            .displayItems((parameters, output) -> {
                output.accept(TRACK_ANCHOR_ITEM);
                output.accept(COASTER_SEAT_ITEM);
            })
            .build();

    private static boolean done;

    private StandInMods() {
    }

    /** Registers the stand-in mods' content and tick work; the host calls it once, before the mod loads. */
    public static void bootstrap() {
        if (done) return;
        done = true;
        block("simulatedcoasters", "track_anchor", TRACK_ANCHOR, TRACK_ANCHOR_ITEM);
        block("simulatedcoasters", "coaster_seat", COASTER_SEAT, COASTER_SEAT_ITEM);
        block("createcoasterseats", "securable_seat", SECURABLE_SEAT, SECURABLE_SEAT_ITEM);
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("simulatedcoasters", "track_anchor"), TRACK_ANCHOR_ENTITY);
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, id("createcoasterseats", "securable_seat"), SECURABLE_SEAT_ENTITY);
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, id("simulatedcoasters", "main"), SIMULATED_COASTERS_TAB);
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, StandInMods::afterLevelTick);
    }

    private static void block(String namespace, String path, Block block, Item item) {
        Registry.register(BuiltInRegistries.BLOCK, id(namespace, path), block);
        Registry.register(BuiltInRegistries.ITEM, id(namespace, path), item);
    }

    private static ResourceLocation id(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    private static void afterLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        SubLevelPhysicsSystem.get(level).tick();
        CoasterTrackFollower.tick(level);
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof SeatEntity seat) {
                for (Entity rider : seat.getPassengers()) seat.positionRider(rider);
            }
        }
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.level != null) {
            // Copies the server's sub-levels and cart ids straight into the client's containers
            // within the same process after every server level tick, whereas in the real game a
            // client level learns such state only from packets the server sends.
            SubLevelContainer.getContainer(minecraft.level).mirror(SubLevelContainer.getContainer(level));
            CoasterCartClientMembership.update(CoasterCarts.ids(level));
        }
    }
}
