// Stand-in for the Universal Image Loader library's failure reason, written from the app's
// calls: listeners switch on getType().
package com.nostra13.universalimageloader.core.assist;

public class FailReason {

	public enum FailType {
		IO_ERROR, DECODING_ERROR, NETWORK_DENIED, OUT_OF_MEMORY, UNKNOWN
	}

	private final FailType type;

	public FailReason(FailType type) {
		this.type = type;
	}

	public FailType getType() {
		return type;
	}
}
