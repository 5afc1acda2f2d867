// AE2's API stand-in: a network of nodes and its services.
package appeng.api.networking;

public interface IGrid {
    <C> C getService(Class<C> serviceType);
}
