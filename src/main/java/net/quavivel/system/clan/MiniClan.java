/*
 * Holds one clan id and an insertion-ordered set of member UUIDs; only code in this package can
 * add or remove members, and other callers get a read-only view.
 */
package net.quavivel.system.clan;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A small band of ninja of one clan (at most {@link #MAX_MEMBERS}); compared by identity. */
public final class MiniClan {
    public static final int MAX_MEMBERS = 4;

    private final String clanId;
    private final Set<UUID> members = new LinkedHashSet<>();

    public MiniClan(String clanId) {
        this.clanId = clanId;
    }

    public String clanId() {
        return clanId;
    }

    public Set<UUID> members() {
        return Collections.unmodifiableSet(members);
    }

    /**
     * add does not enforce this; the joining path in ClanSavedData checks isFull before adding.
     */
    boolean isFull() {
        return members.size() >= MAX_MEMBERS;
    }

    boolean add(UUID id) {
        return members.add(id);
    }

    boolean remove(UUID id) {
        return members.remove(id);
    }
}
