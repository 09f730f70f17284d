/*
 * An empty final class with no members; nothing in the shown code refers to it.
 */
package com.norvoza.debriyajustasi;

public final class MainActivity$$ExternalSyntheticApiModelOutline0 {}
