/*
 * Creates one builder from its parent, the model root and the shared builder stack.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;

import java.util.Stack;

/**
 * Creates the builder of a child element of the given parent builder.
 */
interface ConfigObjectBuilderFactory {
    Builder create(Builder parent, IbmSvcRoot modelRoot, Stack<Builder> builders);
}
