/*
 * Checks what host start-up leaves behind once V6Bootstrap has run: the arenas config file, two
 * message types on the V6 channel, entity registry keys, and the order of the expansion's items in
 * two creative tabs. It only reads state set up by HostBoot.game() and changes nothing.
 */
package com.sysalix.voidscythe.v6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.registry.ModCreativeTabs;
import com.sysalix.voidscythe.v6.network.DojutsuActionMessage;
import com.sysalix.voidscythe.v6.network.HollowMaskSyncMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.List;

import net.minecraft.client.main.HostBoot;
import net.minecraft.client.main.Main;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

/** The host's start runs V6Bootstrap: config, registries, channel and listeners, then the creative tabs are filled. */
class V6BootstrapTest {
    private final Main game = HostBoot.game();

    @Test
    void startWiresTheExpansionAndFillsBothTabsInOrder() {
        // The config is matched by file name alone, so its type and contents are not checked here.
        assertTrue(ModLoadingContext.registeredConfigs().stream().anyMatch(c -> c.getFileName().equals("voidscythe-arenas.toml")));
        assertTrue(V6Network.CHANNEL.isRegistered(DojutsuActionMessage.class));
        assertTrue(V6Network.CHANNEL.isRegistered(HollowMaskSyncMessage.class));
        // The V6 summon is keyed under the voidscythe namespace, while the Rasengan held in
        // V6Entities is keyed under quavivel.
        assertEquals("voidscythe:ten_shadows_summon", ForgeRegistries.ENTITY_TYPES.getKey(V6Entities.TEN_SHADOWS_SUMMON.get()).toString());
        // The shared types are quavivel's own objects.
        assertEquals("quavivel:rasengan", ForgeRegistries.ENTITY_TYPES.getKey(V6Entities.RASENGAN.get()).toString());

        // The order of this list is the order the 28 items must show in each tab.
        List<RegistryObject<?>> expected = List.of(V6Items.MAKIMA_CONTRACT, V6Items.SUNSHINE, V6Items.DIVINE_AXE_RITA,
                V6Items.ALMIGHTY, V6Items.HAKAI, V6Items.MASTERED_ULTRA_INSTINCT, V6Items.ULTRA_EGO, V6Items.BASE_SHARINGAN,
                V6Items.AMATERASU_MANGEKYO, V6Items.KAMUI_MANGEKYO, V6Items.ETERNAL_MANGEKYO, V6Items.RINNEGAN,
                V6Items.MANGEKYO_FUSION_SCROLL, V6Items.MEDICAL_SCROLL, V6Items.EYE_SCALPEL, V6Items.AKATSUKI_CLOAK,
                V6Items.MENMA_RELEASE, V6Items.SHUN_SHUN_RIKKA, V6Items.IDLE_TRANSFIGURATION, V6Items.MALEVOLENT_LIMITLESS,
                V6Items.HOGYOKU, V6Items.HOLLOW_CERO, V6Items.HOLLOW_BALA, V6Items.HOLLOW_SONIDO, V6Items.HOLLOW_HIERRO,
                V6Items.HOLLOW_REGENERATION, V6Items.HOLLOW_GARGANTA, V6Items.TEN_SHADOWS);
        // Registry objects are resolved to items so that tab stacks can be compared by item.
        List<Object> items = expected.stream().map(entry -> (Object) entry.get()).toList();
        // One vanilla tab key and the mod's own tab are checked; the key's string names the
        // failing tab in the message.
        for (var tab : List.of(CreativeModeTabs.f_256797_, ModCreativeTabs.VOID_SCYTHE_TAB.getKey())) {
            // Other items in the tab are filtered out, so only the relative order of these 28
            // counts; a missing, extra or repeated one still breaks the equality.
            List<Object> shown = Main.CREATIVE_TABS.get(tab).stream().map(stack -> (Object) stack.m_41720_())
                    .filter(items::contains).toList();
            assertEquals(items, shown, tab.toString());
        }
    }
}
