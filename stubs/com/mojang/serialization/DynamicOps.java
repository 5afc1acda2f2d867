// DataFixerUpper stand-in: the serialized form a codec works on.
package com.mojang.serialization;

public interface DynamicOps<T> {}
