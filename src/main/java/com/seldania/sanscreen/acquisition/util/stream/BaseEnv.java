package com.seldania.sanscreen.acquisition.util.stream;

/**
 * Common base class for {@link StreamEnv} implementations.
 * 
 *
 * @param <REQ> the request type
 * @param <RES> the response type
 * 
 */
public abstract class BaseEnv<REQ, RES> implements StreamEnv<REQ, RES> {

}
