package com.seldania.sanscreen.acquisition.util.stream;

import java.util.Set;

/**
 * The Interface {@code RequestMatcher} is an interface for objects that can do request to response matching when read
 * from recorded data for simulation. It can help diminish the negative effects of small differences in requests like
 * slightly different timestamps for example by choosing the request that is closest in the set. Generally, the chosen
 * best match is <i>the request from the set that is closest to the one searched for</i> in some way, but more complex
 * matching can be implemented depending on the request type REQ.
 */
public interface RequestMatcher<REQ> {

	/**
	 * Return the request in the given candidate set of requests that is best matched to the given target request.
	 *
	 * If the set of candidates contains the target request, the given target request must be returned. If the set of
	 * candidates is empty, null must be returned.
	 * <p/>
	 * If the set of candidates contains one or more requests, exactly one request must be returned.
	 * <p/>
	 * Although it's supposed to closely match the target request, the returned request does not have to match the target
	 * request in any way.
	 *
	 * @param requests the set of available request to choose from
	 * @param target the target request to choose a best match for
	 *
	 * @return the best available matching request, or null if there are no matches in the candidates.
	 */
	REQ findBestMatch(Set<REQ> requests, REQ target);
}
