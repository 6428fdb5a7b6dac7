/*
 * Holds a fixed set of weapon profiles keyed by id and maps an item stack to one of them. Each
 * constant is put into PROFILES while the class initializes. profileFor then classifies a stack by
 * the item's class and by substrings of its lower-cased registry path, checking the rules in a
 * fixed order so the first match wins.
 */
package net.quavivel.combat.weapon;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraftforge.registries.ForgeRegistries;

public final class WeaponProfileRegistry {
    /**
     * Declared before the constants so the map already exists when their initializers call
     * register. A LinkedHashMap keeps registration order for all().
     */
    private static final Map<String, WeaponProfile> PROFILES = new LinkedHashMap<>();

    public static final WeaponProfile FIST = register(new WeaponProfile("fist", 2.75, 80.0, 0.0F, 0.0F, 0, "taijutsu", 0.28F, 0.72F, 90.0, 0.68F));
    public static final WeaponProfile KUNAI = register(new WeaponProfile("kunai", 3.0, 70.0, 0.8F, 0.05F, 1, "weapon", 0.24F, 0.65F, 80.0, 0.76F));
    public static final WeaponProfile SWORD = register(new WeaponProfile("sword", 3.6, 72.0, 1.4F, 0.1F, 3, "sword", 0.42F, 0.86F, 105.0, 0.55F));
    public static final WeaponProfile AXE = register(new WeaponProfile("axe", 3.45, 78.0, 1.8F, 0.18F, 4, "weapon", 0.62F, 1.20F, 120.0, 0.38F));
    public static final WeaponProfile GREATSWORD = register(new WeaponProfile("greatsword", 4.15, 82.0, 2.4F, 0.24F, 10, "greatsword", 0.68F, 1.35F, 125.0, 0.30F));
    public static final WeaponProfile SPEAR = register(new WeaponProfile("spear", 4.5, 52.0, 1.2F, 0.08F, 3, "weapon", 0.48F, 1.00F, 100.0, 0.46F));
    public static final WeaponProfile CLAW = register(new WeaponProfile("claw", 3.1, 92.0, 1.0F, 0.06F, 0, "weapon", 0.34F, 0.76F, 100.0, 0.64F));
    public static final WeaponProfile SHIELD = register(new WeaponProfile("shield", 2.8, 82.0, 0.0F, 0.0F, 3, "weapon", 0.78F, 1.55F, 145.0, 0.18F));

    /**
     * A later profile whose id is already present replaces the earlier map entry, while the
     * earlier constant still holds its own instance.
     */
    private static WeaponProfile register(WeaponProfile profile) {
        PROFILES.put(profile.id(), profile);
        return profile;
    }

    public static WeaponProfile profileFor(ItemStack stack) {
        // An empty stack counts as a bare hand.
        if (stack.m_41619_()) {
            return FIST;
        }
        Item item = stack.m_41720_();
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // Without a registry key the path is empty, so only the instanceof checks can match.
        String path = key == null ? "" : key.m_135815_().toLowerCase(Locale.ROOT);
        // Order decides overlaps: shield is tested first, so "claw_shield" is SHIELD, and claw
        // comes before the sword names, so "claw_sword" is CLAW.
        if (item instanceof ShieldItem || path.contains("shield")) {
            return SHIELD;
        }
        if (path.contains("claw")) {
            return CLAW;
        }
        if (path.contains("spear") || path.contains("staff") || path.contains("shakujo")) {
            return SPEAR;
        }
        // These names are checked before the plain sword test, so "zabuza_sword" and "greatsword",
        // which both contain "sword", resolve to GREATSWORD.
        if (path.contains("samehada") || path.contains("hiramekarei") || path.contains("zabuza_sword")
                || path.contains("kubikiribocho") || path.contains("kubikiribochou")
                || path.contains("cleaver") || path.contains("greatsword")
                || path.contains("shibuki_sword")) {
            return GREATSWORD;
        }
        // A TridentItem whose path matched nothing above still becomes SPEAR.
        if (item instanceof TridentItem) {
            return SPEAR;
        }
        // "axe" must be a whole word of the path, so pickaxes and waxed blocks do not match.
        if (item instanceof AxeItem || path.matches("(.*_)?axe(_.*)?") || path.contains("hammer") || path.contains("kabutowari")) {
            return AXE;
        }
        // Checked ahead of the sword rules, so a path like "kunai_blade" gives KUNAI rather than
        // SWORD.
        if (path.contains("kunai") || path.contains("dagger") || path.contains("senbon")) {
            return KUNAI;
        }
        // These substring tests are broad: any path containing "blade" or "kiba", and any
        // SwordItem, lands on SWORD.
        if (item instanceof SwordItem
                || path.contains("sword")
                || path.contains("katana")
                || path.contains("chokuto")
                || path.contains("kusanagi")
                || path.contains("totsuka")
                || path.contains("blade")
                || path.contains("kiba")) {
            return SWORD;
        }
        // Items that match no rule fall back to the fist profile.
        return FIST;
    }

    /**
     * Read-only view of the live map, in registration order.
     */
    public static Map<String, WeaponProfile> all() {
        return Collections.unmodifiableMap(PROFILES);
    }

    private WeaponProfileRegistry() {
    }
}
