package com.evrivo.engine;

/**
 * Exception thrown out of <code>Dictionary Engine</code> methods, when
 * dictionary object or dictionary file format looks somehow (semantically
 * or lexically) incorrect.
 *
 * @see com.evrivo.engine.EngineException
 */
public final class FormatException extends EngineException{
	/**
	 * Constructs a new exception; the error code is not stored.
	 */
	public FormatException(int error){
		// Callers cannot tell format errors apart by code after construction.
		super();
	}
}
