/*
 * Exposes PluginGeneratedSerialDescriptor to Java callers, with l as a short name for addElement.
 */
package com.dalnolor.leaf;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

/**
 * The descriptor the serialization plugin builds, under the name the Java serializers of
 * com.dalnolor.root.model give it (its Kotlin side is internal, so it is declared here in Java);
 * l() adds an element.
 */
public class rq extends PluginGeneratedSerialDescriptor implements vu {
    /**
     * Each l call takes the next element index, starting at 0 in call order, up to elementsCount.
     */
    public rq(String serialName, GeneratedSerializer<?> generatedSerializer, int elementsCount) {
        super(serialName, generatedSerializer, elementsCount);
    }

    public final void l(String name, boolean isOptional) {
        addElement(name, isOptional);
    }
}
