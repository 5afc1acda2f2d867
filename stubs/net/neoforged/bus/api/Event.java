// NeoForge's event bus stand-in: the base of all events.
package net.neoforged.bus.api;

public abstract class Event {}
