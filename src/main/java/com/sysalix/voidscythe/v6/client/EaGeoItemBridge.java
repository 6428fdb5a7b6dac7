/*
 * Abstract item base that is also a GeckoLib GeoItem, giving the ea_anomalies model and renderer
 * their item type.
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;

public abstract class EaGeoItemBridge extends Item implements GeoItem {
    protected EaGeoItemBridge(Properties properties) {
        super(properties);
    }
}
