/*
 * Checked engine exception built from a numeric code, as ResourceLoader does with 514, 515 and
 * 516.
 */
package com.evrivo.engine;

public final class CodedException
  extends EngineException
{
  public CodedException(int code) {}
}
