// Stand-in for Minecraft's INamedContainerProvider: a tile entity with a menu.
package net.minecraft.inventory.container;

/**
 * Empty here; Minecraft's declares getDisplayName and createMenu.
 */
public interface INamedContainerProvider {
}
