/*
 * Command source contract: next yields the pending request, and putValue takes its reply.
 */
package com.selletra.pro.scheduler;

import com.selletra.pro.command.response.OBDResponse;

public interface ICommandIterator {
    public static final String RESPONSE_TAG = "Response";

    void putValue(OBDResponse response);

    OBDResponse next();
}
