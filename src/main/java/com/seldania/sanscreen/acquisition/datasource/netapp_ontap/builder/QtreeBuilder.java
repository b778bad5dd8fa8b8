/*
 * Runs qtree-list-iter and records each qtree on the cluster model. The id is parsed as a long,
 * and the export-policy-inherited and oplocks flags as booleans. Adds to the qtree list happen
 * under a lock on that list. A read timeout during the query clears the qtrees gathered so far and
 * is reported as handled, so qtrees read before the timeout are not kept.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiCluster;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.model.ZapiQtree;
import com.seldania.sanscreen.acquisition.datasource.netapp_ontap.transport.ZapiClient;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.net.SocketTimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;

public class QtreeBuilder extends ZapiIterBase<ZapiCluster> {
	private static final Logger logger = Logger.getLogger(QtreeBuilder.class);
	
	public static final String QTREE_LIST_ITER = "qtree-list-iter";

	public static final String QTREE_INFO = "qtree-info";
	public static final String EXPORT_POLICY = "export-policy";
	public static final String ID = "id";
	public static final String IS_EXPORT_POLICY_INHERITED = "is-export-policy-inherited";
	public static final String QTREE = "qtree";
	public static final String SECURITY_STYLE = "security-style";
	public static final String STATUS = "status";
	public static final String OPLOCKS = "oplocks";
	public static final String VOLUME = "volume";
	public static final String VSERVER = "vserver";

	QtreeBuilder(ZapiCluster parent, ZapiClient client) {
		// getIteratorMaxRecords is given the API name here, unlike the other builders, so the page
		// size for this call can differ.
		super(parent, client, RequestBuilder.requestBuilder(QTREE_LIST_ITER, client.getIteratorMaxRecords(QTREE_LIST_ITER))
				.desiredAttrs(
						QTREE_INFO,
						EXPORT_POLICY,
						ID,
						IS_EXPORT_POLICY_INHERITED,
						QTREE,
						SECURITY_STYLE,
						STATUS,
						OPLOCKS,
						VOLUME,
						VSERVER));
	}

	/**
	 * Lets a subclass supply its own request while reusing update and the timeout handling.
	 */
	protected QtreeBuilder(ZapiCluster parent, ZapiClient client, RequestBuilder requestBuilder) {
		super(parent, client, requestBuilder);
	}

	@Override
	void update() {
		ZapiQtree qTree = parent.newQtree();
		qTree.setExportPolicyName(getVal(EXPORT_POLICY));
		// ParseUtils converts the text id and the two flag values before they are stored.
		qTree.setQtreeId(ParseUtils.parseLong(getVal(ID)));
		qTree.setExportPolicyInherited(ParseUtils.parseBoolean(getVal(IS_EXPORT_POLICY_INHERITED)));
		qTree.setQtreeName(getVal(QTREE));
		qTree.setSecurityStyle(getVal(SECURITY_STYLE));
		qTree.setStatus(getVal(STATUS));
		qTree.setOpLocksEnabled(ParseUtils.parseBoolean(getVal(OPLOCKS)));
		qTree.setVolumeName(getVal(VOLUME));
		qTree.setVServerName(getVal(VSERVER));

		// the qtree list may be shared with other threads
		synchronized (parent.getQtrees()) {
			parent.getQtrees().addUnique(qTree);
		}
	}

	@Override
	protected boolean filterDsee(DataSourceErrorException dsee) throws DataSourceErrorException {
		// The socket timeout may sit anywhere in the cause chain, which indexOfType searches. The
		// cause's own message must also mention a read timeout, matched in lowercase.
		if (dsee.getCause() != null && ExceptionUtils.indexOfType(dsee.getCause(), SocketTimeoutException.class) != -1) {
			if (StringUtils.isNotBlank(dsee.getCause().getMessage())
					&& dsee.getCause().getMessage().toLowerCase().contains("read timed out")) {

				// if there are previously read qtrees clear them out so we don't get an incomplete set of qtrees
				parent.getQtrees().clear();
				logger.warn("Read timed out: Ignoring qtrees.");
				// Returning true marks the timeout as handled after the list has been emptied.
				return true;
			}
		}
		// Any other error, including other socket timeouts, goes to the base class's filtering.
		return super.filterDsee(dsee);
	}

}
