/*
 * GeckoLib item renderer that draws EaGeoItemBridge items with a new EaAnomaliesModel.
 */
package com.sysalix.voidscythe.v6.client;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public final class EaAnomaliesRenderer extends GeoItemRenderer<EaGeoItemBridge> {
    public EaAnomaliesRenderer() {
        super(new EaAnomaliesModel());
    }
}
