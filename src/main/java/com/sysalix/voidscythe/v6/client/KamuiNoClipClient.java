package com.sysalix.voidscythe.v6.client;

/** Kamui phasing on the client; registered on the game bus by V6NydoClient, nothing starts a phase. */
public final class KamuiNoClipClient {
    /**
     * Private, so the class is never instantiated.
     */
    private KamuiNoClipClient() {
    }
}
