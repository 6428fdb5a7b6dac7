// Stand-in for Forge EventBus's EventPriority: listener order, declared from first to last.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
