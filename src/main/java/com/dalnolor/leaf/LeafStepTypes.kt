/*
 * Declares a step base bound to a host that holds the Component to check; subclasses supply
 * runCheck. The host's static checkInitialized uses checkNotNull, so a null component throws
 * IllegalStateException with the message shown instead of failing later.
 */
package com.dalnolor.leaf

// The names LeafStepBase uses, with only the members it calls.

/** A step run by its host; runCheck runs it. */
abstract class ComponentBase(@JvmField val host: ComponentHost) {
    abstract fun runCheck()
}

/** Holds the component a step checks. */
class ComponentHost(@JvmField val delegate: Component) {
    companion object {
        /** Throws when [component] is missing. */
        @JvmStatic fun checkInitialized(component: Component?) {
            checkNotNull(component) { "The component is not initialized." }
        }
    }
}

interface Component {
    fun check()
}
