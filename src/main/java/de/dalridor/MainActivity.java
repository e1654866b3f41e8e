/*
 * Declares an activity that adds nothing to the VibeBridgeActivity it extends.
 */
package de.dalridor;

import com.cyletec.capacitor.VibeBridgeActivity;

public class MainActivity extends VibeBridgeActivity {}
