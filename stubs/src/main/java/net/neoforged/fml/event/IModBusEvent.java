// Stand-in for NeoForge 21.1 (net.neoforged.fml.event.IModBusEvent): plain state, no game mechanics.
package net.neoforged.fml.event;

/** Marker for events that are posted on a mod's own event bus. */
public interface IModBusEvent {}
