// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type. There is no
// GPU: a batch keeps its vertices until endBatch "draws" it, which writes the draw to the frame record.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import standin.host.FrameLog;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /**
     * The immediate buffer source: like Minecraft's, one batch is built at a time, so asking for another
     * render type draws the pending batch first. A consumer is dead once its batch has been drawn.
     */
    class BufferSource implements MultiBufferSource {
        private Batch building;

        protected BufferSource() {
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (building != null && building.type != type) endBatch(building.type);
            if (building == null) building = new Batch(type);
            return building;
        }

        /** Draws whatever is pending. */
        public void endBatch() {
            if (building != null) endBatch(building.type);
        }

        public void endBatch(RenderType type) {
            if (building == null || building.type != type) return;
            Batch batch = building;
            building = null;
            batch.finish();
            if (!batch.positions.isEmpty()) FrameLog.draw(type.toString(), batch.positions);
        }

        /** The vertices of one render type being built. */
        private static final class Batch implements VertexConsumer {
            private final RenderType type;
            private final List<float[]> positions = new ArrayList<>();
            private int elements;
            private boolean done;

            private Batch(RenderType type) {
                this.type = type;
            }

            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                if (done) throw new IllegalStateException("Not building: the " + type + " batch was already drawn");
                checkVertex();
                positions.add(new float[] {x, y, z});
                elements = RenderType.POSITION;
                return this;
            }

            // Elements the format lacks are ignored, as Minecraft's BufferBuilder does.
            private VertexConsumer set(int element) {
                if (done || positions.isEmpty()) throw new IllegalStateException("Not building: no vertex was started");
                elements |= element & type.format;
                return this;
            }

            @Override
            public VertexConsumer setColor(float red, float green, float blue, float alpha) {
                return set(RenderType.COLOR);
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                return set(RenderType.UV);
            }

            @Override
            public VertexConsumer setOverlay(int packedOverlay) {
                return set(RenderType.OVERLAY);
            }

            @Override
            public VertexConsumer setLight(int packedLight) {
                return set(RenderType.LIGHT);
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                return set(RenderType.NORMAL);
            }

            // Like Minecraft, a vertex must have every element of the format before the next one starts.
            private void checkVertex() {
                if (!positions.isEmpty() && elements != type.format) {
                    throw new IllegalStateException("Missing elements in vertex of " + type + ": "
                            + RenderType.elementNames(type.format & ~elements));
                }
            }

            private void finish() {
                checkVertex();
                done = true;
            }
        }
    }
}
