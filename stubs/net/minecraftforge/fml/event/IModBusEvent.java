// Stand-in for FML's IModBusEvent: marks events fired on mod event buses.
package net.minecraftforge.fml.event;

public interface IModBusEvent {
}
