// Stand-in for FML's LogicalSide: logical client or server side of an event.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}
