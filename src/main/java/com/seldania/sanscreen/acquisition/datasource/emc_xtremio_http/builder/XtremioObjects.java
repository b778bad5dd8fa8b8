/*
 * Lazily walks a set of object ids of one type on one cluster and fetches each object's JSON
 * through the client only as iteration advances. hasNext does the fetch and caches the built
 * object in nextObject. next hands that object out and clears the cache. Objects that vanish
 * between listing and fetching are skipped, and other failures surface as unchecked exceptions.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorRuntimeException;
import com.seldania.sanscreen.acquisition.util.stream.http.JsonRestResponseException;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.simple.JSONObject;

public class XtremioObjects implements Iterable<XtremioObject>
{
	private final XtremioType type;
	private final XtremioClient client;
	private final Set<Long> objectIds;
	private final Long clusterId;

	public XtremioObjects(final Long clusterId, final XtremioType type, final XtremioClient client) throws DataSourceErrorException {
		// Lists the ids eagerly with one client call, so a listing failure throws here and not
		// during iteration.
		this(clusterId, type, client, client.getObjectIds(clusterId, type));
	}
	
	public XtremioObjects(final Long clusterId, final XtremioType type, final XtremioClient client, final Set<Long> objectIds) {
		this.type = type;
		this.client = client;
		this.objectIds = objectIds;
		this.clusterId = clusterId;
	}
	
	public int size() {
		// Counts listed ids, which can exceed the number of objects iteration yields because
		// deleted objects are skipped.
		return objectIds.size();
	}

	@Override
	public Iterator<XtremioObject> iterator() {
		return new XtremioObjectIterator();
	}
	
	private class XtremioObjectIterator implements Iterator<XtremioObject>
	{
		private final Iterator<Long> objectIdIterator;
		private XtremioObject nextObject = null;
		
		public XtremioObjectIterator() {
			this.objectIdIterator = objectIds.iterator();
		}
		
		@Override
		public boolean hasNext() {
			// An object fetched by an earlier hasNext call is still pending, so repeated calls
			// make no new request.
			if(nextObject != null) {
				return true;
			}
			
			while(objectIdIterator.hasNext()) {
				try {
					final long id = objectIdIterator.next();
					nextObject = new XtremioObject(id, (JSONObject)client.executeGetJson(type, id, clusterId).getResponseJson());
					return true;
				} catch (JsonRestResponseException e) {
					//might have been deleted if the response is not_found, in which case we should just continue instead
					//of throwing an exception
					if(e.getResponse().getStatusLine().getStatusCode() == 400) {
						final Object errorObject = e.getErrorObject();
						if(errorObject != null && errorObject instanceof JSONObject) {
							final JSONObject obj = (JSONObject)errorObject;
							// Only a 400 whose JSON error body has the message obj_not_found
							// counts as a deleted object, and the loop moves on to the next id.
							if("obj_not_found".equals(obj.get("message"))) {
								//the object is gone, continue
								continue;
							}
						}
					}
					
					// Any other REST error, including a 400 with a different message, is wrapped
					// because hasNext cannot throw checked exceptions.
					throw new DataSourceErrorRuntimeException(e);
				} catch (DataSourceErrorException e) {
					throw new DataSourceErrorRuntimeException(e);
				}
			}
			
			return false;
		}

		@Override
		public XtremioObject next() {
			
			if(!hasNext()) {
				throw new NoSuchElementException("No next element");
			}
			
			if(nextObject == null) {
				throw new NoSuchElementException("No next element");
			}

			final XtremioObject result = nextObject;
			// Clearing the cache makes the following hasNext fetch the next id.
			nextObject = null;
			
			return result;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("remove not supported");
		}
	}
}
