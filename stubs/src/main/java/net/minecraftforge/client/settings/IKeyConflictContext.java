// Stand-in for Forge 47's IKeyConflictContext: only the members this project calls.
package net.minecraftforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
