// Stand-in for NeoForge FML's IExtensionPoint (not served by any registry): marks what a mod may register on its container.
package net.neoforged.fml;

/** A marker for the types {@link ModContainer#registerExtensionPoint} accepts. */
public interface IExtensionPoint {
}
