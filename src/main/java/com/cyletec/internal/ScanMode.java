/*
 * Lists four scan modes: off, passive, active and bursting.
 */
package com.cyletec.internal;

public enum ScanMode {

  OFF,

  PASSIVE,

  ACTIVE,

  BURSTING,

}
