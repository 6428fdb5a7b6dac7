/*
 * Walks the attack tables of every style for the host's player. ids() replays one input 14 times
 * on a new NYCombatState, advancing the combo as an attack start would, and gathers the distinct
 * attack ids that come out. assertTable checks that for each input the count of distinct ids
 * matches the given count, each id has the style's prefix and each is registered. Skills are
 * learned in stages and the counts checked again, so each expected count rests on every skill
 * learned before it; tearDown clears progression and the clan and replaces the head item set
 * during the test.
 */
package net.quavivel.combat.style;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.client.main.HostBoot;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.item.ItemByakugan;
import net.quavivel.system.clan.ClanData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Which attack each input of each style picks for the host's player, and how skills open up the tables. */
class CombatStyleTablesTest {
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        player = HostBoot.game().player;
        NYCombatProgression.clearForNewNinjaLife(player);
    }

    @AfterEach
    void tearDown() {
        NYCombatProgression.clearForNewNinjaLife(player);
        ClanData.setClanId(player, "");
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
    }

    /** The distinct attacks one input gives over a long chain, the combo advancing as an attack start does. */
    private Set<String> ids(CombatStyle style, NYCombatInputType input, WeaponProfile profile) {
        // A new state on each call makes every chain start at the first combo step.
        NYCombatState state = new NYCombatState();
        long now = player.m_9236_().m_46467_();
        Set<String> ids = new LinkedHashSet<>();
        // Fourteen steps cover the longest table expected here, seven lights, twice over.
        for (int i = 0; i < 14; i++) {
            CombatAttack attack = style.attackFor(player, state, input, profile);
            ids.add(attack.id());
            // now stays fixed, so each advance falls inside the combo window and the chain is not
            // reset by time running out.
            state.advanceCombo(attack.comboSize(), now, attack.comboWindowTicks());
        }
        return ids;
    }

    private void assertTable(CombatStyle style, String prefix, int lights, int heavies, int dashes) {
        // The counts are indexed by input ordinal, so they rely on NYCombatInputType declaring
        // light, heavy and dash in that order.
        int[] sizes = {lights, heavies, dashes};
        for (NYCombatInputType input : NYCombatInputType.values()) {
            Set<String> ids = ids(style, input, WeaponProfileRegistry.FIST);
            assertEquals(sizes[input.ordinal()], ids.size(), style.id() + " " + input + " " + ids);
            for (String id : ids) {
                assertTrue(id.startsWith(prefix), id);
                assertTrue(CombatAttackRegistry.all().containsKey(id), id + " is registered");
            }
        }
    }

    private void learn(String... skills) {
        for (String skill : skills) {
            NYCombatProgression.debugUnlockSkill(player, skill);
        }
    }

    @Test
    void everyInputOfEveryStyleGivesARegisteredAttackGatedBySkills() {
        // Resolution: weapons first, then a usable selected style, else basic taijutsu.
        assertSame(CombatStyleRegistry.BASIC_TAIJUTSU, CombatStyleRegistry.resolve(player, WeaponProfileRegistry.FIST));
        assertSame(CombatStyleRegistry.WEAPON, CombatStyleRegistry.resolve(player, WeaponProfileRegistry.SWORD));
        learn("foundation", "naruto_style");
        assertSame(CombatStyleRegistry.NARUTO, CombatStyleRegistry.resolve(player, WeaponProfileRegistry.FIST));

        assertTable(CombatStyleRegistry.BASIC_TAIJUTSU, "basic_taijutsu_", 7, 4, 2);
        assertTable(CombatStyleRegistry.TOAD_SAGE, "toad_sage_", 4, 1, 1);

        assertTable(CombatStyleRegistry.NARUTO, "naruto_", 4, 1, 1);
        // Naruto's counts grow from 4/1/1 to 5/1/2, then to 6/3/2 once the last two skills are
        // added.
        learn("naruto_foundation", "naruto_centerline", "naruto_unpredictable_rush");
        assertTable(CombatStyleRegistry.NARUTO, "naruto_", 5, 1, 2);
        learn("naruto_barrage", "naruto_overwhelm");
        assertTable(CombatStyleRegistry.NARUTO, "naruto_", 6, 3, 2);

        assertTable(CombatStyleRegistry.ROCK_LEE, "rock_lee_", 4, 1, 1);
        learn("lee_foundation", "lee_leaf_hurricane", "lee_dynamic_entry", "lee_relentless_combo");
        assertTable(CombatStyleRegistry.ROCK_LEE, "rock_lee_", 6, 2, 2);

        assertTable(CombatStyleRegistry.MATATABI, "matatabi_", 3, 1, 1);
        learn("matatabi_instinct", "matatabi_claws", "matatabi_pounce", "matatabi_blue_flame");
        assertTable(CombatStyleRegistry.MATATABI, "matatabi_", 5, 2, 2);

        // The clan is set first, because canUse on the Uchiha style is checked right after.
        ClanData.setClanId(player, "uchiha");
        assertTrue(CombatStyleRegistry.UCHIHA.canUse(player), "an uchiha may fight uchiha style");
        assertTable(CombatStyleRegistry.UCHIHA, "uchiha_", 3, 1, 1);
        learn("uchiha_insight", "uchiha_prediction", "uchiha_copy_flow", "uchiha_lion_combo", "uchiha_intercept");
        assertTable(CombatStyleRegistry.UCHIHA, "uchiha_", 5, 2, 2);

        // Hyuga fights with palms only while a Byakugan is active; without it basic attacks come out.
        assertTable(CombatStyleRegistry.HYUGA, "basic_taijutsu_", 7, 4, 2);
        // A Byakugan item in the head slot is what switches the Hyuga table from basic attacks to
        // palm strikes.
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(new ItemByakugan.Base(new Item.Properties())));
        assertTable(CombatStyleRegistry.HYUGA, "hyuga_", 4, 1, 1);
        learn("hyuga_style", "hyuga_gentle_step", "hyuga_tenketsu_strike", "hyuga_kaiten_timing", "hyuga_sixtyfour");
        assertTable(CombatStyleRegistry.HYUGA, "hyuga_", 6, 2, 2);

        // Weapons: the greatsword's attacks are registered, the other profiles build theirs per swing.
        assertEquals(Set.of("weapon_greatsword_light_1", "weapon_greatsword_light_2"),
                ids(CombatStyleRegistry.WEAPON, NYCombatInputType.LIGHT, WeaponProfileRegistry.GREATSWORD));
        assertTrue(CombatAttackRegistry.all().values().containsAll(WeaponStyle.greatswordAttacks()));
        // Sword and kunai are checked by count only, since their ids are built per swing.
        assertEquals(3, ids(CombatStyleRegistry.WEAPON, NYCombatInputType.LIGHT, WeaponProfileRegistry.SWORD).size());
        assertEquals(3, ids(CombatStyleRegistry.WEAPON, NYCombatInputType.LIGHT, WeaponProfileRegistry.KUNAI).size());
        assertEquals(Set.of("weapon_axe_light_1", "weapon_axe_light_2", "weapon_axe_light_3"),
                ids(CombatStyleRegistry.WEAPON, NYCombatInputType.LIGHT, WeaponProfileRegistry.AXE));
        // For every input of each weapon profile, each id must begin with weapon_ followed by the
        // profile id.
        for (WeaponProfile profile : new WeaponProfile[] {WeaponProfileRegistry.SWORD, WeaponProfileRegistry.GREATSWORD,
                WeaponProfileRegistry.KUNAI, WeaponProfileRegistry.AXE}) {
            for (NYCombatInputType input : NYCombatInputType.values()) {
                assertTrue(ids(CombatStyleRegistry.WEAPON, input, profile).stream().allMatch(id -> id.startsWith("weapon_" + profile.id())));
            }
        }
    }
}
