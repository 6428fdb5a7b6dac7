/*
 * GeckoLib defaulted item model for HogyokuItem, deriving its geometry, animation and texture
 * paths from voidscythe:hogyoku.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.V6Bootstrap;
import com.sysalix.voidscythe.v6.item.HogyokuItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

public final class HogyokuModel extends DefaultedItemGeoModel<HogyokuItem> {
    public HogyokuModel() {
        super(new ResourceLocation(V6Bootstrap.MOD_ID, "hogyoku"));
    }
}
