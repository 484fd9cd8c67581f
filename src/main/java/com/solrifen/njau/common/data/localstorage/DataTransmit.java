package com.solrifen.njau.common.data.localstorage;

import java.io.Serializable;

/**
 * Implemented by whoever starts a DataWorkTask: the task hands its result back here, on the
 * main thread, with the request ID it was started with (null for requests that only write).
 */
public interface DataTransmit {
	public void DataTransmitResponse(Serializable data, int requestID);
}
