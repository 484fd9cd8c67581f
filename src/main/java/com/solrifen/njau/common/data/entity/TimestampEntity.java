package com.solrifen.njau.common.data.entity;

import java.io.Serializable;

/**
 * The newest or oldest timestamp of the stored feed (DataWorkTask 105/106), 0 when it is empty.
 */
public class TimestampEntity implements Serializable {
	private long timestamp;

	public TimestampEntity(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
