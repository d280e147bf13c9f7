// Stand-in for DataFixerUpper's Type: only the members this project calls.
package com.mojang.datafixers.types;

/** Only named as the (always null) data-fixer type of BlockEntityType.Builder.m_58966_. */
public abstract class Type<A> {
}
