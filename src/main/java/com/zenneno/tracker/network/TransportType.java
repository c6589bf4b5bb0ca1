/*
 * Lists three transport modes: server-sent events, long polling and automatic.
 */
package com.zenneno.tracker.network;

public enum TransportType
{
	ServerSentEvents,
	LongPolling,
	Auto
}
