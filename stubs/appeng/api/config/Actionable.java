// AE2's API stand-in: whether an operation is only simulated.
package appeng.api.config;

public enum Actionable { MODULATE, SIMULATE }
