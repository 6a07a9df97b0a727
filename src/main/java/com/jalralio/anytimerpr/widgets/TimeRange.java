package com.jalralio.anytimerpr.widgets;

/**
 * What one slot shows: its text and the span of time it stands for.
 */
public final class TimeRange {
	public final String text;
	/** Epoch milliseconds, both inclusive. */
	public final long startTime;
	public final long endTime;

	public TimeRange(String text, long startTime, long endTime) {
		this.text = text;
		this.startTime = startTime;
		this.endTime = endTime;
	}
}
