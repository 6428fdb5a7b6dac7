/*
 * GeckoLib item renderer that draws HogyokuItem with a new HogyokuModel instance.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.item.HogyokuItem;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class HogyokuRenderer extends GeoItemRenderer<HogyokuItem> {
    public HogyokuRenderer() {
        super(new HogyokuModel());
    }
}
