/*
 * Registers three server commands that need permission level 2, each taking one player argument.
 * "resetCD" and "resetcd" both run resetCooldowns, which clears cooldowns for the player's
 * legendary weapons and ability managers and then reports back. "prisonrealm_release" runs
 * releasePrisoner, which asks PrisonRealmSystem to free the player and reports whether that
 * worked.
 */
package com.sysalix.voidscythe.command;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.ModuloYujiDomainManager;
import com.sysalix.voidscythe.item.PrisonRealmSystem;
import com.sysalix.voidscythe.item.UnlimitedBladeWorksManager;
import com.sysalix.voidscythe.registry.ModItems;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the Forge bus makes registerCommands run each time the server builds its command
 * tree.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModCommands {
    private ModCommands() {}

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Brigadier matches literals case-sensitively, so the lowercase spelling below is
        // registered as a separate command with the same handler.
        dispatcher.register(Commands.m_82127_("resetCD")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> resetCooldowns(context.getSource(), EntityArgument.m_91474_(context, "player")))));
        dispatcher.register(Commands.m_82127_("resetcd")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> resetCooldowns(context.getSource(), EntityArgument.m_91474_(context, "player")))));
        dispatcher.register(Commands.m_82127_("prisonrealm_release")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> releasePrisoner(context.getSource(), EntityArgument.m_91474_(context, "player")))));
    }

    /**
     * Returns 1 only when forceRelease reports a release, otherwise 0, so the command's success
     * count shows whether anyone was actually freed.
     */
    private static int releasePrisoner(CommandSourceStack source, ServerPlayer player) {
        boolean released = PrisonRealmSystem.forceRelease(player);
        // The message is chosen from the same flag as the return value, and passing true also
        // broadcasts the feedback to other operators.
        source.m_288197_(() -> Component.m_237113_(released
                ? "Released " + player.m_36316_().getName() + " from the Prison Realm."
                : player.m_36316_().getName() + " is not sealed in the Prison Realm."), true);
        return released ? 1 : 0;
    }

    /**
     * Clears vanilla item cooldowns for every legendary weapon first, then the ability cooldowns
     * kept by three separate managers; it returns 1 even if nothing was on cooldown.
     */
    private static int resetCooldowns(CommandSourceStack source, ServerPlayer player) {
        ModItems.legendaryWeapons().forEach(item -> clearCooldown(player, item.get()));
        AbilityCooldowns.clearAll(player);
        UnlimitedBladeWorksManager.resetCooldowns(player);
        ModuloYujiDomainManager.resetCooldowns(player);
        source.m_288197_(() -> resetMessage(player), true);
        return 1;
    }

    /**
     * Removes the item from the player's vanilla cooldown tracker; an item with no active cooldown
     * is simply left as it was.
     */
    private static void clearCooldown(ServerPlayer player, Item item) {
        player.m_36335_().m_41527_(item);
    }

    /**
     * The text always lists the same three weapons, whichever cooldowns were actually active.
     */
    private static MutableComponent resetMessage(ServerPlayer player) {
        return Component.m_237113_("Reset ")
                .m_7220_(Component.m_237113_("Void Scythe").m_130940_(ChatFormatting.DARK_PURPLE))
                .m_7220_(Component.m_237113_(", "))
                .m_7220_(Component.m_237113_("Key to the Gate of Babylon").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(", and "))
                .m_7220_(Component.m_237113_("Ea").m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_(" cooldowns for "))
                .m_7220_(Component.m_237113_(player.m_36316_().getName()).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("."));
    }
}
