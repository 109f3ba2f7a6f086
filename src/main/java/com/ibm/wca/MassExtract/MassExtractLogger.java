/*
 * Configures the logging base class with a message logger and a trace logger, both taken from
 * WCALoggerFactory under the system name read from the resource strings. The constructor does this
 * immediately, so a failure there prevents the logger from being created.
 */
package com.ibm.wca.MassExtract;

import com.ibm.wca.Logger.Logger;
import com.ibm.wca.MassExtract.extract.Resource;
import com.ibm.wca.logging.WCALoggerFactory;

public class MassExtractLogger extends Logger
{
    public MassExtractLogger() throws Exception
    {
        initialize();
    }

    public void initialize() throws Exception
    {
        String systemName = Resource.getEnglishString("systemName");
        setMessageLogger(WCALoggerFactory.getMessageLoggerInstance(systemName));
        setTraceLogger(WCALoggerFactory.getTraceLoggerInstance(systemName));
    }
}
