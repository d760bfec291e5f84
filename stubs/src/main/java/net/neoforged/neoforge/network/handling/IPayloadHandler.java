// A stand-in for NeoForge's net.neoforged.neoforge.network.handling.IPayloadHandler, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.network.handling;

public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
