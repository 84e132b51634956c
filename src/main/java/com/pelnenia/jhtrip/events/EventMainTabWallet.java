/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.pelnenia.jhtrip.events;

public class EventMainTabWallet {
}
