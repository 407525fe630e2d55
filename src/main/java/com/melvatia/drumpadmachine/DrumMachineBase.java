/*
 * An empty subclass of DrumMachineCore that adds no members.
 */
package com.melvatia.drumpadmachine;

public class DrumMachineBase extends DrumMachineCore {}
