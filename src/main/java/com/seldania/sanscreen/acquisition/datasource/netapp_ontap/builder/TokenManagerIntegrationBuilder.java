/*
 * Requests token_manager perf counters through IntegrationMetricsIterBase: success, failure and
 * byte counts for token copy, create and zero operations.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

public class TokenManagerIntegrationBuilder extends IntegrationMetricsIterBase {

    public static final String TOKEN_COPY_SUCCESS = "token_copy_success";
    public static final String TOKEN_CREATE_SUCCESS = "token_create_success";
    public static final String TOKEN_ZERO_SUCCESS = "token_zero_success";
    public static final String TOKEN_COPY_FAILURE = "token_copy_failure";
    public static final String TOKEN_CREATE_FAILURE = "token_create_failure";
    public static final String TOKEN_ZERO_FAILURE = "token_zero_failure";
    public static final String TOKEN_COPY_BYTES = "token_copy_bytes";
    public static final String TOKEN_CREATE_BYTES = "token_create_bytes";
    public static final String TOKEN_ZERO_BYTES = "token_zero_bytes";

    public TokenManagerIntegrationBuilder(PerfContext perfContext) {
        // The array starts with node_name and node_uuid as literals. Then come the nine counters
        // grouped as successes, failures and bytes, each group in copy, create, zero order.
        super(perfContext, "token_manager", new String[]{"node_name", "node_uuid",
                TOKEN_COPY_SUCCESS, TOKEN_CREATE_SUCCESS, TOKEN_ZERO_SUCCESS,
                TOKEN_COPY_FAILURE, TOKEN_CREATE_FAILURE, TOKEN_ZERO_FAILURE,
                TOKEN_COPY_BYTES, TOKEN_CREATE_BYTES, TOKEN_ZERO_BYTES
        });
    }

}
