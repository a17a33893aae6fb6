// Stand-in for Minecraft's DeltaTracker: how far the frame is between game ticks, and how much time the
// last frame took, both in ticks (one tick is 50 ms).
package net.minecraft.client;

public interface DeltaTracker {
    /** The frame's place between the last game tick and the next one, 0 to 1. */
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** Real time since the previous frame, in ticks. */
    float getRealtimeDeltaTicks();

    /** Game time that passed since the previous frame, in ticks (none while paused). */
    float getGameTimeDeltaTicks();

    /**
     * The client's timer. The host runs the game ticks itself: it calls {@link #markGameTick} when a
     * tick has run and {@link #advanceTime} once per frame; the timer measures the real time between.
     */
    class Timer implements DeltaTracker {
        private static final double NANOS_PER_TICK = 50_000_000.0;

        private long lastFrameNanos = -1;
        private long lastTickNanos = -1;
        private float partialTick;
        private float realtimeDeltaTicks;
        private float gameTimeDeltaTicks;

        public Timer() {
        }

        /** Marks that a game tick has just run: the partial tick counts from here. */
        public void markGameTick(long nanoTime) {
            lastTickNanos = nanoTime;
        }

        /** Called once per frame with the current time; a paused game keeps its partial tick. */
        public void advanceTime(long nanoTime, boolean paused) {
            realtimeDeltaTicks = lastFrameNanos < 0 ? 0.0F : (float) ((nanoTime - lastFrameNanos) / NANOS_PER_TICK);
            lastFrameNanos = nanoTime;
            if (paused) {
                gameTimeDeltaTicks = 0.0F;
                return;
            }
            gameTimeDeltaTicks = realtimeDeltaTicks;
            // A frame later than a whole tick after the last tick still shows the last tick's end.
            float sinceTick = lastTickNanos < 0 ? 0.0F : (float) ((nanoTime - lastTickNanos) / NANOS_PER_TICK);
            partialTick = Math.max(0.0F, Math.min(1.0F, sinceTick));
        }

        /**
         * The stand-in has no tick freezing (/tick freeze), so every entity runs normally and the
         * argument makes no difference.
         */
        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            return partialTick;
        }

        @Override
        public float getRealtimeDeltaTicks() {
            return realtimeDeltaTicks;
        }

        @Override
        public float getGameTimeDeltaTicks() {
            return gameTimeDeltaTicks;
        }
    }
}
