// Stand-in for Mojang authlib's GameProfile: only the members this project calls.
package com.mojang.authlib;

import java.util.UUID;

/** A player's name and id. */
public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "GameProfile[" + name + ", " + id + "]";
    }
}
