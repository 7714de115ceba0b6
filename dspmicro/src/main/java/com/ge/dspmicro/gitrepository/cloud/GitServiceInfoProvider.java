/*
 * Picks the single Git service from a cloud's bound services once, at construction, and keeps it
 * for getServiceInfo.
 */
package com.ge.dspmicro.gitrepository.cloud;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.Cloud;
import org.springframework.cloud.service.ServiceInfo;

public class GitServiceInfoProvider {
    
    private static final Logger logger = LoggerFactory.getLogger(GitServiceInfoProvider.class);

    private GitServiceInfo gitServiceInfo;
    
    public GitServiceInfoProvider(Cloud cloud) {

        List<ServiceInfo> serviceInfos = cloud.getServiceInfos();
        for (ServiceInfo serviceInfo : serviceInfos) {
            if (serviceInfo instanceof GitServiceInfo) {
                GitServiceInfo newServiceInfo = (GitServiceInfo) serviceInfo;
                // The first GitServiceInfo found is kept; a later one with the same id replaces
                // it, and one with a different id is only logged. With none bound, getServiceInfo
                // returns null.
                if (gitServiceInfo == null) {
                    gitServiceInfo = newServiceInfo;
                } else if (gitServiceInfo.getId().equals(newServiceInfo.getId())) {
                    gitServiceInfo = newServiceInfo;
                } else {
                    logger.warn("Extra git config service info found and ignored");
                }
            }
        }
    }
    
    public GitServiceInfo getServiceInfo() {
        return gitServiceInfo;
    }
}
