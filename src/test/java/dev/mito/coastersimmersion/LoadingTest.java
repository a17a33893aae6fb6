/*
 * Runs a session that only quits and checks its output for the startup message, the K settings
 * key, the client-to-server configure_drive payload and the /immersion command.
 */
package dev.mito.coastersimmersion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LoadingTest {
    @Test
    void theModLoadsAndRegistersItsParts() {
        String out = GameRun.play("quit");
        assertTrue(out.contains("Coasters Immersion activo. Create=true Sable=true"), out);
        assertTrue(out.contains("key.coasters_immersion.open_settings=K"), out);
        assertTrue(out.contains("registered coasters_immersion:configure_drive (client -> server"), out);
        assertTrue(out.contains("Client commands: /immersion"), out);
    }
}
