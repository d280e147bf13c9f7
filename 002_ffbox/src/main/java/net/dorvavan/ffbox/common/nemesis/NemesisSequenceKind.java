/*
 * Names the kinds of sequence and supports lookup by stored index, lenient text parsing with
 * aliases, and a priority rank.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.Locale;

public enum NemesisSequenceKind {
  NONE,
  AWAKENING,
  PING_PASS,
  GLOBAL_SWEEP,
  INTERDICTION,
  MANUAL;

  /**
   * Any index outside the declared constants gives NONE.
   */
  public static NemesisSequenceKind byId(int id) {
    NemesisSequenceKind[] values = values();
    return id >= 0 && id < values.length ? values[id] : NONE;
  }

  /**
   * Null, blank and unknown text all give GLOBAL_SWEEP, and matching ignores case and surrounding
   * spaces, so " raid " gives INTERDICTION.
   */
  public static NemesisSequenceKind parse(String value) {
    if (value == null || value.isBlank()) {
      return GLOBAL_SWEEP;
    }
    return switch (value.trim().toUpperCase(Locale.ROOT)) {
      case "AWAKEN", "AWAKENING", "INTRO" -> AWAKENING;
      case "PING", "PING_PASS" -> PING_PASS;
      case "SWEEP", "GLOBAL_SWEEP", "GLOBAL" -> GLOBAL_SWEEP;
      case "INTERDICTION", "RAID", "ATTACK" -> INTERDICTION;
      case "MANUAL", "DEBUG" -> MANUAL;
      default -> GLOBAL_SWEEP;
    };
  }

  /**
   * Ranks run 0 to 5 in declaration order, but they are spelled out, so reordering the constants
   * does not change them.
   */
  public int priority() {
    return switch (this) {
      case NONE -> 0;
      case AWAKENING -> 1;
      case PING_PASS -> 2;
      case GLOBAL_SWEEP -> 3;
      case INTERDICTION -> 4;
      case MANUAL -> 5;
    };
  }
}
