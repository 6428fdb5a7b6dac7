/*
 * GeckoLib defaulted item model for EaGeoItemBridge items, deriving its geometry, animation and
 * texture paths from voidscythe:ea_anomalies.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.V6Bootstrap;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.DefaultedItemGeoModel;

public final class EaAnomaliesModel extends DefaultedItemGeoModel<EaGeoItemBridge> {
    public EaAnomaliesModel() {
        super(new ResourceLocation(V6Bootstrap.MOD_ID, "ea_anomalies"));
    }
}
