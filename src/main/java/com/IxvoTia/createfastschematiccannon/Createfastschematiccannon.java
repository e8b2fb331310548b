/*
 * Mod entry class that Forge instantiates for the id createfastschematiccannon; its constructor
 * loads Config, and LOGGER is the mod's shared logger.
 */
package com.IxvoTia.createfastschematiccannon;

import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("createfastschematiccannon")
public class Createfastschematiccannon {
    public static final Logger LOGGER = LogManager.getLogger();

    public Createfastschematiccannon() {
        Config.load();
    }
}
