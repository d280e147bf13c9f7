package net.dorvavan.ffbox.common.nemesis;

import java.util.Locale;

/**
 * Visual events sent to clients. The ordinal is the wire id, so new constants go at the end.
 */
public enum NemesisVisualEventType {
  THRUSTER,
  SCAN_PULSE,
  SECTOR_PING,
  TRACE_FOUND,
  LOCK_ACQUIRED,
  LOCK_CONVERGE,
  TARGET_LOST,
  JAMMER_HIT,
  DECOY_LOCK,
  AUTHORIZATION,
  DOCTRINE_SHIFT,
  HARDPOINT_CHARGE,
  MUZZLE_FLASH,
  PAYLOAD_LIGHT,
  PAYLOAD_HEAVY,
  POD_LAUNCH,
  KINETIC_LAUNCH,
  ROD_LAUNCH,
  PLANETARY_CORE_CHARGE,
  PLANETARY_BEAM,
  PLANETARY_SALVO;

  /**
   * Out-of-range ids map to THRUSTER instead of throwing.
   */
  public static NemesisVisualEventType byId(int id) {
    NemesisVisualEventType[] values = values();
    return id >= 0 && id < values.length ? values[id] : THRUSTER;
  }

  /**
   * Case-insensitive constant name; null, blank or unknown text gives null, which senders ignore.
   */
  public static NemesisVisualEventType parse(String value) {
    if (value == null || value.isBlank()) {
      return null;
    }
    String name = value.trim().toUpperCase(Locale.ROOT);
    for (NemesisVisualEventType type : values()) {
      if (type.name().equals(name)) {
        return type;
      }
    }
    return null;
  }
}
