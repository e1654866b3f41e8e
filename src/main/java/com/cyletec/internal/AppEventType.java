package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Each JSON name equals its constant name, so renaming a constant needs the annotation kept. Most
 * values come in start/end or on/off pairs.
 */
public enum AppEventType {
  /**
   * Unrecognised strings become UNKNOWN only when Jackson's
   * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE feature is enabled.
   */
  @JsonEnumDefaultValue @JsonProperty("UNKNOWN") UNKNOWN,
  @JsonProperty("FOREGROUND_OPERATION_STARTED") FOREGROUND_OPERATION_STARTED,
  @JsonProperty("FOREGROUND_OPERATION_ENDED") FOREGROUND_OPERATION_ENDED,
  @JsonProperty("POWER_SAVER_ON") POWER_SAVER_ON,
  @JsonProperty("POWER_SAVER_OFF") POWER_SAVER_OFF,
  @JsonProperty("DEVICE_IDLE_TRUE") DEVICE_IDLE_TRUE,
  @JsonProperty("DEVICE_IDLE_FALSE") DEVICE_IDLE_FALSE,
  @JsonProperty("BATTERY_OPTIMISATION_IGNORED") BATTERY_OPTIMISATION_IGNORED,
  @JsonProperty("BATTERY_OPTIMISATION_ENABLED") BATTERY_OPTIMISATION_ENABLED,
  @JsonProperty("SDK_STATE_RESUME") SDK_STATE_RESUME,
  @JsonProperty("SDK_STATE_PAUSE") SDK_STATE_PAUSE,
  @JsonProperty("BEACON_RANGING_STARTED") BEACON_RANGING_STARTED,
  @JsonProperty("BEACON_RANGING_ENDED") BEACON_RANGING_ENDED,
  @JsonProperty("SDK_OPERATION_PASSIVE") SDK_OPERATION_PASSIVE,
  @JsonProperty("SDK_OPERATION_ACTIVE") SDK_OPERATION_ACTIVE,
}
