/*
 * Carries no data; subscribers react to the event type alone.
 */
package com.bellatec.facehub.Event;

public class ExitShareEvent {
}
