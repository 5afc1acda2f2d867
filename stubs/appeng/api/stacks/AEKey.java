// AE2's API stand-in: the key of something stored in a network.
package appeng.api.stacks;

public abstract class AEKey {}
