package net.quavivel.system.clan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDojutsu;

/**
 * Immutable definition of a clan.
 *
 * <p>Bloodline is a single kekkei genkai id (or null for non-bloodline clans). Natural
 * chakra affinities live in {@link #naturalezas()}; their ids are mapped to the right
 * natural-chakra item via {@link #natureItem}.</p>
 */
public final class ClanDefinition {

    private final String id;
    private final String nombre;
    private final String tier;
    private final List<String> naturalezas;
    private final String kekkeiGenkai;
    private final List<String> jutsus;
    private final int rarezaPeso;
    private final boolean fallback;

    public ClanDefinition(String id, String nombre, String tier,
                          List<String> naturalezas,
                          String kekkeiGenkai,
                          List<String> jutsus,
                          int rarezaPeso,
                          boolean fallback) {
        this.id = id;
        this.nombre = nombre;
        // Null inputs are replaced with defaults: tier becomes "comun", lists become empty, a
        // blank bloodline id becomes null and a negative weight becomes 0.
        this.tier = tier == null ? "comun" : tier;
        // Lists are copied into unmodifiable lists, so later changes to the caller's lists do not
        // affect the definition.
        this.naturalezas = naturalezas == null ? Collections.emptyList() : List.copyOf(naturalezas);
        this.kekkeiGenkai = (kekkeiGenkai == null || kekkeiGenkai.isBlank()) ? null : kekkeiGenkai;
        this.jutsus = jutsus == null ? Collections.emptyList() : List.copyOf(jutsus);
        this.rarezaPeso = Math.max(0, rarezaPeso);
        this.fallback = fallback;
    }

    public String id() { return id; }
    public String nombre() { return nombre; }
    public String tier() { return tier; }
    public List<String> naturalezas() { return naturalezas; }
    public List<String> jutsus() { return jutsus; }
    public int rarezaPeso() { return rarezaPeso; }
    public boolean isFallback() { return fallback; }

    /** The single kekkei genkai id, or {@code null} if the clan has no bloodline. */
    public String bloodlineId() { return kekkeiGenkai; }

    public String translationKey() { return "clan.quavivel." + id; }

    /** True iff the bloodline resolves to both an item and an advancement. */
    public boolean hasBloodline() { return bloodlineItem() != null && advancementId() != null; }

    /** True iff the bloodline item is a dojutsu. */
    public boolean isDojutsuBloodline() { return bloodlineItem() instanceof ItemDojutsu.Base; }

    /** Resolves the bloodline id to a registered Item. Returns null for unknown/None. */
    public Item bloodlineItem() {
        if (kekkeiGenkai == null) return null;
        return switch (kekkeiGenkai) {
            case "sharingan" -> ModItems.SHARINGAN_HELMET.get();
            case "byakugan" -> ModItems.BYAKUGAN_HELMET.get();
            case "shikotsumyaku" -> ModItems.SHIKOTSUMYAKU.get();
            case "senninka" -> ModItems.SENNINKA.get();
            case "hyoton" -> ModItems.HYOTON.get();
            case "yooton" -> ModItems.YOOTON.get();
            // "yooton" and "yoton" map to different items here but share one advancement in
            // advancementId.
            case "yoton" -> ModItems.YOTON.get();
            case "shakuton" -> ModItems.SHAKUTON.get();
            case "jiton" -> ModItems.JITON.get();
            case "bakuton" -> ModItems.BAKUTON.get();
            case "ranton" -> ModItems.RANTON.get();
            case "futton" -> ModItems.FUTTON.get();
            case "shoton" -> ModItems.SHOTON.get();
            case "koton" -> ModItems.KOTON.get();
            case "meiton" -> ModItems.MEITON.get();
            // "swift_release" and its alias "swift" resolve to the same item and the same
            // advancement.
            case "swift_release", "swift" -> ModItems.SWIFT_RELEASE.get();
            case "jinton" -> ModItems.JINTON.get();
            default -> null;
        };
    }

    /** Returns the advancement id tied to this bloodline, or null for unknown/None. */
    public String advancementId() {
        if (kekkeiGenkai == null) return null;
        return switch (kekkeiGenkai) {
            case "sharingan" -> "sharinganopened";
            case "byakugan" -> "byakuganopened";
            case "shikotsumyaku" -> "shikotsumyaku_acquired";
            case "senninka" -> "senninka_acquired";
            case "hyoton" -> "hyoton_acquired";
            case "yooton", "yoton" -> "yooton_acquired";
            case "shakuton" -> "shakuton_acquired";
            case "jiton" -> "jiton_acquired";
            case "bakuton" -> "bakuton_acquired";
            case "ranton" -> "ranton_acquired";
            case "futton" -> "futton_acquired";
            case "shoton" -> "shoton_acquired";
            case "koton" -> "koton_acquired";
            case "meiton" -> "meiton_acquired";
            case "swift_release", "swift" -> "swift_release_acquired";
            // Unlike the other entries, jinton's advancement id does not follow its own name.
            case "jinton" -> "kekkei_tota_awakened";
            default -> null;
        };
    }

    /** Returns the natural chakra items granted as part of clan assignment. */
    public List<Item> natureItems() {
        ArrayList<Item> out = new ArrayList<>();
        // Unknown nature ids are dropped silently, so the returned list can be shorter than
        // naturalezas or empty.
        for (String natureId : naturalezas) {
            Item item = natureItem(natureId);
            if (item != null) out.add(item);
        }
        return out;
    }

    /** Maps a natural-chakra id to its registered Item. */
    public static Item natureItem(String id) {
        if (id == null) return null;
        return switch (id) {
            case "katon" -> ModItems.KATON.get();
            case "futon" -> ModItems.FUTON.get();
            case "doton" -> ModItems.DOTON.get();
            case "raiton" -> ModItems.RAITON.get();
            case "suiton" -> ModItems.SUITON.get();
            default -> null;
        };
    }
}
