// Stand-in for Forge's NetworkEvent: the Context a message handler receives on the receiving side.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player for messages to the server; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }

        /** Handlers already run on the receiving side's main thread here, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** The stand-in runs every handler it is given; there is no unhandled-packet path to mark. */
        public void setPacketHandled(boolean handled) {
        }
    }
}
