// Stand-in for Forge's ForgeRegistries: block ids.
package net.minecraftforge.registries;

import java.util.HashMap;

import net.minecraft.block.Block;

public class ForgeRegistries {
    public static final Registry<Block> BLOCKS = new Registry<>();

    public static class Registry<V> extends HashMap<V, String> {
        /**
         * Returns a String here; Forge's getKey returns a ResourceLocation.
         */
        public String getKey(V value) {
            return get(value);
        }
    }
}
