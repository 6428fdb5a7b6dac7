// Stand-in for Forge's RegisterGuiOverlaysEvent: mod-bus event adding HUD overlays to the GUI, named in the active
// mod's namespace.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final List<NamedGuiOverlay> overlays;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> overlays) {
        this.overlays = overlays;
    }

    /** registerAboveAll: drawn after every overlay registered so far (and before those registered later above all). */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        for (NamedGuiOverlay existing : overlays) {
            if (existing.id().equals(key)) {
                throw new IllegalStateException("Overlay already registered: " + key);
            }
        }
        overlays.add(new NamedGuiOverlay(key, overlay));
    }
}
