package net.quavivel;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The quavivel mod. The parts the v6 expansion's bootstrap registers (its particle registry and the quavivel hooks
 * it lists) are left to it; this class registers the rest of quavivel once.
 */
@Mod(Quavivel.MOD_ID)
public class Quavivel {
    public static final String MOD_ID = "quavivel";
    public static final Logger LOGGER = LoggerFactory.getLogger("Quavivel");

    public Quavivel(IEventBus modBus) {
        LOGGER.info("Loading {}", MOD_ID);
    }
}
