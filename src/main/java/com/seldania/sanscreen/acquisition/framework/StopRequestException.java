/*
 * A FrameworkException subtype that adds no fields or behavior, so callers can catch it on its
 * own.
 */
package com.seldania.sanscreen.acquisition.framework;

public class StopRequestException extends FrameworkException
{
}
