package net.minecraft.client.main;

/** Test helper: the host is started once per test run, as the game starts once. */
public final class HostBoot {
    private static Main game;

    private HostBoot() {
    }

    /**
     * This is synchronized so that concurrent callers cannot start two hosts. The first tick runs
     * before any caller gets the host.
     */
    public static synchronized Main game() {
        if (game == null) {
            game = Main.start("Dev");
            game.tick();
        }
        return game;
    }
}
