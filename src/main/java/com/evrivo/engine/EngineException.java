/*
 * Checked base exception of the engine; CodedException extends it.
 */
package com.evrivo.engine;

public class EngineException
  extends Exception
{}
