/* Plain stand-in for Fabric's Kit: a part of the crash-reporting service. */
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's Kit, whose subclasses must implement its abstract methods.
 */
public abstract class Kit {
}
