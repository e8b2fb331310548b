// Stand-in for Create's SmartTileEntity: a ticking tile entity.
package com.simibubi.create.foundation.tileEntity;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityType;

public abstract class SmartTileEntity extends TileEntity {
    public SmartTileEntity(TileEntityType<?> tileEntityTypeIn) { }

    /**
     * Empty here; Create's SmartTileEntity ticks its behaviours.
     */
    public void func_73660_a() { }
}
