// Minecraft stand-in: serialization ops that can reach the registries.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;

public class RegistryOps<T> implements DynamicOps<T> {}
