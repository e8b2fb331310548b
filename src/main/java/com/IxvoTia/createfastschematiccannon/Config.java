/*
 * Keeps the mod's settings in public static fields and syncs them with a TOML file under config/,
 * writing any missing keys back to disk. Code that reads these fields sees the file's values only
 * after load() has run.
 */
package com.IxvoTia.createfastschematiccannon;

import com.electronwill.nightconfig.core.ConfigSpec;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Config {
    public static boolean enable_CFC = true;
    public static boolean enableCannonTickProtection = true;
    public static int lazyTick = 20;
    public static int SchematicSpeedupPerTick = 10;
    public static int maxCannonWorkMillisPerTick = 5;
    public static boolean enable_gunpowder_blocks_compat = true;
    public static List<String> blocks_unbreak = new ArrayList<>(Collections.singletonList("minecraft:bedrock"));
    public static boolean enable_debug = false;

    private static final ConfigSpec SPEC = new ConfigSpec();

    // A key per field, named as it; missing keys get the field's initial value.
    public static void load() {
        File file = new File("config/createfastschematiccannon-common.toml");
        file.getParentFile().mkdirs();
        try (FileConfig config = FileConfig.of(file)) {
            config.load();
            for (Field field : Config.class.getFields()) {
                // SPEC is static, so define() runs once per key and later loads keep the initial
                // values as defaults: a key left out of the file on a later load resets its field,
                // e.g. lazyTick back to 20.
                if (!SPEC.isDefined(field.getName())) {
                    SPEC.define(field.getName(), field.get(null));
                }
            }
            // Fills in missing keys before save() writes the file, so the file lists every field.
            SPEC.correct(config);
            config.save();
            for (Field field : Config.class.getFields()) {
                field.set(null, config.get(field.getName()));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
