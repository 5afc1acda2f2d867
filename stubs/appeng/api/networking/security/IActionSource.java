// AE2's API stand-in: who causes a storage operation.
package appeng.api.networking.security;

public interface IActionSource {
    static IActionSource empty() { return new IActionSource() {}; }
}
