package com.evrivo.engine;

/**
 * Exception thrown on failed decompression operation
 *
 * @see com.evrivo.engine.EngineException
 */
public final class DecodeException extends EngineException{
	/**
	 * Constructs a new exception; the error code is not stored.
	 */
	public DecodeException(final int error){
		// The no-argument superclass constructor is used, so no message is attached.
		super();
	}
}
