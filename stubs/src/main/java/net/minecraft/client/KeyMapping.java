// Stand-in for Minecraft 1.20.1's KeyMapping (with Forge's constructor): only the members this project calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.IKeyConflictContext;

/** A named binding to a key that counts the presses it has not handed out yet. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final IKeyConflictContext keyConflictContext;
    private final InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.keyConflictContext = keyConflictContext;
        this.key = type.m_84895_(keyCode);
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    // consumeClick
    public boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /**
     * Host: a key went down (true) or up (false). A press counts one click on every mapping bound
     * to the key whose conflict context is active.
     */
    public static void setKeyState(int keyCode, boolean down) {
        InputConstants.setKeyDown(keyCode, down);
        InputConstants.Key pressed = InputConstants.Type.KEYSYM.m_84895_(keyCode);
        for (KeyMapping mapping : all()) {
            if (down && mapping.key.equals(pressed) && (mapping.keyConflictContext == null || mapping.keyConflictContext.isActive())) {
                mapping.clickCount++;
            }
        }
    }

    /** Host: presses and releases a key once. */
    public static void pressKey(int keyCode) {
        setKeyState(keyCode, true);
        setKeyState(keyCode, false);
    }

    public static List<KeyMapping> all() {
        synchronized (ALL) {
            return Collections.unmodifiableList(new ArrayList<>(ALL));
        }
    }
}
